package unnamed;

import com.google.android.gms.common.data.DataHolder;

/** Stand-in for the Wear data layer's event buffer: an event a DataHolder row. */
public final class DataEventBuffer {

    private final DataHolder holder;

    public DataEventBuffer(DataHolder holder) {
        this.holder = holder;
    }

    public int getCount() {
        return holder.getCount();
    }

    public DataEvent get(int row) {
        return new DataEvent(holder, row, 0);
    }
}
