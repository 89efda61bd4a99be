/* Stand-in for the host application's framework: only the members this project calls. */
package com.subx.general.core.api.progress;

public interface IProgressManager
{
    class CanceledException extends Exception
    {
        public CanceledException(String message)
        {
            super(message);
        }
    }

    void checkCanceled() throws CanceledException;

    /** Shows what the task is doing now. */
    void update(String message);
}
