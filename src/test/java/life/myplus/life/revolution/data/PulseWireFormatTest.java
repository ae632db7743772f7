/*
 * Round-trips pulses through Pulse.Converter.marshall and unmarshall and checks that every field
 * set on a builder comes back unchanged. A chat pulse, a delivered pulse and a probe are each
 * tested this way. A broadcast also picks up the fixed broadcast destination and leaves unset
 * parts null, and its builder refuses one with no username or no fragment. The last test corrupts
 * an encoded absent pulse: an unknown type byte, a cut-off frame and a negative content length
 * each throw, and marshall refuses an id too long for its length prefix.
 */
package life.myplus.life.revolution.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The pulse wire format: chat, broadcast and control pulses there and back, and malformed frames. */
@RunWith(RobolectricTestRunner.class)
public class PulseWireFormatTest {
    /**
     * Chat pulse ids here are an address, an underscore and a number; probe and broadcast ids use
     * a hash instead of the underscore.
     */
    private static final String FROM = "AA:BB:CC:DD:EE:02";
    private static final String TO = "AA:BB:CC:DD:EE:01";

    @Test
    public void chatAndControlPulsesSurviveTheWire() {
        ChatPulse image = ChatPulse.Builder.newBuilder().setPulseId(FROM + "_12").setSourceAddress(FROM)
                .setDestinationAddress(TO).setCreationDate(1234567890123L)
                .setMessage(ChatPulse.MESSAGE_IMAGE, new byte[]{9, 8, 7}).build();
        // The cast holds because unmarshall rebuilds a ChatPulse from a frame made from one.
        ChatPulse back = (ChatPulse) Pulse.Converter.unmarshall(Pulse.Converter.marshall(image));
        assertEquals(FROM + "_12", back.getId());
        assertEquals(FROM, back.getSourceAddress());
        assertEquals(TO, back.getDestinationAddress());
        assertEquals(1234567890123L, back.getCreationDate());
        assertEquals(ChatPulse.MESSAGE_IMAGE, back.getMessageType());
        assertArrayEquals(new byte[]{9, 8, 7}, back.getMessage());

        // The delivered pulse's destination comes from the address before the underscore in the id
        // (TO), and its source is the second argument (FROM). The third argument, 77, comes back
        // as the creation date.
        Pulse delivered = Pulse.Converter.unmarshall(Pulse.Converter.marshall(
                PulseFactory.constructDelivered(TO + "_4", FROM, 77)));
        assertEquals(Pulse.Type.DELIVERED, delivered.getType());
        assertEquals(TO, delivered.getDestinationAddress());
        assertEquals(FROM, delivered.getSourceAddress());
        assertEquals(77, delivered.getCreationDate());
        // A probe has no source, and after the round trip it reads as an empty string, not null.
        Pulse probe = Pulse.Converter.unmarshall(Pulse.Converter.marshall(PulseFactory.constructProbe(TO + "#3")));
        assertEquals(Pulse.Type.PROBE, probe.getType());
        assertEquals("", probe.getSourceAddress());
    }

    @Test
    public void broadcastPulseCarriesItsProfileAndLeavesBlanksUnset() {
        BroadcastPulse sent = BroadcastPulse.Builder.newBuilder().setBroadcastId(FROM + "#5").setCreationDate(5)
                .setSourceAddress(FROM).setHashtag("Rain+++").setUsername("Bola").setProfession("Chef")
                .setPhone("0802").setProfilePicture(new byte[]{1}).setTextFragment("Rain today").build();
        BroadcastPulse back = (BroadcastPulse) Pulse.Converter.unmarshall(Pulse.Converter.marshall(sent));
        // No destination was set on the builder, yet the broadcast arrives addressed to the
        // class's fixed broadcast address.
        assertEquals(BroadcastPulse.BROADCAST_ADDRESS, back.getDestinationAddress());
        assertEquals("Rain+++", back.getHashtag());
        assertEquals("Bola", back.getUsername());
        assertEquals("Chef", back.getProfession());
        assertEquals("0802", back.getPhone());
        assertArrayEquals(new byte[]{1}, back.getProfilePicture());
        assertEquals("Rain today", back.getTextFragment());
        // Fields never set stay null after the round trip rather than turning into empty values.
        assertNull(back.getLocation());
        assertNull(back.getImageFragment());

        // The username is left out, so build throws.
        assertThrows(RuntimeException.class, () -> BroadcastPulse.Builder.newBuilder().setBroadcastId(FROM + "#6")
                .setCreationDate(6).setSourceAddress(FROM).setHashtag("x").setProfession("Chef")
                .setTextFragment("no name").build());
        // Neither a text nor an image fragment is set, so build throws.
        assertThrows(RuntimeException.class, () -> BroadcastPulse.Builder.newBuilder().setBroadcastId(FROM + "#7")
                .setCreationDate(7).setSourceAddress(FROM).setHashtag("x").setUsername("Bola").setProfession("Chef")
                .build());
    }

    @Test
    public void malformedFramesAreRefused() {
        byte[] frame = Pulse.Converter.marshall(PulseFactory.constructAbsent(TO + "_1"));
        byte[] unknownType = frame.clone();
        // The test treats byte 8 as the type field. 6 is not a known type, and decoding it throws
        // IllegalArgumentException.
        unknownType[8] = 6;
        assertThrows(IllegalArgumentException.class, () -> Pulse.Converter.unmarshall(unknownType));
        // Dropping the last three bytes leaves fewer bytes than the content's prefix declares, so
        // reading runs off the end of the array.
        assertThrows(ArrayIndexOutOfBoundsException.class,
                () -> Pulse.Converter.unmarshall(Arrays.copyOf(frame, frame.length - 3)));
        byte[] negativeLength = frame.clone();
        // With 0x80 in the prefix's first byte, the length reads as negative, and decoding fails
        // with an index error.
        negativeLength[frame.length - 4] = (byte) 0x80;  // the content's length prefix
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> Pulse.Converter.unmarshall(negativeLength));
        // 128 characters is one more than Byte.MAX_VALUE (127), so the id's length cannot be
        // written as a byte. marshall throws, and its message names that limit.
        char[] longId = new char[128];
        Arrays.fill(longId, 'a');
        RuntimeException tooLong = assertThrows(RuntimeException.class,
                () -> Pulse.Converter.marshall(PulseFactory.constructProbe(new String(longId))));
        assertTrue(tooLong.getMessage().contains("Byte.MAX_VALUE"));
    }
}
