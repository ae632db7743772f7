/*
 * A bean mapped to and from the database through its accessors. The no-argument constructor is for
 * the mapper, and the six-argument one builds a message in code.
 */
package life.myplus.life.models;

/**
 * A message of messages/<uidA>_<uidB> in the Realtime Database. messsageText (sic) is the encrypted text,
 * photoUrl the Base64 image; time is the display time, by which the chats are ordered, and timestamp the epoch millis.
 */
public class Message {

    private String displayName;
    /**
     * The stored key follows the accessor name getMesssageText, so fixing the spelling would stop
     * existing messages from mapping into this field.
     */
    private String messsageText;
    private String user;
    private String photoUrl;
    private String time;
    /**
     * Kept as a long beside the String time, so code that needs arithmetic or exact ordering on
     * the send instant can read this one.
     */
    private long timestamp;
    private String nonce;
    private String messagekey;
    private String publicKey;

    public Message() {
    }

    /**
     * Leaves nonce, messagekey and publicKey null; callers that need them set them afterwards
     * through their setters.
     */
    public Message(String displayName, String messsageText, String user, String photoUrl, String time, long timestamp) {
        this.displayName = displayName;
        this.messsageText = messsageText;
        this.user = user;
        this.photoUrl = photoUrl;
        this.time = time;
        this.timestamp = timestamp;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getMesssageText() {
        return messsageText;
    }

    public void setMesssageText(String messsageText) {
        this.messsageText = messsageText;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getNonce() {
        return nonce;
    }

    public void setNonce(String nonce) {
        this.nonce = nonce;
    }

    public String getMessagekey() {
        return messagekey;
    }

    public void setMessagekey(String messagekey) {
        this.messagekey = messagekey;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }
}
