/*
 * A bean that the Firestore mapper reads and writes through its no-argument constructor and
 * accessors, shared by one-to-one and group messages. Fields that one kind of chat does not use
 * stay null.
 */
package life.myplus.life.onlinechat.model;

/**
 * A message of Chats/<pairId>/messages (1:1, message encrypted) or GroupMessages/<groupId>/chats (group,
 * message plain) in Firestore, ordered by timestamp. voice is "default" or the voice note's download URL.
 */
public class ChatModel {

    private String sender;
    private String receiver;
    /**
     * Holds encrypted text in one-to-one chats and plain text in groups, so code that shows it
     * must know which collection it came from.
     */
    private String message;
    /**
     * The getter is named isIsseen, so by the bean naming rule the mapped property is isseen.
     */
    private boolean isseen;
    private String chatType;
    private String publickey;
    /**
     * Holds "default" when the message has no voice note, so compare against it before using the
     * value as a URL.
     */
    private String voice;
    private String voiceDuration;
    private String messageKey;
    private String nonce;
    private String messageType;
    private String image;
    /**
     * A String, so ordering by it is lexicographic. "999" sorts after "1000", and only values of
     * the same length compare the way the numbers would.
     */
    private String timestamp;

    public ChatModel() {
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

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isIsseen() {
        return isseen;
    }

    public void setIsseen(boolean isseen) {
        this.isseen = isseen;
    }

    public String getChatType() {
        return chatType;
    }

    public void setChatType(String chatType) {
        this.chatType = chatType;
    }

    public String getPublickey() {
        return publickey;
    }

    public void setPublickey(String publickey) {
        this.publickey = publickey;
    }

    public String getVoice() {
        return voice;
    }

    public void setVoice(String voice) {
        this.voice = voice;
    }

    public String getVoiceDuration() {
        return voiceDuration;
    }

    public void setVoiceDuration(String voiceDuration) {
        this.voiceDuration = voiceDuration;
    }

    public String getMessageKey() {
        return messageKey;
    }

    public void setMessageKey(String messageKey) {
        this.messageKey = messageKey;
    }

    public String getNonce() {
        return nonce;
    }

    public void setNonce(String nonce) {
        this.nonce = nonce;
    }

    public String getMessageType() {
        return messageType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
