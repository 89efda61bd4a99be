/* Stand-in for the host application's framework: only the members this project calls. */
package com.subx.general.data.core.iapi;

import com.subx.general.data.core.api.ITwoDimensionalDataSourceFactory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TwoDimensionalDataSourceRegistry
{
    private static final TwoDimensionalDataSourceRegistry INSTANCE = new TwoDimensionalDataSourceRegistry();

    private final Map<String, ITwoDimensionalDataSourceFactory<?>> factories = new ConcurrentHashMap<>();

    public static TwoDimensionalDataSourceRegistry instance()
    {
        return INSTANCE;
    }

    public void register(String key, ITwoDimensionalDataSourceFactory<?> factory)
    {
        factories.put(key, factory);
    }

    public void unregister(String key)
    {
        factories.remove(key);
    }

    public ITwoDimensionalDataSourceFactory<?> findFactory(String key)
    {
        return factories.get(key);
    }
}
