/*
 * Immutable contact record for a friend: bluetooth and MAC addresses, date added, phone, picture
 * bytes, name and profession, all set once in the constructor.
 */
package life.myplus.life.revolution.data;

public class Friend {

  private final String bluetoothAddress;

  private final String macAddress;

  private final long dateAdded;

  private final String phone;

  private final byte[] image;

  private final String name;

  private final String profession;

  public Friend(
      String bluetoothAddress,
      String macAddress,
      long dateAdded,
      String phone,
      byte[] image,
      String name,
      String profession) {
    this.bluetoothAddress = bluetoothAddress;
    this.macAddress = macAddress;
    this.dateAdded = dateAdded;
    this.phone = phone;
    // The array is kept as passed, not copied, so getImage returns that same array and changes to
    // it by either side show here.
    this.image = image;
    this.name = name;
    this.profession = profession;
  }

  public String getBluetoothAddress() {
    return bluetoothAddress;
  }

  public String getMacAddress() {
    return macAddress;
  }

  public long getDateAdded() {
    return dateAdded;
  }

  public String getPhone() {
    return phone;
  }

  public byte[] getImage() {
    return image;
  }

  public String getName() {
    return name;
  }

  public String getProfession() {
    return profession;
  }
}
