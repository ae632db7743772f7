/*
 * Turns a stored broadcast record into a chat model for display, adding to DefaultChatModel's
 * ordinal, id and source address. The static factory picks the sender details by record type.
 * Outbound records take the address and username from the PersonalAccount singleton, while inbound
 * records supply their own. Hashtag and username are fixed at construction; date, text, image and
 * route status are set afterwards through setters.
 */
package life.myplus.life.revolution.models;

import java.io.Serializable;

import life.myplus.life.models.DefaultChatModel;
import life.myplus.life.revolution.dao.BroadcastPulseDao;
import life.myplus.life.revolution.dao.InboundBroadcastPulseDao;
import life.myplus.life.revolution.dao.OutboundBroadcastPulseDao;
import life.myplus.life.revolution.data.PersonalAccount;

public class BroadcastModel extends DefaultChatModel implements Serializable {

    private long creationDate;
    /**
     * Defaults to STATUS_NOT_RECOGNIZED. The factory sets a route status only for outbound
     * records, so models of inbound broadcasts keep this value.
     */
    private int routeStatus = STATUS_NOT_RECOGNIZED;
    private String textFragment;
    private byte[] imageFragment;
    private final String hashtag;
    private final String username;

    public static final int STATUS_NOT_RECOGNIZED = 0;
    public static final int STATUS_UNROUTED = 1;

    public static final int STATUS_ROUTED = 2;

    public BroadcastModel(long ordinal, String broadcastId, String sourceAddress, String hashtag, String username) {
        super(ordinal, broadcastId, sourceAddress);
        this.hashtag = hashtag;
        this.username = username;
    }

    public String getHashtag() {
        return hashtag;
    }

    public long getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(long creationDate) {
        this.creationDate = creationDate;
    }

    public int getRouteStatus() {
        return routeStatus;
    }

    public void setRouteStatus(int routeStatus) {
        this.routeStatus = routeStatus;
    }

    public String getTextFragment() {
        return textFragment;
    }

    public void setTextFragment(String textFragment) {
        this.textFragment = textFragment;
    }

    public byte[] getImageFragment() {
        return imageFragment;
    }

    public void setImageFragment(byte[] imageFragment) {
        this.imageFragment = imageFragment;
    }

    public String getUsername() {
        return username;
    }

    /**
     * Any argument that is not an OutboundBroadcastPulseDao is cast to InboundBroadcastPulseDao.
     * Another subtype throws ClassCastException, and null passes the cast but fails on the first
     * getter.
     */
    public static BroadcastModel fromBroadcastPulseDao(BroadcastPulseDao broadcastPulseDao) {

        BroadcastModel broadcastModel;

        if (broadcastPulseDao instanceof OutboundBroadcastPulseDao) {

            OutboundBroadcastPulseDao outboundBroadcastDao = (OutboundBroadcastPulseDao) broadcastPulseDao;
            // For outbound records the source address is the local Bluetooth MAC and the username
            // is the local account name, both read from PersonalAccount at call time.
            broadcastModel = new BroadcastModel(outboundBroadcastDao.getOrdinal(), outboundBroadcastDao.getBroadcastId(), PersonalAccount.getInstance().getBluetoothMacAddress(), outboundBroadcastDao.getHashtag(), PersonalAccount.getInstance().getUsername());
            broadcastModel.setCreationDate(outboundBroadcastDao.getDateCreated());
            broadcastModel.setImageFragment(outboundBroadcastDao.getImageFragment());
            // A last route time equal to NOT_ROUTED gives STATUS_UNROUTED (1); any other value
            // gives STATUS_ROUTED (2).
            broadcastModel.setRouteStatus(outboundBroadcastDao.getLastRouteTime() == OutboundBroadcastPulseDao.NOT_ROUTED ? STATUS_UNROUTED : STATUS_ROUTED);
            broadcastModel.setTextFragment(outboundBroadcastDao.getTextFragment());

        } else {

            InboundBroadcastPulseDao inboundBroadcastDao = (InboundBroadcastPulseDao) broadcastPulseDao;
            broadcastModel = new BroadcastModel(inboundBroadcastDao.getOrdinal(), inboundBroadcastDao.getBroadcastId(), inboundBroadcastDao.getSourceAddress(), inboundBroadcastDao.getHashtag(), inboundBroadcastDao.getUsername());
            broadcastModel.setCreationDate(inboundBroadcastDao.getDateCreated());
            broadcastModel.setImageFragment(inboundBroadcastDao.getImageFragment());
            broadcastModel.setTextFragment(inboundBroadcastDao.getTextFragment());

        }

        return broadcastModel;
    }
}
