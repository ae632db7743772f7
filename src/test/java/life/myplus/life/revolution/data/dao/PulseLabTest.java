/*
 * Exercises PulseLab's storage rules on a fresh app whose own address is MAC. A hashtag is unique
 * whatever its case unless a call asks to add to an existing one. Broadcasts are trimmed to the
 * newest hundred and paged by ordinal. Relayed pulses are trimmed to the newest fifty and move
 * from pending to delivered. Pulses whose id starts with the device's own address are refused
 * wherever only other devices' pulses belong. setUp must set the address before it initializes the
 * account and the lab.
 */
package life.myplus.life.revolution.data.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import life.myplus.life.JobSupport;
import life.myplus.life.MacActivity;
import life.myplus.life.revolution.dao.BroadcastPulseDao;
import life.myplus.life.revolution.data.ChatPulse;
import life.myplus.life.revolution.data.PersonalAccount;
import life.myplus.life.revolution.data.PulseFactory;
import life.myplus.life.revolution.models.BroadcastSummaryModel;

/** PulseLab's storage rules: hashtags, caps, paging and delivery states. */
@RunWith(RobolectricTestRunner.class)
public class PulseLabTest {
    private static final String MAC = "AA:BB:CC:DD:EE:01";
    private static final String PEER = "AA:BB:CC:DD:EE:02";
    private static final String FAR = "AA:BB:CC:DD:EE:03";
    private PulseLab lab;

    @Before
    public void setUp() throws Exception {
        Context app = JobSupport.freshApp();
        // Set before initializeAccount and PulseLab.initialize so that both take MAC as this
        // device's address; the broadcast and outgoing ids below start with it.
        MacActivity.newMac = MAC;
        PersonalAccount.initializeAccount(app);
        PulseLab.initialize(app);
        lab = PulseLab.getInstance();
    }

    @Test
    public void hashtagIsNewOnlyOnceIgnoringCaseAndLedByItsFirstSpelling() {
        // The first argument becomes the number after the hash, so 1 gives MAC#1. The final false
        // asks for a new hashtag.
        BroadcastPulseDao first = lab.createBroadcast(1, "Market", "fish", null, false);
        assertEquals(MAC + "#1", first.getBroadcastId());

        // "mARKET" differs from "Market" only in case, so with the flag false the call is refused
        // as a duplicate.
        assertThrows(DuplicateKeyException.class, () -> lab.createBroadcast(2, "mARKET", "more", null, false));
        // With the flag true, the same hashtag in another case is accepted and added to the
        // existing one.
        lab.createBroadcast(3, "MARKET", "more fish", null, true);

        Collection<BroadcastSummaryModel> summary = lab.retrieveSummaryOfMostRecentBroadcasts();
        assertEquals(1, summary.size());
        BroadcastSummaryModel market = summary.iterator().next();
        // The summary has one entry per hashtag: it keeps the first spelling but shows the newest
        // text fragment.
        assertEquals("Market", market.getHashtag());
        assertEquals("more fish", market.getTextFragment());
        // Lookup by hashtag also ignores case: "market" finds both stored broadcasts, which fits
        // in a page of five starting after ordinal 0.
        assertEquals(2, lab.retrieveAllBroadcasts(0, 5, "market").size());
    }

    @Test
    public void broadcastsAreCappedAtTheNewestHundredAndPagedByRowId() {
        // 105 broadcasts under one hashtag, five more than the cap.
        for (int i = 1; i <= 105; i++) {
            lab.createBroadcast(i, "cap", "n" + i, null, true);
        }
        List<BroadcastPulseDao> all = new ArrayList<>();
        Collection<BroadcastPulseDao> page;
        long after = 0;
        // Each page starts after the last ordinal seen. A page shorter than five, including an
        // empty one, ends the loop. The strict rise checked inside means no row is repeated.
        do {
            page = lab.retrieveAllBroadcasts(after, 5, "cap");
            for (BroadcastPulseDao dao : page) {
                assertTrue(dao.getOrdinal() > after);
                after = dao.getOrdinal();
                all.add(dao);
            }
        } while (page.size() == 5);

        // Of 105 broadcasts, the oldest five (n1 to n5) were dropped, leaving n6 to n105 in order;
        // containsBroadcast no longer finds #5 but still finds #6.
        assertEquals(100, all.size());
        assertEquals("n6", all.get(0).getTextFragment());
        assertEquals("n105", all.get(99).getTextFragment());
        assertFalse(lab.containsBroadcast(MAC + "#5"));
        assertTrue(lab.containsBroadcast(MAC + "#6"));
    }

