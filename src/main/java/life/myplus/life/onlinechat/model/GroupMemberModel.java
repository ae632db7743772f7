package life.myplus.life.onlinechat.model;

/**
 * A member document of GroupDetails/<groupId>/members; id is the member's uid.
 */
public class GroupMemberModel {

    private String id;

    public GroupMemberModel() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
