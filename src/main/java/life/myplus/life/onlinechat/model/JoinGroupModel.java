/*
 * Keeps the group's name and icon and the requesting user's name and image next to their ids, so a
 * request can be shown from this one document.
 */
package life.myplus.life.onlinechat.model;

/**
 * A request to join a group, stored at GroupRequest/<id> in Firestore.
 */
public class JoinGroupModel {

    /**
     * id is the request's own document key, distinct from groupId and requestUserId.
     */
    private String id;
    private String groupId;
    /**
     * adminId names who must answer; NotificationFunct.sendGroupRequestNotification takes such an
     * admin uid as its receiver.
     */
    private String adminId;
    private String groupName;
    private String groupIcon;
    private String requestUserId;
    private String requestUserName;
    private String requestUserImg;

    /**
     * Public and empty so Firestore's mapping can create the object before calling the setters.
     */
    public JoinGroupModel() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getAdminId() {
        return adminId;
    }

    public void setAdminId(String adminId) {
        this.adminId = adminId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupIcon() {
        return groupIcon;
    }

    public void setGroupIcon(String groupIcon) {
        this.groupIcon = groupIcon;
    }

    public String getRequestUserId() {
        return requestUserId;
    }

    public void setRequestUserId(String requestUserId) {
        this.requestUserId = requestUserId;
    }

    public String getRequestUserName() {
        return requestUserName;
    }

    public void setRequestUserName(String requestUserName) {
        this.requestUserName = requestUserName;
    }

    public String getRequestUserImg() {
        return requestUserImg;
    }

    public void setRequestUserImg(String requestUserImg) {
        this.requestUserImg = requestUserImg;
    }
}