    @Test
    public void relayedPulsesAreCappedAndMoveFromPendingToDelivered() {
        // 52 pulses from PEER to FAR, each stored at time 100 + i. Only fifty are kept, so the two
        // oldest, _1 and _2, are dropped.
        for (int i = 1; i <= 52; i++) {
            assertTrue(lab.persistInpulseOrRelayed(pulse(PEER + "_" + i, FAR), PEER, 100 + i));
        }
        // _2 was dropped and is unknown; _3 survived and is known but not yet delivered.
        assertFalse(lab.inquireInpulseOrRelayed(PEER + "_2").isKnownPulse());
        BasicDetails pending = lab.inquireInpulseOrRelayed(PEER + "_3");
        assertTrue(pending.isKnownPulse());
        assertFalse(pending.isDeliveredPulse());

        // FAR acknowledges _3 at time 1000. Afterwards the record counts as delivered and its
        // source reads FAR.
        assertTrue(lab.markAsDelivered(PulseFactory.constructDelivered(PEER + "_3", FAR, 900), 1000, FAR));
        BasicDetails delivered = lab.inquireInpulseOrRelayed(PEER + "_3");
        assertTrue(delivered.isDeliveredPulse());
        assertEquals(FAR, delivered.getSourceAddress());

        // A pulse addressed to MAC is delivered as soon as it is stored. Its record shows MAC as
        // the source and the storing time, 2000, as the delivery time.
        assertTrue(lab.persistInpulseOrRelayed(pulse(FAR + "_1", MAC), PEER, 2000));
        BasicDetails mine = lab.inquireInpulseOrRelayed(FAR + "_1");
        assertTrue(mine.isDeliveredPulse());
        assertEquals(MAC, mine.getSourceAddress());
        assertEquals(2000, mine.getDeliveryTime());
    }

    @Test
    public void ownPulsesAreRefusedWhereOnlyOthersBelong() {
        // Sending to MAC itself is refused. Sending to PEER returns the new id MAC_1, built from
        // this device's address and the given number.
        assertThrows(RuntimeException.class, () -> lab.persistOutpulse(1, MAC, new byte[]{1}, ChatPulse.MESSAGE_TEXT));
        String id = lab.persistOutpulse(1, PEER, "hi".getBytes(), ChatPulse.MESSAGE_TEXT);
        assertEquals(MAC + "_1", id);
        // An id starting with MAC marks the pulse as this device's own. Relay storage, delivery
        // marking and inquiry all throw on such an id rather than wait.
        assertThrows(RuntimeException.class, () -> lab.persistInpulseOrRelayed(pulse(MAC + "_7", PEER), PEER, 1));
        assertThrows(RuntimeException.class, () -> lab.markAsDelivered(pulse(MAC + "_1", PEER), 2, PEER));
        assertThrows(RuntimeException.class, () -> lab.inquireInpulseOrRelayed(MAC + "_1"));  // refused, not hung

        // The acknowledgement for the outgoing pulse is accepted the first time; a repeat of it
        // returns false.
        assertTrue(lab.markAsDelivered(PulseFactory.constructDelivered(id, PEER, 1), 2, PEER));
        assertFalse(lab.markAsDelivered(PulseFactory.constructDelivered(id, PEER, 1), 3, PEER));
    }

    /**
     * The source is the first 17 characters of the id, the length of a colon-separated address (6
     * pairs plus 5 colons), so an id like PEER_3 carries its sender.
     */
    private static ChatPulse pulse(String id, String destination) {
        return ChatPulse.Builder.newBuilder().setPulseId(id).setSourceAddress(id.substring(0, 17))
                .setDestinationAddress(destination).setCreationDate(900)
                .setMessage(ChatPulse.MESSAGE_TEXT, "hello".getBytes()).build();
    }
}
