/*
 * Builds the control pulses as DefaultPulse instances with empty content. Probe, present and
 * absent pulses differ only in type: each carries the given id, an empty source and destination,
 * and the current time. A delivered pulse instead reuses the id of the pulse it reports on.
 */
package life.myplus.life.revolution.data;

import life.myplus.life.revolution.Utils;
import life.myplus.life.revolution.data.dao.PulseLab;

/*
 * A factory for constructing pulses.
 */
public class PulseFactory {

    public static Pulse constructProbe(String probeId) {
        return DefaultPulse.Builder.newBuilder()
                .setContent(DefaultPulse.EMPTY_BYTE_ARRAY).setCreationDate(System.currentTimeMillis())
                .setDestinationAddress(DefaultPulse.EMPTY_STRING).setPulseId(probeId)
                .setSourceAddress(DefaultPulse.EMPTY_STRING).setType(Pulse.Type.PROBE)
                .build();
    }

    public static Pulse constructDelivered(String cargoPulseId, String deliveredAtAddress, long deliveryTime) {
        // Broadcast ids are passed to throwAppException before the pulse is built.
        if (PulseLab.isBroadcastPulse(cargoPulseId))
            Utils.throwAppException(new RuntimeException("We don't yet see the need for broadcast pulses to return delivery reports"));

        // The destination is the first 17 characters of the cargo id, so that id must be at least
        // 17 characters long or substring throws StringIndexOutOfBoundsException. The creation
        // date is the delivery time, not the current time.
        return DefaultPulse.Builder.newBuilder()
                .setContent(DefaultPulse.EMPTY_BYTE_ARRAY).setCreationDate(deliveryTime)
                .setDestinationAddress(cargoPulseId.substring(0, 17)).setPulseId(cargoPulseId)
                .setSourceAddress(deliveredAtAddress).setType(Pulse.Type.DELIVERED)
                .build();
    }

    public static Pulse constructPresent(String id) {
        return DefaultPulse.Builder.newBuilder()
                .setContent(DefaultPulse.EMPTY_BYTE_ARRAY).setCreationDate(System.currentTimeMillis())
                .setDestinationAddress(DefaultPulse.EMPTY_STRING).setPulseId(id)
                .setSourceAddress(DefaultPulse.EMPTY_STRING).setType(Pulse.Type.PRESENT)
                .build();
    }

    public static Pulse constructAbsent(String id) {
        return DefaultPulse.Builder.newBuilder()
                .setContent(DefaultPulse.EMPTY_BYTE_ARRAY).setCreationDate(System.currentTimeMillis())
                .setDestinationAddress(DefaultPulse.EMPTY_STRING).setPulseId(id)
                .setSourceAddress(DefaultPulse.EMPTY_STRING).setType(Pulse.Type.ABSENT)
                .build();
    }

}
