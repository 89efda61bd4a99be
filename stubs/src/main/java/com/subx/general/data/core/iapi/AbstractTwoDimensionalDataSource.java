/* Stand-in for the host application's framework: only the members this project calls. */
package com.subx.general.data.core.iapi;

import com.subx.general.data.core.api.DataType;
import com.subx.general.data.core.api.ITwoDimensionalDataSource;

import java.util.Arrays;
import java.util.stream.Collectors;

public abstract class AbstractTwoDimensionalDataSource implements ITwoDimensionalDataSource
{
    /** Column types as stored in a configuration: their names, comma-separated. */
    protected static String writeOutDataTypes(DataType[] types)
    {
        return Arrays.stream(types).map(String::valueOf).collect(Collectors.joining(","));
    }

    /** Reads what writeOutDataTypes wrote; "null" stands for a type not set. */
    protected static DataType[] getDataTypes(String text)
    {
        return Arrays.stream(text.split(",", -1)).map(t -> "null".equals(t) ? null : DataType.valueOf(t)).toArray(DataType[]::new);
    }
}
