/* Stand-in for the host application's framework: only the members this project calls. */
package com.subx.general.core.iapi;

public class SystemPropertyUtilities
{
    private SystemPropertyUtilities()
    {
    }

    public static int getIntProperty(String name, int defaultValue)
    {
        return Integer.getInteger(name, defaultValue);
    }
}
