/*
 * A bean that the Firebase mapper fills from a user node through its no-argument constructor and
 * accessors. Fields missing from the node stay null.
 */
package life.myplus.life.models;

/**
 * An online user as stored at user/<uid> in the Realtime Database; username holds the uid.
 * The node also carries other children (Chatlist), which are not mapped.
 */
public class User {

    private String email;
    /**
     * UserListAdapter sends this value as the receiver id of a friend request and as the target of
     * the request notification.
     */
    private String username;
    private String name;
    private String status;
    /**
     * Copied unchanged into a friend request as the requester's search value.
     */
    private String search;
    /**
     * UserListAdapter treats null or "default" as having no picture and shows the launcher icon.
     * Any other value is loaded with Picasso as an image location.
     */
    private String userImage;
    private String mobile;
    /**
     * Copied into friend requests for both sides, so whoever accepts the request has the other
     * user's key.
     */
    private String publickey;
    /**
     * Also copied into friend requests, as walletid for the requester and receiverWalletId for the
     * receiver.
     */
    private String walletid;

    public User() {
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getSearch() {
        return search;
    }

    public void setSearch(String search) {
        this.search = search;
    }

    public String getUserImage() {
        return userImage;
    }

    public void setUserImage(String userImage) {
        this.userImage = userImage;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getPublickey() {
        return publickey;
    }

    public void setPublickey(String publickey) {
        this.publickey = publickey;
    }

    public String getWalletid() {
        return walletid;
    }

    public void setWalletid(String walletid) {
        this.walletid = walletid;
    }
}
