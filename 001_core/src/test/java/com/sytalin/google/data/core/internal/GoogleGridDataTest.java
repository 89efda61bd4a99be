/*
 * Checks GoogleGridData.inferTypes on a four-column grid parsed from Sheets API JSON. The first
 * cell with a value from the start row on decides each column's type, a number format turns a
 * number into a date, and a column with no values falls back to String.
 */
package com.sytalin.google.data.core.internal;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import com.google.api.services.sheets.v4.model.GridData;
import com.subx.general.data.core.api.DataType;

import java.io.IOException;

import org.junit.jupiter.api.Test;

class GoogleGridDataTest
{
    private static final String NUMBER = "{\"effectiveValue\":{\"numberValue\":1}}";

    static GoogleGridData grid(String... rows) throws IOException
    {
        // Each argument becomes one row's values list, so grid(a, b) yields two rows; four
        // columnMetadata entries are always declared, one per column used below.
        String json = "{\"columnMetadata\":[{},{},{},{}],\"rowData\":[{\"values\":[" + String.join("]},{\"values\":[", rows) + "]}]}";
        return new GoogleGridData(Constants.JSON_FACTORY.fromString(json, GridData.class));
    }

    @Test
    void inferTypesTakesTheFirstTypedCellItsFormatOrDoubleAndStringForEmptyColumns() throws IOException
    {
        GoogleGridData data = grid(
            "{\"effectiveValue\":{\"stringValue\":\"header\"}},{},{},{}",
            "{},{\"effectiveValue\":{\"errorValue\":{\"type\":\"DIV_BY_ZERO\"}}}," + NUMBER + ",{\"effectiveValue\":{\"boolValue\":true}}",
            "{\"effectiveValue\":{\"numberValue\":45000},\"userEnteredFormat\":{\"numberFormat\":{\"type\":\"DATE\"}}},"
                + "{\"effectiveValue\":{\"stringValue\":\"x\"}},{\"effectiveValue\":{\"stringValue\":\"y\"}}," + NUMBER);
        // From row 1 the header is skipped. Column 0 first meets a DATE-formatted number, giving
        // Date. Column 1 meets an error and then "x", giving String. Column 2's plain number gives
        // Double, and column 3's boolean gives Integer.
        assertArrayEquals(new DataType[] { DataType.Date, DataType.String, DataType.Double, DataType.Integer }, data.inferTypes(1));
        // From row 0 the header string decides column 0, giving String; the other columns are
        // unchanged because row 0 leaves them empty.
        assertArrayEquals(new DataType[] { DataType.String, DataType.String, DataType.Double, DataType.Integer }, data.inferTypes(0));
        // A row of empty cells types every column as String.
        assertArrayEquals(new DataType[] { DataType.String, DataType.String, DataType.String, DataType.String }, grid("{},{},{},{}").inferTypes(0));
    }
}
