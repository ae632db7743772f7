/*
 * Reads one peer's handshake record from a data stream on its own thread. It reads the fields in
 * the exact order HandshakeWriterThread sends them: a version short, three UTF strings, an
 * optional length-prefixed image, then two address strings. Results land in fields that the
 * getters expose. Any IOException is stored rather than thrown, so callers should wait for the
 * thread to end and check getException before using the values.
 */
package life.myplus.life.utils.io;

import java.io.DataInputStream;
import java.io.IOException;

import life.myplus.life.revolution.AppLogger;
import life.myplus.life.revolution.Utils;

public class HandshakeReaderThread extends Thread {

    private final DataInputStream din;

    private String username;
    private String phone;
    private String profession;
    private byte[] image;
    private String bluetoothAddr;
    private String macAddr;
    private IOException exception;

    public HandshakeReaderThread(DataInputStream din) {
        this.din = din;
    }

    public String getUsername() {
        return username;
    }

    public String getPhone() {
        return phone;
    }

    public String getProfession() {
        return profession;
    }

    public byte[] getImage() {
        return image;
    }

    public String getBluetoothAddress() {
        return bluetoothAddr;
    }

    public String getMacAddress() {
        return macAddr;
    }

    public IOException getException() {
        return exception;
    }

    public void run() {
        try {
            final short version = din.readShort();
            // Only newer versions are refused; an equal or lower version is read with the current
            // layout.
            if (version > HandshakeWriterThread.VERSION) {
                throw new IOException(
                        "Cannot decode data from version. Supports version 1 but received version " + version);
            }

            username = din.readUTF();
            phone = din.readUTF();
            profession = din.readUTF();
            final boolean hasImage = din.readBoolean();
            if (hasImage) {
                // image length is encoded in 3 bytes
                byte[] buffer = new byte[3];
                din.readFully(buffer);

                final long lengthLong = Utils.readNumber(buffer, 0, 3);
                // 200 * 1024 is 204800 bytes, far below the 16777215 that a 3-byte length can
                // hold, so this check stops a corrupt length from allocating a huge array.
                if (lengthLong < 0 || lengthLong > 200 * 1024) {
                    throw new IOException("Image byte length exceeds 200KB");
                }
                image = new byte[(int) lengthLong];
                din.readFully(image);
            }
            bluetoothAddr = din.readUTF();
            macAddr = din.readUTF();

            AppLogger.log(getClass().getSimpleName(), "Finished reading everything");
        } catch (IOException e) {
            exception = e;
        }
    }
}
