/*
 * Callbacks for a Pulse that arrives from an origin, is sent to a destination, or fails to send.
 */
package life.myplus.life.revolution.misc;

import life.myplus.life.revolution.data.Pulse;

public interface PulseListener {

    void pulseReceived(Pulse pulse, String origin);

    void pulseSent(Pulse pulse, String destination);

    void pulseSendError(Pulse pulse, String destination, String errorMessage);
}
