/*
 * A spreadsheet known by name and id. create builds the internal GoogleSpreadsheet, and sheet
 * lookups may throw GoogleResponseException.
 */
package com.sytalin.google.data.core.api;

import com.sytalin.google.data.core.internal.GoogleSpreadsheet;

import java.util.List;

public interface XGoogleSpreadsheet
{

    static XGoogleSpreadsheet create(String name, String id)
    {
        return new GoogleSpreadsheet(name, id);
    }

    String getName();

    String getId();

    List<XGoogleSheet> getSheets() throws GoogleResponseException;

    XGoogleSheet getSheet(String title) throws GoogleResponseException;

    XGoogleSheet getSheetWithRange(String name) throws GoogleResponseException;
}
