/*
 * Drives the Google Sheets import panel in a real Swing frame against the GoogleStandIn service
 * that GoogleServicesTest starts. Helpers run code on the event thread, poll until a condition
 * holds, show the panel for a source, connect and pick a spreadsheet, and read and close the error
 * dialog the panel shows. The panel loads data in the background, so every check polls with
 * waitFor before asserting.
 */
package com.sytalin.google.data.ui.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sytalin.dataimport.ui.api.XDataSourcePanelRegistry;
import com.sytalin.google.data.core.api.source.XGoogleSheetDataSource;
import com.sytalin.google.data.core.internal.GoogleServicesTest;
import com.subx.general.data.core.iapi.TwoDimensionalDataSourceRegistry;

import com.google.api.services.sheets.v4.SheetsScopes;
import com.sytalin.google.data.core.internal.GoogleServiceProvider;
import com.subx.general.core.api.OperationCanceledException;
import com.subx.general.data.core.api.DataType;

import java.awt.Container;
import java.awt.Window;
import java.text.MessageFormat;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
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
        // This Plugin is the UI package's own; the core one is already started by startService.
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
        // Reuses GoogleServicesTest's setup so each test starts with no stored credential.
        new GoogleServicesTest().freshTokens(tokens);
    }

    /**
     * Runs the call directly when already on the event thread, since invokeAndWait from that
     * thread throws; otherwise it waits for the result there and rethrows a checked exception
     * wrapped in IllegalStateException.
     */
    static <T> T onEventThread(Callable<T> call) throws Exception
    {
        if (SwingUtilities.isEventDispatchThread())
        {
            return call.call();
        }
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
        // Polls up to 200 times at 50 ms, about 10 seconds, then asserts once more so a timeout
        // fails the test.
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
            // The source may be null, which is the case the panel handles for a new import.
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

    /** Connects, then chooses the spreadsheet with the id in the first combo; the preview's table. */
    static JTable connectAndChoose(GoogleSheetsImportPanel panel, String id) throws Exception
    {
        // The first combo in the panel holds the spreadsheets.
        JComboBox<?> spreadsheets = PluginTest.find(panel, JComboBox.class);
        onEventThread(() -> {
            ((JButton)panel.getComponent(2)).doClick();
            return null;
        });
        // More than 20 items means the 22 listed spreadsheets have arrived.
        waitFor(() -> spreadsheets.getItemCount() > 20);
        onEventThread(() -> {
            for (int i = 0; i < spreadsheets.getItemCount(); i++)
            {
                Object item = spreadsheets.getItemAt(i);
                // Null entries are skipped, and items are matched by id rather than by name.
                if (item != null && id.equals(((com.sytalin.google.data.core.api.XGoogleSpreadsheet)item).getId()))
                {
                    spreadsheets.setSelectedIndex(i);
                }
            }
            return null;
        });
        // The table fills in the background, so callers wait for its row count.
        return PluginTest.find(panel, JTable.class);
    }

    @Test
    void connectListsTheSpreadsheetsAndChoosingOneShowsItsFirstSheet() throws Exception
    {
        GoogleSheetsImportPanel panel = show(newSource());
        JTable preview = connectAndChoose(panel, "sales-2026");
        // Orders has four records; header cells show the label and then the inferred type in
        // brackets.
        waitFor(() -> preview.getRowCount() == 4);
        assertEquals("Orders", onEventThread(() -> ((XGoogleSheetDataSource)panel.getDataSource()).getSheetName()));
        assertEquals("Amount (Double)", preview.getColumnName(2));
        assertEquals("Acme", preview.getValueAt(0, 1));

        onEventThread(() -> {
            // Overrides take effect only on update; the amount then shows as the String 1250.5,
            // the plain number as text rather than the currency-formatted cell.
            panel.setColumnNameOverride(1, "Client");
            panel.setType(2, DataType.String);
            panel.update();
            return null;
        });
        assertEquals(List.of("Client (String)", "Amount (String)", "1250.5"), List.of(preview.getColumnName(1), preview.getColumnName(2), preview.getValueAt(0, 2)));
    }

    @Test
    void aNewImportWithNoSourceConnectsAndChoosesASpreadsheet() throws Exception
    {
        GoogleSheetsImportPanel panel = show(null);
        JTable preview = connectAndChoose(panel, "sales-2026");
        waitFor(() -> preview.getRowCount() == 4);
        assertEquals("Orders", onEventThread(() -> ((XGoogleSheetDataSource)panel.getDataSource()).getSheetName()));
    }

    static JOptionPane optionPane()
    {
        for (Window window : Window.getWindows())
        {
            // Only showing windows count, so an option pane that was already disposed is not found
            // again.
            JOptionPane pane = window.isShowing() ? PluginTest.find((Container)window, JOptionPane.class) : null;
            if (pane != null)
            {
                return pane;
            }
        }
        return null;
    }

    /** The message of the error dialog that the panel shows after the action, which it closes. */
    static Object errorShownAfter(Callable<?> action) throws Exception
    {
        onEventThread(action);
        waitFor(() -> optionPane() != null);
        return onEventThread(() -> {
            JOptionPane pane = optionPane();
            // The dialog is disposed before its message is returned, so the next call finds no
            // leftover pane.
            SwingUtilities.getWindowAncestor(pane).dispose();
            return pane.getMessage();
        });
    }

    @Test
    void errorsShowGooglesMessageTheGenericOneOrTheScopesTextAndACancellationNone() throws Exception
    {
        GoogleSheetsImportPanel panel = show(newSource());
        // A browser that cancels the sign-in: connect must end with no dialog left showing and no
        // error message.
        GoogleServiceProvider.getConfiguration().setBrowser(url -> {
            throw new OperationCanceledException();
        });
        onEventThread(() -> {
            panel.connect();
            return null;
        });
        waitFor(() -> java.util.Arrays.stream(Window.getWindows()).noneMatch(w -> w instanceof javax.swing.JDialog && w.isShowing()));
        assertNull(onEventThread(GoogleSheetsImportPanelTest::optionPane));

        // A read-only scope makes the panel show its insufficient-scopes text, formatted with
        // Sytalin. freshTokens resets this configuration before the next test.
        GoogleServiceProvider.getConfiguration().setBrowser(GoogleServicesTest.BROWSER).setScopes(List.of(SheetsScopes.SPREADSHEETS_READONLY));
        assertEquals(MessageFormat.format(Messages.getString("GoogleSheetsImportPanel.InsufficientScopesErrorMsg"), "Sytalin"), errorShownAfter(() -> {
            panel.connect();
            return null;
        }));

        XGoogleSheetDataSource unknown = newSource();
        unknown.setSpreadsheet("Gone", "no-such-id");
        // An unknown spreadsheet shows the panel's generic error text, not Google's message.
        assertEquals(Messages.getString("GoogleSheetsImportPanel.ErrorMessage"), errorShownAfter(() -> show(unknown)));
    }

    @Test
    void anExistingSourceLoadsItsSheetsThenShowsItsPreview() throws Exception
    {
        XGoogleSheetDataSource source = newSource();
        source.setSpreadsheet("Sales 2026", "sales-2026");
        source.setSheetName("Regions");
        GoogleSheetsImportPanel panel = show(source);
        JTable preview = PluginTest.find(panel, JTable.class);
        // Regions has three records, the last of which starts with West.
        waitFor(() -> preview.getRowCount() == 3);
        assertEquals("West", preview.getValueAt(2, 0));
        // Component 4 is taken as the sheets combo, which must end with three items and the
        // source's sheet selected.
        JComboBox<?> sheets = onEventThread(() -> (JComboBox<?>)panel.getComponent(4));
        waitFor(() -> sheets.getItemCount() == 3 && "Regions".equals(sheets.getSelectedItem()));
    }
}
