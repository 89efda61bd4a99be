/*
 * Wraps one spreadsheet, known by name and id, and reads its contents through the Sheets API. Each
 * read builds a get request that includes grid data and runs it through
 * GoogleServiceProvider.executeWithRetry. Any failure is reduced to its root cause and turned into
 * a GoogleResponseException, except cancellation, which passes through unchanged. The Sheets
 * service comes from setService, or a new one is created when none is set. Equality and hash
 * depend on the name, which getSpreadsheet may overwrite with the remote title.
 */
package com.sytalin.google.data.core.internal;

import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.services.sheets.v4.Sheets;
import com.google.api.services.sheets.v4.model.Sheet;
import com.google.api.services.sheets.v4.model.Spreadsheet;
import com.google.api.services.sheets.v4.model.ValueRange;
import com.sytalin.google.data.core.api.GoogleResponseException;
import com.sytalin.google.data.core.api.XGoogleSheet;
import com.sytalin.google.data.core.api.XGoogleSpreadsheet;
import com.subx.general.core.api.OperationCanceledException;
import com.subx.general.core.iapi.util.ExceptionUtilities;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

public class GoogleSpreadsheet implements XGoogleSpreadsheet {

	private String name;
	private String spreadsheetId;
	/**
	 * Null until setService is called; while null, each getService call creates a fresh service
	 * and does not store it.
	 */
	private Sheets service;

	public GoogleSpreadsheet(String name, String id) {
		this.name = name;
		this.spreadsheetId = id;
	}

	@Override
	public String getName(){
		return name;
	}
	
	@Override
	public String getId() {
		return spreadsheetId;
	}

	public synchronized void setService(Sheets service) {
		this.service = service;
	}

	protected synchronized Sheets getService() throws IOException {
		return service == null ? GoogleServiceProvider.createSheetsService() : service;
	}

	public Spreadsheet getSpreadsheet() throws GoogleResponseException {
		try {
			// The request is built inside the supplier, so the id and service are read again each
			// time the call is made.
			Spreadsheet spreadsheet = GoogleServiceProvider.executeWithRetry(this::getSpreadsheetRequest);
			// Keeps the local name in step with the title stored remotely, so toString, equals and
			// hashCode follow a rename after this call.
			if(!Objects.equals(name, spreadsheet.getProperties().getTitle())) {
				name = spreadsheet.getProperties().getTitle();
			}
			return spreadsheet;
		} catch (Exception  e) {
			throw createGoogleResponseException(e);
		}
	}

	protected Sheets.Spreadsheets.Get getSpreadsheetRequest() {
		try {
			return getService().spreadsheets().get(getId()).setIncludeGridData(true);
		} catch (IOException e) {
			// Wrapping lets this method serve as a supplier; createGoogleResponseException later
			// unwraps to the root IOException, so its message is kept.
			throw new RuntimeException(e);
		}
	}

	@Override
	public List<XGoogleSheet> getSheets() throws GoogleResponseException {
		// Fetches grid data for every sheet in one request, and wraps each sheet without a range.
		return getSpreadsheet().getSheets().stream().map(GoogleSheet::new).collect(Collectors.toList());
	}

	@Override
	public GoogleSheet getSheet(String name) throws GoogleResponseException {
		// The sheet name is passed as a range, because in A1 notation a bare sheet name covers the
		// whole sheet.
		return getSheetWithRange(name);
	}

	@Override
	public GoogleSheet getSheetWithRange(String range) throws GoogleResponseException {
		try {
			Spreadsheet sheet = GoogleServiceProvider.executeWithRetry(() -> getSheetsWithRangeRequest(range));
			List<Sheet> sheets = sheet.getSheets();
			// A range that matches no sheet yields null rather than an exception.
			if (sheets == null || sheets.isEmpty()) {
				return null;
			} else {
				// Only one range is requested, so the first returned sheet is the one it names.
				return new GoogleSheet(sheets.get(0), range);
			}
		} catch (Exception e) {
			throw createGoogleResponseException(e);
		}
	}

	private Sheets.Spreadsheets.Get getSheetsWithRangeRequest(String range) {
		try {
			return getService().spreadsheets().get(getId()).setIncludeGridData(true)
					.setRanges(Collections.singletonList(range));
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Cancellation is rethrown as is, not wrapped. Google JSON errors keep their detail message
	 * (or, without details, their own message) and HTTP status. Any other error keeps only the
	 * root cause message.
	 */
	private GoogleResponseException createGoogleResponseException(Exception ex) {
		// Searching for the root cause finds cancellation or API errors even when retry or
		// RuntimeException wrappers surround them.
		Throwable e = ExceptionUtilities.getRootCause(ex);
		if (e instanceof OperationCanceledException) {
			throw (OperationCanceledException) e;
		} else if (e instanceof GoogleJsonResponseException) {
			GoogleJsonResponseException je = (GoogleJsonResponseException) e;
			// The HTTP status is carried over so callers can tell, for example, 404 from 403.
			return new GoogleResponseException(je.getDetails() != null ? je.getDetails().getMessage() : je.getMessage(), je.getStatusCode());
		} else {
			return new GoogleResponseException(e.getMessage());
		}
	}

	public Sheets.Spreadsheets.Values getValues() throws IOException {
		return getService().spreadsheets().values();
	}

	public ValueRange getValues(String range) throws IOException {
		// Runs directly, without executeWithRetry or exception conversion, so raw IOExceptions
		// reach the caller.
		return getValues().get(getId(), range).execute();
	}

	@Override
	public String toString() {
		// For example, name Budget and id abc give "Budget (abc)".
		return MessageFormat.format("{0} ({1})", name, spreadsheetId);
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result + ((spreadsheetId == null) ? 0 : spreadsheetId.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		GoogleSpreadsheet other = (GoogleSpreadsheet) obj;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		if (spreadsheetId == null) {
			if (other.spreadsheetId != null)
				return false;
		} else if (!spreadsheetId.equals(other.spreadsheetId))
			return false;
		return true;
	}
}
