/* Stand-in for the host application's framework: only the members this project calls. */
package com.subx.general.core.api.preferences;

import com.subx.general.core.api.plugin.ConfigurationScope;

import java.io.File;

/**
 * A user-scoped node is the folder ~/.sytalin/{pluginId}/{name} under the user's home.
 */
public interface IConfiguration
{
    interface Node
    {
        File getAsFile();
    }

    static IConfiguration create()
    {
        return (scope, pluginId, name) -> () -> new File(new File(new File(System.getProperty("user.home"), ".sytalin"), pluginId), name);
    }

    Node getConfigurationNode(ConfigurationScope scope, String pluginId, String name);
}
