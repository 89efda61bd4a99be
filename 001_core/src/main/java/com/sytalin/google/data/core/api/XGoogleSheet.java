/*
 * One worksheet's properties, optional cell range and the cell blocks it holds.
 */
package com.sytalin.google.data.core.api;

import java.util.List;

public interface XGoogleSheet
{

    String getTitle();

    int getRowCount();

    int getColumnCount();

    int getIndex();

    Integer getSheetId();

    String getCellRange();

    String getType();

    List<XGoogleGridData> getDataGrids();
}
