/*
 * Wraps one fetched grid as a cursor over records: rewind and nextRecord move a row index, and
 * getColumn converts the cell in that row to the column's DataType. Types come from the caller or
 * are inferred from the grid, skipping the header row when the first row holds headers. Column
 * names come from that header row, and labels from the caller's list take precedence over them.
 */
package com.sytalin.google.data.core.internal.source;

import com.sytalin.google.data.core.api.XGoogleGridData;
import com.subx.general.core.iapi.math.SubxDateTime;
import com.subx.general.data.core.api.DataType;
import com.subx.general.data.core.api.ITwoDimensionalData;

import java.util.Date;
import java.util.List;

public class SheetData implements ITwoDimensionalData {

	
	private XGoogleGridData data;
	/**
	 * Row index into the grid; -1 or 0 means the cursor is before the first record.
	 */
	private int row = -1;
	private DataType[] types;
	private List<String> labels;
	private boolean firstRowIsHeaders = false;
	
	public SheetData(XGoogleGridData data,DataType[] dataTypes,List<String> labels,boolean firstRowIsHeaders) {
		this.data = data;
		this.types = dataTypes;
		this.labels = labels;
		this.firstRowIsHeaders = firstRowIsHeaders;
		// Only null triggers inference; a given array is used as it is, even if it is shorter than
		// the column count.
		if (this.types == null) {
			inferTypes();
		}
		rewind();
	}
	
	protected void inferTypes() {
		// Inference starts at row 1 when row 0 holds headers, so the header text does not affect
		// the types.
		this.types = this.data.inferTypes(firstRowIsHeaders?1:0);
	}
	
	public DataType[] getTypes() {
		return types;
	}
	
	protected int getStartColumn() {
		return this.data.getStartColumn();
	}

	protected int getStartRow() {
		return this.data.getStartRow();
	}
	
	@Override
	public int getColumnCount() {
		return this.data.getColumnCount();
	}

	@Override
	public int getRowCount() {
		return this.data.getRowCount();
	}

	@Override
	public String getColumnName(int column) {
		// A null header cell falls back to the grid's own column name.
		if (firstRowIsHeaders && data.getRowCount()>0) {
			Object value = this.data.getValue(0, column);
			if (value!=null) {
				return value.toString();
			}
		}
		return this.data.getColumnName(column);
	}
	
	@Override
	public String getColumnLabel(int column) {
		String label = column<labels.size() ? labels.get(column) : null;
		return label!=null ? label : getColumnName(column);
	}
	
	@Override
	public DataType getType(int column) {
		// Columns beyond the known types are read as String.
		return column<this.types.length ? this.types[column] : DataType.String;
	}
	
	// Positions before the first data row; the header row is skipped when present
	@Override
	public void rewind() {
		row = firstRowIsHeaders ? 0 : -1;
	}

	@Override
	public boolean nextRecord() {
		// Increments before comparing, so with headers and three grid rows the records are rows 1
		// and 2; getColumn should follow a nextRecord that returned true.
		return ++row < getRowCount();
	}

	@Override
	public Object getColumn(int offset) {
		Object value = this.data.getValue(row, offset);
		Object typedValue = null;
		// Null cells stay null whatever the column type.
		if (value!=null) {
			typedValue = value;
			switch (getType(offset)) {
				case String: {
					// Any value, not just text, is turned into its string form and then parsed.
					typedValue = DataType.String.getParser().parse(value.toString());
					break;
				}
				case Integer:
				case Double:
					// Values that are not text are returned unchanged for Integer and Double.
					if (value instanceof String) {
						typedValue = getType(offset).getParser().parse((String)value);
					}
					break;
				case Date: {
					// Numeric values are converted as Sytalin date values
					if (value instanceof String) {
						typedValue = DataType.Date.getParser().parse((String)value);
					} else if (value instanceof Number) {
						// intValue drops any fractional part here, while DateTime below passes the
						// full double to the conversion.
						typedValue = new Date(SubxDateTime.convertSytalinDateToMillis(((Number)value).intValue()));
					}
					break;
				}
				case DateTime: {
					if (value instanceof String) {
						typedValue = DataType.DateTime.getParser().parse((String)value);
					} else if (value instanceof Number) {
						typedValue = new Date(SubxDateTime.convertSytalinDateToMillis(((Number)value).doubleValue()));
					}
					break;
				}
				// Other types return the raw cell value.
				default:
			}
			
		}
		return typedValue;
	}

	@Override
	public void dispose() {
		// Releases the grid, and the field is null afterwards; further reads need a new SheetData.
		if (this.data!=null) {
			this.data.dispose();
		}
		this.data = null;
	}

}
