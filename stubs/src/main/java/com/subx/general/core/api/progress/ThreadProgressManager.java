/* Stand-in for the host application's framework: only the members this project calls. */
package com.subx.general.core.api.progress;

/**
 * The progress manager of the current thread; one that is never canceled where none was set.
 */
public class ThreadProgressManager
{
    private static final IProgressManager NONE = new IProgressManager()
    {
        @Override
        public void checkCanceled()
        {
        }

        @Override
        public void update(String message)
        {
        }
    };

    private static final ThreadLocal<IProgressManager> CURRENT = ThreadLocal.withInitial(() -> NONE);

    private ThreadProgressManager()
    {
    }

    public static IProgressManager getCurrent()
    {
        return CURRENT.get();
    }

    public static void setCurrent(IProgressManager manager)
    {
        CURRENT.set(manager != null ? manager : NONE);
    }
}
