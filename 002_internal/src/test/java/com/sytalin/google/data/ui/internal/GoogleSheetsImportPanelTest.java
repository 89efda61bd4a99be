package com.sytalin.google.data.ui.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sytalin.dataimport.ui.api.XDataSourcePanelRegistry;
import com.sytalin.google.data.core.api.source.XGoogleSheetDataSource;
import com.sytalin.google.data.core.internal.GoogleServicesTest;
import com.subx.general.data.core.iapi.TwoDimensionalDataSourceRegistry;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The import panel in a window, against the stand-in Google service.
 */
class GoogleSheetsImportPanelTest
{
    @BeforeAll
    static void start() throws Exception
    {
        GoogleServicesTest.startService();
        new Plugin().start();
    }

    @AfterAll
    static void stop()
    {
        GoogleServicesTest.stopService();
    }

    @BeforeEach
    void freshTokens(@TempDir java.nio.file.Path tokens)
    {
        new GoogleServicesTest().freshTokens(tokens);
    }

    static <T> T onEventThread(Callable<T> call) throws Exception
    {
        AtomicReference<T> result = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            try
            {
                result.set(call.call());
            }
            catch (Exception e)
            {
                throw new IllegalStateException(e);
            }
        });
        return result.get();
    }

    static void waitFor(Callable<Boolean> condition) throws Exception
    {
        for (int i = 0; i < 200 && !onEventThread(condition); i++)
        {
            Thread.sleep(50);
        }
        assertTrue(onEventThread(condition));
    }

    static GoogleSheetsImportPanel show(XGoogleSheetDataSource source) throws Exception
    {
        return onEventThread(() -> {
            GoogleSheetsImportPanel panel = (GoogleSheetsImportPanel)XDataSourcePanelRegistry.getInstance().getFactory("google-sheets").create();
            JFrame frame = new JFrame();
            frame.setContentPane(panel);
            panel.setup(source, null, null);
            frame.pack();
            frame.setVisible(true);
            return panel;
        });
    }

    static XGoogleSheetDataSource newSource()
    {
        return (XGoogleSheetDataSource)TwoDimensionalDataSourceRegistry.instance().findFactory("google-sheets").create();
    }

    @Test
    void connectListsTheSpreadsheetsAndChoosingOneShowsItsFirstSheet() throws Exception
    {
        GoogleSheetsImportPanel panel = show(newSource());
        JComboBox<?> spreadsheets = PluginTest.find(panel, JComboBox.class);
        onEventThread(() -> {
            ((JButton)panel.getComponent(2)).doClick();
            return null;
        });
        waitFor(() -> spreadsheets.getItemCount() > 20);
        onEventThread(() -> {
            for (int i = 0; i < spreadsheets.getItemCount(); i++)
            {
                Object item = spreadsheets.getItemAt(i);
                if (item != null && "sales-2026".equals(((com.sytalin.google.data.core.api.XGoogleSpreadsheet)item).getId()))
                {
                    spreadsheets.setSelectedIndex(i);
                }
            }
            return null;
        });
        JTable preview = PluginTest.find(panel, JTable.class);
        waitFor(() -> preview.getRowCount() == 4);
        assertEquals("Orders", onEventThread(() -> ((XGoogleSheetDataSource)panel.getDataSource()).getSheetName()));
        assertEquals("Amount (Double)", preview.getColumnName(2));
        assertEquals("Acme", preview.getValueAt(0, 1));
    }

    @Test
    void anExistingSourceLoadsItsSheetsThenShowsItsPreview() throws Exception
    {
        XGoogleSheetDataSource source = newSource();
        source.setSpreadsheet("Sales 2026", "sales-2026");
        source.setSheetName("Regions");
        GoogleSheetsImportPanel panel = show(source);
        JTable preview = PluginTest.find(panel, JTable.class);
        waitFor(() -> preview.getRowCount() == 3);
        assertEquals("West", preview.getValueAt(2, 0));
        JComboBox<?> sheets = onEventThread(() -> (JComboBox<?>)panel.getComponent(4));
        waitFor(() -> sheets.getItemCount() == 3 && "Regions".equals(sheets.getSelectedItem()));
    }
}
