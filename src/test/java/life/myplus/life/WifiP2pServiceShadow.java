package life.myplus.life;

import android.net.wifi.p2p.WifiP2pManager;
import android.net.wifi.p2p.nsd.WifiP2pServiceInfo;
import android.net.wifi.p2p.nsd.WifiP2pServiceRequest;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiP2pManager;

/**
 * Robolectric's Wi-Fi Direct shadow runs the real service-discovery calls, which fail without the system service;
 * this one keeps the advertised service and the TXT-record listener, so that a test can play the nearby devices.
 */
@Implements(WifiP2pManager.class)
public class WifiP2pServiceShadow extends ShadowWifiP2pManager {
    public static volatile WifiP2pServiceInfo advertised;
    public static volatile WifiP2pManager.DnsSdTxtRecordListener txtListener;

    @Implementation
    protected void addLocalService(WifiP2pManager.Channel c, WifiP2pServiceInfo info, WifiP2pManager.ActionListener l) {
        advertised = info;
        l.onSuccess();
    }

    @Implementation
    protected void removeLocalService(WifiP2pManager.Channel c, WifiP2pServiceInfo info, WifiP2pManager.ActionListener l) {
        advertised = null;
        l.onSuccess();
    }

    @Implementation
    protected void setDnsSdResponseListeners(WifiP2pManager.Channel c, WifiP2pManager.DnsSdServiceResponseListener s,
                                             WifiP2pManager.DnsSdTxtRecordListener t) {
        txtListener = t;
    }

    @Implementation
    protected void addServiceRequest(WifiP2pManager.Channel c, WifiP2pServiceRequest r, WifiP2pManager.ActionListener l) {
        l.onSuccess();
    }

    @Implementation
    protected void discoverServices(WifiP2pManager.Channel c, WifiP2pManager.ActionListener l) {
        l.onSuccess();
    }
}
