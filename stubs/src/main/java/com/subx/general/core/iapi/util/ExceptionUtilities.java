/* Stand-in for the host application's framework: only the members this project calls. */
package com.subx.general.core.iapi.util;

public class ExceptionUtilities
{
    private ExceptionUtilities()
    {
    }

    public static Throwable getRootCause(Throwable t)
    {
        while (t != null && t.getCause() != null && t.getCause() != t)
        {
            t = t.getCause();
        }
        return t;
    }
}
