/*
 * Firestore bean for one entry of a user's last-message list. It keeps the message text together
 * with nonce, publickey and messagekey as plain strings, plus the sender and receiver uids and a
 * name and image to show.
 */
package life.myplus.life.onlinechat.model;

/**
 * A last-message entry of LastMessage/<uid>/messages in Firestore.
 */
public class LastMessageModel {

    private String id;
    private String name;
    private String image;
    /**
     * Stored as given; this class does no encoding or decoding of the message, the nonce or the
     * keys beside it.
     */
    private String message;
    private String nonce;
    private String publickey;
    private String messagekey;
    /**
     * A String, so ordering entries by it compares text, not numbers or times.
     */
    private String timestamp;
    private String sender;
    private String receiver;

    /**
     * Public and empty because Firestore creates the object with it before calling the setters.
     */
    public LastMessageModel() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getNonce() {
        return nonce;
    }

    public void setNonce(String nonce) {
        this.nonce = nonce;
    }

    public String getPublickey() {
        return publickey;
    }

    public void setPublickey(String publickey) {
        this.publickey = publickey;
    }

    public String getMessagekey() {
        return messagekey;
    }

    public void setMessagekey(String messagekey) {
        this.messagekey = messagekey;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getReceiver() {
        return receiver;
    }

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }
}
