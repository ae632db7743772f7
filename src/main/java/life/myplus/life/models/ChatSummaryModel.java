package life.myplus.life.models;

/**
 * The latest message of one offline conversation, for the chat list: the peer's Bluetooth address,
 * the message date, the peer's name and picture, and the message (type 2 is an image).
 */
public class ChatSummaryModel {

    private final String bluetoothAddress;
    private final long date;
    private String username;
    private byte messageType;
    private byte[] message;
    private byte[] profilePicture;

    public ChatSummaryModel(String bluetoothAddress, long date) {
        this.bluetoothAddress = bluetoothAddress;
        this.date = date;
    }

    public String getBluetoothAddress() {
        return bluetoothAddress;
    }

    public long getDate() {
        return date;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public byte getMessageType() {
        return messageType;
    }

    public byte[] getMessage() {
        return message;
    }

    /**
     * Type and payload are set together, so the type always describes the current payload.
     */
    public void setMessage(byte messageType, byte[] message) {
        this.messageType = messageType;
        this.message = message;
    }

    public byte[] getProfilePicture() {
        return profilePicture;
    }

    public void setProfilePicture(byte[] profilePicture) {
        this.profilePicture = profilePicture;
    }
}
