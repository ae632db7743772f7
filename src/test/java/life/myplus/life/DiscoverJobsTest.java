/*
 * Robolectric tests of the Discover feed in the hubs: listing and filtering stored posts, posting
 * a picture through the send dialog, opening a post's detail or its voice playback, and counting
 * advert views and clicks. setUp signs up a user with a display name and writes a user record
 * holding a public key, which the posting tests expect copied into each post. Posts are seeded
 * with post() and the tab is opened with discoverTab. JobSupport.settle follows each action so
 * database listeners and dialogs have run before views are read. AccountScreensTest also uses
 * postPicture and picture.
 */
package life.myplus.life;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.google.firebase.database.DataSnapshot;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import life.myplus.life.onlinechat.view.ChatActivity;
import life.myplus.life.revolution.Utils;
import life.myplus.life.revolution.services.HourMarkService;
import life.myplus.life.utils.DetailDiscoverFragment;
import life.myplus.life.utils.SendDiscoverDialogFragment;
import life.myplus.life.voice.PlaybackFragment;

@RunWith(RobolectricTestRunner.class)
public class DiscoverJobsTest {
    /**
     * Voice address given to posts whose image is default. The playback test registers a 4000 ms
     * media entry for it.
     */
    private static final String VOICE = "file:///recordings/transfer.m4a";

    private Context app;
    private FirebaseUser user;

    @Before
    public void setUp() throws Exception {
        app = JobSupport.freshApp();
        // Skipping the MAC screen lets the hub open directly.
        app.getSharedPreferences("MACPREF", Context.MODE_PRIVATE).edit().putString("macSkip", "true").commit();
        // nanoTime gives each sign-up a new address.
        user = JobSupport.signUp("dis-" + System.nanoTime() + "@mail.example", "secret1");
        JobSupport.await(user.updateProfile(new UserProfileChangeRequest.Builder().setDisplayName("Ada").build()));
        Map<String, Object> record = new HashMap<>();
        record.put("name", "Ada");
        record.put("publickey", "ada-public-key");
        // The posting test expects this public key in the stored post.
        JobSupport.put("user/" + user.getUid(), record);
    }

