/*
 * Exposes one sheet of a Google spreadsheet as two-dimensional data, with settings for the
 * spreadsheet, sheet, range, header row, column types and labels. The setters clear the cached
 * sheet and SheetData, so the next getData fetches the grid again through
 * GoogleSpreadsheet.getSheetWithRange and wraps its first grid in a SheetData. A failed fetch can
 * mark the source invalid, which blocks canGetData until the spreadsheet, sheet, sheet name or
 * range changes. Settings are saved and loaded as configuration entries. getData and setRange
 * check that both Google hosts are allowed before fetching.
 */
package com.sytalin.google.data.core.internal.source;

import com.sytalin.google.data.core.api.GoogleResponseException;
import com.sytalin.google.data.core.api.XGoogleGridData;
import com.sytalin.google.data.core.api.XGoogleSheet;
import com.sytalin.google.data.core.api.XGoogleSpreadsheet;
import com.sytalin.google.data.core.api.source.XGoogleSheetDataSource;
import com.sytalin.google.data.core.internal.GoogleSpreadsheet;
import com.subx.general.core.api.collection.NameValuePair;
import com.subx.general.core.iapi.logging.StaticLoggerFactory;
import com.subx.general.data.core.api.DataType;
import com.subx.general.data.core.api.ForbiddenUrlException;
import com.subx.general.data.core.api.ITwoDimensionalData;
import com.subx.general.data.core.api.ITwoDimensionalDataSource;
import com.subx.general.data.core.api.ITwoDimensionalDataSourceFactory;
import com.subx.general.data.core.api.IUrlBasedDataSource;
import com.subx.general.data.core.api.TwoDimensionalDataSourceException;
import com.subx.general.data.core.api.XTwoDimensionalDataSourceConfiguration;
import com.subx.general.data.core.api.auth.IAuthInfoContext;
import com.subx.general.data.core.iapi.AbstractTwoDimensionalDataSource;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

