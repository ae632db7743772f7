/*
 * Holds a broadcast received from another node together with the profile its sender attached and
 * details of when and from whom it arrived. Only the broadcast's own fields pass through the
 * constructor to BroadcastPulseDao. Every profile and receipt field is filled in afterwards
 * through its setter, so until then it reads as null, or 0 for the receipt time.
 */
package life.myplus.life.revolution.dao;

/**
 * Stored form of a broadcast received from another node, with the profile its sender attached and
 * the address of the peer that handed it over (the advertiser, kept as PulseLab stores it).
 */
public class InboundBroadcastPulseDao extends BroadcastPulseDao {

  private String advertiser;
  private String location;
  private String phone;
  private String profession;
  /**
   * The array is kept and handed back exactly as given, not copied, so a caller that changes it
   * after setting or getting it changes what this object holds.
   */
  private byte[] profilePicture;
  /**
   * Stays 0 until setReceiptTime is called, so 0 means the receipt time was never recorded.
   */
  private long receiptTime;
  private String sourceAddress;
  private String username;

  /**
   * The six arguments go to BroadcastPulseDao unchanged; nothing else is set here.
   */
  public InboundBroadcastPulseDao(long ordinal,
                                  String broadcastId,
                                  String hashtag,
                                  String textFragment,
                                  byte[] imageFragment,
                                  long dateCreated) {
    super(ordinal, broadcastId, hashtag, textFragment, imageFragment, dateCreated);
  }

  public void setAdvertiser(String advertiser) {
    this.advertiser = advertiser;
  }

  public String getLocation() {
    return location;
  }

  public void setLocation(String location) {
    this.location = location;
  }

  public String getPhone() {
    return phone;
  }

  public void setPhone(String phone) {
    this.phone = phone;
  }

  public String getProfession() {
    return profession;
  }

  public void setProfession(String profession) {
    this.profession = profession;
  }

  public byte[] getProfilePicture() {
    return profilePicture;
  }

  public void setProfilePicture(byte[] profilePicture) {
    this.profilePicture = profilePicture;
  }

  public long getReceiptTime() {
    return receiptTime;
  }

  public void setReceiptTime(long receiptTime) {
    this.receiptTime = receiptTime;
  }

  public String getSourceAddress() {
    return sourceAddress;
  }

  public void setSourceAddress(String sourceAddress) {
    this.sourceAddress = sourceAddress;
  }

  public String getUsername() {
    return username;
  }

  public void setUsername(String username) {
    this.username = username;
  }
}
