/*
 * Exercises the hub's offline screens and its online panel. These are the broadcast stream, the
 * hashtag dialog and discussion, the relay of broadcasts through the realtime database, the
 * offline chat list and chat, and registration, login and Google sign-in. setUp saves Ada's
 * offline profile through PersonalAccount and prepares HourMarkService for binding; tearDown stops
 * it. Each test seeds data straight into PulseLab or the database, opens the hub through the
 * launcher intent, and waits with JobSupport.until until the screens show the result. Counts read
 * back from PulseLab then show what the screens stored.
 */
package life.myplus.life;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;

import life.myplus.life.onlinechat.model.RecentMessageModel;
import life.myplus.life.revolution.BroadcastDiscussion;
import life.myplus.life.revolution.Utils;
import life.myplus.life.revolution.data.BroadcastPulse;
import life.myplus.life.revolution.data.ChatPulse;
import life.myplus.life.revolution.data.Friend;
import life.myplus.life.revolution.data.PersonalAccount;
import life.myplus.life.revolution.data.PulseFactory;
import life.myplus.life.revolution.data.dao.PulseLab;
import life.myplus.life.revolution.services.HourMarkService;

/** The offline mesh screens of the Main22 hub (M1–M6) and its online panel (M11), on the stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WifiP2pServiceShadow.class)
public class MeshScreensTest {
    /**
     * This phone's Bluetooth address; the chat helpers address pulses to it, and the node's own
     * broadcast ids start with it.
     */
    private static final String MAC = "AA:BB:CC:DD:EE:01";
    /**
     * The friend Bola's address, used as the source of inbound pulses and as the chat partner.
     */
    private static final String FRIEND = "AA:BB:CC:DD:EE:02";
    /**
     * Keeps growing across the tests in a run, so each generated email and Google id differs.
     */
    private static int accounts;

    private Context app;
    private HourMarkService.ServiceProxy engine;

    @Before
    public void setUp() throws Exception {
        app = JobSupport.freshApp();
        // The offline profile as MacActivity and AcountCreation leave it.
        MacActivity.newMac = MAC;
        PersonalAccount.initializeAccount(app);
        PersonalAccount me = PersonalAccount.getInstance();
        me.setUsername("Ada");
        me.setPhoneNumber("08011112222");
        me.setLocation("Lagos");
        me.setProfession("Engineer");
        me.setDateOfBirth("1/2/2000");
        me.setMale(false);
        me.setHasSyncedOnline(false);
        me.save();
        Utils.getAccountProperties(app).edit().putInt("first", 2).commit();
        // Prepared before any test opens the hub, so the hub can bind it.
        engine = JobSupport.hourMarkServiceForHub();
    }

    @After
    public void tearDown() {
        // No null check is needed, since setUp always sets the engine.
        engine.stopServicingForApp();
    }

    @Test
    public void streamListShowsNewestMessagePerHashtagAndReloads() throws Exception {
        // Ada's picture is set so that her own rows show a bitmap avatar.
        PersonalAccount.getInstance().setImage(Files.readAllBytes(Paths.get(JobSupport.picture("ada.png").getPath())));
        PulseLab lab = PulseLab.getInstance();
        // Two broadcasts share a hashtag; only the newer one, at 2000, may appear in the stream.
        lab.createBroadcast(1000, "news", "Old news", null, false);
        lab.createBroadcast(2000, "news", "Plain news today", null, true);
        // The row shows only the text before '<'; the tap check below expects clicks on this row
        // to count against Advert/ad7.
        lab.persistInboundBroadcast(inbound(FRIEND + "#1", "sports", "Goal <ad7"), FRIEND, 3000);
        Main22Activity hub = openHub();
        RecyclerView stream = hub.findViewById(R.id.bulletin);

        // Three broadcasts across two hashtags give one row each.
        JobSupport.until(() -> stream.getChildCount() == 2);
        List<String> texts = StartApp.visibleTexts(stream);
        assertTrue(texts.toString(), texts.containsAll(List.of("#news", "++Ada", "Plain news today", "#sports", "++Bola", "Goal ")));
        assertFalse(texts.contains("Old news"));
        assertEquals(View.GONE, hub.findViewById(R.id.no_chat_yet_offline).getVisibility());
        // Row 1 shows Ada's news broadcast here, so its avatar is her bitmap.
        Drawable adasPicture = ((ImageView) stream.getChildAt(1).findViewById(R.id.avatar)).getDrawable();
        assertTrue(adasPicture instanceof BitmapDrawable);

        // A third hashtag at 4000 adds a row and moves the others down.
        lab.persistInboundBroadcast(inbound(FRIEND + "#2", "weather", "Rain"), FRIEND, 4000);
        JobSupport.until(() -> stream.getChildCount() == 3);
        assertTrue(StartApp.visibleTexts(stream).contains("#weather"));
        // Bola's row, drawn again in the row that showed Ada's, does not show her picture
        assertNotSame(adasPicture, ((ImageView) stream.getChildAt(1).findViewById(R.id.avatar)).getDrawable());

        // A tap on the advert's text counts one click; the other rows' texts count none
        JobSupport.put("Advert/ad7", Map.of("totalClick", 0));
        // Taps the message text of each of the three rows, running the looper after each tap.
        for (int i = 0; i < 3; i++) {
            stream.getChildAt(i).findViewById(R.id.message).performClick();
            ShadowLooper.idleMainLooper();
        }
        // Only the row whose text names ad7 may raise the counter, so it ends at 1.
        assertEquals(1, ((Number) ((Map<?, ?>) JobSupport.read("Advert/ad7").getValue()).get("totalClick")).intValue());
    }

    @Test
    public void newHashtagBroadcastIsCheckedStoredListedAndRelayed() throws Exception {
        Main22Activity hub = openHub();
        View noStreamYet = hub.findViewById(R.id.no_chat_yet_offline);
        // The hint for an empty stream is visible before anything is posted.
        JobSupport.until(() -> noStreamYet.getVisibility() == View.VISIBLE);

        // A space in the tag is refused with a toast.
        openBulletin(hub, "my tag", "Fresh fish", false);
        assertEquals("Hash tags can contain only letters, numbers, underscores or the plus sign.", lastToast());

        // Not signed in online: stored without an error, and the list is no longer empty
        openBulletin(hub, "Offline", "No account yet", false);
        assertNotEquals("The provided hashtag already exists!", lastToast());
        JobSupport.until(() -> noStreamYet.getVisibility() == View.GONE);

        // Signed in after the hub opened: the relayed copy of one's own broadcast is not stored back
        String uid = JobSupport.signUp(email(), "secret1").getUid();
        openBulletin(hub, "Market", "Fresh fish", false);
        // The copy that returns from BroadcastRelay is recognised as the user's own and is not
        // stored again, so the count stays at 1.
        assertEquals(1, PulseLab.getInstance().retrieveAllBroadcasts(0, 5, "Market").size());
        RecyclerView stream = hub.findViewById(R.id.bulletin);
        JobSupport.until(() -> StartApp.visibleTexts(stream).contains("#Market"));
        // Two hashtags now exist: Offline and Market.
        assertEquals(2, PulseLab.getInstance().retrieveSummaryOfMostRecentBroadcasts().size());
        // Reads the first entry under BroadcastRelay; its name is the username plus "++Relay", and
        // its uuid is the signed-in user's id.
        Map<?, ?> relayed = (Map<?, ?>) ((Map<?, ?>) JobSupport.read("BroadcastRelay").getValue()).values().iterator().next();
        assertEquals("Market", relayed.get("hashtag"));
        assertEquals("Ada++Relay", relayed.get("name"));
        assertEquals("Fresh fish", relayed.get("textFragment"));
        assertEquals(uid, relayed.get("uuid"));

        // MARKET differs from Market only in case and is refused, while "market" still finds the
        // one stored broadcast; hashtags compare without regard to case.
        openBulletin(hub, "MARKET", "More fish", false);
        assertEquals("The provided hashtag already exists!", lastToast());
        assertEquals(1, PulseLab.getInstance().retrieveAllBroadcasts(0, 5, "market").size());

        // Empty text is accepted when a picture is attached.
        openBulletin(hub, "Photos", "", true);
        assertTrue(PulseLab.getInstance().retrieveAllBroadcasts(0, 5, "Photos").iterator().next().getImageFragment().length > 0);
        // The third hashtag is Photos, and the row at position 0 must show its picture.
        JobSupport.until(() -> stream.getAdapter().getItemCount() == 3);
        stream.scrollToPosition(0);
        ShadowLooper.idleMainLooper();
        assertTrue(((ImageView) stream.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.image)).getDrawable() != null);

        // Recreated while open (as on a rotation), the dialog still creates without an error
        hub.findViewById(R.id.addBulettin).performClick();
        ShadowLooper.idleMainLooper();
        hub.recreate();
        ShadowLooper.idleMainLooper();
        // The latest dialog is the one shown after the recreation.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.hashtag)).setText("Rotated");
        ((EditText) dialog.findViewById(R.id.message)).setText("Still fresh");
        int toasts = ShadowToast.shownToastCount();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // An unchanged toast count shows that no error toast was shown.
        assertEquals(toasts, ShadowToast.shownToastCount());
        // The list is taken from the dialog's owner, the recreated activity, because the old hub's
        // views are gone.
        RecyclerView restored = dialog.getOwnerActivity().findViewById(R.id.bulletin);
        JobSupport.until(() -> StartApp.visibleTexts(restored).contains("#Rotated"));
    }

    @Test
    public void hashtagDiscussionShowsPostsAndFollowsTheEngine() throws Exception {
        PulseLab lab = PulseLab.getInstance();
        lab.createBroadcast(1000, "hi", "Hello all", null, false);
        lab.persistInboundBroadcast(inbound(FRIEND + "#1", "hi", "Hello Ada"), FRIEND, 2000);
        Main22Activity hub = openHub();
        RecyclerView stream = hub.findViewById(R.id.bulletin);
        JobSupport.until(() -> stream.getChildCount() == 1);

        // A tap on the row starts the discussion screen with the row's hashtag as an extra.
        stream.getChildAt(0).performClick();
        Intent started = shadowOf(hub).getNextStartedActivity();
        assertEquals("hi", started.getStringExtra("hashtag"));
        BroadcastDiscussion discussion = Robolectric.buildActivity(BroadcastDiscussion.class, started).setup().get();
        RecyclerView posts = discussion.findViewById(R.id.messageList);
        JobSupport.until(() -> posts.getChildCount() == 2);
        assertTrue(StartApp.visibleTexts(posts).containsAll(List.of("Hello all", "Ada", "Hello Ada", "Bola")));
        // Ada's own post has not been routed yet, so it shows the unrouted mark.
        assertEquals(View.VISIBLE, posts.getChildAt(0).findViewById(R.id.unrouted).getVisibility());

        // The first tap happens with the field empty and adds nothing; only the second adds a
        // post, which makes 3 in all.
        discussion.findViewById(R.id.send).performClick();
        ((EditText) discussion.findViewById(R.id.message)).setText("Same here");
        discussion.findViewById(R.id.send).performClick();
        assertEquals(3, lab.retrieveAllBroadcasts(0, 5, "hi").size());

        // Marks the node's broadcast MAC#1 as routed to the friend at 5000.
        lab.notifyBroadcastRouted(MAC + "#1", 5000, FRIEND);
        // "HI" differs only in case, so this post joins the "hi" discussion as the fourth item.
        lab.persistInboundBroadcast(inbound(FRIEND + "#2", "HI", "Welcome"), FRIEND, 6000);
        JobSupport.until(() -> posts.getAdapter().getItemCount() == 4);
        assertTrue(StartApp.visibleTexts(posts).containsAll(List.of("Same here", "Welcome")));
        posts.scrollToPosition(0);
        ShadowLooper.idleMainLooper();
        View first = posts.findViewHolderForAdapterPosition(0).itemView;
        // The routed post shows the routed mark in place of the unrouted one.
        assertEquals(View.VISIBLE, first.findViewById(R.id.routed).getVisibility());
        assertEquals(View.GONE, first.findViewById(R.id.unrouted).getVisibility());
    }

    @Test
    public void relayEntryOfAnotherUserBecomesOneLocalBroadcast() throws Exception {
        // The first account posts to the relay, and a second account then signs in, so the entry
        // belongs to another user.
        JobSupport.signUp(email(), "secret1");
        new FirebaseBroadcastHandler().sendBroadcastToFb("Rain", "Bola", 1000, null, "Rain in Ikeja");
        JobSupport.signUp(email(), "secret1");

        Main22Activity hub = openHub();
        RecyclerView stream = hub.findViewById(R.id.bulletin);
        // The entry is stored locally under its hashtag with "+++" appended.
        JobSupport.until(() -> StartApp.visibleTexts(stream).contains("#Rain+++"));
        // Opening the hub a second time must not copy the same entry again; the summary count
        // below stays at 1.
        openHub();
        ShadowLooper.idleMainLooper();

        assertEquals(1, PulseLab.getInstance().retrieveSummaryOfMostRecentBroadcasts().size());
        assertEquals("Rain in Ikeja", PulseLab.getInstance().retrieveAllBroadcasts(0, 5, "Rain+++")
                .iterator().next().getTextFragment());

        FirebaseAuth.getInstance().signOut();
        hub.recreate();  // as on a rotation: the destroyed list copies no more entries
        ShadowLooper.idleMainLooper();
        // A new relay entry from another user, written after the recreation.
        JobSupport.put("BroadcastRelay/~later", Map.of("hashtag", "Rain", "name", "Bola++Relay", "timestamp", 2000,
                "textFragment", "More rain", "imageFragment", "", "uuid", "bola"));
        openHub();
        ShadowLooper.idleMainLooper();
        // Opening the hub copies only the new entry once, which gives two summaries.
        assertEquals(2, PulseLab.getInstance().retrieveSummaryOfMostRecentBroadcasts().size());
    }

    @Test
    public void offlineChatListShowsLatestMessagePerFriendAndOpensTheChat() throws Exception {
        PulseLab lab = PulseLab.getInstance();
        lab.addFriend(new Friend(FRIEND, null, 1, "0802", null, "Bola", "Chef"));
        lab.addFriend(new Friend("AA:BB:CC:DD:EE:03", null, 1, "0803", null, "Cleo", "Nurse"));
        lab.persistInpulseOrRelayed(chat(FRIEND, "_1", ChatPulse.MESSAGE_TEXT, "Hi Ada"), FRIEND, 1000);
        // An image outpulse to Cleo shows "+Image" as its last message.
        lab.persistOutpulse(2000, "AA:BB:CC:DD:EE:03", new byte[]{1, 2}, ChatPulse.MESSAGE_IMAGE);
        Main22Activity hub = openHub();
        ListView chats = hub.findViewById(android.R.id.list);
        JobSupport.until(() -> chats.getAdapter().getCount() == 2);
        List<String> texts = rows(chats);
        assertTrue(texts.toString(), texts.containsAll(List.of("Bola", "Hi Ada", "Cleo", "+Image")));

        ChatPulse incoming = chat(FRIEND, "_2", ChatPulse.MESSAGE_TEXT, "Are you there?");
        lab.persistInpulseOrRelayed(incoming, FRIEND, 3000);
        // The list reacts to the NEW_INPULSE local broadcast; the pulse is stored first, so the
        // list finds it when it reloads.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("NEW_INPULSE")
                .putExtra("pulse", incoming).putExtra("advertiser", FRIEND).putExtra("receiptTime", 3000L));
        JobSupport.until(() -> rows(chats).contains("Are you there?"));

        // rows() yields two texts per row, name then message, so half the name's index is the row;
        // for example, index 2 gives row 1.
        int bola = rows(chats).indexOf("Bola") / 2;
        chats.performItemClick(chats.getAdapter().getView(bola, null, chats), bola, bola);
        Intent started = shadowOf(hub).getNextStartedActivity();
        assertEquals(Chat.class.getName(), started.getComponent().getClassName());
        assertEquals("Bola", started.getStringExtra("username"));
        assertEquals(FRIEND, started.getStringExtra("bt_addr"));
    }

    @Test
    public void offlineChatSendsAndFollowsRoutingDeliveryAndIncoming() throws Exception {
        PulseLab lab = PulseLab.getInstance();
        lab.addFriend(new Friend(FRIEND, null, 1, "0802", null, "Bola", "Chef"));
        Intent open = new Intent(app, Chat.class).putExtra("username", "Bola").putExtra("bt_addr", FRIEND);
        Chat chat = Robolectric.buildActivity(Chat.class, open).setup().get();
        RecyclerView messages = chat.findViewById(R.id.messageList);

        // With the field empty the button stores nothing, so no outpulse exists yet.
        chat.send.performClick();
        assertEquals(0, lab.retrieveAllOutpulses(0, 5, FRIEND).size());
        chat.messageInputField.setText("Hello Bola");
        chat.send.performClick();
        JobSupport.until(() -> messages.getChildCount() == 1);
        String pulseId = lab.retrieveAllOutpulses(0, 5, FRIEND).iterator().next().second.getPulseId();
        View row = messages.getChildAt(0);
        assertTrue(StartApp.visibleTexts(row).contains("Hello Bola"));
        assertEquals(View.VISIBLE, row.findViewById(R.id.unrouted).getVisibility());

        lab.notifyOutpulseRouted(pulseId, FRIEND, 5000);
        JobSupport.until(() -> messages.getChildAt(0).findViewById(R.id.routed).getVisibility() == View.VISIBLE);
        // The delivery notice must carry the message's own creation date; markAsDelivered returns
        // true when it matches.
        long created = lab.retrieveAllOutpulses(0, 5, FRIEND).iterator().next().second.getCreationDate();
        assertTrue(lab.markAsDelivered(PulseFactory.constructDelivered(pulseId, FRIEND, created), 6000, FRIEND));
        JobSupport.until(() -> messages.getChildAt(0).findViewById(R.id.delivered).getVisibility() == View.VISIBLE);
        // Once delivered, the routed mark gives way to the delivered mark.
        assertEquals(View.GONE, messages.getChildAt(0).findViewById(R.id.routed).getVisibility());

        ChatPulse reply = chat(FRIEND, "_9", ChatPulse.MESSAGE_TEXT, "Hello Ada");
        lab.persistInpulseOrRelayed(reply, FRIEND, 7000);
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("NEW_INPULSE")
                .putExtra("pulse", reply).putExtra("advertiser", FRIEND).putExtra("receiptTime", 7000L));
        JobSupport.until(() -> messages.getChildCount() == 2);
        assertTrue(StartApp.visibleTexts(messages).contains("Hello Ada"));

        // An image sent through the chooser becomes the third item, stored as an image outpulse.
        chat.findViewById(R.id.msg_image_upload).performClick();
        pickPicture(chat);
        JobSupport.until(() -> messages.getAdapter().getItemCount() == 3);
        assertTrue(lab.retrieveAllOutpulses(0, 5, FRIEND).stream().anyMatch(p -> p.second.getMessageType() == ChatPulse.MESSAGE_IMAGE));
        messages.scrollToPosition(2);
        ShadowLooper.idleMainLooper();
        assertTrue(((ImageView) messages.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.msg_image)).getDrawable() != null);
    }

    @Test
    public void onlinePanelRegistersLogsInAndSignsInWithGoogle() throws Exception {
        Main22Activity hub = openHub();
        // With no online account, the chat button starts no activity.
        hub.findViewById(R.id.group_add).performClick();
        hub.findViewById(R.id.online_chat_fab).performClick();
        assertEquals(null, shadowOf(hub).getNextStartedActivity());

        hub.findViewById(R.id.link_online_btn).performClick();
        String email = email();
        ((EditText) hub.findViewById(R.id.emailtv)).setText(email);
        ((EditText) hub.findViewById(R.id.passwrdtv)).setText("secret1");
        hub.findViewById(R.id.registerbtn).performClick();
        JobSupport.until(() -> shadowOf(hub).peekNextStartedActivity() != null);
        assertEquals(SendUserSecretKeyToDbMain22.class.getName(), startedClass(hub));
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // The user node holds the email and the name from the offline profile.
        Map<?, ?> user = (Map<?, ?>) JobSupport.read("user/" + uid).getValue();
        assertEquals(email, user.get("email"));
        assertEquals("Ada", user.get("name"));

        FirebaseAuth.getInstance().signOut();
        JobSupport.await(FirebaseDatabase.getInstance().getReference("KeyNode/someoneElse").setValue("key"));
        hub.findViewById(R.id.login_tv).performClick();
        ((EditText) hub.findViewById(R.id.login_email)).setText(email);
        ((EditText) hub.findViewById(R.id.login_password)).setText("wrong1");
        hub.findViewById(R.id.loginbtn).performClick();
        // The wrong password is reported with this toast.
        JobSupport.until(() -> "The password is invalid or the user does not have a password.".equals(lastToast()));
        ((EditText) hub.findViewById(R.id.login_password)).setText("secret1");
        hub.findViewById(R.id.loginbtn).performClick();
        JobSupport.until(() -> shadowOf(hub).peekNextStartedActivity() != null);
        assertEquals(SendUserSecretKeyToDbMain22.class.getName(), startedClass(hub));

        FirebaseAuth.getInstance().signOut();
        hub.findViewById(R.id.signin).performClick();
        Intent signIn = shadowOf(hub).getNextStartedActivityForResult().intent;
        // The Google sign-in result is delivered by hand, with an id unique to this run and no
        // photo.
        shadowOf(hub).receiveResult(signIn, android.app.Activity.RESULT_OK, new Intent().putExtra("id", "g-" + accounts)
                .putExtra("email", email()).putExtra("displayName", "Ada G"));  // an account without a profile photo
        JobSupport.until(() -> shadowOf(hub).peekNextStartedActivity() != null);
        assertEquals(SendUserSecretKeyToDbMain22.class.getName(), startedClass(hub));
        JobSupport.until(() -> FirebaseAuth.getInstance().getCurrentUser() != null);
        String googleUid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        JobSupport.until(() -> JobSupport.read("user/" + googleUid).getValue() != null);
        // The search field is the display name in lower case: "Ada G" becomes "ada g".
        assertEquals("ada g", ((Map<?, ?>) JobSupport.read("user/" + googleUid).getValue()).get("search"));
        // Without a profile photo, the user image is the default avatar address.
        assertEquals("https://ssl.gstatic.com/accounts/ui/avatar_2x.png", ((Map<?, ?>) JobSupport.read("user/" + googleUid).getValue()).get("userImage"));

        // A recent chat as the online chat leaves it: its RecentChats document and its id in the user's Chatlist.
        RecentMessageModel recent = new RecentMessageModel();
        recent.setId(googleUid);
        recent.setNodeId(googleUid + "bola");
        recent.setChatType("single");
        recent.setReceiverName("Bola");
        recent.setMessage("See you at six");
        recent.setTimestamp("1000");
        JobSupport.await(FirebaseFirestore.getInstance().collection("RecentChats").document(recent.getNodeId()).set(recent));
        JobSupport.put("user/" + googleUid + "/Chatlist", List.of(recent.getNodeId()));
        // A fresh hub loads the online list from the Chatlist and the RecentChats document.
        RecyclerView online = openHub().findViewById(R.id.recycler_view);
        JobSupport.until(() -> StartApp.visibleTexts(online).containsAll(List.of("Bola", "See you at six")));
    }

    private Main22Activity openHub() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher intent is followed through the app's start screens until the hub opens.
        Main22Activity hub = (Main22Activity) StartApp.follow(launch);
        // Drains every intent the hub recorded while starting, so the tests' later reads of
        // started activities see only their own.
        while (shadowOf(hub).getNextStartedActivity() != null) {
            // the permission requests and services the hub starts on its way up
        }
        return hub;
    }

    /**
     * Fills and confirms the add-broadcast dialog, attaching a gallery picture first when asked.
     */
    private void openBulletin(Main22Activity hub, String hashtag, String message, boolean picture) throws Exception {
        hub.findViewById(R.id.addBulettin).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        if (picture) {
            dialog.findViewById(R.id.broadcast).performClick();
            pickPicture(hub);
        }
        ((EditText) dialog.findViewById(R.id.hashtag)).setText(hashtag);
        ((EditText) dialog.findViewById(R.id.message)).setText(message);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Picks a picture from the gallery in the image chooser that the screen has just opened. */
    private void pickPicture(android.app.Activity host) throws Exception {
        ShadowLooper.idleMainLooper();
        ShadowDialog.getLatestDialog().findViewById(R.id.gallery).performClick();
        Intent pick = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(host).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().setData(JobSupport.picture("picked.png")));
        ShadowLooper.idleMainLooper();
    }

    /** The texts of the list's rows as its adapter draws them (the list sits in a scroll view). */
    private static List<String> rows(ListView list) {
        List<String> texts = new java.util.ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            texts.addAll(StartApp.visibleTexts(list.getAdapter().getView(i, null, list)));
        }
        return texts;
    }

    /**
     * The creation date comes from the id's hash, so different ids get different dates.
     */
    private static BroadcastPulse inbound(String id, String hashtag, String text) {
        return BroadcastPulse.Builder.newBuilder().setBroadcastId(id).setCreationDate(id.hashCode())
                .setSourceAddress(FRIEND).setHashtag(hashtag).setTextFragment(text).setUsername("Bola")
                .setProfession("Chef").build();
    }

    /**
     * Builds a chat pulse to this phone with a fixed creation date of 900; its id is the sender's
     * address plus the suffix.
     */
    private static ChatPulse chat(String from, String idSuffix, byte type, String text) {
        return ChatPulse.Builder.newBuilder().setPulseId(from + idSuffix).setSourceAddress(from)
                .setDestinationAddress(MAC).setCreationDate(900).setMessage(type, text.getBytes()).build();
    }

    private static String email() {
        // The counter and the nano time together keep every address unique.
        return "mesh" + (++accounts) + "-" + System.nanoTime() + "@users.example";
    }

    private static String lastToast() {
        // Runs the looper first, so a toast posted by pending work is counted.
        ShadowLooper.idleMainLooper();
        return ShadowToast.getTextOfLatestToast();
    }

    private static String startedClass(Main22Activity hub) {
        // Takes the next started intent and uses it up, so a later call sees the one after it.
        return shadowOf(hub).getNextStartedActivity().getComponent().getClassName();
    }
}
