/*
 * A plain bean with a no-argument constructor and one getter/setter pair per field; every field
 * starts out null.
 */
package life.myplus.life.models;

/**
 * A directory entry (SearchView) or a stored peer (EnhancedDbUtility). tag holds the Base64 image or "image" when there is none.
 */
public class UserModel {

    private String uuid;
    private String name;
    private String bio;
    private String location;
    /**
     * Code that shows the picture has to compare against the "image" marker before decoding,
     * because the marker holds no image data.
     */
    private String tag;
    private String bluetoothAddress;
    private String phone;

    public UserModel() {
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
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

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getBluetoothAddress() {
        return bluetoothAddress;
    }

    public void setBluetoothAddress(String bluetoothAddress) {
        this.bluetoothAddress = bluetoothAddress;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
