/*
 * One Firestore bean covers both 1:1 chats and groups. The sender and receiver names and images
 * describe a chat, while groupName, groupId, groupIcon, adminId and groupType describe a group,
 * whose receiver holds "group". Fields a document lacks read as null, and isseen as false.
 */
package life.myplus.life.onlinechat.model;

/**
 * The latest message of a 1:1 chat or a group, stored at RecentChats/<nodeId> in Firestore; receiver is
 * "group" for groups.
 */
public class RecentMessageModel {

    private String id;
    /**
     * chatType, messageType and groupType are free strings; no value is checked here, so readers
     * compare them as text.
     */
    private String chatType;
    private String message;
    private String sender;
    /**
     * Holds the other user's uid for a chat but the literal "group" for a group, so code must test
     * for that value before treating it as a uid.
     */
    private String receiver;
    private String publickey;
    private String senderName;
    private String senderImg;
    private String receiverName;
    private String receiverImg;
    /**
     * A String, so sorting entries by it compares text rather than time.
     */
    private String timestamp;
    /**
     * nodeId holds the key of the entry's RecentChats document, which no other field gives.
     */
    private String nodeId;
    private String groupName;
    private String groupId;
    private String groupIcon;
    private String image;
    private String name;
    private String chatPhoto;
    private String adminId;
    private String messageType;
    private String groupType;
    /**
     * A primitive boolean, so a document without isseen reads as false, meaning not seen.
     */
    private boolean isseen;

    /**
     * Public and empty because Firestore's toObject creates the object with it before calling the
     * setters.
     */
    public RecentMessageModel() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getChatType() {
        return chatType;
    }

    public void setChatType(String chatType) {
        this.chatType = chatType;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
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

    public String getPublickey() {
        return publickey;
    }

    public void setPublickey(String publickey) {
        this.publickey = publickey;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getSenderImg() {
        return senderImg;
    }

    public void setSenderImg(String senderImg) {
        this.senderImg = senderImg;
    }

    public String getReceiverName() {
        return receiverName;
    }

    public void setReceiverName(String receiverName) {
        this.receiverName = receiverName;
    }

    public String getReceiverImg() {
        return receiverImg;
    }

    public void setReceiverImg(String receiverImg) {
        this.receiverImg = receiverImg;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getNodeId() {
        return nodeId;
    }

    public void setNodeId(String nodeId) {
        this.nodeId = nodeId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupIcon() {
        return groupIcon;
    }

    public void setGroupIcon(String groupIcon) {
        this.groupIcon = groupIcon;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getChatPhoto() {
        return chatPhoto;
    }

    public void setChatPhoto(String chatPhoto) {
        this.chatPhoto = chatPhoto;
    }

    public String getAdminId() {
        return adminId;
    }

    public void setAdminId(String adminId) {
        this.adminId = adminId;
    }

    public String getMessageType() {
        return messageType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public String getGroupType() {
        return groupType;
    }

    public void setGroupType(String groupType) {
        this.groupType = groupType;
    }

    /**
     * Under Firestore's bean rules the getter isIsseen and the setter setIsseen both map to the
     * property isseen, so renaming either changes which document field is read or written.
     */
    public boolean isIsseen() {
        return isseen;
    }

    public void setIsseen(boolean isseen) {
        this.isseen = isseen;
    }
}
