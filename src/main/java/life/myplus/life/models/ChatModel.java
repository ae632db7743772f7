/*
 * Chat entry that adds a message payload, its type byte, a creation time and a delivery state to
 * the identity fields of DefaultChatModel. isOutbound compares the stored source address with this
 * device's Bluetooth MAC from the PersonalAccount singleton.
 */
package life.myplus.life.models;

import java.io.Serializable;

import life.myplus.life.revolution.data.PersonalAccount;

public class ChatModel extends DefaultChatModel implements Serializable {

    public static final int TYPE_INPULSE = 1;
    public static final int TYPE_OUTPULSE = 2;

    public static final int STATE_NOT_RECOGNIZED = 0;
    public static final int STATE_UNROUTED = 1;
    public static final int STATE_ROUTED = 2;
    public static final int STATE_DELIVERED = 3;

    private byte messageType;
    private byte[] message;
    private long creationDate;
    /**
     * Starts at 0, which equals STATE_NOT_RECOGNIZED; the setter accepts any int, not only the
     * four STATE_ values.
     */
    private int deliveryState = 0;


    public ChatModel(long ordinal, String pulseId, String sourceAddress) {
        super(ordinal, pulseId, sourceAddress);
    }

    public byte getMessageType() {
        return messageType;
    }

    public int getDeliveryState() {
        return deliveryState;
    }

    public void setDeliveryState(int deliveryState) {
        this.deliveryState = deliveryState;
    }

    public byte[] getMessage() {
        return message;
    }

    /**
     * The type and the bytes are always set together; there is no separate setter for the type.
     */
    public void setMessage(byte messageType, byte[] message) {
        this.messageType = messageType;
        this.message = message;
    }

    public long getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(long creationDate) {
        this.creationDate = creationDate;
    }

    public boolean isOutbound() {
        return PersonalAccount.getInstance().getBluetoothMacAddress().equals(sourceAddress);
    }

}
