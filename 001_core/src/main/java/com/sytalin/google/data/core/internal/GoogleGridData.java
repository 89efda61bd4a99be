/*
 * Wraps one GridData block from the Sheets API and answers cell queries by offsets inside that
 * block. Each lookup walks the row list, then that row's values, then the cell, and returns null
 * when a level is missing or the index is past its end, so short or absent rows read as empty
 * cells. Values come from the effective value, text from the formatted value and formats from the
 * user-entered number format. dispose drops the block, so no call may follow it.
 */
package com.sytalin.google.data.core.internal;

import com.google.api.services.sheets.v4.model.CellData;
import com.google.api.services.sheets.v4.model.DimensionProperties;
import com.google.api.services.sheets.v4.model.ExtendedValue;
import com.google.api.services.sheets.v4.model.GridData;
import com.google.api.services.sheets.v4.model.NumberFormat;
import com.google.api.services.sheets.v4.model.RowData;
import com.sytalin.google.data.core.api.NumberFormatType;
import com.sytalin.google.data.core.api.XGoogleGridData;
import com.subx.general.core.iapi.logging.StaticLoggerFactory;
import com.subx.general.data.core.api.DataType;

import java.util.List;

public class GoogleGridData implements XGoogleGridData
{

    private GridData data;

    public GoogleGridData(GridData data)
    {
        this.data = data;
    }

    public int getStartColumn()
    {
        // Defaults to 0 when the block leaves the offset unset. getStartRow does the same.
        return Utils.intValue(data.getStartColumn(), 0);
    }

    public int getStartRow()
    {
        return Utils.intValue(data.getStartRow(), 0);
    }

    /**
     * The width comes from column metadata, not row lengths, so a row with fewer values than this
     * reads as null cells through getCellData.
     */
    public int getColumnCount()
    {
        List<DimensionProperties> columnMetadata = data.getColumnMetadata();
        return columnMetadata.size();
    }

    public int getRowCount()
    {
        return data.getRowData() != null ? data.getRowData().size() : 0;
    }

    public String getColumnName(int column)
    {
        // Adds the block's start column, so column 0 of a block that starts at sheet column 3 is
        // named as sheet column 3 by Utils.getColumnName.
        return Utils.getColumnName(column + getStartColumn());
    }

    public Object getValue(int row, int column)
    {
        ExtendedValue ev = getEffectiveValue(row, column);
        return ev != null ? getValue(ev) : null;
    }

    private RowData getRowData(int row)
    {
        List<RowData> rowData = data.getRowData();
        if (rowData != null && row < rowData.size())
        {
            return rowData.get(row);
        }
        return null;
    }

    private CellData getCellData(int row, int column)
    {
        RowData rd = getRowData(row);
        if (rd != null)
        {
            List<CellData> values = rd.getValues();
            if (values != null && column < values.size())
            {
                return values.get(column);
            }
        }
        return null;
    }

    private ExtendedValue getEffectiveValue(int row, int column)
    {
        CellData object = getCellData(row, column);
        if (object != null)
        {
            return object.getEffectiveValue();
        }
        return null;
    }

    public String getFormattedValue(int row, int column)
    {
        CellData object = getCellData(row, column);
        if (object != null)
        {
            return object.getFormattedValue();
        }
        return null;
    }

    /**
     * Checks number, string, error and boolean in that order and returns the first one present.
     * That is a Double, a String, the error's type, or Integer 1 or 0 for true or false. If none
     * is present it returns null.
     */
    private Object getValue(ExtendedValue effectiveValue)
    {
        if (effectiveValue == null)
        {
            return null;
        }
        Double numberValue = effectiveValue.getNumberValue();
        if (numberValue != null)
        {
            return numberValue;
        }
        String stringValue = effectiveValue.getStringValue();
        if (stringValue != null)
        {
            return stringValue;
        }
        if (effectiveValue.getErrorValue() != null)
        {
            return effectiveValue.getErrorValue().getType();
        }
        if (effectiveValue.getBoolValue() != null)
        {
            return effectiveValue.getBoolValue().booleanValue() ? 1 : 0;
        }

        return null;
    }

    /**
     * Maps the user-entered format type by enum name, so a type of PERCENT gives
     * NumberFormatType.PERCENT. A name the enum lacks is logged and treated as no format,
     * returning null.
     */
    public NumberFormatType getFormat(int row, int column)
    {

        CellData cellData = getCellData(row, column);
        if (cellData != null && cellData.getUserEnteredFormat() != null
            && cellData.getUserEnteredFormat().getNumberFormat() != null)
        {
            NumberFormat numberFormat = cellData.getUserEnteredFormat().getNumberFormat();
            if (numberFormat.getType() != null)
            {
                try
                {
                    return NumberFormatType.valueOf(numberFormat.getType());

                }
                catch (Exception e)
                {
                    StaticLoggerFactory.getLogger(getClass())
                        .error("Error processing format type {}", numberFormat.getType(), e);
                }

            }
        }

        return null;

    }

    /**
     * For each column, takes the first row from startRow whose effective value is a number,
     * boolean or string. A number gets its format's DataType, or Double if it has no format; a
     * boolean gets Integer, matching getValue's 1 or 0; a string gets String. Example: with
     * startRow 1, a DATE-formatted number in row 2 makes the column DataType.Date.
     */
    public DataType[] inferTypes(int startRow)
    {
        DataType[] types = new DataType[getColumnCount()];

        // only the first 200 rows are sampled; columns without a typed value default to String
        for (int ct = 0; ct < types.length; ct++)
        {
            // The cap of 200 is an absolute row index, not a count from startRow: with startRow 5,
            // rows 5 to 199 are examined.
            for (int r = startRow; r < Math.min(getRowCount(), 200) && types[ct] == null; r++)
            {
                ExtendedValue ev = getEffectiveValue(r, ct);
                if (ev != null)
                {
                    if (ev.getNumberValue() != null)
                    {
                        NumberFormatType type = getFormat(r, ct);
                        if (type != null)
                        {
                            types[ct] = type.toSytalinDataType();

                        }
                        else
                        {
                            types[ct] = DataType.Double;
                        }
                    }
                    else if (ev.getBoolValue() != null)
                    {
                        types[ct] = DataType.Integer;
                    }
                    else if (ev.getStringValue() != null)
                    {
                        types[ct] = DataType.String;
                    }
                }
            }
            if (types[ct] == null)
            {
                types[ct] = DataType.String;
            }
        }
        return types;
    }

    @Override
    public void dispose()
    {

        this.data = null;
    }

}
