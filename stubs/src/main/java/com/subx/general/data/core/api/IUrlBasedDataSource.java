/* Stand-in for the host application's framework: only the members this project calls. */
package com.subx.general.data.core.api;

/**
 * The host's URL policy: a URL is allowed unless it starts with an entry of the comma-separated
 * system property subx.forbiddenUrls.
 */
public interface IUrlBasedDataSource
{
    static boolean isAllowed(String url)
    {
        for (String forbidden : System.getProperty("subx.forbiddenUrls", "").split(","))
        {
            if (!forbidden.isBlank() && url.startsWith(forbidden.trim()))
            {
                return false;
            }
        }
        return true;
    }
}
