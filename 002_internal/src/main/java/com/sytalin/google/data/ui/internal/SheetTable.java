/*
 * Shows a sheet's grid data in a read-only table inside a dialog pane and turns the user's cell,
 * column or row selection into an A1-style range string. Selection listeners on the table copy the
 * selected row and column indexes into shared fields, which the cell renderer and constrainGrid
 * both read. OK converts any selection into range before closing, and reset reloads the sheet in
 * the background, replaces data and clears range. Callers read the result through getRange.
 */
package com.sytalin.google.data.ui.internal;

import com.sytalin.google.data.core.api.XGoogleGridData;
import com.sytalin.google.data.core.api.XGoogleSheet;
import com.sytalin.google.data.core.api.XGoogleSpreadsheet;
import com.subx.general.core.iapi.collection.ArrayUtilities;
import com.subx.general.core.iapi.logging.StaticLoggerFactory;
import com.subx.general.ui.api.actions.swing.AbstractSubxAction;
import com.subx.general.ui.api.actions.swing.SimpleAction;
import com.subx.general.ui.api.async.AsyncUtilities;
import com.subx.general.ui.api.async.VoidAsyncTask;
import com.subx.general.ui.iapi.dialogs.DialogContentPane;
import com.subx.general.ui.iapi.plaf.SubxTableHeaderUI;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Objects;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;

import net.miginfocom.swing.MigLayout;

public class SheetTable extends DialogContentPane {
	private static final String EMPTY = "";
	
	/**
	 * Each method reads the current data field on every call, so when reset replaces data this
	 * same model serves the new grid once it fires a structure change.
	 */
	private class SheetValuesTableModel extends AbstractTableModel {

		@Override
		public int getRowCount() {
			return data.getRowCount();
		}

		@Override
		public int getColumnCount() {
			return data.getColumnCount();
		}

		@Override
		public String getColumnName(int columnIndex) {
			return data.getColumnName(columnIndex);
		}

