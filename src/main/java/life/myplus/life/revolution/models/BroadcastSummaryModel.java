/*
 * Serializable holder summarizing one broadcast: hashtag, sender name and avatar, text, image and
 * a timestamp. Its static factory fills it from a stored record. Text and image come from the
 * common BroadcastPulseDao, and the sender details depend on whether the record is outbound or
 * inbound.
 */
package life.myplus.life.revolution.models;

import java.io.Serializable;

import life.myplus.life.revolution.dao.BroadcastPulseDao;
import life.myplus.life.revolution.dao.InboundBroadcastPulseDao;
import life.myplus.life.revolution.dao.OutboundBroadcastPulseDao;
import life.myplus.life.revolution.data.PersonalAccount;

public class BroadcastSummaryModel  implements Serializable {

    private String hashtag;
    private byte[] avatar;
    private String name;
    private String textFragment;
    private long timeStamp;
    private byte[] imageFragment;

    public String getHashtag() {
        return hashtag;
    }

    public void setHashtag(String hashtag) {
        this.hashtag = hashtag;
    }

    public byte[] getAvatar() {
        return avatar;
    }

    public void setAvatar(byte[] avatar) {
        this.avatar = avatar;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTextFragment() {
        return textFragment;
    }

    public void setTextFragment(String textFragment) {
        this.textFragment = textFragment;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public byte[] getImageFragment() {
        return imageFragment;
    }

    public void setImageFragment(byte[] imageFragment) {
        this.imageFragment = imageFragment;
    }

    /**
     * The hashtag comes from the caller and is not read from the record.
     */
    public static BroadcastSummaryModel fromBroadcastPulseDao(BroadcastPulseDao broadcastPulseDao, String hashtag){

        BroadcastSummaryModel broadcastSummaryModel = new BroadcastSummaryModel();
        broadcastSummaryModel.setHashtag(hashtag);

        broadcastSummaryModel.setImageFragment(broadcastPulseDao.getImageFragment());
        broadcastSummaryModel.setTextFragment(broadcastPulseDao.getTextFragment());

        // Outbound summaries use the local account's name and image with the creation date.
        // Inbound ones use the sender's name and picture with the receipt time, so timeStamp marks
        // a different event for each kind.
        if(broadcastPulseDao instanceof OutboundBroadcastPulseDao){
            broadcastSummaryModel.setName(PersonalAccount.getInstance().getUsername());
            broadcastSummaryModel.setTimeStamp(broadcastPulseDao.getDateCreated());
            broadcastSummaryModel.setAvatar(PersonalAccount.getInstance().getImage());
        }else{
            // Every record that is not outbound is cast as inbound, so another subtype would throw
            // ClassCastException.
            InboundBroadcastPulseDao inboundBroadcastPulseDao = (InboundBroadcastPulseDao) broadcastPulseDao;
            broadcastSummaryModel.setName(inboundBroadcastPulseDao.getUsername());
            broadcastSummaryModel.setTimeStamp(inboundBroadcastPulseDao.getReceiptTime());
            broadcastSummaryModel.setAvatar(inboundBroadcastPulseDao.getProfilePicture());
        }

        return broadcastSummaryModel;
    }
}
