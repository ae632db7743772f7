/*
 * Bound service that holds the device Bluetooth adapter on the app's behalf. onCreate switches the
 * adapter on if it is off and records that it did; that record decides which teardown path
 * onDestroy takes. The nested binder returned from onBind lets clients query discovery state and
 * restart discovery.
 */
package life.myplus.life.revolution.services;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.lang.reflect.Method;

import life.myplus.life.revolution.AppLogger;
import life.myplus.life.revolution.UiUtils;

/*
    Turns bluetooth off on destroy if this service turned it on; otherwise cancels discovery and
    restores the initial scan mode.
 */
public class BluetoothService extends Service {

    private static final String TAG = BluetoothService.class.getSimpleName();

    /**
     * Read when the instance is constructed, before onCreate may enable the adapter, so it holds
     * the mode from before this service touched Bluetooth. It is restored only on the path where
     * the service did not enable the adapter.
     */
    private final int initialScanMode = BluetoothAdapter.getDefaultAdapter().getScanMode();

    private boolean bluetoothWasTurnedOnFromThisApplication;

    private final BluetoothServiceProxy bluetoothServiceProxy = new BluetoothServiceProxy();

    /**
     * Static so that the static nested proxy, which has no enclosing instance, can reach the
     * adapter.
     */
    private final static BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();

    @Override
    public void onCreate() {
        super.onCreate();
        //if bluetooth is not on, it is turned on
        if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            // Set before enable() is tried, so onDestroy calls disable() even when enabling
            // failed.
            bluetoothWasTurnedOnFromThisApplication = true;
            if (!BluetoothAdapter.getDefaultAdapter().enable()) {
                UiUtils.debugMessage("Unable to activate bluetooth", this);
            }
        }
        UiUtils.debugMessage("Initial scan mode is " + BluetoothAdapter.getDefaultAdapter().getScanMode(), this);
        AppLogger.log(TAG, "Initial scan mode is " + BluetoothAdapter.getDefaultAdapter().getScanMode());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return bluetoothServiceProxy;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (bluetoothWasTurnedOnFromThisApplication) {
            AppLogger.log(TAG, "Invoking BluetoothAdapter.disable()");
            BluetoothAdapter.getDefaultAdapter().disable();
        } else {
            //stop discovering
            BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
            //restore initial scan mode
            try {
                // setScanMode is looked up by reflection on the adapter's runtime class. Any
                // failure to find or invoke it is caught and only logged.
                Method method = BluetoothAdapter.getDefaultAdapter().getClass().getMethod("setScanMode", int.class);
                method.invoke(BluetoothAdapter.getDefaultAdapter(), initialScanMode);
            } catch (Exception exc) {
                AppLogger.logStackTrace(exc);
            }
        }
        UiUtils.debugMessage("Final scan mode is " + BluetoothAdapter.getDefaultAdapter().getScanMode(), this);
        AppLogger.log(TAG, "Final scan mode is " + BluetoothAdapter.getDefaultAdapter().getScanMode());
    }

    public static final class BluetoothServiceProxy extends Binder {

        public boolean isDiscovering() {
            return defaultAdapter.isDiscovering();
        }

        public boolean isDiscoverable() {
            // An adapter that is connectable but not discoverable counts as false.
            return defaultAdapter.getScanMode() == BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE;
        }

        public void startDiscovering() {
            // Cancelling first means a discovery already in progress is restarted instead of being
            // left running.
            defaultAdapter.cancelDiscovery();
            defaultAdapter.startDiscovery();
        }
    }
}
