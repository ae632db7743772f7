/*
 * Plain Firestore bean for one group, filled through its no-argument constructor and setters.
 * groupId repeats the document key, so a loaded object still knows its location, and adminId with
 * adminName identify the admin.
 */
package life.myplus.life.onlinechat.model;

/**
 * A group as stored at GroupDetails/<groupId> in Firestore.
 */
public class GroupModel {

    private String groupId;
    private String groupName;
    private String adminId;
    private String adminName;
    private String groupType;
    /**
     * createdDate is kept as a String, so any ordering on it compares text, not time.
     */
    private String createdDate;
    private String groupIcon;
    /**
     * The only numeric field; a document without it reads as 0, and nothing here keeps it in step
     * with the members subcollection.
     */
    private int memberCount;

    public GroupModel() {
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getAdminId() {
        return adminId;
    }

    public void setAdminId(String adminId) {
        this.adminId = adminId;
    }

    public String getAdminName() {
        return adminName;
    }

    public void setAdminName(String adminName) {
        this.adminName = adminName;
    }

    public String getGroupType() {
        return groupType;
    }

    public void setGroupType(String groupType) {
        this.groupType = groupType;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public String getGroupIcon() {
        return groupIcon;
    }

    public void setGroupIcon(String groupIcon) {
        this.groupIcon = groupIcon;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
    }
}
