/*
 * Base pulse holding the routing fields shared by every pulse kind: id, source and destination
 * addresses, creation date, type, and a content array that subclasses encode and decode. Its
 * Builder checks that every field was set before constructing, and the subclass builders rely on
 * it for those checks. Parcelling writes only these base fields in a fixed order, and the Parcel
 * constructor reads them back in the same order. Subclasses rebuild their own state from content
 * afterwards.
 */
package life.myplus.life.revolution.data;

import android.os.Parcel;
import android.os.Parcelable;

import life.myplus.life.revolution.Utils;

public class DefaultPulse implements Pulse {

  protected static final byte[] EMPTY_BYTE_ARRAY = new byte[0];
  /**
   * Created with new, so it is a distinct instance from any string literal. BroadcastPulse.Builder
   * compares against it, and against EMPTY_BYTE_ARRAY, by reference to detect fields that were
   * never set.
   */
  protected static final String EMPTY_STRING = new String(EMPTY_BYTE_ARRAY);

  public static final Parcelable.Creator<DefaultPulse> CREATOR =
      new Parcelable.Creator<DefaultPulse>() {
        @Override
        public DefaultPulse createFromParcel(Parcel parcel) {
          return new DefaultPulse(parcel);
        }

        @Override
        public DefaultPulse[] newArray(int size) {
          return new DefaultPulse[size];
        }
      };

  protected final long creationDate;
  protected final String pulseId;
  protected final String sourceAddress;
  protected final String destinationAddress;
  protected final byte[] content;
  protected final Type type;

  protected DefaultPulse(
      long creationDate,
      String pulseId,
      String sourceAddress,
      String destinationAddress,
      byte[] content,
      Type type) {
    this.creationDate = creationDate;
    this.pulseId = pulseId;
    this.sourceAddress = sourceAddress;
    this.destinationAddress = destinationAddress;
    this.content = content;
    this.type = type;
  }

  @SuppressWarnings("ConstantConditions")
  protected DefaultPulse(Parcel parcel) {
    // Reads must mirror writeToParcel's order exactly: a long, three strings, the content length,
    // the content bytes, then the type name.
    creationDate = parcel.readLong();
    pulseId = parcel.readString();
    sourceAddress = parcel.readString();
    destinationAddress = parcel.readString();
    // The length written ahead of the bytes sizes the array before readByteArray fills it.
    content = new byte[parcel.readInt()];
    parcel.readByteArray(content);
    // Type is restored by enum constant name, so renaming a Type constant breaks parcels written
    // under the old name; valueOf throws for an unknown name.
    type = Type.valueOf(parcel.readString());
  }

  @Override
  public long getCreationDate() {
    return creationDate;
  }

  @Override
  public String getId() {
    return pulseId;
  }

  @Override
  public String getSourceAddress() {
    return sourceAddress;
  }

  @Override
  public String getDestinationAddress() {
    return destinationAddress;
  }

  @Override
  public byte[] getContent() {
    return content;
  }

  @Override
  public Type getType() {
    return type;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * Final, so subclasses cannot add parcel fields and must keep all their own data inside content.
   */
  @Override
  public final void writeToParcel(Parcel parcel, int flags) {
    parcel.writeLong(creationDate);
    parcel.writeString(pulseId);
    parcel.writeString(sourceAddress);
    parcel.writeString(destinationAddress);
    parcel.writeInt(content.length);
    parcel.writeByteArray(content);
    parcel.writeString(type.name());
  }

  @Override
  public String toString() {
    return "[pulseId: "
        + getId()
        + '\n'
        + "type: "
        + getType()
        + '\n'
        + "source: "
        + getSourceAddress()
        + '\n'
        + "destination: "
        + getDestinationAddress()
        + '\n'
        + "contentSize: "
        + Utils.getSize(getContent().length)
        + '\n'
        + "creationDate: "
        + getCreationDate()
        + ']';
  }

  protected static class Builder {

    private long creationDate;
    /**
     * Tracks whether setCreationDate was called, because a long has no null to mark it unset; once
     * set, any value, including 0, counts.
     */
    private boolean creationDateSet;
    private String pulseId;
    private String sourceAddress;
    private String destinationAddress;
    private Type type;
    private byte[] content;

    private Builder() {
    }

    public static Builder newBuilder() {
      return new Builder();
    }

    public Builder setCreationDate(long creationDate) {
      this.creationDate = creationDate;
      creationDateSet = true;
      return this;
    }

    public Builder setDestinationAddress(String destinationAddress) {
      this.destinationAddress = destinationAddress;
      return this;
    }

    public Builder setPulseId(String pulseId) {
      this.pulseId = pulseId;
      return this;
    }

    public Builder setSourceAddress(String sourceAddress) {
      this.sourceAddress = sourceAddress;
      return this;
    }

    public Builder setType(Type type) {
      this.type = type;
      return this;
    }

    public Builder setContent(byte[] content) {
      this.content = content;
      return this;
    }

    /**
     * Checks fields in a fixed order and throws for the first one missing; content may be empty
     * but not null.
     */
    private void validate() {
      if (destinationAddress == null) {
        throw new RuntimeException("destinationAddress has not been set");
      } else if (pulseId == null) {
        throw new RuntimeException("pulseId has not been set");
      } else if (sourceAddress == null) {
        throw new RuntimeException("sourceAddress has not been set");
      } else if (type == null) {
        throw new RuntimeException("type has not been set");
      } else if (content == null) {
        throw new RuntimeException("content has not been set");
      } else if (!creationDateSet) {
        throw new RuntimeException("creationDate has not been set");
      }
    }

    public DefaultPulse build() {
      validate();
      return new DefaultPulse(
          creationDate, pulseId, sourceAddress, destinationAddress, content, type);
    }
  }
}
