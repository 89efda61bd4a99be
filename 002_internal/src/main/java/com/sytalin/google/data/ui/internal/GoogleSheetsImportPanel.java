package com.sytalin.google.data.ui.internal;

import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.sytalin.dataimport.ui.api.AbstractDataSourcePanel;
import com.sytalin.dataimport.ui.internal.source.DataSourcePreviewPanel;
import com.sytalin.engine.api.QMatrix;
import com.sytalin.google.data.core.api.GoogleResponseException;
import com.sytalin.google.data.core.api.XGoogleSheet;
import com.sytalin.google.data.core.api.XGoogleSpreadsheet;
import com.sytalin.google.data.core.api.source.XGoogleSheetDataSource;
import com.sytalin.google.data.core.internal.Constants;
import com.sytalin.google.data.core.internal.GoogleDriveManager;
import com.sytalin.ui.api.QApplicationUI;
import com.sytalin.ui.api.QModelDocumentFrame;
import com.subx.general.core.api.OperationCanceledException;
import com.subx.general.core.api.ReturnState;
import com.subx.general.core.iapi.logging.StaticLoggerFactory;
import com.subx.general.core.iapi.util.ExceptionUtilities;
import com.subx.general.data.core.api.DataType;
import com.subx.general.data.core.api.ITwoDimensionalDataSource;
import com.subx.general.data.core.api.ITwoDimensionalDataSourceFactory;
import com.subx.general.data.core.iapi.TwoDimensionalDataSourceRegistry;
import com.subx.general.ui.api.actions.swing.SimpleAction;
import com.subx.general.ui.api.async.AsyncUtilities;
import com.subx.general.ui.api.async.IAsyncTask;
import com.subx.general.ui.api.async.VoidAsyncTask;
import com.subx.general.ui.api.swing.SOptionPane;
import com.subx.general.ui.api.swing.XSwingUtilities;
import com.subx.general.ui.iapi.actions.ValueAction;
import com.subx.general.ui.iapi.dialogs.SubxDialog;
import com.subx.general.ui.iapi.widgets.CheckBox;
import com.subx.general.ui.iapi.widgets.ComboBox;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

import net.miginfocom.swing.MigLayout;

/**
 * Data Import panel for Google sheets.
 */
public class GoogleSheetsImportPanel extends AbstractDataSourcePanel implements DataSourcePreviewPanel.DataSourceAgent
{
  private GoogleDriveManager manager = new GoogleDriveManager();
  /**
   * Static, so it is shared by every panel instance. Spreadsheets listed by one connect stay
   * available to panels created later.
   */
  private static List<XGoogleSpreadsheet> availableSpreadsheets = new ArrayList<>();
  private XGoogleSheetDataSource dataSource;
  private XGoogleSpreadsheet selectedSpreadsheet;
  protected DataSourcePreviewPanel previewPanel;
  
  /**
   * A null cache means sheets have not been loaded for the current spreadsheet. sheetTitles
   * follows the same order as sheetsCache.
   */
  private List<XGoogleSheet> sheetsCache;
  private List<String> sheetTitles; 

  protected static void setAvailableSpreadsheets(List<XGoogleSpreadsheet> spreadsheets)
  {
    availableSpreadsheets = spreadsheets;
  }

