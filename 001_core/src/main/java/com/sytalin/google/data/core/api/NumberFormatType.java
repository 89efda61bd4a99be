/*
 * Lists the number-format type names a cell can carry. toSytalinDataType maps each one to the
 * DataType used for a column.
 */
package com.sytalin.google.data.core.api;

import com.subx.general.data.core.api.DataType;

public enum NumberFormatType
{

    TEXT, NUMBER, PERCENT, CURRENCY, DATE, TIME, DATE_TIME, SCIENTIFIC;

    public DataType toSytalinDataType()
    {

        // NUMBER, PERCENT, CURRENCY and SCIENTIFIC become Double. DATE becomes Date, TIME and
        // DATE_TIME become DateTime, and TEXT or any other case becomes String.
        switch (this)
        {
            case NUMBER:
                return DataType.Double;

            case PERCENT:
                return DataType.Double;

            case CURRENCY:
                return DataType.Double;

            case DATE:
                return DataType.Date;

            case TIME:
            case DATE_TIME:
                return DataType.DateTime;

            case SCIENTIFIC:
                return DataType.Double;

            case TEXT:
            default:
                return DataType.String;
        }

    }
}
