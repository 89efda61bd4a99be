/*
 * Runs the Google data layer end to end against a GoogleStandIn service on a loopback port, which
 * serves JSON files copied into a temporary drive folder. startService prepares that folder,
 * starts the service, publishes its root URL in the sytalin.google.rootUrl property and starts the
 * Plugin. Before each test freshTokens installs an empty tokens folder and BROWSER, which fetches
 * the sign-in address instead of asking a person, so signIns counts the real sign-ins. The tests
 * cover stored credentials, cancellation, refused refreshes, paged Drive listing, sheet and range
 * reads, error statuses and when a google-sheets source can fetch data.
 */
package com.sytalin.google.data.core.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.api.client.extensions.java6.auth.oauth2.AuthorizationCodeInstalledApp.Browser;
import com.google.api.client.googleapis.javanet.GoogleNetHttpTransport;
import com.google.api.services.drive.model.File;
import com.sytalin.google.data.core.api.GoogleResponseException;
import com.sytalin.google.data.core.api.XGoogleGridData;
import com.sytalin.google.data.core.api.XGoogleSheet;
import com.sytalin.google.data.core.api.XGoogleSpreadsheet;
import com.sytalin.google.data.core.internal.source.GoogleSheetDataSource;
import com.subx.general.core.api.OperationCanceledException;
import com.subx.general.core.api.progress.IProgressManager;
import com.subx.general.core.api.progress.ThreadProgressManager;
import com.subx.general.data.core.api.ITwoDimensionalData;
import com.subx.general.data.core.api.TwoDimensionalDataSourceException;
import com.subx.general.data.core.iapi.TwoDimensionalDataSourceRegistry;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.google.GoogleStandIn;

/**
 * Against the stand-in Google service on loopback, over the sample data and 21 more spreadsheets.
 */
public class GoogleServicesTest
{
    /**
     * Static and shared across tests, and also used by GoogleSheetsImportPanelTest, which calls
     * startService, stopService and freshTokens itself.
     */
    static Path drive;
    static GoogleStandIn service;
    static int port;
    /** Opens the sign-in address as a user's browser would, and counts the sign-ins. */
    static final AtomicInteger signIns = new AtomicInteger();
    public static final Browser BROWSER = url -> {
        signIns.incrementAndGet();
        // getResponseCode is the call that sends the request and waits for the answer; the body is
        // never read.
        HttpURLConnection connection = (HttpURLConnection)new URL(url).openConnection();
        connection.getResponseCode();
        connection.disconnect();
    };

    @BeforeAll
    public static void startService() throws Exception
    {
        drive = Files.createTempDirectory("drive");
        // A relative path resolved against the working directory, so these tests must run from the
        // module folder.
        Path samples = Path.of("../stubs/sample-data");
        Files.copy(samples.resolve("sales.json"), drive.resolve("sales.json"));
        Files.copy(samples.resolve("notes.txt"), drive.resolve("notes.txt"));
        // These 21 books plus sales.json make the 22 spreadsheets that
        // listsEveryPageOfSpreadsheetsOnly expects; notes.txt is the file that listing must leave
        // out. The books have no sheets, which the last test relies on for id0.
        for (int i = 0; i < 21; i++)
        {
            Files.writeString(drive.resolve("book" + i + ".json"), "{\"spreadsheetId\":\"id" + i + "\",\"properties\":{\"title\":\"Book " + i + "\"},\"sheets\":[]}");
        }
        // Port 0 lets the service pick a free port.
        service = new GoogleStandIn(0, drive);
        service.start();
        // Deleting every non-digit leaves the port only when the port is the root URL's only
        // digits: a root URL whose sole digits are 54321 gives 54321. The port is kept so a later
        // test can restart the service on the same address.
        port = Integer.parseInt(service.getRootUrl().replaceAll("\\D", ""));
        // Set before Plugin.start and cleared in stopService, so later test classes on this JVM do
        // not inherit it.
        System.setProperty("sytalin.google.rootUrl", service.getRootUrl());
        new Plugin().start();
    }

    @AfterAll
    public static void stopService()
    {
        service.stop();
        System.clearProperty("sytalin.google.rootUrl");
    }

