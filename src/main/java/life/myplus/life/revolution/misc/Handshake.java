package life.myplus.life.revolution.misc;

import life.myplus.life.revolution.channel.Connection;

/**
 * Implementations settle a new Connection and react to the status the peer reports.
 */
public interface Handshake {

    void resolve(Connection connection);

    void remoteStatusReceived(Connection connection, boolean remoteEnteredAsClient);
}
