/*
 * Tests the UI plugin's start and stop, then the sheet picker's mapping from table selections to
 * A1-style ranges. The first test starts the core plugin and then this package's Plugin. It checks
 * that start registers a factory under "google-sheets" that builds a GoogleSheetsImportPanel and
 * sets GoogleAuthBrowser as the sign-in browser, and that stop removes the factory. The second
 * test builds a SheetTable over a 3-by-3 grid parsed from JSON, finds its JTable, selects a single
 * cell, whole columns or whole rows, and reads the range that performOKAction produces.
 */
package com.sytalin.google.data.ui.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.api.services.sheets.v4.model.GridData;
import com.google.api.services.sheets.v4.model.Sheet;
import com.sytalin.dataimport.ui.api.XDataSourcePanelRegistry;
import com.sytalin.google.data.core.internal.Constants;
import com.sytalin.google.data.core.internal.GoogleGridData;
import com.sytalin.google.data.core.internal.GoogleServiceProvider;
import com.sytalin.google.data.core.internal.GoogleSheet;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JTable;

import org.junit.jupiter.api.Test;

class PluginTest
{
    @Test
    void startRegistersThePanelAndSetsTheSignInBrowserAndStopUnregisters() throws Exception
    {
        new com.sytalin.google.data.core.internal.Plugin().start();
        Plugin plugin = new Plugin();
        plugin.start();
        assertTrue(XDataSourcePanelRegistry.getInstance().getFactory("google-sheets").create() instanceof GoogleSheetsImportPanel);
        assertTrue(GoogleServiceProvider.getConfiguration().getBrowser() instanceof GoogleAuthBrowser);
        plugin.stop();
        // Null here means stop removed the factory from the registry outright.
        assertNull(XDataSourcePanelRegistry.getInstance().getFactory("google-sheets"));
    }

    /**
     * Depth-first search in child order that descends into nested containers. The first match
     * wins, and a child that matches is not searched further; null comes back when nothing
     * matches.
     */
    static <T> T find(Container container, Class<T> type)
    {
        for (Component child : container.getComponents())
        {
            T found = type.isInstance(child) ? type.cast(child) : child instanceof Container ? find((Container)child, type) : null;
            if (found != null)
            {
                return found;
            }
        }
        return null;
    }

    /** A picker over a block that starts at the given cell of the sheet, 3 by 3. */
    static SheetTable picker(int startRow, int startColumn) throws Exception
    {
        // All three rows are the same, so every row reads 1, 2, 3.
        String row = "{\"values\":[{\"formattedValue\":\"1\"},{\"formattedValue\":\"2\"},{\"formattedValue\":\"3\"}]}";
        // startRow and startColumn are zero-based offsets of the block within the sheet, which the
        // expected ranges below shift by.
        GridData grid = Constants.JSON_FACTORY.fromString("{\"startRow\":" + startRow + ",\"startColumn\":" + startColumn
            + ",\"columnMetadata\":[{},{},{}],\"rowData\":[" + row + "," + row + "," + row + "]}", GridData.class);
        Sheet sheet = Constants.JSON_FACTORY.fromString("{\"properties\":{\"title\":\"S\"}}", Sheet.class).setData(java.util.List.of(grid));
        return new SheetTable(null, new GoogleSheet(sheet, "S!B3:D5"), new GoogleGridData(grid));
    }

    @Test
    void thePickerTurnsCellColumnAndRowSelectionsIntoRanges() throws Exception
    {
        SheetTable whole = picker(0, 0);
        JTable table = find(whole, JTable.class);
        // Row 0, column 1 is the second formattedValue of the first row.
        assertEquals("2", table.getValueAt(0, 1));
        table.changeSelection(1, 1, false, false);
        whole.performOKAction();
        // With the block at (0,0), table cell (1,1) is column B, row 2 in one-based sheet terms.
        assertEquals("B2", whole.getRange());

        SheetTable block = picker(2, 1);
        table = find(block, JTable.class);
        table.changeSelection(0, 0, false, false);
        block.performOKAction();
        // The block at row 2, column 1 shifts table cell (0,0) to column B (1 past A) and row 3 (2
        // plus 1).
        assertEquals("B3", block.getRange());
        // This clears both row and column selection, so each case that follows has only its own
        // interval selected.
        table.clearSelection();
        table.setColumnSelectionInterval(1, 2);
        block.performOKAction();
        // Table columns 1 and 2 plus the offset of one are sheet columns C and D, written as a
        // whole-column range.
        assertEquals("C:D", block.getRange());
        table.clearSelection();
        table.setRowSelectionInterval(1, 2);
        block.performOKAction();
        // Table rows 1 and 2 plus the offset of two are sheet rows 4 and 5 once made one-based.
        assertEquals("4:5", block.getRange());
        table.clearSelection();
        table.setColumnSelectionInterval(1, 1);
        block.performOKAction();
        // A single selected column is still written as a pair, C:C.
        assertEquals("C:C", block.getRange());
        table.clearSelection();
        table.setRowSelectionInterval(1, 1);
        block.performOKAction();
        assertEquals("4:4", block.getRange());
    }
}
