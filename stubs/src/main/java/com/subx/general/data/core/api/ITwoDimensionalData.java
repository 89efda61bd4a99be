/* Stand-in for the host application's framework: only the members this project calls. */
package com.subx.general.data.core.api;

/**
 * A cursor over typed rows: rewind, then nextRecord and getColumn for each row.
 */
public interface ITwoDimensionalData
{
    int getColumnCount();

    int getRowCount();

    String getColumnName(int column);

    String getColumnLabel(int column);

    DataType getType(int column);

    void rewind();

    boolean nextRecord();

    Object getColumn(int offset);

    void dispose();
}
