/* Stand-in for the host application's framework: only the members this project calls. */
package com.subx.general.data.core.api;

import java.io.IOException;

public class TwoDimensionalDataSourceException extends IOException
{
    public TwoDimensionalDataSourceException(String message)
    {
        super(message);
    }
}
