/*
 * Holds one message's row id, timestamps, pulse id, addresses, content bytes, type and delivery
 * status as plain fields, read through the MessageDetails getters and filled in one by one through
 * the setters. Nothing is validated or defaulted: an unset String or array stays null, an unset
 * number stays 0, and each setter simply overwrites its field.
 */
package life.myplus.life.revolution.data;

public class MutableMessageDetails implements MessageDetails {

    private long rowId;
    private long creationDate;
    private String pulseId;
    private String sourceAddress;
    private String destinationAddress;
    /**
     * The array is kept exactly as passed to setContent and handed back as is by getContent, so a
     * change made through either reference shows up in both.
     */
    private byte[] content;
    private int messageType;
    private long receiptTime;
    /**
     * Exposed through getDeliveryStatus and setDeliveryStatus even though the field itself is
     * named status.
     */
    private int status;

    @Override
    public long getRowId() {
        return this.rowId;
    }

    @Override
    public long getCreationDate() {
        return this.creationDate;
    }

    @Override
    public String getPulseId() {
        return this.pulseId;
    }

    @Override
    public String getSourceAddress() {
        return this.sourceAddress;
    }

    @Override
    public String getDestinationAddress() {
        return this.destinationAddress;
    }

    @Override
    public byte[] getContent() {
        return this.content;
    }

    @Override
    public long getReceiptTime() {
        return this.receiptTime;
    }

    @Override
    public int getDeliveryStatus() {
        return this.status;
    }

    @Override
    public int getMessageType() {
        return this.messageType;
    }

    public void setRowId(long rowId) {
        this.rowId = rowId;
    }

    public void setCreationDate(long creationDate) {
        this.creationDate = creationDate;
    }

    public void setPulseId(String pulseId) {
        this.pulseId = pulseId;
    }

    public void setSourceAddress(String sourceAddress) {
        this.sourceAddress = sourceAddress;
    }

    public void setDestinationAddress(String destinationAddress) {
        this.destinationAddress = destinationAddress;
    }

    public void setContent(byte[] content) {
        this.content = content;
    }

    public void setReceiptTime(long receiptTime) {
        this.receiptTime = receiptTime;
    }

    public void setDeliveryStatus(int status) {
        this.status = status;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

}
