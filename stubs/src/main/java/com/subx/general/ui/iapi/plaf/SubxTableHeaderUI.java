/* Stand-in for the host application: only the members this project calls. */
package com.subx.general.ui.iapi.plaf;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableCellRenderer;

public class SubxTableHeaderUI
{
    private SubxTableHeaderUI()
    {
    }

    /** A click or drag on the table's header selects whole columns. */
    public static class TableColumnSelector extends MouseAdapter
    {
        private final JTable table;

        public TableColumnSelector(JTable table)
        {
            this.table = table;
        }

        @Override
        public void mousePressed(MouseEvent e)
        {
            int index = table.getTableHeader().columnAtPoint(e.getPoint());
            if (index >= 0)
            {
                select(index, e.isShiftDown(), e.isControlDown());
            }
        }

        @Override
        public void mouseDragged(MouseEvent e)
        {
            int index = table.getTableHeader().columnAtPoint(e.getPoint());
            if (index >= 0)
            {
                select(index, true, false);
            }
        }

        protected void select(int index, boolean add, boolean toggle)
        {
            table.changeSelection(0, index, toggle, add);
            table.getSelectionModel().clearSelection();
            table.getTableHeader().repaint();
        }
    }

    /** Draws the headers of the selected columns as selected. */
    public static class ColumnSelectionHeaderRenderer extends DefaultTableCellRenderer
    {
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
        {
            super.getTableCellRendererComponent(table, value, false, false, row, column);
            boolean selected = table.isColumnSelected(column);
            setBackground(selected ? table.getSelectionBackground() : UIManager.getColor("TableHeader.background"));
            setForeground(selected ? table.getSelectionForeground() : UIManager.getColor("TableHeader.foreground"));
            setHorizontalAlignment(CENTER);
            return this;
        }
    }

    /** A line on the bottom and the right. */
    public static class BottomRightBorder implements Border
    {
        @Override
        public void paintBorder(Component c, Graphics g, int x, int y, int width, int height)
        {
            g.setColor(Color.GRAY);
            g.drawLine(x, y + height - 1, x + width - 1, y + height - 1);
            g.drawLine(x + width - 1, y, x + width - 1, y + height - 1);
        }

        @Override
        public Insets getBorderInsets(Component c)
        {
            return new Insets(0, 0, 1, 1);
        }

        @Override
        public boolean isBorderOpaque()
        {
            return false;
        }
    }
}
