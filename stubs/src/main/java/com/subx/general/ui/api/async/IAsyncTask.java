/* Stand-in for the host application: only the members this project calls. */
package com.subx.general.ui.api.async;

import java.util.concurrent.Callable;
import java.util.function.Consumer;

/**
 * Work to run off the event thread, and what to do with its result or its exception back there.
 */
public interface IAsyncTask<T>
{
    static <T> IAsyncTask<T> create(Callable<T> call, Consumer<T> done)
    {
        return new Task<>(call, done);
    }

    IAsyncTask<T> setCancelable(boolean cancelable);

    IAsyncTask<T> handle(Consumer<Exception> handler);

    class Task<T> implements IAsyncTask<T>
    {
        final Callable<T> call;
        final Consumer<T> done;
        boolean cancelable;
        Consumer<Exception> handler = e -> org.slf4j.LoggerFactory.getLogger(IAsyncTask.class).error("Task failed", e);

        Task(Callable<T> call, Consumer<T> done)
        {
            this.call = call;
            this.done = done;
        }

        @Override
        public IAsyncTask<T> setCancelable(boolean cancelable)
        {
            this.cancelable = cancelable;
            return this;
        }

        @Override
        public IAsyncTask<T> handle(Consumer<Exception> handler)
        {
            this.handler = handler;
            return this;
        }
    }
}
