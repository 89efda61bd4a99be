/*
 * Read-only view over one block of sheet cells, addressed relative to its start row and column,
 * with values, formats, type inference and dispose.
 */
package com.sytalin.google.data.core.api;

import com.subx.general.data.core.api.DataType;

public interface XGoogleGridData
{

    int getStartColumn();

    int getStartRow();

    int getColumnCount();

    int getRowCount();

    String getColumnName(int columnIndex);

    Object getValue(int r, int c);

    String getFormattedValue(int r, int c);

    NumberFormatType getFormat(int r, int c);

    DataType[] inferTypes(int startRow);

    void dispose();

}