		@Override
		public Class<?> getColumnClass(int columnIndex) {
			// We return Object so that we can return both text and numeric data in the same column
			return Object.class;
		}
		
		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return false;
		}
		
		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			return data.getFormattedValue(rowIndex, columnIndex);
		}
		
	}

	/**
	 * Paints a whole column as selected after a header click, since that click clears the row
	 * selection and a plain table would then show no highlight.
	 */
	private class ColumnSelectionTableRenderer extends DefaultTableCellRenderer {

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
				int row, int column) {
			// A cell counts as selected if Swing says so, or if its column is in selectedColumns
			// while no rows are selected; an empty row array rather than null is what marks a
			// header-driven column selection.
			isSelected = isSelected 
				|| (selectedColumns != null && ArrayUtilities.contains(selectedColumns, column) && selectedRows != null && selectedRows.length == 0);
			return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		}
		
	}
	
	/**
	 * Both arrays stay null until the first selection event and then hold view indexes as returned
	 * by the table.
	 */
	int [] selectedColumns = null;
	int [] selectedRows = null;
	/**
	 * Starts as the sheet's own cell range, is set to null by reset and is overwritten by
	 * constrainGrid when OK is pressed with a selection.
	 */
	String range;
	
	private XGoogleSpreadsheet spreadsheet;
	private XGoogleSheet sheet;
	private XGoogleGridData data;
	private SheetValuesTableModel tableModel;
	
	public SheetTable(XGoogleSpreadsheet selectedSpreadsheet, XGoogleSheet sheet, XGoogleGridData data) {
		super(new BorderLayout());
		setBorder(new EmptyBorder(10, 10, 10, 10));
		
		this.sheet = sheet;
		
		range = sheet.getCellRange();
		
		spreadsheet = selectedSpreadsheet;
		this.data = data;
		tableModel = new SheetValuesTableModel();

		JTable table = new JTable(tableModel);
		// Columns keep their own widths instead of shrinking to fit, so wide sheets scroll
		// sideways.
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		// Single-interval selection on both the row and column models keeps the selected indexes
		// contiguous, which lets constrainGrid use just the first and last entries as the range
		// ends.
		table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
		table.getColumnModel().getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
		// The row and column selection models each raise their own events, so both listeners
		// refresh the fields to catch a change in either direction.
		table.getSelectionModel().addListSelectionListener(e -> {
			selectedColumns = table.getSelectedColumns();
			selectedRows = table.getSelectedRows();
			update();
			repaint();
		});
		table.getColumnModel().getSelectionModel().addListSelectionListener(e -> {
			selectedColumns = table.getSelectedColumns();
			selectedRows = table.getSelectedRows();
			update();
			repaint();
		});
		
		table.setCellSelectionEnabled(true);

		table.setDefaultRenderer(Object.class, new ColumnSelectionTableRenderer());
		
		JTableHeader tableHeader = table.getTableHeader();
		// With reordering off, view column indexes equal model indexes, so selected column indexes
		// can go straight to data.getColumnName and to the renderer's lookup.
		tableHeader.setReorderingAllowed(false);
		SubxTableHeaderUI.TableColumnSelector columnSelector = new SubxTableHeaderUI.TableColumnSelector(table) {
			protected void select(int index, boolean add, boolean toggle) {
				if (!table.getColumnSelectionAllowed()) {
					return;
				}
				
				// since we don't know which cell the user has selected we need to clear the
				// selection and let them select the entire column
				table.getSelectionModel().clearSelection();
				
				super.select(index, add, toggle);
			}
		};
		
		tableHeader.addMouseListener(columnSelector);
		tableHeader.addMouseMotionListener(columnSelector);

		SubxTableHeaderUI.ColumnSelectionHeaderRenderer headerRenderer = new SubxTableHeaderUI.ColumnSelectionHeaderRenderer() {
			@Override
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
					boolean hasFocus, int row, int column) {
				Component component = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				// The border is set after super so it replaces whatever border the inherited
				// renderer applied.
				setBorder(new CompoundBorder(new SubxTableHeaderUI.BottomRightBorder(), new EmptyBorder(2, 2, 1, 1)));
				return component;
			}			
		};
		tableHeader.setDefaultRenderer(headerRenderer);
		
		JPanel centerPanel = new JPanel(new MigLayout("insets 0"));
		final JLabel topLabel = new JLabel(Messages.getString("SheetTable.Instructions"));
		
		centerPanel.add(topLabel, "wrap");

		JScrollPane jsp = new JScrollPane(table, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		centerPanel.add(jsp, "wmin 800, hmin 200, push, grow, wrap 10");
		
		add(centerPanel, BorderLayout.CENTER);
				
		// add buttons
		SimpleAction resetAction = new SimpleAction(Messages.getString("SheetTable.ResetButtonLabel"), this::reset);

		AbstractSubxAction okAction = createOKAction();
		AbstractSubxAction cancelAction = createCancelAction();
		
		add(createButtonPanel(new AbstractSubxAction[] { resetAction, okAction, cancelAction }, "help2, ok, cancel"), BorderLayout.SOUTH);

		update();
	}

	public void performOKAction() {
		// Without a selection, range is left as it was: the sheet's initial range, or null after a
		// reset.
		if (canConstrainGrid()) {
			constrainGrid();
		}
		super.performOKAction();
	}

	private void reset() {
		// The sheet title is passed as the range, so the whole sheet is fetched again; the task
		// then takes its first grid, clears range and rebuilds the table columns, while a failure
		// is only logged.
		final String vRange = sheet.getTitle();
		AsyncUtilities.run(this, Messages.getString("SheetTable_ResetSheetOperationName"), 
				VoidAsyncTask.create(() -> sheet = spreadsheet.getSheetWithRange(vRange)
				, () -> {
					data = sheet.getDataGrids().get(0);
					range = null;
					// A structure change is needed rather than a data change because the new grid
					// may have a different column count and names.
					tableModel.fireTableStructureChanged();
					update();
				}).handle(e -> StaticLoggerFactory.getLogger(getClass()).error("Error getting sheet from Google", e)));
	}
	
	private boolean canConstrainGrid() {
		// && binds tighter than ||, so this is true when either array is non-empty; columns {}
		// with rows {2} gives true.
		return selectedColumns != null && selectedColumns.length > 0 || selectedRows != null && selectedRows.length > 0;
	}
	
	/**
	 * Builds an A1-style range from the current selection. For example, columns B to D with rows 0
	 * to 4 selected give "B1:D5", a single cell gives "B1", columns alone give "B:D" (one column
	 * "B:B"), and rows alone give "1:5" (one row "1:1").
	 */
	private void constrainGrid() {
		String from = EMPTY;
		String to = EMPTY;
		
		if (selectedColumns != null && selectedColumns.length > 0) {
			from = data.getColumnName(selectedColumns[0]);
			if (selectedColumns.length > 1) {
				to = data.getColumnName(selectedColumns[selectedColumns.length - 1]);
			} else {
				to = from;
			}
		}
		
		if (selectedRows != null && selectedRows.length > 0) {
			// Table rows are 0-based and relative to the block, while sheet rows in a range start
			// at 1, so the block's start row is added as the column names add its start column.
			int startRow = data.getStartRow() + selectedRows[0] + 1;
			// For example, with a block start row of 10 and rows {2, 3} selected, startRow is 10 +
			// 2 + 1 = 13 and endRow is 14, so with no columns selected the range becomes "13:14".
			int endRow = selectedRows.length > 1 ? data.getStartRow() + selectedRows[selectedRows.length - 1] + 1 : startRow;
			from = from + startRow;
			to = to + endRow;
		}
		
		// At least one of from and to is non-empty here because performOKAction calls this only
		// when canConstrainGrid is true.
		range = EMPTY;
		if (from.length() > 0) {
			range = range + from;
		}
		// The colon part is dropped only for a single cell. A single column or row keeps both
		// ends, as "C:C" or "4:4", since a lone column letter or row number is no range.
		if (!Objects.equals(from, to) || !from.matches("[A-Z]+\\d+")) {
			range = range + ":" + to;
		}

	}
	
	/**
	 * Returns null after reset until OK is pressed with a selection.
	 */
	public String getRange() {
		return range;
	}
}
