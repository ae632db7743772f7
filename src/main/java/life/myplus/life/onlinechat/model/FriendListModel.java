/*
 * Plain bean that Firestore fills through the public no-argument constructor and the setters,
 * matching document fields to property names such as userImage and walletid. FriendRequestModel
 * extends it, so these fields also carry the requester's side of a request.
 */
package life.myplus.life.onlinechat.model;

/**
 * A friend entry of FriendList/<uid>/friends in Firestore; id is the friend's uid.
 */
public class FriendListModel {

    /**
     * Every field is a String, so a document field that is missing reads as null, not as an empty
     * string.
     */
    private String id;
    private String name;
    private String email;
    private String userImage;
    private String publickey;
    private String status;
    private String search;
    private String mobile;
    private String walletid;

    /**
     * Kept public and empty because Firestore's toObject creates the object with it before calling
     * the setters; without it mapping fails.
     */
    public FriendListModel() {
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

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getUserImage() {
        return userImage;
    }

    public void setUserImage(String userImage) {
        this.userImage = userImage;
    }

    public String getPublickey() {
        return publickey;
    }

    public void setPublickey(String publickey) {
        this.publickey = publickey;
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

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getWalletid() {
        return walletid;
    }

    public void setWalletid(String walletid) {
        this.walletid = walletid;
    }
}
