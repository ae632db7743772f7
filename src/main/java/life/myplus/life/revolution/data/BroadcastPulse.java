/*
 * Builds, parses and describes broadcast message pulses. Builder collects the sender profile and
 * message fragments and writes them into one content array in a fixed order. It wraps that array
 * in a DefaultPulse addressed to BROADCAST_ADDRESS and hands the result to the private
 * constructor, which reads the same fields back out of content. The Parcel constructor does the
 * same parse after the base class restores content, so only content travels through a parcel.
 * fromBroadcastPulseDao rebuilds a pulse from a stored record, taking the sender profile from
 * PersonalAccount for outbound records and from the record itself for inbound ones.
 */
package life.myplus.life.revolution.data;

import android.os.Parcel;
import android.os.Parcelable;

import life.myplus.life.revolution.dao.BroadcastPulseDao;
import life.myplus.life.revolution.dao.InboundBroadcastPulseDao;
import life.myplus.life.revolution.dao.OutboundBroadcastPulseDao;

public class BroadcastPulse extends DefaultPulse {

  /**
   * Stamped as the destination of every pulse that either build method produces.
   */
  public static final String BROADCAST_ADDRESS = "FF:FF:FF:FF:FF:FF";

  public static final Parcelable.Creator<BroadcastPulse> CREATOR = new Parcelable.Creator<BroadcastPulse>() {
    @Override
    public BroadcastPulse createFromParcel(Parcel parcel) {
      return new BroadcastPulse(parcel);
    }

    @Override
    public BroadcastPulse[] newArray(int size) {
      return new BroadcastPulse[size];
    }
  };
  /* Message */
  private final String textFragment;
  /**
   * Like every decoded field here, this is null when content carried a zero-length value, because
   * both constructors map empty to null.
   */
  private final byte[] imageFragment;

  /* Metadata */
  private final String username;
  private final String profession;
  private final String phone;
  private final String location;
  private final byte[] profilePicture;
  private final String hashtag;

  /**
   * The reads must follow the exact order Builder.build writes: hashtag, username, profession,
   * phone, location, profile picture, text, image. Otherwise each later field is read from the
   * wrong bytes.
   */
  private BroadcastPulse(
      long creationDate,
      String pulseId,
      String sourceAddress,
      String destinationAddress,
      byte[] content,
      Type type) {
    super(creationDate, pulseId, sourceAddress, destinationAddress, content, type);
    Pulse.Parser.Reader reader = new Pulse.Parser.Reader(content);
    // Each read must pair with the matching write: short capacity for hashtag and text, byte
    // capacity for the four profile strings, int capacity for the two arrays.
    String hashtag = reader.readStringUsingShortCapacity();
    // Because empty becomes null, a getter never returns an empty value, and an absent field looks
    // the same as one explicitly set empty.
    this.hashtag = hashtag.length() == 0 ? null : hashtag;
    String username = reader.readStringUsingByteCapacity();
    this.username = username.length() == 0 ? null : username;
    String profession = reader.readStringUsingByteCapacity();
    this.profession = profession.length() == 0 ? null : profession;
    String phone = reader.readStringUsingByteCapacity();
    this.phone = phone.length() == 0 ? null : phone;
    String location = reader.readStringUsingByteCapacity();
    this.location = location.length() == 0 ? null : location;
    byte[] profilePicture = reader.readByteArrayUsingIntCapacity();
    this.profilePicture = profilePicture.length == 0 ? null : profilePicture;
    String textFragment = reader.readStringUsingShortCapacity();
    this.textFragment = textFragment.length() == 0 ? null : textFragment;
    byte[] imageFragment = reader.readByteArrayUsingIntCapacity();
    // Example: a pulse built with text "hi" and no image writes the builder's empty image default.
    // That reads back with length 0 and is stored as null, so getImageFragment returns null.
    this.imageFragment = imageFragment.length == 0 ? null : imageFragment;
  }

  @SuppressWarnings("ConstantConditions")
  private BroadcastPulse(Parcel parcel) {
    super(parcel);
    Pulse.Parser.Reader reader = new Pulse.Parser.Reader(content);
    String hashtag = reader.readStringUsingShortCapacity();
    this.hashtag = hashtag.length() == 0 ? null : hashtag;
    String username = reader.readStringUsingByteCapacity();
    this.username = username.length() == 0 ? null : username;
    String profession = reader.readStringUsingByteCapacity();
    this.profession = profession.length() == 0 ? null : profession;
    String phone = reader.readStringUsingByteCapacity();
    this.phone = phone.length() == 0 ? null : phone;
    String location = reader.readStringUsingByteCapacity();
    this.location = location.length() == 0 ? null : location;
    byte[] profilePicture = reader.readByteArrayUsingIntCapacity();
    this.profilePicture = profilePicture.length == 0 ? null : profilePicture;
    String textFragment = reader.readStringUsingShortCapacity();
    this.textFragment = textFragment.length() == 0 ? null : textFragment;
    byte[] imageFragment = reader.readByteArrayUsingIntCapacity();
    this.imageFragment = imageFragment.length == 0 ? null : imageFragment;
  }

