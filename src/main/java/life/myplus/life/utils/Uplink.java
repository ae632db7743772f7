package life.myplus.life.utils;

import java.io.IOException;

/**
 * Outgoing text transport. A false return and an IOException are separate outcomes that callers
 * must both handle.
 */
public interface Uplink {
    /**
     * Sends the given message; returns whether it was sent.
     */
    boolean sendMessage(String message) throws IOException;

}
