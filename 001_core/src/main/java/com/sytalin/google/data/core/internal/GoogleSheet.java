/*
 * Adapts a Sheets API Sheet to XGoogleSheet, reading title, sizes, index, id and type from its
 * properties. getDataGrids wraps each GridData block in a new GoogleGridData on every call. A
 * range given at construction keeps only the part after the sheet name.
 */
package com.sytalin.google.data.core.internal;

import com.google.api.services.sheets.v4.model.Sheet;
import com.sytalin.google.data.core.api.XGoogleGridData;
import com.sytalin.google.data.core.api.XGoogleSheet;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

public class GoogleSheet implements XGoogleSheet
{

    private Sheet sheet;
    private String range;

    public GoogleSheet(Sheet sheet)
    {
        this.sheet = sheet;
    }

    public GoogleSheet(Sheet sheet, String totalRange)
    {
        this(sheet);
        if (totalRange != null)
        {
            // For a range such as Sheet1!A1:C10, the part A1:C10 is kept. A range without exactly
            // one '!', such as a bare A1:C10, leaves range null.
            String[] rangeParts = totalRange.split("!");
            if (rangeParts.length == 2)
            {
                this.range = rangeParts[1];
            }
        }

    }

    public String getCellRange()
    {
        return range;
    }

    @Override
    public String getTitle()
    {
        return sheet.getProperties().getTitle();
    }

    @Override
    public int getRowCount()
    {
        // Returns -1 when the grid properties give no count, and the column count and index below
        // do the same.
        return Utils.intValue(sheet.getProperties().getGridProperties().getRowCount(), -1);
    }

    @Override
    public int getColumnCount()
    {
        return Utils.intValue(sheet.getProperties().getGridProperties().getColumnCount(), -1);
    }

    @Override
    public int getIndex()
    {
        return Utils.intValue(sheet.getProperties().getIndex(), -1);
    }

    @Override
    public Integer getSheetId()
    {
        return sheet.getProperties().getSheetId();
    }

    @Override
    public String getType()
    {
        return sheet.getProperties().getSheetType();
    }

    @Override
    public List<XGoogleGridData> getDataGrids()
    {
        if (sheet.getData() != null)
        {
            return sheet.getData().stream().map(GoogleGridData::new).collect(Collectors.toList());
        }
        else
        {
            return Collections.emptyList();
        }
    }

    public String toString()
    {
        return getTitle();
    }

}