  /**
   * Runs the record through Builder, so build's checks apply. A missing hashtag, username or
   * profession, or neither text nor image, makes it throw. The setters ignore null values from the
   * record, and a null broadcast id leaves the pulse id unset, so DefaultPulse's checks throw.
   */
  public static BroadcastPulse fromBroadcastPulseDao(BroadcastPulseDao broadcastPulseDao) {
    BroadcastPulse pulse;
    // Outbound records hold only the message. The sender profile and source address are therefore
    // read from the PersonalAccount singleton now, at conversion time.
    if (broadcastPulseDao instanceof OutboundBroadcastPulseDao) {
      OutboundBroadcastPulseDao outbound = (OutboundBroadcastPulseDao) broadcastPulseDao;
      PersonalAccount personalAccount = PersonalAccount.getInstance();
      pulse =
          Builder.newBuilder()
              .setBroadcastId(outbound.getBroadcastId())
              .setCreationDate(outbound.getDateCreated())
              .setHashtag(outbound.getHashtag())
              .setImageFragment(outbound.getImageFragment())
              .setLocation(personalAccount.getLocation())
              .setPhone(personalAccount.getPhoneNumber())
              .setProfession(personalAccount.getProfession())
              .setProfilePicture(personalAccount.getImage())
              .setSourceAddress(personalAccount.getBluetoothMacAddress())
              .setTextFragment(outbound.getTextFragment())
              .setUsername(personalAccount.getUsername())
              .build();
    } else {
      // Any record that is not outbound is cast to InboundBroadcastPulseDao, which carries the
      // sender's own profile and address; any other subclass fails this cast with a
      // ClassCastException.
      InboundBroadcastPulseDao inbound = (InboundBroadcastPulseDao) broadcastPulseDao;
      pulse =
          Builder.newBuilder()
              .setBroadcastId(inbound.getBroadcastId())
              .setCreationDate(inbound.getDateCreated())
              .setHashtag(inbound.getHashtag())
              .setImageFragment(inbound.getImageFragment())
              .setLocation(inbound.getLocation())
              .setPhone(inbound.getPhone())
              .setProfession(inbound.getProfession())
              .setProfilePicture(inbound.getProfilePicture())
              .setSourceAddress(inbound.getSourceAddress())
              .setTextFragment(inbound.getTextFragment())
              .setUsername(inbound.getUsername())
              .build();
    }
    return pulse;
  }

  /**
   * @return {@code null} for empty text fragment.
   */
  public String getTextFragment() {
    return textFragment;
  }

  /**
   * @return {@code null} for empty image fragment.
   */
  public byte[] getImageFragment() {
    return imageFragment;
  }

  /**
   * @return {@code null} for empty hashtag.
   */
  public String getHashtag() {
    return hashtag;
  }

  /**
   * @return {@code null} for empty username.
   */
  public String getUsername() {
    return username;
  }

  /**
   * @return {@code null} for empty profession.
   */
  public String getProfession() {
    return profession;
  }

  /**
   * @return {@code null} for empty phone.
   */
  public String getPhone() {
    return phone;
  }

  /**
   * @return {@code null} for empty location.
   */
  public String getLocation() {
    return location;
  }

  /**
   * @return {@code null} for empty profile picture.
   */
  public byte[] getProfilePicture() {
    return profilePicture;
  }

  /**
   * The broadcast id is stored as the base pulse id, because Builder.setBroadcastId writes it
   * there.
   */
  public String getBroadcastId() {
    return getId();
  }

  @Override
  public String toString() {
    String defaultFields = super.toString();
    // Only MESSAGE pulses get the extra fields. Builder always sets that type, but a pulse
    // restored from a parcel keeps whatever type was written.
    if (getType() == Type.MESSAGE) {
      StringBuilder sb =
          new StringBuilder(defaultFields)
              .append('\n')
              .append("[hashtag: ")
              .append(hashtag == null ? EMPTY_STRING : hashtag)
              .append('\n')
              .append("imageFragment: ")
              .append(imageFragment == null ? "NO" : "YES")
              .append('\n')
              .append("location: ")
              .append(location == null ? EMPTY_STRING : location)
              .append('\n')
              .append("phone: ")
              .append(phone == null ? EMPTY_STRING : phone)
              .append('\n')
              .append("profession: ")
              .append(profession == null ? EMPTY_STRING : profession)
              .append('\n')
              .append("profilePicture: ")
              .append(profilePicture == null ? "NO" : "YES")
              .append('\n')
              .append("textFragment: ")
              .append(textFragment == null ? EMPTY_STRING : textFragment)
              .append('\n')
              .append("username: ")
              .append(username == null ? EMPTY_STRING : username)
              .append(']');
      return sb.toString();
    } else {
      return defaultFields;
    }
  }

  /**
   * Every field starts at the shared EMPTY_STRING or EMPTY_BYTE_ARRAY instance. Each setter
   * replaces the default only for a non-null argument, so a null argument leaves the field unset
   * and validate can detect it by reference.
   */
  public static class Builder {

