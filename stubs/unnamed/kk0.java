package unnamed;

import com.google.android.gms.common.data.DataHolder;

/** Stand-in for the Wear data layer's event buffer: one data event a row of its DataHolder. */
public final class kk0 {

    public final DataHolder holder;

    public kk0(DataHolder holder) {
        this.holder = holder;
    }

    public int getCount() {
        return holder.z;
    }

    public oa5 get(int row) {
        return new oa5(holder, row, 0);
    }
}
