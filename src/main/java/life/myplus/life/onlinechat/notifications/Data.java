package life.myplus.life.onlinechat.notifications;

/**
 * The payload of a push notification: who sent it (user), the picture to show (icon), the text
 * (body, title), the uid it is sent to (sented), the sender's public key, the group it concerns
 * ("none" for a 1:1 chat) and its type ("SINGLE" for a chat message).
 */
public class Data {

    private String user;
    private String icon;
    private String body;
    private String title;
    private String sented;
    private String publicKey;
    private String groupId;
    private String type;

    public Data(String user, String icon, String body, String title, String sented, String publicKey,
                String groupId, String type) {
        this.user = user;
        this.icon = icon;
        this.body = body;
        this.title = title;
        this.sented = sented;
        this.publicKey = publicKey;
        this.groupId = groupId;
        this.type = type;
    }
}
