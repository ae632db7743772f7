/*
 * Immutable, serializable record of one broadcast pulse. It holds the pulse's ordinal, broadcast
 * id, hashtag, text and image fragments and creation time, all fixed at construction. Subclasses
 * add direction-specific data, and BroadcastPulse.fromBroadcastPulseDao turns them back into
 * pulses.
 */
package life.myplus.life.revolution.dao;

import java.io.Serializable;

public abstract class BroadcastPulseDao implements Serializable {

  private final long dateCreated;
  private final byte[] imageFragment;
  private final long ordinal;
  private final String broadcastId;
  private final String hashtag;
  private final String textFragment;

  public BroadcastPulseDao(long ordinal,
                           String broadcastId,
                           String hashtag,
                           String textFragment,
                           byte[] imageFragment,
                           long dateCreated) {
    this.ordinal = ordinal;
    this.broadcastId = broadcastId;
    this.hashtag = hashtag;
    this.textFragment = textFragment;
    this.imageFragment = imageFragment;
    this.dateCreated = dateCreated;
  }

  public long getOrdinal() {
    return ordinal;
  }

  public String getBroadcastId() {
    return broadcastId;
  }

  public String getHashtag() {
    return hashtag;
  }

  public String getTextFragment() {
    return textFragment;
  }

  /**
   * Returns the stored array itself, so a caller that changes its bytes changes this record too.
   */
  public byte[] getImageFragment() {
    return imageFragment;
  }

  public long getDateCreated() {
    return dateCreated;
  }
}
