/* Stand-in for the host application's framework: only the members this project calls. */
package com.subx.general.data.core.api;

public interface ITwoDimensionalDataSourceFactory<T extends ITwoDimensionalDataSource>
{
    String getName();

    String getLabel();

    String getDescription();

    String getProgressMessage();

    T create();

    boolean created(Object object);

    Class<? extends T> getProducedType();
}
