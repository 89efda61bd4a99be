/*
 * Checks the google-sheets data source over one sheet parsed from JSON, with no Google service
 * running, since the sheet is set on the source directly. The tests cover typed records read under
 * the header row, label and type overrides, a configuration stored and read back into a new
 * source, a sheet without data, and the forbidden-URL check that a system property drives.
 */
package com.sytalin.google.data.core.internal.source;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.api.services.sheets.v4.model.Sheet;
import com.sytalin.google.data.core.api.XGoogleGridData;
import com.sytalin.google.data.core.internal.Constants;
import com.sytalin.google.data.core.internal.GoogleSheet;
import com.sytalin.google.data.core.internal.Plugin;
import com.subx.general.data.core.api.DataType;
import com.subx.general.data.core.api.ForbiddenUrlException;
import com.subx.general.data.core.api.ITwoDimensionalData;
import com.subx.general.data.core.api.TwoDimensionalDataSourceException;
import com.subx.general.data.core.api.XTwoDimensionalDataSourceConfiguration;
import com.subx.general.data.core.iapi.TwoDimensionalDataSourceRegistry;

import java.io.IOException;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class GoogleSheetDataSourceTest
{
    /**
     * A header row and two records in six columns. Amount holds a CURRENCY number and a plain one,
     * Paid holds booleans, Day a DATE number, When a DATE_TIME number half a day later, and Note
     * an error and then a string.
     */
    private static final String SHEET = """
        {"properties": {"title": "Sales", "gridProperties": {"rowCount": 3, "columnCount": 6}},
         "data": [{"columnMetadata": [{}, {}, {}, {}, {}, {}], "rowData": [
          {"values": [{"effectiveValue": {"stringValue": "Name"}}, {"effectiveValue": {"stringValue": "Amount"}},
                      {"effectiveValue": {"stringValue": "Paid"}}, {"effectiveValue": {"stringValue": "Day"}},
                      {"effectiveValue": {"stringValue": "When"}}, {"effectiveValue": {"stringValue": "Note"}}]},
          {"values": [{"effectiveValue": {"stringValue": "a"}},
                      {"effectiveValue": {"numberValue": 1.5}, "userEnteredFormat": {"numberFormat": {"type": "CURRENCY"}}},
                      {"effectiveValue": {"boolValue": true}},
                      {"effectiveValue": {"numberValue": 45000}, "userEnteredFormat": {"numberFormat": {"type": "DATE"}}},
                      {"effectiveValue": {"numberValue": 45000.5}, "userEnteredFormat": {"numberFormat": {"type": "DATE_TIME"}}},
                      {"effectiveValue": {"errorValue": {"type": "DIV_BY_ZERO"}}}]},
          {"values": [{"effectiveValue": {"stringValue": "b"}}, {"effectiveValue": {"numberValue": 2}},
                      {"effectiveValue": {"boolValue": false}}, {}, {}, {"effectiveValue": {"stringValue": "x"}}]}]}]}
        """;

    @BeforeAll
    static void startPlugin() throws Exception
    {
        new Plugin().start();
    }

    static GoogleSheetDataSource source() throws IOException
    {
        // Each call makes a new source from the registered factory, so tests never share
        // overrides.
        GoogleSheetDataSource source = (GoogleSheetDataSource)TwoDimensionalDataSourceRegistry.instance().findFactory("google-sheets").create();
        source.setSpreadsheet("Book", "book-id");
        source.setSheet(new GoogleSheet(Constants.JSON_FACTORY.fromString(SHEET, Sheet.class)));
        return source;
    }

    static List<List<Object>> rows(ITwoDimensionalData data)
    {
        List<List<Object>> rows = new ArrayList<>();
        // Rewinds first so a second call on the same data starts again at the first record.
        data.rewind();
        while (data.nextRecord())
        {
            List<Object> row = new ArrayList<>();
            for (int c = 0; c < data.getColumnCount(); c++)
            {
                row.add(data.getColumn(c));
            }
            rows.add(row);
        }
        return rows;
    }

    static Date local(int year, int month, int day, int hour)
    {
        // Built in the system zone because sheet dates are expected as local times, not UTC.
        return Date.from(LocalDateTime.of(year, month, day, hour, 0).atZone(ZoneId.systemDefault()).toInstant());
    }

    @Test
    void readsTypedRowsUnderTheHeaderRow() throws IOException
    {
        ITwoDimensionalData data = source().getData(null);
        assertEquals("Amount", data.getColumnLabel(1));
        assertArrayEquals(new DataType[] { DataType.String, DataType.Double, DataType.Integer, DataType.Date, DataType.DateTime, DataType.String },
            new DataType[] { data.getType(0), data.getType(1), data.getType(2), data.getType(3), data.getType(4), data.getType(5) });
        // Amount is Double, so 2 reads as 2.0; Paid is Integer, so true and false read as 1 and 0;
        // When's .5 lands at noon; empty Day and When cells read as null; and the error cell reads
        // as its type name.
        assertEquals(List.of(
            Arrays.asList("a", 1.5, 1, local(2023, 3, 15, 0), local(2023, 3, 15, 12), "DIV_BY_ZERO"),
            Arrays.asList("b", 2.0, 0, null, null, "x")), rows(data));

        // With types for column 0 only, column 1 falls back to String, so 1.5 reads as "1.5".
        SheetData fewerTypes = new SheetData((XGoogleGridData)source().getSheet().getDataGrids().get(0), new DataType[] { DataType.String }, List.of(), true);
        assertTrue(fewerTypes.nextRecord());
        assertEquals("1.5", fewerTypes.getColumn(1), "a column beyond the given types reads as String");
    }

    @Test
    void typeAndLabelOverridesTakeEffectOnTheNextRead() throws IOException
    {
        GoogleSheetDataSource source = source();
        source.getData(null);
        // Overrides set after a read apply from the next getData on.
        source.setLabel(0, "Customer");
        source.setLabel(2, "Paid");
        source.setDataType(1, DataType.String);
        ITwoDimensionalData data = source.getData(null);
        assertEquals(DataType.String, data.getType(1));
        assertEquals("1.5", rows(data).get(0).get(1));
        assertEquals("Customer", data.getColumnLabel(0));
        // Paid is already column 2's header, so nothing is stored and getLabel gives null.
        assertNull(source.getLabel(2), "a label equal to the column's own name is not stored");
    }

    @Test
    void storedConfigurationReadsBackIntoANewSource() throws IOException
    {
        GoogleSheetDataSource source = source();
        source.setFirstRowIsHeaders(false);
        source.getData(null);
        source.setDataType(3, DataType.String);
        source.setLabel(1, "Total");
        XTwoDimensionalDataSourceConfiguration.MapConfiguration stored = new XTwoDimensionalDataSourceConfiguration.MapConfiguration();
        // Stored after a read with headers off and two overrides, so the map carries the flag, a
        // type and a label.
        source.storeConfiguration(stored, null);

        GoogleSheetDataSource restored = (GoogleSheetDataSource)source.getFactory().create();
        restored.readConfiguration(stored, null);
        XTwoDimensionalDataSourceConfiguration.MapConfiguration again = new XTwoDimensionalDataSourceConfiguration.MapConfiguration();
        restored.storeConfiguration(again, null);
        // Reading the map into a new source and storing it again must give an equal map, so no
        // setting is lost or added on the round trip.
        assertEquals(stored, again);
        assertEquals("Book", restored.getSpreadsheet().getName());
        assertEquals(DataType.String, restored.getDataType(3));
        assertEquals("Total", restored.getLabel(1));
        assertEquals("Google Sheets", restored.getDescription()[0].getValue());
    }

    @Test
    void aSheetWithoutDataIsNotFound() throws IOException
    {
        GoogleSheetDataSource source = source();
        // A sheet that has only properties and no data grids.
        source.setSheet(new GoogleSheet(Constants.JSON_FACTORY.fromString("{\"properties\":{\"title\":\"Empty\"}}", Sheet.class)));
        TwoDimensionalDataSourceException e = assertThrows(TwoDimensionalDataSourceException.class, () -> source.getData(null));
        // The message names both the sheet and the spreadsheet.
        assertEquals("Sheet 'Empty' was not found in spreadsheet 'Book'.", e.getMessage());
    }

    @Test
    void aForbiddenHostIsRefused() throws IOException
    {
        GoogleSheetDataSource source = source();
        // A comma-separated list of forbidden URLs; listing the Sheets host makes hasValidUrl
        // false and getData throw ForbiddenUrlException.
        System.setProperty("subx.forbiddenUrls", "http://example.org,https://sheets.googleapis.com");
        try
        {
            assertFalse(source.hasValidUrl());
            ForbiddenUrlException e = assertThrows(ForbiddenUrlException.class, () -> source.getData(null));
            assertEquals(Messages.getString("GoogleSheetDataSource.ForbiddenURLMessage"), e.getMessage());
        }
        finally
        {
            // Cleared in finally so the property never leaks into later tests.
            System.clearProperty("subx.forbiddenUrls");
        }
        // Clearing the property makes the source valid again, so the check reads the property each
        // time.
        assertTrue(source.hasValidUrl());
    }
}
