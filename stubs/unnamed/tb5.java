package unnamed;

import com.google.android.gms.common.data.DataHolder;

/** Stand-in for a Wear data item over one row of a DataHolder. */
public final class tb5 {

    private final DataHolder holder;
    private final int row;

    public tb5(DataHolder holder, int row, int assetCount) {
        this.holder = holder;
        this.row = row;
    }

    public byte[] getData() {
        holder.A(row, "data");
        return holder.v[holder.v(row)].getBlob(row, holder.u.getInt("data"));
    }
}
