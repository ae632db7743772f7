package life.myplus.life.models;

/**
 * A row of the offline friends list: a stored Friend, with its profession shown as the bio.
 */
public class FriendModel {

    private String bluetoothAddress;
    private String name;
    private String bio;
    private byte[] finalImage;

    public FriendModel() {
    }

    public String getBluetoothAddress() {
        return bluetoothAddress;
    }

    public void setBluetoothAddress(String bluetoothAddress) {
        this.bluetoothAddress = bluetoothAddress;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBio() {
        return bio;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

    public byte[] getFinalImage() {
        return finalImage;
    }

    public void setFinalImage(byte[] finalImage) {
        this.finalImage = finalImage;
    }
}
