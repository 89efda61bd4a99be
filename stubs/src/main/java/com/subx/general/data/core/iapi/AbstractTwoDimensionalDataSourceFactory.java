/* Stand-in for the host application's framework: only the members this project calls. */
package com.subx.general.data.core.iapi;

import com.subx.general.data.core.api.ITwoDimensionalDataSource;
import com.subx.general.data.core.api.ITwoDimensionalDataSourceFactory;

public abstract class AbstractTwoDimensionalDataSourceFactory<T extends ITwoDimensionalDataSource>
    implements ITwoDimensionalDataSourceFactory<T>
{
    @Override
    public String getLabel()
    {
        return getName();
    }
}
