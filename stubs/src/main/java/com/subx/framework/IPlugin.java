/* Stand-in for the host application's framework: only the members this project calls. */
package com.subx.framework;

public interface IPlugin
{
    void start() throws Exception;

    void stop() throws Exception;

    String getId();
}