    @BeforeEach
    public void freshTokens(@TempDir Path tokens)
    {
        // A new empty tokens folder per test means no credential carries over, and the
        // configuration that some tests change or null out is replaced.
        GoogleServiceProvider.setConfiguration(new CredentialsConfiguration().setTokensDirectory(tokens.toFile()).setBrowser(BROWSER));
        signIns.set(0);
    }

    @Test
    void signInStoresTheCredentialAndReusesIt() throws Exception
    {
        // The first call signs in and writes DATASTORE_FILE; the second reads the stored
        // credential, so signIns stays at 1.
        assertTrue(GoogleServiceProvider.getCredentials(GoogleNetHttpTransport.newTrustedTransport()).getAccessToken() != null);
        assertTrue(new java.io.File(GoogleServiceProvider.getConfiguration().getTokensDirectory(), Constants.DATASTORE_FILE).isFile());
        GoogleServiceProvider.getCredentials(GoogleNetHttpTransport.newTrustedTransport());
        assertEquals(1, signIns.get());
    }

    @Test
    void aCancelFromTheProgressManagerEndsTheSignIn()
    {
        // This browser does nothing, so only the progress manager's checkCanceled can end the
        // sign-in, and its CanceledException must surface as OperationCanceledException.
        GoogleServiceProvider.getConfiguration().setBrowser(url -> {});
        ThreadProgressManager.setCurrent(new IProgressManager()
        {
            @Override
            public void checkCanceled() throws CanceledException
            {
                throw new CanceledException("Canceled by the user");
            }

            @Override
            public void update(String message)
            {
            }
        });
        try
        {
            assertThrows(OperationCanceledException.class, () -> GoogleServiceProvider.getCredentials(GoogleNetHttpTransport.newTrustedTransport()));
        }
        finally
        {
            // The manager is set for the current thread, so it is cleared here, even when the
            // assertion fails, to keep later tests on this thread from being canceled.
            ThreadProgressManager.setCurrent(null);
        }
    }

    @Test
    void aStaleTokenWhoseRefreshIsRefusedClearsTheTokensAndSignsInAgain() throws Exception
    {
        // A lifetime of 0 makes the first token stale at once, so the next Google call must
        // refresh it.
        service.setTokenLifetimeSeconds(0);
        GoogleServiceProvider.getCredentials(GoogleNetHttpTransport.newTrustedTransport());
        // A new service knows no refresh token of the old one.
        service.stop();
        // The restarted service on the same port and drive refuses the old refresh token, so the
        // code must clear the stored tokens and sign in a second time, which brings signIns to 2.
        service = new GoogleStandIn(port, drive);
        service.start();
        assertEquals(2, XGoogleSpreadsheet.create("Sales 2026", "sales-2026").getSheets().size());
        assertEquals(2, signIns.get());
    }

    @Test
    void listsEveryPageOfSpreadsheetsOnly() throws Exception
    {
        // sales.json is served with id sales-2026 and name Sales 2026; the 21 books and it give 22
        // files.
        List<File> files = new GoogleDriveManager().getDriveFiles(Constants.USER_FILES, Constants.GOOGLE_SHEETS_MIME_TYPE);
        assertEquals(22, files.size());
        assertTrue(files.stream().anyMatch(f -> "sales-2026".equals(f.getId()) && "Sales 2026".equals(f.getName())));
    }

    @Test
    void opensASpreadsheetItsSheetsRangesAndValues() throws Exception
    {
        // The name passed in is replaced by the spreadsheet's own title, as getName shows next.
        XGoogleSpreadsheet spreadsheet = XGoogleSpreadsheet.create("Old name", "sales-2026");
        assertEquals(List.of("Orders", "Regions"), spreadsheet.getSheets().stream().map(XGoogleSheet::getTitle).collect(Collectors.toList()));
        assertEquals("Sales 2026", spreadsheet.getName());
        assertEquals(4, spreadsheet.getSheet("Regions").getDataGrids().get(0).getRowCount());

        // B2:C3 gives zero-based start row 1 and start column 1 with a 2 by 2 grid. Column names
        // count from the start column, so grid column 1 is C, not B.
        XGoogleSheet narrowed = spreadsheet.getSheetWithRange("Orders!B2:C3");
        XGoogleGridData grid = narrowed.getDataGrids().get(0);
        assertEquals("B2:C3", narrowed.getCellRange());
        assertEquals(List.of(1, 1, 2, 2, "Acme", "C"), List.of(grid.getStartRow(), grid.getStartColumn(), grid.getColumnCount(),
            grid.getRowCount(), grid.getValue(0, 0), grid.getColumnName(1)));
        // getValues returns the formatted text of the cells, such as $1,250.50, not their numbers.
        assertEquals(List.of(List.of("Acme", "$1,250.50"), List.of("Globex", "$980.00")),
            ((GoogleSpreadsheet)spreadsheet).getValues("Orders!B2:C3").getValues());
    }

