/*
 * Outbound broadcast record that adds mutable routing bookkeeping: when the pulse was last routed
 * and how many times it has been routed.
 */
package life.myplus.life.revolution.dao;

public class OutboundBroadcastPulseDao extends BroadcastPulseDao {

  /**
   * Sentinel for lastRouteTime meaning the pulse has never been routed; every new instance starts
   * with it.
   */
  public final static long NOT_ROUTED = -1;

  private long lastRouteTime;
  /**
   * Left at the int default of 0 until a caller sets it; nothing here increments it.
   */
  private int numberOfTimesRouted;

  public OutboundBroadcastPulseDao(long ordinal,
                                   String broadcastId,
                                   String hashtag,
                                   String textFragment,
                                   byte[] imageFragment,
                                   long dateCreated) {
    super(ordinal, broadcastId, hashtag, textFragment, imageFragment, dateCreated);
    this.lastRouteTime = OutboundBroadcastPulseDao.NOT_ROUTED;
  }

  public long getLastRouteTime() {
    return lastRouteTime;
  }

  public void setLastRouteTime(long lastRouteTime) {
    this.lastRouteTime = lastRouteTime;
  }

  public int getNumberOfTimesRouted() {
    return numberOfTimesRouted;
  }

  public void setNumberOfTimesRouted(int numberOfTimesRouted) {
    this.numberOfTimesRouted = numberOfTimesRouted;
  }
}