    @Test
    public void feedShowsAllPostsNewestFirstAndTheFilterNarrowsIt() throws Exception {
        // Keys -p1 to -p3 carry equal timestamps, and the feed is expected in the reverse of that
        // key order.
        JobSupport.put("Discover/-p1", post("Derby day", "Sport", "file:///pictures/derby.jpg", "Bola"));
        JobSupport.put("Discover/-p2", post("Ankara styles", "Fashion", "file:///pictures/ankara.jpg", "Chi"));
        JobSupport.put("Discover/-p3", post("Transfer news", "sport", "default", "Dayo"));
        ActivityController<Main24Activity> opened = Robolectric.buildActivity(Main24Activity.class);
        Activity hub = discoverTab(opened);

        assertEquals(List.of("Transfer news", "Ankara styles", "Derby day"), titles(hub));
        assertEquals(View.GONE, hub.findViewById(R.id.emptydiscover).getVisibility());

        ((Spinner) hub.findViewById(R.id.filter)).setSelection(1);
        JobSupport.settle();
        assertEquals(List.of("Derby day", "Transfer news"), titles(hub));

        ((Spinner) hub.findViewById(R.id.filter)).setSelection(5);
        JobSupport.settle();
        TextView empty = hub.findViewById(R.id.emptydiscover);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("This category is Empty!!!", empty.getText().toString());
        assertEquals(List.of(), titles(hub));

        // The Discover fragment is kept so its list can still be read after the activity is
        // destroyed.
        Discover discover = (Discover) ((FragmentActivity) hub).getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof Discover).findFirst().get();
        opened.pause().stop().destroy(); // a closed feed follows the posts no more
        // A post written after destroy must not reach the fragment's list.
        JobSupport.put("Discover/-p4", post("Market day", "Business", "default", "Eze"));
        assertEquals(List.of(), discover.discoverlist);
    }

    @Test
    public void postingAnImageFromTheDiscoverButtonStoresThePost() throws Exception {
        FragmentActivity hub = (FragmentActivity) discoverTab();
        // With no posts, the empty message is visible.
        assertEquals(View.VISIBLE, hub.findViewById(R.id.emptydiscover).getVisibility());
        hub.findViewById(R.id.addDiscoverBtn).performClick();
        JobSupport.settle();
        View dialog = ((DialogFragment) hub.getSupportFragmentManager().findFragmentByTag("dialog")).getView();
        ((EditText) dialog.findViewById(R.id.title)).setText("Sunset at the beach");
        ((Spinner) dialog.findViewById(R.id.category)).setSelection(3);
        JobSupport.settle();

        // Sending without a picture is refused with a toast; the single stored post checked below
        // shows nothing was written.
        dialog.findViewById(R.id.btnSend).performClick();
        assertEquals("choose an image", ShadowToast.getTextOfLatestToast());

        // The dialog is opened again and filled from scratch before a picture is chosen.
        hub.findViewById(R.id.addDiscoverBtn).performClick();
        JobSupport.settle();
        SendDiscoverDialogFragment again = (SendDiscoverDialogFragment) hub.getSupportFragmentManager().findFragmentByTag("dialog");
        ((EditText) again.getView().findViewById(R.id.title)).setText("Sunset at the beach");
        ((Spinner) again.getView().findViewById(R.id.category)).setSelection(3);
        JobSupport.settle();
        Uri picture = Uri.parse("content://media.example/images/sunset.jpg");
        // The content resolver must serve the picked Uri, here with three bytes, so the app can
        // read it.
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(picture, () -> new ByteArrayInputStream(new byte[]{1, 2, 3}));
        again.getView().findViewById(R.id.chooseimage).performClick();
        Intent pick = shadowOf(hub).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(hub).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
        // The preview becomes visible once a picture is picked.
        assertEquals(View.VISIBLE, again.getView().findViewById(R.id.imgsample).getVisibility());
        again.getView().findViewById(R.id.btnSend).performClick();
        JobSupport.settle();

        // Only one post exists, so the first child is the one just sent.
        DataSnapshot post = JobSupport.read("Discover").getChildren().iterator().next();
        assertEquals("Sunset at the beach", post.child("messageText").getValue());
        // Category position 3 is stored as Lifestyle.
        assertEquals("Lifestyle", post.child("category").getValue());
        assertEquals("Ada", post.child("displayName").getValue());
        assertEquals(user.getUid(), post.child("discoverBy").getValue());
        assertEquals("ada-public-key", post.child("publicKey").getValue());
        // A post without a recording stores default as its voice address.
        assertEquals("default", post.child("voiceUrl").getValue());
        // The image value is a file Uri to a local copy, which must exist as a file.
        assertTrue(new java.io.File(Uri.parse((String) post.child("image").getValue()).getPath()).isFile());
        assertEquals(List.of("Sunset at the beach"), titles(hub));
    }

    @Test
    public void picturesNamedAlikeFromBothHubsEachKeepTheirOwnFile() throws Exception {
        FragmentActivity online = (FragmentActivity) discoverTab();
        // Four pictures all named sunset.jpg come from different content authorities and are
        // posted alternately from the online and offline hubs. Each carries a distinct byte.
        postPicture(online, online.findViewById(R.id.addDiscoverBtn), "One", picture("content://media.example/images/sunset.jpg", 1));
        // The offline hub is opened for a user with an offline profile. Its Discover tab sits at
        // index 2, not 1.
        Utils.getAccountProperties(app).edit().putInt("first", 2).commit();
        HourMarkService.ServiceProxy engine = JobSupport.hourMarkServiceForHub();
        FragmentActivity offline = Robolectric.buildActivity(Main22Activity.class).setup().get();
        ((ViewPager) offline.findViewById(R.id.container)).setCurrentItem(2);
        JobSupport.settle();
        postPicture(offline, offline.findViewById(R.id.addDiscoverBtn), "Two", picture("content://files.example/sunset.jpg", 2));
        postPicture(online, online.findViewById(R.id.addDiscoverBtn), "Three", picture("content://photos.example/sunset.jpg", 3));
        postPicture(offline, offline.findViewById(R.id.addDiscoverBtn), "Four", picture("content://camera.example/sunset.jpg", 4));

        List<String> kept = new ArrayList<>();
        for (DataSnapshot post : JobSupport.read("Discover").getChildren()) {
            byte[] stored = Files.readAllBytes(Paths.get(Uri.parse((String) post.child("image").getValue()).getPath()));
            kept.add(post.child("messageText").getValue() + "=" + stored[0]);
        }
        // Each post's stored file still holds its own byte, so no copy overwrote another; posts
        // read back in the order they were sent.
        assertEquals(List.of("One=1", "Two=2", "Three=3", "Four=4"), kept);
        engine.stopServicingForApp();  // the offline hub's engine, left running for no later test
    }

    /** Writes a post with a picture in the dialog that the opener opens on the hub, and sends it. */
    static void postPicture(FragmentActivity hub, View opener, String title, Uri picture) throws Exception {
        // Opens the dialog tagged dialog and settles so its view exists before the fields are set.
        opener.performClick();
        JobSupport.settle();
        View dialog = ((DialogFragment) hub.getSupportFragmentManager().findFragmentByTag("dialog")).getView();
        ((EditText) dialog.findViewById(R.id.title)).setText(title);
        ((Spinner) dialog.findViewById(R.id.category)).setSelection(3);
        JobSupport.settle();
        dialog.findViewById(R.id.chooseimage).performClick();
        // Answers the picker the dialog started with the given Uri as a successful result.
        shadowOf(hub).receiveResult(shadowOf(hub).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(picture));
        dialog.findViewById(R.id.btnSend).performClick();
        // Settles after sending so the write and the feed update finish before the caller reads
        // them.
        JobSupport.settle();
    }

    /** A picture that a gallery app serves at this content Uri, one byte long. */
    static Uri picture(String uri, int content) {
        // Only the low eight bits of content become the single byte, so 1 to 4 read back as 1 to
        // 4.
        Uri picture = Uri.parse(uri);
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(picture, () -> new ByteArrayInputStream(new byte[]{(byte) content}));
        return picture;
    }

    @Test
    public void tappingAPostShowsItsDetailAndReplyOpensAChatWithThePoster() throws Exception {
        JobSupport.put("Discover/-p1", post("Derby day", "Sport", "file:///pictures/derby.jpg", "Bola"));
        FragmentActivity hub = (FragmentActivity) discoverTab();

        // Tapping a picture post opens DetailDiscoverFragment under the dialog tag.
        row(hub, 0).performClick();
        JobSupport.settle();
        View detail = ((DetailDiscoverFragment) hub.getSupportFragmentManager().findFragmentByTag("dialog")).getView();
        assertEquals("Derby day", text(detail, R.id.inTitle));
        // Sender and category are shown after their labels.
        assertEquals("discovery by : Bola", text(detail, R.id.sender_txt));
        assertEquals("category : Sport", text(detail, R.id.category));

        // Reply opens a chat with the poster's uid, display name and public key, which post()
        // builds as uid- and key- followed by the sender.
        detail.findViewById(R.id.btnDone).performClick();
        Intent chat = shadowOf(hub).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("uid-Bola", chat.getStringExtra("onlinechat.adapter.userid"));
        assertEquals("Bola", chat.getStringExtra("onlinechat.adapter.username"));
        assertEquals("key-Bola", chat.getStringExtra("onlinechat.adapter.publicKey"));

        // The new post sorts first, so row 0 is now this post, and its detail must open without an
        // image value.
        Map<String, Object> noImage = post("Match report", "Sport", "default", "Dayo"); // a post with no image value
        noImage.remove("image");
        JobSupport.put("Discover/-p2", noImage);
        JobSupport.settle();
        row(hub, 0).performClick();
        JobSupport.settle();
        detail = ((DetailDiscoverFragment) hub.getSupportFragmentManager().findFragmentByTag("dialog")).getView();
        assertEquals("Match report", text(detail, R.id.inTitle));
    }

    @Test
    public void advertPostsCountViewsAndClicks() throws Exception {
        Map<String, Object> advert = new HashMap<>();
        advert.put("totalViewed", 4);
        advert.put("totalClick", 7);
        JobSupport.put("Advert/-ad1", advert);
        // The text after <- names the Advert node, and the detail shows only the text before it.
        JobSupport.put("Discover/-p1", post("Shoes at https://shop.example<-ad1", "Fashion", "file:///pictures/shoes.jpg", "advert"));
        FragmentActivity hub = (FragmentActivity) discoverTab();

        row(hub, 0).performClick();
        JobSupport.settle();
        View detail = ((DetailDiscoverFragment) hub.getSupportFragmentManager().findFragmentByTag("dialog")).getView();
        assertEquals("Shoes at https://shop.example", text(detail, R.id.inTitle));
        // Opening the detail raises totalViewed from 4 to 5; the database returns whole numbers as
        // Long.
        assertEquals(5L, JobSupport.read("Advert/-ad1/totalViewed").getValue());

        detail.findViewById(R.id.inTitle).performClick();
        JobSupport.settle();
        // Tapping the title raises totalClick from 7 to 8.
        assertEquals(8L, JobSupport.read("Advert/-ad1/totalClick").getValue());
    }

    @Test
    public void tappingAVoicePostPlaysIt() throws Exception {
        // An image of default gives this post the VOICE address, so tapping it opens playback
        // instead of the detail.
        JobSupport.put("Discover/-p1", post("Transfer news", "Sport", "default", "Dayo"));
        // MediaInfo sets a 4000 ms duration with no preparation delay, shown as 00:04 after the
        // timestamp.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(VOICE)), new ShadowMediaPlayer.MediaInfo(4000, 0));
        FragmentActivity hub = (FragmentActivity) discoverTab();

        row(hub, 0).performClick();
        JobSupport.settle();
        PlaybackFragment playback = (PlaybackFragment) hub.getSupportFragmentManager().findFragmentByTag("dialog_playback");
        AlertDialog dialog = (AlertDialog) playback.getDialog();
        assertTrue(dialog.isShowing());
        List<String> texts = StartApp.visibleTexts(dialog.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("Transfer news") && texts.contains("2026-12-01 10:00:00\n00:04"));
        // The neutral button reads Pause, so playback has started.
        assertEquals("Pause", dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
    }

    /** The online hub with its Discover tab selected. */
    private Activity discoverTab() throws InterruptedException {
        return discoverTab(Robolectric.buildActivity(Main24Activity.class));
    }

    private Activity discoverTab(ActivityController<Main24Activity> opened) throws InterruptedException {
        // setup runs the activity to resumed. The pager then moves to the Discover tab at index 1
        // and settles.
        Activity hub = opened.setup().get();
        ((ViewPager) hub.findViewById(R.id.container)).setCurrentItem(1);
        JobSupport.settle();
        return hub;
    }


    private static View row(Activity hub, int index) {
        // getChildAt counts only laid-out children, so the index is a row on screen.
        return ((RecyclerView) hub.findViewById(R.id.discover_recycler)).getChildAt(index);
    }

    private static List<String> titles(Activity hub) {
        RecyclerView grid = hub.findViewById(R.id.discover_recycler);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            titles.add(text(grid.getChildAt(i), R.id.discovertitle));
        }
        // Every adapter item must be laid out as a child, so a feed that lays out fewer rows fails
        // here. A grid with no adapter counts as zero items.
        assertEquals(grid.getAdapter() == null ? 0 : grid.getAdapter().getItemCount(), titles.size());
        return titles;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Builds a post in the shape the feed reads, with sender-based uid and key values that the
     * reply test checks.
     */
    private static Map<String, Object> post(String title, String category, String image, String sender) {
        Map<String, Object> post = new HashMap<>();
        post.put("messageText", title);
        post.put("category", category);
        post.put("image", image);
        // voiceUrl is VOICE only for posts with no image, which makes them voice posts.
        post.put("voiceUrl", image.equals("default") ? VOICE : "default");
        post.put("displayName", sender);
        post.put("discoverBy", "uid-" + sender);
        post.put("publicKey", "key-" + sender);
        post.put("timestamp", "2026-12-01 10:00:00");
        post.put("likes", 10);
        return post;
    }

}