    private final DefaultPulse.Builder builder;
    private String textFragment = EMPTY_STRING;
    private byte[] imageFragment = EMPTY_BYTE_ARRAY;
    private String hashtag = EMPTY_STRING;
    private String username = EMPTY_STRING;
    private String profession = EMPTY_STRING;
    private String phone = EMPTY_STRING;
    private String location = EMPTY_STRING;
    private byte[] profilePicture = EMPTY_BYTE_ARRAY;

    private Builder() {
      builder = DefaultPulse.Builder.newBuilder().setType(Type.MESSAGE);
    }

    public static Builder newBuilder() {
      return new Builder();
    }

    public Builder setTextFragment(String textFragment) {
      if (textFragment != null) {
        this.textFragment = textFragment;
      }
      return this;
    }

    public Builder setImageFragment(byte[] imageFragment) {
      if (imageFragment != null) {
        this.imageFragment = imageFragment;
      }
      return this;
    }

    public Builder setHashtag(String hashtag) {
      if (hashtag != null) {
        this.hashtag = hashtag;
      }
      return this;
    }

    public Builder setUsername(String username) {
      if (username != null) {
        this.username = username;
      }
      return this;
    }

    public Builder setProfession(String profession) {
      if (profession != null) {
        this.profession = profession;
      }
      return this;
    }

    public Builder setPhone(String phone) {
      if (phone != null) {
        this.phone = phone;
      }
      return this;
    }

    public Builder setLocation(String location) {
      if (location != null) {
        this.location = location;
      }
      return this;
    }

    public Builder setProfilePicture(byte[] profilePicture) {
      if (profilePicture != null) {
        this.profilePicture = profilePicture;
      }
      return this;
    }

    public Builder setCreationDate(long creationDate) {
      builder.setCreationDate(creationDate);
      return this;
    }

    /**
     * The broadcast id becomes the base pulse id; if it is never set to a non-null value,
     * DefaultPulse.Builder.validate throws during build.
     */
    public Builder setBroadcastId(String broadcastId) {
      if (broadcastId != null) {
        builder.setPulseId(broadcastId);
      }
      return this;
    }

    public Builder setSourceAddress(String sourceAddress) {
      if (sourceAddress != null) {
        builder.setSourceAddress(sourceAddress);
      }
      return this;
    }

    /**
     * Compares with == against the shared defaults, so it checks whether a setter replaced the
     * default rather than the contents. Phone, location and profile picture are optional and are
     * written empty when unset. Example: setTextFragment("hi") plus hashtag, username and
     * profession passes, since the image may stay empty when text is present.
     */
    protected void validate() {
      if (textFragment == EMPTY_STRING && imageFragment == EMPTY_BYTE_ARRAY) {
        throw new RuntimeException("At least one of textFragment or imageFragment must be set");
      }
      if (hashtag == EMPTY_STRING) {
        throw new RuntimeException("hashtag has not been set");
      }
      if (username == EMPTY_STRING) {
        throw new RuntimeException("username has not been set");
      }
      if (profession == EMPTY_STRING) {
        throw new RuntimeException("profession has not been set");
      }
    }

    /**
     * Validates, encodes the content, then builds a DefaultPulse, which throws if the creation
     * date, broadcast id or source address was never set. The private constructor then re-parses
     * that content to fill the decoded fields.
     */
    public BroadcastPulse build() {
      validate();

      // This write order defines the content layout and must stay in step with the read order in
      // both constructors.
      Pulse.Parser.Writer writer = new Pulse.Parser.Writer();
      writer.writeStringUsingShortCapacity(hashtag);
      writer.writeStringUsingByteCapacity(username);
      writer.writeStringUsingByteCapacity(profession);
      writer.writeStringUsingByteCapacity(phone);
      writer.writeStringUsingByteCapacity(location);
      writer.writeByteArrayUsingIntCapacity(profilePicture);
      writer.writeStringUsingShortCapacity(textFragment);
      writer.writeByteArrayUsingIntCapacity(imageFragment);

      // The destination is always the broadcast address, and Builder has no setter for it.
      builder.setDestinationAddress(BROADCAST_ADDRESS);
      builder.setContent(writer.collect());

      DefaultPulse defaultPulse = builder.build();
      return new BroadcastPulse(
          defaultPulse.getCreationDate(),
          defaultPulse.getId(),
          defaultPulse.getSourceAddress(),
          defaultPulse.getDestinationAddress(),
          defaultPulse.getContent(),
          defaultPulse.getType());
    }

    /**
     * Wraps content that is already encoded and skips validate. The constructor still parses it,
     * so it must follow build's layout. Creation date, broadcast id and source address must be set
     * first, or DefaultPulse.Builder throws.
     */
    public BroadcastPulse buildMessage(byte[] content) {
      builder.setDestinationAddress(BROADCAST_ADDRESS);
      builder.setContent(content);
      DefaultPulse defaultPulse = builder.build();
      return new BroadcastPulse(
          defaultPulse.getCreationDate(),
          defaultPulse.getId(),
          defaultPulse.getSourceAddress(),
          defaultPulse.getDestinationAddress(),
          defaultPulse.getContent(),
          defaultPulse.getType());
    }
  }
}
