/* Stand-in for the host application's framework: only the members this project calls. */
package com.subx.general.core.api.plugin;

public enum ConfigurationScope
{
    UserScope
}