  /**
   * If an existing source is passed, its spreadsheet and sheets are loaded in the background
   * before the preview is shown. Otherwise the form is only refreshed.
   */
  @Override
  public void setup(ITwoDimensionalDataSource source, QMatrix matrix, QModelDocumentFrame modelFrame)
  {
    super.setup(dataSource, matrix, modelFrame);
    this.dataSource = (XGoogleSheetDataSource)source;
    setLayout(new MigLayout("insets dialog, gapy 8", "[grow 0]10[fill]2[]"));
    
    add(new JLabel(Messages.getString("GoogleSheetsImportPanel.NameLabel")));
    // Disabled until connect has listed at least one spreadsheet.
    ComboBox<XGoogleSpreadsheet> spreadsheetCombo = new ComboBox<XGoogleSpreadsheet>(
      new ValueAction<XGoogleSpreadsheet>(this::getSpreadsheet, this::setSpreadsheet)
      .setEnabler(() -> !availableSpreadsheets.isEmpty())
      .setOptionsGetter(() -> availableSpreadsheets)
    );
    spreadsheetCombo.setRenderer(new DefaultListCellRenderer()
    {
      @Override
      public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus)
      {
        Component c = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        // The null entry shows a selection prompt while the combo is enabled, and a
        // needs-connection message while it is disabled.
        String nullMessage = spreadsheetCombo.isEnabled() ? 
          Messages.getString("GoogleSheetsImportPanel.SelectLabel2") :
          Messages.getString("GoogleSheetsImportPanel.NeedsConnectionMsg");
        setText(value != null ? ((XGoogleSpreadsheet)value).getName() : nullMessage);
        return c;
      }
    });
    spreadsheetCombo.setEnsureOptionPresent(true);
    spreadsheetCombo.setForceNullOption(false);
    spreadsheetCombo.setBlankOnDisable(false);
    add(spreadsheetCombo, "push, grow");
    // The tooltip is recomputed on every update, so it follows the combo's enabled state.
    addUpdatable(() -> { spreadsheetCombo.setToolTipText(spreadsheetCombo.getInspectorAction().isEnabled() ? 
        Messages.getString("GoogleSheetsImportPanel.SelectPrompt") : 
        Messages.getString("GoogleSheetsImportPanel.NeedsConnectionMsg")
      ); });

    SimpleAction connectAction = new SimpleAction(Messages.getString("GoogleSheetsImportPanel.BrowseButtonLabel"), this::connect);
    JButton connectButton = new JButton(connectAction);
    connectButton.setToolTipText(Messages.getString("GoogleSheetsImportPanel.BrowseTitle"));
    add(connectButton, "wrap");

    add(new JLabel(Messages.getString("GoogleSheetsImportPanel.CurrentSheetLabel")));
    // Offers sheet titles and is enabled only once a spreadsheet is chosen.
    ValueAction<String> listAction = new ValueAction<String>(
      this::getSheet, this::setSheet)
      .setOptionsGetter(this::getSheets)
      .setEnabler(() -> selectedSpreadsheet != null);
    ComboBox<String> combo = new ComboBox<String>(listAction);
    
    add(combo, "wmin 150, wrap");
    
    add(new JLabel(Messages.getString("GoogleSheetsImportPanel.RangeLabel")));
    JLabel rangeLabel = new JLabel();
    addUpdatable(() ->
    {
      // No source or a null range shows the all-cells text.
      rangeLabel.setText(dataSource != null && dataSource.getRange() != null ? dataSource.getRange() : Messages.getString("GoogleSheetsImportPanel.AllCellsOption"));
    });
    add(rangeLabel, "push, grow");
    SimpleAction action = new SimpleAction(Messages.getString("GoogleSheetsImportPanel.SelectButton"), this::selectRange, this::canSelectRange);
    // Clicking the range label does the same as the Select button.
    setupLabel(rangeLabel, action);
    JButton rangeButton = new JButton(action);
    rangeButton.setToolTipText(Messages.getString("GoogleSheetsImportPanel.RangeTip"));
    add(rangeButton, "wrap");
    
    add(new CheckBox(new ValueAction<Boolean>(Messages.getString("GoogleSheetsImportPanel.FirstRowHeadersCheckLabel"),
      () -> dataSource.isFirstRowIsHeaders(), v -> dataSource.setFirstRowIsHeaders(v)).setEnabler(() -> dataSource!= null)),
      "spanx, wrap 16");

    // Starts with no source. updateDataSource supplies it later.
    previewPanel = new DataSourcePreviewPanel(null, this);
    add(previewPanel, "hmin 180, spanx, growx, pushx, growy, pushy, wrap");

