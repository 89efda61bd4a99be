/* Stand-in for the host application's framework: only the members this project calls. */
package com.subx.general.core.iapi.logging;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StaticLoggerFactory
{
    private StaticLoggerFactory()
    {
    }

    public static Logger getLogger(Class<?> type)
    {
        return LoggerFactory.getLogger(type);
    }
}
