package unnamed;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** Stand-in for the Wear data layer's listener service base: e gets the data events. */
public abstract class em4 extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public abstract void e(kk0 dataEvents);
}
