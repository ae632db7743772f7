/*
 * Builds and parses direct chat pulses whose content is one message-type byte followed by the
 * message bytes. Builder writes those two fields and wraps them in a MESSAGE DefaultPulse with a
 * destination the caller chooses. The private constructor reads them back from content, and the
 * Parcel constructor repeats that parse after the base class restores content. toString adds the
 * decoded message for MESSAGE pulses.
 */
package life.myplus.life.revolution.data;

import android.os.Parcel;
import android.os.Parcelable;

public class ChatPulse extends DefaultPulse {

  /**
   * Default type when setMessage is never called. setMessage itself rejects this value, so only an
   * untouched builder produces a NIL pulse, and its message is empty.
   */
  private static final byte MESSAGE_NIL = 0;
  public static final byte MESSAGE_TEXT = 1;
  public static final byte MESSAGE_IMAGE = 2;

  public static final Parcelable.Creator<ChatPulse> CREATOR =
      new Parcelable.Creator<ChatPulse>() {
        @Override
        public ChatPulse createFromParcel(Parcel parcel) {
          return new ChatPulse(parcel);
        }

        @Override
        public ChatPulse[] newArray(int size) {
          return new ChatPulse[size];
        }
      };

  private final byte messageType;
  private final byte[] message;

  private ChatPulse(
      long creationDate,
      String pulseId,
      String sourceAddress,
      String destinationAddress,
      byte[] content,
      Type type) {
    super(creationDate, pulseId, sourceAddress, destinationAddress, content, type);
    // Reads in the same order build writes: the type byte first, then the message array.
    Pulse.Parser.Reader reader = new Pulse.Parser.Reader(content);
    this.messageType = reader.readByte();
    this.message = reader.readByteArrayUsingIntCapacity();
  }

  @SuppressWarnings("ConstantConditions")
  private ChatPulse(Parcel parcel) {
    // DefaultPulse.writeToParcel is final and writes only the base fields, so the message fields
    // are re-read from content here.
    super(parcel);
    Pulse.Parser.Reader reader = new Pulse.Parser.Reader(content);
    this.messageType = reader.readByte();
    this.message = reader.readByteArrayUsingIntCapacity();
  }

  public byte getMessageType() {
    return messageType;
  }

  public byte[] getMessage() {
    return message;
  }

  /**
   * Maps the type byte to a label for toString. A parsed byte can hold any value, and anything
   * other than the three constants makes this method, and therefore toString, throw.
   */
  private String stringedMessageType() {
    if (messageType == MESSAGE_NIL) {
      return "NIL";
    } else if (messageType == MESSAGE_TEXT) {
      return "TEXT";
    } else if (messageType == MESSAGE_IMAGE) {
      return "IMAGE";
    } else {
      throw new RuntimeException("Unknown messageType: " + messageType);
    }
  }

  @Override
  public String toString() {
    String defaultFields = super.toString();
    if (getType() == Type.MESSAGE) {
      StringBuilder sb =
          new StringBuilder(defaultFields)
              .append('\n')
              .append("[messageType: ")
              .append(stringedMessageType())
              .append('\n')
              .append("message: ")
              .append(messageType == MESSAGE_TEXT ? new String(getMessage()) : "[+Image]")
              .append(']');
      return sb.toString();
    } else {
      return defaultFields;
    }
  }

  public static class Builder {

    /**
     * Unlike BroadcastPulse.Builder, these setters pass null through.
     * DefaultPulse.Builder.validate then throws at build for a missing pulse id, source or
     * destination address, or creation date.
     */
    private final DefaultPulse.Builder builder;
    private byte messageType;
    private byte[] message;

    private Builder() {
      messageType = MESSAGE_NIL;
      message = EMPTY_BYTE_ARRAY;
      builder = DefaultPulse.Builder.newBuilder().setType(Type.MESSAGE);
    }

    public static Builder newBuilder() {
      return new Builder();
    }

    public Builder setCreationDate(long creationDate) {
      builder.setCreationDate(creationDate);
      return this;
    }

    public Builder setDestinationAddress(String destinationAddress) {
      builder.setDestinationAddress(destinationAddress);
      return this;
    }

    public Builder setPulseId(String pulseId) {
      builder.setPulseId(pulseId);
      return this;
    }

    public Builder setSourceAddress(String sourceAddress) {
      builder.setSourceAddress(sourceAddress);
      return this;
    }

    /**
     * Accepts only TEXT or IMAGE with a non-null array; an empty array is allowed.
     */
    public Builder setMessage(byte messageType, byte[] message) {
      if (messageType != MESSAGE_TEXT && messageType != MESSAGE_IMAGE) {
        throw new IllegalArgumentException("Unknown message type: " + messageType);
      } else if (message == null) {
        throw new IllegalArgumentException("message[] is not permitted to be null");
      }

      this.message = message;
      this.messageType = messageType;
      return this;
    }

    public ChatPulse build() {
      Pulse.Parser.Writer writer = new Pulse.Parser.Writer();
      writer.writeByte(messageType);
      writer.writeByteArrayUsingIntCapacity(message);
      builder.setContent(writer.collect());
      DefaultPulse defaultPulse = builder.build();
      return new ChatPulse(
          defaultPulse.getCreationDate(),
          defaultPulse.getId(),
          defaultPulse.getSourceAddress(),
          defaultPulse.getDestinationAddress(),
          defaultPulse.getContent(),
          defaultPulse.getType());
    }

    /**
     * Wraps already-encoded content without re-encoding it. The constructor parses it, so it must
     * start with a type byte followed by the int-capacity message.
     */
    public ChatPulse buildMessage(byte[] content) {
      builder.setContent(content);
      DefaultPulse defaultPulse = builder.build();
      return new ChatPulse(
          defaultPulse.getCreationDate(),
          defaultPulse.getId(),
          defaultPulse.getSourceAddress(),
          defaultPulse.getDestinationAddress(),
          defaultPulse.getContent(),
          defaultPulse.getType());
    }
  }
}
