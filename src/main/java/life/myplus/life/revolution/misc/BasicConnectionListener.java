/*
 * Callbacks for the life of a link to a remote device, keyed by its address: opened, lost, and
 * closed with or without failure.
 */
package life.myplus.life.revolution.misc;

import java.util.EventListener;

public interface BasicConnectionListener extends EventListener {

    void onConnected(String remoteDeviceAddress, boolean localIsServer);

    void onConnectionLost(String remoteDeviceAddress, String message, boolean wasAccepted);

    void onConnectionClosedFailure(String remoteDeviceAddress, String message);

    void onConnectionClosedSuccess(String remoteDeviceAddress);
}
