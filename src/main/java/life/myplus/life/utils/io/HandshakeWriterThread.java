/*
 * Sends the local account's handshake record over a data stream on its own thread, in the field
 * order HandshakeReaderThread expects. A failure is kept in the exception field instead of
 * propagating, so the caller should wait for the thread and then check getException.
 */
package life.myplus.life.utils.io;

import java.io.DataOutputStream;
import java.io.IOException;

import life.myplus.life.revolution.AppLogger;
import life.myplus.life.revolution.Utils;
import life.myplus.life.revolution.data.PersonalAccount;

public class HandshakeWriterThread extends Thread {

    /**
     * Written first; the reader rejects any record whose version is higher than this.
     */
    static final short VERSION = 1;

    private final DataOutputStream dos;

    private IOException exception;

    public HandshakeWriterThread(DataOutputStream dos) {
        this.dos = dos;
    }

    public IOException getException() {
        return exception;
    }

    public void run() {
        try {
            dos.writeShort(VERSION);
            final PersonalAccount account = PersonalAccount.getInstance();
            dos.writeUTF(account.getUsername());
            dos.writeUTF(account.getPhoneNumber());
            dos.writeUTF(account.getProfession());
            final byte[] image = account.getImage();
            if (image != null) {
                // This is the same 204800-byte cap the reader enforces, checked before the
                // presence flag is written.
                if (image.length > 200 * 1024) {
                    throw new IOException("Image byte length exceeds 200KB");
                }
                dos.writeBoolean(true);
                // image length is encoded in 3 bytes
                byte[] buffer = new byte[3];
                for (int bytePoint = 0; bytePoint < 3; bytePoint++) {
                    // Buffer index 0 takes fetchByte position 2, and index 2 takes position 0; the
                    // reader decodes these three bytes with Utils.readNumber.
                    buffer[bytePoint] = Utils.fetchByte(image.length, 2 - bytePoint);
                }
                dos.write(buffer);
                dos.write(image);
            } else {
                dos.writeBoolean(false);
            }
            dos.writeUTF(account.getBluetoothMacAddress());
            dos.writeUTF(account.getWifiMacAddress());

            AppLogger.log(getClass().getSimpleName(), "Finished writing parameters");

            // Pushes any bytes still held in underlying stream buffers out to the peer before the
            // thread ends.
            dos.flush();

            AppLogger.log(getClass().getSimpleName(), "Finished flushing parameters");
        } catch (IOException e) {
            exception = e;
        }
    }
}
