package unnamed;

import com.google.android.gms.common.data.DataHolder;

/** Stand-in for a Wear data item: a DataHolder row. */
public final class DataItem {

    private final DataHolder holder;
    private final int row;

    /**
     * Ignores assetCount, which Play services uses for the item's assets.
     */
    public DataItem(DataHolder holder, int row, int assetCount) {
        this.holder = holder;
        this.row = row;
    }

    public byte[] getData() {
        holder.checkRowAndColumn(row, "data");
        return holder.windows[holder.getWindowIndex(row)].getBlob(row, holder.columns.getInt("data"));
    }
}
