/*
 * A plain bean with a public no-argument constructor and a getter/setter pair for each field,
 * which is the shape the Firebase database mapper needs to read and write it field by field.
 */
package life.myplus.life.models;

/**
 * A hashtag broadcast relayed to BroadcastRelay/<pushId> by FirebaseBroadcastHandler; imageFragment is Base64
 * (empty when the broadcast had no image).
 */
public class BroadcastFirebaseModel {

    private String hashtag;
    private String name;
    /**
     * Stored as a long, unlike the String timestamps of the wallet models.
     */
    private long timestamp;
    private String textFragment;
    private String imageFragment;
    private String uuid;

    public BroadcastFirebaseModel() {
    }

    /**
     * Each field is stored under the property name of its accessor pair, so renaming an accessor
     * also renames the stored key and leaves older records unread.
     */
    public String getHashtag() {
        return hashtag;
    }

    public void setHashtag(String hashtag) {
        this.hashtag = hashtag;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getTextFragment() {
        return textFragment;
    }

    public void setTextFragment(String textFragment) {
        this.textFragment = textFragment;
    }

    public String getImageFragment() {
        return imageFragment;
    }

    public void setImageFragment(String imageFragment) {
        this.imageFragment = imageFragment;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
