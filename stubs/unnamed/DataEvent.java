package unnamed;

import com.google.android.gms.common.data.DataHolder;

/** Stand-in for a Wear data event: a row of its DataHolder. */
public final class DataEvent {

    public static final int TYPE_CHANGED = 1;

    public final DataHolder dataHolder;
    public final int dataRow;
    public final int assetCount;

    public DataEvent(DataHolder dataHolder, int dataRow, int assetCount) {
        this.dataHolder = dataHolder;
        this.dataRow = dataRow;
        this.assetCount = assetCount;
    }

    public int getType() {
        return dataHolder.windows[dataHolder.getWindowIndex(dataRow)].getInt(dataRow, dataHolder.columns.getInt("event_type"));
    }
}
