/* Stand-in for the host application: only the members this project calls. */
package com.subx.general.ui.api.async;

public class VoidAsyncTask
{
    public interface Work
    {
        void run() throws Exception;
    }

    private VoidAsyncTask()
    {
    }

    public static IAsyncTask<Void> create(Work work, Runnable done)
    {
        return IAsyncTask.create(() -> {
            work.run();
            return null;
        }, v -> done.run());
    }
}
