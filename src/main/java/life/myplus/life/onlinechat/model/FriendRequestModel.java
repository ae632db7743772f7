/*
 * Extends FriendListModel so one Firestore document holds both people of a request. The inherited
 * fields such as name, email and publickey describe the requester, and the receiver-prefixed
 * fields repeat the same set for the user asked. Firestore maps the inherited getters and setters
 * together with the ones declared here.
 */
package life.myplus.life.onlinechat.model;

/**
 * A friend request at FriendRequest/<nodeId> in Firestore. id is the uid of the user asked, username the
 * requester's uid; the plain fields describe the requester and the receiver* fields the user asked.
 */
public class FriendRequestModel extends FriendListModel {

    /**
     * nodeId names the request's own document, apart from the inherited id, which holds the uid of
     * the user asked rather than a document key.
     */
    private String nodeId;
    /**
     * Despite its name, username carries the requester's uid, so it pairs with id to give the two
     * ends of the request.
     */
    private String username;
    private String receiverId;
    private String receiverName;
    private String receiverEmail;
    private String receiverImage;
    private String receiverPublickey;
    private String receiverStatus;
    private String receiverMobile;
    private String receiverWalletId;

    /**
     * Needed public and empty so Firestore can create the object before setting both its own and
     * the inherited fields.
     */
    public FriendRequestModel() {
    }

    public String getNodeId() {
        return nodeId;
    }

    public void setNodeId(String nodeId) {
        this.nodeId = nodeId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getReceiverId() {
        return receiverId;
    }

    public void setReceiverId(String receiverId) {
        this.receiverId = receiverId;
    }

    public String getReceiverName() {
        return receiverName;
    }

    public void setReceiverName(String receiverName) {
        this.receiverName = receiverName;
    }

    public String getReceiverEmail() {
        return receiverEmail;
    }

    public void setReceiverEmail(String receiverEmail) {
        this.receiverEmail = receiverEmail;
    }

    public String getReceiverImage() {
        return receiverImage;
    }

    public void setReceiverImage(String receiverImage) {
        this.receiverImage = receiverImage;
    }

    public String getReceiverPublickey() {
        return receiverPublickey;
    }

    public void setReceiverPublickey(String receiverPublickey) {
        this.receiverPublickey = receiverPublickey;
    }

    public String getReceiverStatus() {
        return receiverStatus;
    }

    public void setReceiverStatus(String receiverStatus) {
        this.receiverStatus = receiverStatus;
    }

    public String getReceiverMobile() {
        return receiverMobile;
    }

    public void setReceiverMobile(String receiverMobile) {
        this.receiverMobile = receiverMobile;
    }

    public String getReceiverWalletId() {
        return receiverWalletId;
    }

    public void setReceiverWalletId(String receiverWalletId) {
        this.receiverWalletId = receiverWalletId;
    }
}