    @Test
    void googleErrorsComeBackWithTheirMessageAndStatus()
    {
        // An unknown id answers 404 and a sheet name that is not in the spreadsheet answers 400;
        // both keep Google's status and message.
        GoogleResponseException unknown = assertThrows(GoogleResponseException.class, () -> XGoogleSpreadsheet.create("?", "no-such-id").getSheets());
        assertEquals(404, unknown.getStatusCode());
        GoogleResponseException badRange = assertThrows(GoogleResponseException.class,
            () -> XGoogleSpreadsheet.create("Sales 2026", "sales-2026").getSheetWithRange("Nowhere!A1"));
        assertEquals(400, badRange.getStatusCode());
        assertEquals("Unable to parse range: Nowhere!A1", badRange.getMessage());
        // With no configuration the failure is still a GoogleResponseException, carrying the
        // provider's own message; its status is not checked.
        GoogleServiceProvider.setConfiguration(null);
        GoogleResponseException unconfigured = assertThrows(GoogleResponseException.class,
            () -> XGoogleSpreadsheet.create("Sales 2026", "sales-2026").getSheetWithRange("Orders"));
        assertEquals("Credentials provider is not configured.", unconfigured.getMessage());
    }

    @Test
    void aSourceFetchesItsSheetAndNarrowsItToARange() throws Exception
    {
        GoogleSheetDataSource source = (GoogleSheetDataSource)TwoDimensionalDataSourceRegistry.instance().findFactory("google-sheets").create();
        source.setSpreadsheet("Sales 2026", "sales-2026");
        source.setSheetName("Regions");
        // The first row is read as headers, so Regions' first label is its first header cell.
        assertEquals("Region", source.getData(null).getColumnLabel(0));
        source.setSheetName("Orders");
        // Orders has five rows, and one is the header, so four records remain.
        assertEquals(4, source.getData(null).getRowCount() - 1);
        // B1:C3 starts at column B, so label 0 is Customer; the first record's amount reads as the
        // Double 1250.5 even though the sheet shows it formatted as currency.
        source.setRange("B1:C3");
        ITwoDimensionalData data = source.getData(null);
        assertEquals("Customer", data.getColumnLabel(0));
        assertTrue(data.nextRecord());
        assertEquals(List.of("Acme", 1250.5), List.of(data.getColumn(0), data.getColumn(1)));
        // 3B is not a cell range, so canGetData refuses the source.
        source.setRange("3B");
        assertFalse(source.canGetData());
    }

    @Test
    void anErrorAnswerMakesASourceInvalidUntilItsSheetOrSpreadsheetChanges() throws Exception
    {
        GoogleSheetDataSource source = (GoogleSheetDataSource)TwoDimensionalDataSourceRegistry.instance().findFactory("google-sheets").create();
        // After a failed read the source stays invalid until setSheetName or setSpreadsheet is
        // called again; changing the sheet makes it valid, yet the unknown spreadsheet still
        // fails.
        source.setSpreadsheet("Gone", "no-such-id");
        source.setSheetName("Orders");
        assertThrows(TwoDimensionalDataSourceException.class, () -> source.getData(null));
        assertFalse(source.canGetData());
        source.setSheetName("Regions");
        assertTrue(source.canGetData());
        assertThrows(TwoDimensionalDataSourceException.class, () -> source.getData(null));
        source.setSpreadsheet("Sales 2026", "sales-2026");
        assertEquals("Region", source.getData(null).getColumnLabel(0));
        // id0 has no sheets, so the remembered sheet name Regions fails with Google's 400 message
        // passed through unchanged.
        source.setSpreadsheet("Book 0", "id0");
        TwoDimensionalDataSourceException notFound = assertThrows(TwoDimensionalDataSourceException.class, () -> source.getData(null));
        assertEquals("Unable to parse range: Regions", notFound.getMessage());
    }
}
