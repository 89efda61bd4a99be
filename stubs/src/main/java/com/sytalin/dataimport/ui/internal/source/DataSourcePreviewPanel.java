/* Stand-in for the host application: only the members this project calls. */
package com.sytalin.dataimport.ui.internal.source;

import com.subx.general.data.core.api.DataType;
import com.subx.general.data.core.api.ITwoDimensionalData;
import com.subx.general.data.core.api.ITwoDimensionalDataSource;
import com.subx.general.ui.iapi.widgets.IRefreshable;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.table.DefaultTableModel;

/**
 * Shows a source's preview data; its header shows each column's name (the agent's override, or
 * the data's label) and the agent's type, and a click on it renames the column or changes its
 * type through the agent.
 */
public class DataSourcePreviewPanel extends javax.swing.JPanel implements IRefreshable
{
    /** The preview's way to the source's column overrides. */
    public interface DataSourceAgent
    {
        ITwoDimensionalDataSource getDataSource();

        void setType(int column, DataType type);

        DataType getType(int column);

        String getColumnNameOverride(int column);

        boolean canSetColumnNameOverride(int column);

        void setColumnNameOverride(int column, String name);
    }

    private static final int MAX_ROWS = 100;

    private final DataSourceAgent agent;
    private ITwoDimensionalDataSource source;
    private final DefaultTableModel model = new DefaultTableModel()
    {
        @Override
        public boolean isCellEditable(int row, int column)
        {
            return false;
        }
    };
    private final JTable table = new JTable(model);
    private final JTextArea error = new JTextArea();

    public DataSourcePreviewPanel(ITwoDimensionalDataSource source, DataSourceAgent agent)
    {
        super(new BorderLayout());
        this.agent = agent;
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        table.getTableHeader().setReorderingAllowed(false);
        table.getTableHeader().addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseClicked(MouseEvent e)
            {
                int column = table.getTableHeader().columnAtPoint(e.getPoint());
                if (column >= 0)
                {
                    columnMenu(column).show(table.getTableHeader(), e.getX(), e.getY());
                }
            }
        });
        error.setEditable(false);
        error.setLineWrap(true);
        add(new JScrollPane(table), BorderLayout.CENTER);
        add(error, BorderLayout.SOUTH);
        setDataSource(source);
    }

    public void setDataSource(ITwoDimensionalDataSource source)
    {
        this.source = source;
        refresh();
    }

    private JPopupMenu columnMenu(int column)
    {
        JPopupMenu menu = new JPopupMenu();
        JMenuItem rename = menu.add("Rename...");
        rename.setEnabled(agent.canSetColumnNameOverride(column));
        rename.addActionListener(e -> {
            String name = JOptionPane.showInputDialog(this, "Column name:", table.getColumnName(column).replaceAll(" \\(.*\\)$", ""));
            if (name != null)
            {
                agent.setColumnNameOverride(column, name);
                refresh();
            }
        });
        menu.addSeparator();
        for (DataType type : DataType.values())
        {
            menu.add(type.name()).addActionListener(e -> {
                agent.setType(column, type);
                refresh();
            });
        }
        return menu;
    }

    @Override
    public void refresh()
    {
        Vector<String> names = new Vector<>();
        Vector<Vector<Object>> rows = new Vector<>();
        String message = null;
        try
        {
            ITwoDimensionalData data = source != null && source.hasPreviewData() ? source.getPreviewData() : null;
            if (data != null)
            {
                for (int c = 0; c < data.getColumnCount(); c++)
                {
                    String override = agent.getColumnNameOverride(c);
                    names.add((override != null ? override : data.getColumnLabel(c)) + " (" + agent.getType(c) + ")");
                }
                data.rewind();
                while (rows.size() < MAX_ROWS && data.nextRecord())
                {
                    Vector<Object> row = new Vector<>();
                    for (int c = 0; c < names.size(); c++)
                    {
                        row.add(data.getColumn(c));
                    }
                    rows.add(row);
                }
            }
        }
        catch (Exception e)
        {
            message = e.getMessage();
        }
        model.setDataVector(rows, names);
        error.setText(message);
        error.setVisible(message != null);
        revalidate();
    }
}
