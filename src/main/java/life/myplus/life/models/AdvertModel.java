/*
 * Holds one advert record as plain mutable state: a whole-number amount, text fields for duration,
 * description, links, file and advert type, sender, time, node key, status and remark, plus click
 * and view counters. Every field is read and written only through its getter and setter, and
 * toString prints all fourteen fields in declaration order.
 */
package life.myplus.life.models;

public class AdvertModel {
    /**
     * Starts at 0 until setAmount is called; no range is enforced, so a negative value is stored
     * as given.
     */
    private int amount;
    /**
     * Kept as text, not as a number or time unit; the class does no parsing or checking of it.
     */
    private String duration;
    private String advertDescription;
    private String advertLink;
    private String fileType;
    private String senderId;
    private String contentLink;
    private String adsType;
    /**
     * Also plain text; any format is stored as given and nothing in this class reads it back
     * except toString.
     */
    private String time;
    private String nodeKey;
    private String status;
    private String remark;
    /**
     * Both counters start at 0, and their setters overwrite rather than add, so counting one more
     * click means reading the value, adding one and setting it.
     */
    private int totalClick;
    private int totalViewed;

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getAdvertDescription() {
        return advertDescription;
    }

    public void setAdvertDescription(String advertDescription) {
        this.advertDescription = advertDescription;
    }

    public String getAdvertLink() {
        return advertLink;
    }

    public void setAdvertLink(String advertLink) {
        this.advertLink = advertLink;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getNodeKey() {
        return nodeKey;
    }

    public void setNodeKey(String nodeKey) {
        this.nodeKey = nodeKey;
    }

    public String getAdsType() {
        return adsType;
    }

    public void setAdsType(String adsType) {
        this.adsType = adsType;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getContentLink() {
        return contentLink;
    }

    public void setContentLink(String contentLink) {
        this.contentLink = contentLink;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getTotalClick() {
        return totalClick;
    }

    public void setTotalClick(int totalClick) {
        this.totalClick = totalClick;
    }

    public int getTotalViewed() {
        return totalViewed;
    }

    public void setTotalViewed(int totalViewed) {
        this.totalViewed = totalViewed;
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes and the ints are not; an unset string prints
        // as 'null', e.g. remark='null', which looks the same as the literal text null.
        return "AdvertModel{" +
                "amount=" + amount +
                ", duration='" + duration + '\'' +
                ", advertDescription='" + advertDescription + '\'' +
                ", advertLink='" + advertLink + '\'' +
                ", fileType='" + fileType + '\'' +
                ", senderId='" + senderId + '\'' +
                ", contentLink='" + contentLink + '\'' +
                ", adsType='" + adsType + '\'' +
                ", time='" + time + '\'' +
                ", nodeKey='" + nodeKey + '\'' +
                ", status='" + status + '\'' +
                ", remark='" + remark + '\'' +
                ", totalClick=" + totalClick +
                ", totalViewed=" + totalViewed +
                '}';
    }
}
