package life.myplus.life.revolution.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Binding is not supported. onBind always throws.
 */
public class WifiService extends Service {
    public WifiService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // TODO: Return the communication channel to the service.
        throw new UnsupportedOperationException("Not yet implemented");
    }
}
