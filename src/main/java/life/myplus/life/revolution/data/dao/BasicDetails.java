/*
 * Plain mutable holder for a pulse's source address, delivery time and known/delivered flags.
 * Nothing is checked, so unset fields keep Java defaults: a null address, time 0 and false flags.
 */
package life.myplus.life.revolution.data.dao;

/**
 * Object used to transfer data.
 */
public class BasicDetails {
    private String sourceAddress;
    private long deliveryTime;
    /**
     * Two independent flags, each with its own setter and getter.
     */
    private boolean isKnownPulse, isDeliveredPulse;

    public void setKnownPulse(boolean isKnown) {
        isKnownPulse = isKnown;
    }

    public void setDeliveredPulse(boolean isDelivered) {
        isDeliveredPulse = isDelivered;
    }

    public boolean isKnownPulse() {
        return isKnownPulse;
    }

    public boolean isDeliveredPulse() {
        return isDeliveredPulse;
    }

    public void setSourceAddress(String addr) {
        sourceAddress = addr;
    }

    public void setDeliveryTime(long time) {
        deliveryTime = time;
    }

    public String getSourceAddress() {
        return sourceAddress;
    }

    public long getDeliveryTime() {
        return deliveryTime;
    }
}
