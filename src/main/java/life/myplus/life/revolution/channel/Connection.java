package life.myplus.life.revolution.channel;

/**
 * A two-way connection to a remote device.
 */
public interface Connection<E> {
    /**
     * Close this connection if open.
     */
    void close();

    /**
     * Returns the remote address.
     *
     * @return the remote address
     */
    String getRemoteAddress();

    /**
     * Returns true if the local device is the server.
     *
     * @return true if the local device is the server
     */
    boolean localDeviceIsServer();

    /**
     * Sends a message of type E to the remote end-point.
     *
     * @param object a message of type E.
     */
    void send(E object);

    /**
     * Sends the status flag.
     *
     * @param clientEnteredSyncBlockFirst true if the client entered a sync block before the server.
     */
    void sendStatus(boolean clientEnteredSyncBlockFirst);

    /**
     * Sets the accepted flag.
     */
    void setAccepted();
}
