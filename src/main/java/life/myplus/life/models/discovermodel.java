/*
 * A bean that the Firebase mapper reads and writes through its accessors. The image and voiceUrl
 * fields together decide whether a post is shown as a picture or played as audio.
 */
package life.myplus.life.models;

/**
 * A Discover post at Discover/<pushId>. An image of "default" marks a voice post played from voiceUrl;
 * image posts carry a voiceUrl of "default".
 */
public class discovermodel {

    private String messageText;
    private String displayName;
    private String discoverBy;
    /**
     * Compared against the literal "default" to choose a voice post, so a missing value is not the
     * same as "default".
     */
    private String image;
    private String timestamp;
    private String category;
    private String publicKey;
    private String voiceUrl;
    /**
     * Boxed, so a post stored without a likes count reads back as null rather than 0; callers must
     * check for null before unboxing or adding to it.
     */
    private Long likes;

    public discovermodel() {
    }

    public String getMessageText() {
        return messageText;
    }

    public void setMessageText(String messageText) {
        this.messageText = messageText;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDiscoverBy() {
        return discoverBy;
    }

    public void setDiscoverBy(String discoverBy) {
        this.discoverBy = discoverBy;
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

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }

    public String getVoiceUrl() {
        return voiceUrl;
    }

    public void setVoiceUrl(String voiceUrl) {
        this.voiceUrl = voiceUrl;
    }

    /**
     * Returns the boxed count as stored; null means the post has no likes field at all.
     */
    public Long getLikes() {
        return likes;
    }

    public void setLikes(Long likes) {
        this.likes = likes;
    }
}
