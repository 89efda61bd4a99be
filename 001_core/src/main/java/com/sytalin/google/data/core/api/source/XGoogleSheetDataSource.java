/*
 * Contract for a two-dimensional data source read from one sheet of a spreadsheet and identified
 * by FACTORY_NAME. It holds a data type and label per column, a first-row-is-headers flag and a
 * cell range. The sheet is set as an object or by name, and the spreadsheet by name and id.
 */
package com.sytalin.google.data.core.api.source;

import com.sytalin.google.data.core.api.XGoogleSheet;
import com.sytalin.google.data.core.api.XGoogleSpreadsheet;
import com.subx.general.data.core.api.DataType;
import com.subx.general.data.core.api.ITwoDimensionalDataSource;

public interface XGoogleSheetDataSource extends ITwoDimensionalDataSource
{

    String FACTORY_NAME = "google-sheets";

    int getColumnCount();

    DataType getDataType(int column);

    void setDataType(int column, DataType dataType);

    String getLabel(int column);

    void setLabel(int column, String label);

    void setFirstRowIsHeaders(boolean is);

    boolean isFirstRowIsHeaders();

    void setRange(String range);

    String getRange();

    void setSheet(XGoogleSheet sheet);

    XGoogleSheet getSheet();

    void setSheetName(String sheetName);

    String getSheetName();

    void setSpreadsheet(String spreadsheetName, String spreadsheetId);

    XGoogleSpreadsheet getSpreadsheet();
}
