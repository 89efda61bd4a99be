/* Stand-in for the host application: only the members this project calls. */
package com.sytalin.dataimport.ui.api;

import com.subx.general.core.iapi.factory.GenericFactory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class XDataSourcePanelRegistry
{
    private static final XDataSourcePanelRegistry INSTANCE = new XDataSourcePanelRegistry();

    private final Map<String, GenericFactory<? extends AbstractDataSourcePanel>> factories = new ConcurrentHashMap<>();

    public static XDataSourcePanelRegistry getInstance()
    {
        return INSTANCE;
    }

    public void register(String key, GenericFactory<? extends AbstractDataSourcePanel> factory)
    {
        factories.put(key, factory);
    }

    public void unregister(String key)
    {
        factories.remove(key);
    }

    public GenericFactory<? extends AbstractDataSourcePanel> getFactory(String key)
    {
        return factories.get(key);
    }
}
