/* Stand-in for the host application's framework: only the members this project calls. */
package com.subx.general.core.api.progress;

public class TaskProgress
{
    private TaskProgress()
    {
    }

    public static void update(String message)
    {
        ThreadProgressManager.getCurrent().update(message);
    }
}
