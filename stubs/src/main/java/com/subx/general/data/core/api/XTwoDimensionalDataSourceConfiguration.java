/* Stand-in for the host application's framework: only the members this project calls. */
package com.subx.general.data.core.api;

import java.util.HashMap;

public interface XTwoDimensionalDataSourceConfiguration
{
    /** The map-backed configuration the host keeps. */
    class MapConfiguration extends HashMap<String, Object> implements XTwoDimensionalDataSourceConfiguration
    {
        @Override
        public Object get(String key)
        {
            return super.get(key);
        }
    }

    Object get(String key);

    Object put(String key, Object value);
}
