/*
 * Packs all given rows into a single CursorWindow, so getWindowIndex here always gives 0, whereas
 * Play services' DataHolder finds a row's window among several.
 */
package com.google.android.gms.common.data;

import android.database.CursorIndexOutOfBoundsException;
import android.database.CursorWindow;
import android.os.Bundle;

/** Stand-in for Play services' DataHolder: rows in CursorWindows, columns by index. */
public final class DataHolder {

    public final CursorWindow[] windows;
    public final Bundle columns = new Bundle();
    private final int count;

    /** Stand-in only: one window; a value is a String, byte[], Number or null. */
    public DataHolder(String[] names, Object[][] rows) {
        CursorWindow window = new CursorWindow("DataHolder");
        window.setNumColumns(names.length);
        for (int c = 0; c < names.length; c++) columns.putInt(names[c], c);
        for (int r = 0; r < rows.length; r++) {
            window.allocRow();
            for (int c = 0; c < names.length; c++) {
                Object value = rows[r][c];
                if (value instanceof String) window.putString((String) value, r, c);
                else if (value instanceof byte[]) window.putBlob((byte[]) value, r, c);
                else if (value instanceof Number) window.putLong(((Number) value).longValue(), r, c);
                else window.putNull(r, c);
            }
        }
        windows = new CursorWindow[] {window};
        count = rows.length;
    }

    public int getCount() {
        return count;
    }

    /** The row's window: the one here. */
    public int getWindowIndex(int row) {
        return 0;
    }

    public void checkRowAndColumn(int row, String column) {
        if (!columns.containsKey(column)) throw new IllegalArgumentException("No such column: " + column);
        if (row < 0 || row >= count) throw new CursorIndexOutOfBoundsException(row, count);
    }
}