public class GoogleSheetDataSource extends AbstractTwoDimensionalDataSource
		implements XGoogleSheetDataSource {

	/**
	 * Configuration keys under which storeConfiguration writes each setting and readConfiguration
	 * reads it back.
	 */
	private static final String LABELS_KEY = "labels";
	private static final String DATATYPES_KEY = "datatypes";
	private static final String FIRST_ROW_HEADERS_KEY = "firstRowHeaders";
	private static final String SHEET_RANGE_KEY = "sheetRange";
	private static final String SHEET_NAME_KEY = "sheetName";
	private static final String SPREADSHEET_NAME_KEY = "spreadsheetName";
	private static final String SPREADSHEET_ID_KEY = "spreadsheetId";
	/**
	 * Both hosts must pass IUrlBasedDataSource.isAllowed before a request is made; see
	 * hasValidUrl.
	 */
	private static String googleUrl = "https://www.googleapis.com";
	private static String sheetsUrl = "https://sheets.googleapis.com";

	private GoogleSheetDataSourceFactory factory;
	private String spreadsheetId;
	private String spreadsheetName;
	private String sheetName;
	private String range;
	/**
	 * A new source starts with true, but readConfiguration sets false unless the stored value is
	 * the text "true".
	 */
	private boolean firstRowIsHeaders = true;
	/**
	 * Null until types are read from configuration or inferred by the first SheetData; once
	 * inferred, it is the same array that SheetData holds.
	 */
	private DataType[] dataTypes = null;
	/**
	 * Labels indexed by column, where null means the column name is used; SheetData is given this
	 * same list object.
	 */
	private List<String> labels = new ArrayList<>();
	
	private GoogleSpreadsheet spreadsheet;
	private XGoogleSheet sheet;
	/**
	 * Cached result of getData; each setter that changes what is fetched or how it is typed sets
	 * this to null.
	 */
	private SheetData data;
	/**
	 * Set false after an error response so canGetData fails. It is set true again only when the
	 * spreadsheet, sheet, sheet name or range changes.
	 */
	private boolean isValid = true;

	
	public GoogleSheetDataSource() {
	}

	public GoogleSheetDataSource(GoogleSheetDataSourceFactory factory) {
		this.factory = factory;
	}

	@Override
	public NameValuePair[] getDescription() {
		// With a factory, the description includes its label and description; without one, a
		// generic sheet text is shown instead.
		if (factory != null) {
			return new NameValuePair[] {
					new NameValuePair(Messages.getString("GoogleSheetDataSource.Name"), factory.getLabel()),
					new NameValuePair(Messages.getString("GoogleSheetDataSource.Description"), factory.getDescription()),
					new NameValuePair(Messages.getString("GoogleSheetDataSource.Spreadsheet"), spreadsheetName) };
		} else {
			return new NameValuePair[] {
					new NameValuePair(Messages.getString("GoogleSheetDataSource.Name"), Messages.getString("GoogleSheetDataSource.Sheet")),
					new NameValuePair(Messages.getString("GoogleSheetDataSource.Spreadsheet"), spreadsheetName) };
		}
	}
	
	@Override
	public boolean canGetData() {
		// Reads the field rather than getSpreadsheet, so after shutdown this stays false until
		// setSpreadsheet or getSpreadsheet rebuilds the spreadsheet.
		return spreadsheet!=null && sheetName!=null && isValid;
	}

	// Sheet name, optionally followed by "!" and the range within the sheet
	private String getEffectiveRange() {
		String vRange = sheetName;
		// For example, sheet "Sales" with range "A1:C10" gives "Sales!A1:C10"; with no range, only
		// the sheet name is sent.
		if (range!=null) {
			vRange = vRange + "!" + range;
		}
		return vRange;
	}
	
	@Override
	public ITwoDimensionalData getData(IAuthInfoContext context) throws TwoDimensionalDataSourceException {
		if (canGetData()) {
			// Returns the cached SheetData when there is one; otherwise it fetches only what is
			// missing and reuses a sheet already set by setSheet or setRange.
			if (this.data==null) {
				try {
					assertValidUrl();
					if (this.sheet==null) {
						this.sheet = this.spreadsheet.getSheetWithRange(getEffectiveRange());
					}
					// A missing sheet, or one with no grids, is reported with the sheet and
					// spreadsheet names; this path leaves isValid unchanged.
					if (this.sheet==null || this.sheet.getDataGrids().isEmpty()) {
						throw new TwoDimensionalDataSourceException(MessageFormat.format(
								Messages.getString("GoogleSheetDataSource.SheetNotFound"),
								sheetName,
								this.spreadsheet.getName()));
					}
					XGoogleGridData gridData = this.sheet.getDataGrids().get(0);
					// Stored types are dropped when their count no longer matches the grid, e.g.
					// three saved types against a four-column grid, so SheetData infers new ones.
					if (this.dataTypes!=null  && this.dataTypes.length!=gridData.getColumnCount()) {
						this.dataTypes = null;
					}
					this.data = new SheetData(gridData,this.dataTypes,labels,this.firstRowIsHeaders);
					// Keeps the inferred types so that later builds and storeConfiguration reuse
					// them.
					if (this.dataTypes==null) {
						this.dataTypes = this.data.getTypes();
					}
				
				} catch (GoogleResponseException re) {
					// Any status of 400 or above makes the source invalid until the spreadsheet, sheet
					// or range changes. setRange only does this for exactly 400.
					if (re.getStatusCode()>=400) {
						isValid = false;
					}
					throw new TwoDimensionalDataSourceException(re.getMessage());
				}
			}
			return this.data;
		} else {
			// When not ready (no spreadsheet, no sheet name, or invalid), null is returned instead
			// of an exception.
			return null;
		}
	}
	
	@Override
	public void setSpreadsheet(String name,String id) {
		this.spreadsheetName = name;
		this.spreadsheetId = id;
		// A new GoogleSpreadsheet is built even for an unchanged name and id, and all cached state
		// is reset.
		this.spreadsheet = new GoogleSpreadsheet(this.spreadsheetName,this.spreadsheetId);
		// The old sheet belonged to the previous spreadsheet.
		this.sheet = null;
		this.isValid = true;
		this.data = null;
	}

	@Override
	public XGoogleSpreadsheet getSpreadsheet() {
		if (this.spreadsheet==null) {
			// Rebuilds lazily from the kept name and id, for example after shutdown; returns null
			// when either one is missing.
			if (this.spreadsheetId!=null && this.spreadsheetName!=null) {
				this.spreadsheet = new GoogleSpreadsheet(this.spreadsheetName,this.spreadsheetId);
			}
		}
		return this.spreadsheet;
	}

	@Override
	public void setSheetName(String sheet) {
		// An unchanged name, including null to null, leaves the sheet, range and cached data
		// untouched.
		if (!Objects.equals(sheet, this.sheetName)) {
			this.sheetName = sheet;
			this.isValid = true;
			// The old sheet and range belonged to the previous sheet name.
			this.sheet = null;
			this.range = null;
			this.data = null;
		}
	}

	@Override
	public void setSheet(XGoogleSheet sheet) {
		if (!Objects.equals(sheet, this.sheet)) {
			this.sheet = sheet;
			// The name follows the given sheet's title so that getEffectiveRange and canGetData
			// match it; a null sheet clears the name too.
			this.sheetName = sheet != null ? sheet.getTitle() : null;
			this.isValid = true;
			this.range = null;
			this.data = null;
		}
	}
	
	@Override
	public XGoogleSheet getSheet() {
		return this.sheet;
	}

	@Override
	public String getSheetName() {
		return this.sheetName;
	}

	@Override
	public void setRange(String newRange) {
		if (!Objects.equals(this.range, newRange)) {
			this.range = newRange;
			isValid = true;
			try {
				assertValidUrl();
				// Fetches eagerly with the new range once a spreadsheet is set. Otherwise, or on
				// failure, the sheet stays null (a failure is only logged), and getData fetches
				// again later.
				this.sheet = this.spreadsheet != null ? this.spreadsheet.getSheetWithRange(getEffectiveRange()) : null;
			} catch (GoogleResponseException re) {
				// Other error statuses leave isValid true, so a later getData tries again and sets
				// it false for any status of 400 or above.
				if (re.getStatusCode()==400) {
					isValid = false;
				}
				StaticLoggerFactory.getLogger(getClass()).error("Error getting sheet with range {}: {}",newRange,re);
				this.sheet = null;				
			}
			// Cleared whether or not the fetch worked, so the next getData builds from the current
			// sheet.
			this.data = null;
		}
	}
	
	@Override
	public String getRange() {
		return this.range;
	}

	@Override
	public boolean isFirstRowIsHeaders() {
		return this.firstRowIsHeaders;
	}
	
	@Override
	public void setFirstRowIsHeaders(boolean firstRowIsHeaders) {
		this.firstRowIsHeaders = firstRowIsHeaders;
		// Clearing the types makes the next SheetData infer them again, counting or skipping the
		// header row to match the new setting.
		this.data = null;
		this.dataTypes = null;
	}

	@Override
	public void setLabel(int column,String text) {
		// Pads with nulls so that the index exists; e.g. column 2 on an empty list gives three
		// entries.
		while (labels.size()<=column) {
			labels.add(null);
		}
		// Only store a label that differs from the column's own name
		if (this.data==null || !Objects.equals(text, this.data.getColumnName(column))) {
			// SheetData shares this list, so a new label shows in cached data at once; a text
			// equal to the column name leaves any earlier label in that slot as it is.
			this.labels.set(column,text);
		}
	}

	@Override
	public String getLabel(int column) {
		// Columns past the end of the list, such as ones never labelled, return null.
		if (column<labels.size()) {
			return labels.get(column);
		}
		return null;
	}
	
	@Override
	public int getColumnCount() {
		// Counts the columns of the fetched sheet, so the result is 0 until a sheet has been
		// fetched or set.
		return this.sheet!=null ? this.sheet.getColumnCount() : 0;
	}
	
	@Override
	public DataType getDataType(int column) {
		// Negative or out-of-range columns, or types not known yet, give null.
		if (this.dataTypes!=null && column>=0 && column<this.dataTypes.length) {
			return this.dataTypes[column];
		} else {
			return null;
		}
	}
	
	@Override
	public void setDataType(int column,DataType type) {
		// Only changes types that are already known; before that, the call does nothing. Clearing
		// data makes the next getData build with the new type.
		if (this.dataTypes!=null && column>=0 && column<this.dataTypes.length) {
			this.dataTypes[column] = type;
			this.data = null;
		}
	}

	@Override
	public void shutdown() {
		// Names, id, sheet name, range and other settings are kept, so getSpreadsheet can rebuild
		// the spreadsheet and the source can fetch again.
		this.spreadsheet = null;
		this.sheet = null;
		this.data = null;
	}

	@Override
	@SuppressWarnings("unchecked")
	public void readConfiguration(XTwoDimensionalDataSourceConfiguration configuration, Object inContext) {
		String ssId = (String)configuration.get(SPREADSHEET_ID_KEY);
		String ssName = (String)configuration.get(SPREADSHEET_NAME_KEY);
		// Only a complete name and id pair sets the spreadsheet; setSpreadsheet also resets the
		// sheet, the data and isValid.
		if (ssId!=null && ssName!=null) {
			this.setSpreadsheet(ssName, ssId);
		}
		// Assigned directly instead of through the setters, so nothing is fetched here, and a
		// missing key gives null.
		this.sheetName = (String)configuration.get(SHEET_NAME_KEY);
		this.range = (String)configuration.get(SHEET_RANGE_KEY);
		this.firstRowIsHeaders = "true".equals(configuration.get(FIRST_ROW_HEADERS_KEY));
		// The types text is parsed by getDataTypes, the reverse of writeOutDataTypes in
		// storeConfiguration.
		String dataTypesText = (String)configuration.get(DATATYPES_KEY);
		if (dataTypesText!=null) {
			this.dataTypes = getDataTypes(dataTypesText);
		}
		List<String> labelsList = (List<String>)configuration.get(LABELS_KEY);
		if (labelsList!=null) {
			// Empty strings are stored in place of missing labels
			this.labels = labelsList.stream().map(s->"".equals(s) ? null : s).collect(Collectors.toList());
		}
	}

	@Override
	public void storeConfiguration(XTwoDimensionalDataSourceConfiguration configuration, Object inContext) {
		configuration.put(SPREADSHEET_ID_KEY, this.spreadsheetId);
		configuration.put(SPREADSHEET_NAME_KEY, this.spreadsheetName);
		configuration.put(SHEET_NAME_KEY, this.sheetName);
		configuration.put(SHEET_RANGE_KEY, this.range);
		configuration.put(FIRST_ROW_HEADERS_KEY, Boolean.toString(this.firstRowIsHeaders));
		// Types and labels are written only when present; for missing keys, readConfiguration
		// keeps its current values.
		if (dataTypes!=null) {
			configuration.put(DATATYPES_KEY, writeOutDataTypes(this.dataTypes));
		}
		if (!this.labels.isEmpty()) {
			// Null labels are stored as empty strings, which readConfiguration turns back into
			// null.
			configuration.put(LABELS_KEY,this.labels.stream().map(s-> s==null ? "" : s).collect(Collectors.toList()));
		}
		
	}

	@Override
	public boolean isCancelable() {
		return true;
	}
	
	@Override
	public ITwoDimensionalDataSourceFactory<? extends ITwoDimensionalDataSource> getFactory() {
		return this.factory;
	}

	@Override
	public ITwoDimensionalData getPreviewData() throws IOException {
		// getData does not read the context, so null is passed.
		return getData(null);
	}
	
	@Override
	public boolean hasPreviewData() {
		return canGetData();
	}
	
	@Override
	public boolean hasValidUrl() {
		// Both the general Google API host and the Sheets host must be allowed.
		return IUrlBasedDataSource.isAllowed(googleUrl) && IUrlBasedDataSource.isAllowed(sheetsUrl);
	}
	
	@Override
	public void assertValidUrl() throws ForbiddenUrlException {
		if (!hasValidUrl()) {
			// getData and setRange call this before fetching, so a forbidden host stops the
			// request from being made.
			throw new ForbiddenUrlException(Messages.getString("GoogleSheetDataSource.ForbiddenURLMessage"));
		}
	}
	
}