    if (dataSource != null)
    {
      // The load runs after setup returns, off the event thread, and can be canceled. Only on
      // success does updateDataSource show the preview.
      XSwingUtilities.invokeLater(this, () ->
      {
        runTaskAsync(Messages.getString("GoogleSheetsImportPanel.InitializingProgress"), VoidAsyncTask.create(this::initializeDataSource, this::updateDataSource)
          .setCancelable(true)
          .handle(this::handleException));
      });
    }
    else
      update();
  }

  /**
   * Sets up a label as a "button", with action.
   * @param label the label
   * @param action the action to trigger with a click
   */
  private void setupLabel(JLabel label, SimpleAction action)
  {
    Border labelBorder = new CompoundBorder(
      new LineBorder(UIManager.getColor("borderGrey"), 1),
      new EmptyBorder(0, 2, 0, 2)
    );
    label.setBorder(labelBorder);
    label.addMouseListener(new MouseAdapter()
    {
      @Override
      public void mouseClicked(MouseEvent e)
      {
        // Only a single left click acts, and only while the action is enabled, so the label cannot
        // bypass a disabled Select button.
        if (e.getButton() == MouseEvent.BUTTON1
            && e.getClickCount() == 1
            && action.isEnabled())
        {
          action.actionPerformed(new ActionEvent(label, ActionEvent.ACTION_PERFORMED, action.getName()));
        }
      }
    });
  }
  
  /**
   * Shows the data source in the preview and updates the panel.
   */
  public void updateDataSource()
  {
    previewPanel.setDataSource(dataSource);
    update();
  }

  /**
   * Initialize the panel's datasource, based on the user's passed datasource. This should only be called asynchronously.
   * 
   * @throws GoogleResponseException during http call
   */
  private void initializeDataSource() throws GoogleResponseException
  {
    selectedSpreadsheet = dataSource.getSpreadsheet();
    if (selectedSpreadsheet != null)
      populateSheetsCache();
  }

  /**
   * Populates a cache for sheet titles and sheets.
   * @throws GoogleResponseException during http call
   */
  protected void populateSheetsCache() throws GoogleResponseException
  {
    // May make an HTTP call.
    sheetsCache = selectedSpreadsheet.getSheets();
    sheetTitles = sheetsCache.stream().map(XGoogleSheet::getTitle).collect(Collectors.toList());
  }

  /**
   * Connect to Google and list the spreadsheets on the user's Drive. 
   */
  protected void connect()
  {
    // Lists only Drive files with the Google Sheets MIME type. A null result keeps the previous
    // list, and update runs either way so combo enablement is refreshed.
    runTaskAsync(Messages.getString("GoogleSheetsImportPanel.ConnectingProgressMsg"),
      IAsyncTask.create(() -> manager.getDriveFiles(Constants.USER_FILES, Constants.GOOGLE_SHEETS_MIME_TYPE),
        files -> {
          if (files != null)
          {
            setAvailableSpreadsheets(files.stream()
              .map(f -> XGoogleSpreadsheet.create(f.getName(), f.getId()))
              .collect(Collectors.toList())
            );
          }
          update();
        })
        .setCancelable(true)
        .handle(this::handleException));
  }

  /**
   * Displays a dialog with the exception's message.
   * @param ex the exception to handle
   */
  protected void handleException(Exception ex)
  {
    // A cancellation anywhere in the cause chain, such as declining the sign-in dialog, ends
    // silently with no error dialog.
    Throwable t = ExceptionUtilities.getRootCause(ex);
    if (!(t instanceof OperationCanceledException))
    { 
      String message = Messages.getString("GoogleSheetsImportPanel.ErrorMessage");
      // Google's own error text, where the answer has one, replaces the generic message.
      if (t instanceof GoogleJsonResponseException && ((GoogleJsonResponseException)t).getDetails() != null)
        message = ((GoogleJsonResponseException)t).getDetails().getMessage();
      // check for insufficient scopes
      if (message.contains("insufficient authentication scopes"))
      {
        message = MessageFormat.format(Messages.getString("GoogleSheetsImportPanel.InsufficientScopesErrorMsg"),
          QApplicationUI.getInstance().getApplicationShortName());
      }
      // log error for debugging
      StaticLoggerFactory.getLogger(getClass()).error(t.getMessage(), t);
      SOptionPane.showMessageDialog(this, message, Messages.getString("GoogleSheetsImportPanel.ErrorDialogTitle"),
          JOptionPane.ERROR_MESSAGE);
    }
  }
  
  /**
   * Compared by identity, so choosing the same object again does nothing. A change clears the
   * sheets cache and the sheet first, then loads the new spreadsheet later.
   */
  protected void setSpreadsheet(XGoogleSpreadsheet ss)
  {
    if (selectedSpreadsheet != ss)
    {
      selectedSpreadsheet = ss;
      sheetsCache = null;
      this.setSheet((XGoogleSheet)null);
      if (selectedSpreadsheet != null)
        XSwingUtilities.invokeLater(this, this::loadSpreadsheet);
    }
  }

  /**
   * Load the Google sheets belonging to the spreadsheet.
   */
  protected void loadSpreadsheet()
  {
    // In the background: fetch the sheets and replace the data source. The replacement resets
    // column types, labels and range. Back on the event thread, the first sheet is selected.
    runTaskAsync(Messages.getString("GoogleSheetsImportPanel.LoadingProgress"), VoidAsyncTask.create(() ->
    {
      populateSheetsCache();
      dataSource = createDataSource();
    }, () ->
    {
      // A spreadsheet with no sheets leaves no sheet selected.
      if (sheetsCache != null && !sheetsCache.isEmpty())
        setSheet(sheetsCache.get(0));
      update();
    }).setCancelable(true)
    .handle(this::handleException));
  }

  /**
   * Create the datasource object.
   * 
   * @return the datasource
   */
  public XGoogleSheetDataSource createDataSource()
  {
    // Uses the same FACTORY_NAME key under which Plugin registers this panel. The cast assumes
    // that factory creates XGoogleSheetDataSource.
    ITwoDimensionalDataSourceFactory<?> factory = TwoDimensionalDataSourceRegistry.instance().findFactory(XGoogleSheetDataSource.FACTORY_NAME);

    XGoogleSheetDataSource newSource = (XGoogleSheetDataSource)factory.create();
    newSource.setSpreadsheet(selectedSpreadsheet.getName(), selectedSpreadsheet.getId());
    return newSource;
  }

  protected XGoogleSpreadsheet getSpreadsheet()
  {
    return selectedSpreadsheet;
  }
  
  /**
   * Do an asynchronous run and call {@link #update()} when it is done, to redraw
   * with the new state of the model.
   * @param title Title of process
   * @param runner The code to run asynchronously
   */
  protected void runAsyncWithUpdate(String title, Runnable runner)
  {
    AsyncUtilities.run(this, 
      title,
      VoidAsyncTask.create(runner::run, this::update)
      .setCancelable(true));
  }
  
  /**
   * Run an async operation with a pretty progress monitor.
   * @param title Title of process
   * @param task The actual task to run asynchronously
   */
  protected <T> void runTaskAsync(String title, IAsyncTask<T> task)
  {
    AsyncUtilities.run(this, title, task);
  }

  /**
   * Prevents starting a new fetch each time the options getter is called while one is already
   * running.
   */
  private boolean fetching = false;

  /**
   * Get the Google sheets belonging to the spreadsheet.
   * @return the sheets
   */
  private List<String> getSheets()
  {
    // Without a cache, starts one background fetch and returns an empty list. Titles appear after
    // the fetch triggers an update.
    if (sheetsCache == null)
    {
      if (selectedSpreadsheet == null)
        return Collections.emptyList();
      
      if (!fetching)
      {
        fetching = true;
        runAsyncWithUpdate(Messages.getString("GoogleSheetsImportPanel.GettingSheetsProgressMsg"), () -> { 
          try
          {
            populateSheetsCache();
            fetching = false;
          }
          catch(IOException ex)
          {
            // set to empty list on error, to avoid repeat invocations when rendering
            StaticLoggerFactory.getLogger(this.getClass()).error("Error getting the sheets", ex);
            sheetsCache = new ArrayList<>();
            fetching = false;
          }
        } );
        // Empty placeholder until the fetch completes.
        sheetTitles = new ArrayList<>();
      }
    }
    return sheetTitles;
  }

  /**
   * Set the chosen sheet.
   * 
   * @param sheet Sheet
   */
  private void setSheet(XGoogleSheet sheet)
  {
    // Also refreshes the preview. Without a source yet, loadSpreadsheet creates one.
    if (dataSource != null)
      dataSource.setSheet(sheet);
    updateDataSource();
  }

  /**
   * Set the selected sheet of the data source to the chosen sheet.
   * 
   * @param title Title of the selected sheet
   */
  private void setSheet(String title)
  {
    // Selections are ignored while no spreadsheet is chosen.
    if (selectedSpreadsheet == null)
      return;
    if (sheetsCache != null)
    {
      // Matched by title. An unknown title selects no sheet, and when titles repeat any match may
      // be taken.
      setSheet(sheetsCache.stream().filter(s -> Objects.equals(title, s.getTitle())).findAny().orElse(null));
    }
    else
    {
      // With no cache, only the named sheet is fetched in the background and then set on the event
      // thread.
      runTaskAsync(Messages.getString("GoogleSheetsImportPanel.ConnectingProgressMsg"),
        IAsyncTask.create(() -> selectedSpreadsheet.getSheet(title),
          this::setSheet)
          .setCancelable(true)
          .handle(this::handleException));
    }
  }

  /**
   * Get the selected sheet.
   * 
   * @return Selected sheet
   */
  private String getSheet()
  {
    return dataSource != null ? dataSource.getSheetName() : null;
  }

  /**
   * Whether or not a range can be selected. 
   * @return {@code true} if there is a datasource with a sheet, {@code false} otherwise
   */
  protected boolean canSelectRange()
  {
    return dataSource != null && dataSource.getSheet() != null;
  }
  
  /**
   * Bring up the dialog for choosing the range to import.
   */
  public void selectRange()
  {
    XGoogleSheet sheet = dataSource.getSheet();
    if (sheet != null)
    {
      SubxDialog dialog = SubxDialog.createDialog(this, 
        Messages.getString("GoogleSheetsImportPanel.ViewSheetDialogTitle"), true);
      // Only the first data grid is shown, so the sheet must have at least one.
      SheetTable table = new SheetTable(selectedSpreadsheet, sheet, sheet.getDataGrids().get(0));
      dialog.setContentPane(table);
      
      dialog.pack();
      dialog.centerToOwner();
      dialog.setVisible(true);
      
      // The range changes only on OK. It is applied in the background and followed by update.
      if (dialog.getDialogState().result == ReturnState.State.OK)
      {
        runAsyncWithUpdate(Messages.getString("GoogleSheetsImportPanel.LoadingDataProgress"), 
          () -> dataSource.setRange(table.getRange()));
      }
    }
  }

  //
  // DataSourceAgent implementation
  //
  @Override
  public ITwoDimensionalDataSource getDataSource()
  {
    return this.dataSource;
  }

  @Override
  public void setType(int column, DataType type)
  {
    if (dataSource != null)
      dataSource.setDataType(column, type);
  }

  @Override
  public DataType getType(int column)
  {
    return dataSource != null ? dataSource.getDataType(column) : null;
  }
  
  @Override
  public String getColumnNameOverride(int column)
  {
    return dataSource != null ? dataSource.getLabel(column) : null;
  }
  
  @Override
  public boolean canSetColumnNameOverride(int column)
  {
    // Column names can always be overridden.
    return true;
  }
  
  @Override
  public void setColumnNameOverride(int column, String name)
  {
    if (dataSource != null)
      dataSource.setLabel(column, name);
  }
}
