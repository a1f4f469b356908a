package unnamed;

import com.google.android.gms.common.data.DataHolder;

/** Stand-in for a Wear data event: s its holder, t its row, v its asset count. */
public final class oa5 {

    public final DataHolder s;
    public final int t;
    public final int v;

    public oa5(DataHolder s, int t, int v) {
        this.s = s;
        this.t = t;
        this.v = v;
    }

    /** The event type from the "event_type" column: 1 changed, 2 deleted. */
    public int b() {
        return s.v[s.v(t)].getInt(t, s.u.getInt("event_type"));
    }
}
