package com.google.android.gms.common.data;

import android.database.CursorIndexOutOfBoundsException;
import android.database.CursorWindow;
import android.os.Bundle;

/** Stand-in for Play services' DataHolder: v windows, u column indexes, z row count. */
public final class DataHolder {

    public final CursorWindow[] v;
    public final Bundle u = new Bundle();
    public final int z;

    /** Stand-in only: one window holding the rows; a value is a String, byte[], Number or null. */
    public DataHolder(String[] columns, Object[][] rows) {
        CursorWindow window = new CursorWindow("DataHolder");
        window.setNumColumns(columns.length);
        for (int c = 0; c < columns.length; c++) u.putInt(columns[c], c);
        for (int r = 0; r < rows.length; r++) {
            window.allocRow();
            for (int c = 0; c < columns.length; c++) {
                Object value = rows[r][c];
                if (value instanceof String) window.putString((String) value, r, c);
                else if (value instanceof byte[]) window.putBlob((byte[]) value, r, c);
                else if (value instanceof Number) window.putLong(((Number) value).longValue(), r, c);
                else window.putNull(r, c);
            }
        }
        v = new CursorWindow[] {window};
        z = rows.length;
    }

    /** The row's window: the one here. */
    public int v(int row) {
        return 0;
    }

    /** Checks the column and the row. */
    public void A(int row, String column) {
        if (!u.containsKey(column)) throw new IllegalArgumentException("No such column: " + column);
        if (row < 0 || row >= z) throw new CursorIndexOutOfBoundsException(row, z);
    }
}
