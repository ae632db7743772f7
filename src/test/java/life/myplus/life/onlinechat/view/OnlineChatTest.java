/*
 * Robolectric tests drive the online-chat screens end to end: finding and befriending users,
 * encrypted one-to-one chat, creating and joining groups, the recent-chats home list, interest
 * filters and paged message loading. Each test signs users up with `member` or `profile`, which
 * record every uid's email and secret key in the two maps so that `signIn` can later switch to
 * that user and restore their key. Screens are built and settled through `start` and `idle`.
 * Results are read back from visible texts, from Firestore and the Realtime Database through
 * JobSupport, and from the pushes recorded in `BackendServer.pushes`, which `pushTo` consumes
 * under a lock on that class.
 */
package life.myplus.life.onlinechat.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.iid.FirebaseInstanceId;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import life.myplus.life.JobSupport;
import life.myplus.life.Main24Activity;
import life.myplus.life.R;
import life.myplus.life.StartApp;
import life.myplus.life.models.User;
import life.myplus.life.onlinechat.adapter.UserListAdapter;
import life.myplus.life.models.discovermodel;
import life.myplus.life.onlinechat.model.ChatModel;
import life.myplus.life.onlinechat.model.GroupModel;
import life.myplus.life.onlinechat.model.JoinGroupModel;
import life.myplus.life.onlinechat.model.RecentMessageModel;
import life.myplus.life.onlinechat.notifications.Token;
import life.myplus.life.utils.AesImplementation;
import life.myplus.life.utils.Sharedprefmanager;
import standin.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class OnlineChatTest {
    /**
     * Email of every account made by `profile`, keyed by uid, so that `signIn` can log back in
     * with the shared password. JUnit gives each test a new instance, so the map starts empty for
     * every test.
     */
    private final Map<String, String> emails = new HashMap<>();
    /**
     * Secret key of every account, keyed by uid, read from `AesImplementation` when the account's
     * key pair is made and written back into preferences by `signIn`.
     */
    private final Map<String, String> secrets = new HashMap<>();

    @Before
    public void setUp() throws Exception {
        // Each test starts from a fresh application state built by JobSupport before the
        // preference below is written.
        Context app = JobSupport.freshApp();
        // Past the first start, online only: the hub opens on its tabs.
        app.getSharedPreferences("MACPREF", Context.MODE_PRIVATE).edit().putString("macSkip", "true").commit();
    }

    /**
     * Walks one friendship from both sides: Ada searches and sends a request, then Bola accepts it
     * and opens a chat from the friends list.
     */
    @Test
    public void findAUserAndBecomeFriends() throws Exception {
        FirebaseUser bola = member("Bola");
        FirebaseUser ada = member("Ada");

        // The search button on the friends list only records an intent, and `start(Intent)` builds
        // the activity that intent names.
        Activity friends = start(UserListActivity.class, null);
        friends.findViewById(R.id.search_user).performClick();
        Activity search = start(shadowOf(friends).getNextStartedActivity());
        assertTrue(texts(search).contains("Bola"));
        ((EditText) search.findViewById(R.id.search_user)).setText("Zed");
        idle();
        assertTrue(!texts(search).contains("Bola"));
        // An older entry, kept under the name and without a username, is left out of the results.
        JobSupport.put("user/Bolu", Collections.singletonMap("name", "Bolu"));
        ((EditText) search.findViewById(R.id.search_user)).setText("Bo");
        // With "Bo" typed, row 0 is clicked as Bola's row, because the Bolu entry written just
        // before has no username and is left out.
        idle();
        row(search, R.id.recycler_view, 0).performClick();
        idle();
        assertEquals("Friend request sent.", ShadowToast.getTextOfLatestToast());
        // `pushTo` waits for and consumes the FRIEND push whose data targets Bola's uid, so the
        // body is checked for that recipient only.
        assertEquals("Ada sent you a Friend Request", pushTo(bola, "FRIEND").getString("body"));
        ((EditText) search.findViewById(R.id.search_user)).setText("Zed");
        // A status change on Bola's record must not bring Bola back into results that are filtered
        // by "Zed".
        JobSupport.put("user/" + bola.getUid() + "/status", "online");
        assertTrue(!texts(search).contains("Bola"));

        signIn(bola);
        friends = start(UserListActivity.class, null);
        List<String> shown = texts(friends);
        assertTrue(shown.toString(), shown.contains("Ada"));
        // Row 0 of the request list is Ada's pending request, the only one Bola has.
        row(friends, R.id.friend_req_recy, 0).findViewById(R.id.accept_btn).performClick();
        idle();
        shown = texts(friends);
        // Once accepted, Ada remains as a friend but no Accept button is visible any more.
        assertTrue(shown.toString(), shown.contains("Ada") && !shown.contains("Accept"));
        assertEquals("Bola Friend Request Accepted", pushTo(ada, "FRIEND").getString("body"));
        row(friends, R.id.recycler_view, 0).performClick();
        Intent chat = shadowOf(friends).getNextStartedActivity();
        // The chat intent carries the friend's uid under the same extra key that `chatWith`
        // builds.
        assertEquals(ada.getUid(), chat.getStringExtra("onlinechat.adapter.userid"));
    }

    @Test
    public void encryptedChatBetweenTwoUsers() throws Exception {
        // The two accounts are made by `sameFirstCharacter`, so their uids share a first
        // character, then given names and keys by `profile`.
        FirebaseUser[] pair = sameFirstCharacter();
        FirebaseUser ada = profile(pair[0], "Ada"), bola = profile(pair[1], "Bola");
        signIn(ada);
        // The controller is kept so that the test can pause the screen later and watch Ada's
        // status change.
        ActivityController<ChatActivity> adaChat = Robolectric.buildActivity(ChatActivity.class, chatWith(bola)).setup();
        ChatActivity screen = adaChat.get();
        // Opening the chat sets the signed-in user's status to online, and pausing it at the end
        // sets it to offline.
        assertEquals("online", status(ada));
        send(screen, "hello Bola");
        assertTrue(texts(screen).contains("hello Bola"));
        assertTrue(texts(screen).contains("Delivered"));
        assertEquals("Ada : text", pushTo(bola, "SINGLE").getString("body"));
        // Bola's token changes (a new phone): that message's push is not sent again.
        JobSupport.put("Tokens/" + bola.getUid(), new Token("bolas-new-phone"));
        JobSupport.settle();
        // Same lock as `pushTo`, so the recorded pushes are not read while another thread adds to
        // them.
        synchronized (BackendServer.class) {
            assertTrue(!BackendServer.pushes.toString().contains("bolas-new-phone"));
        }
        sendPicture(screen);
        // A voice note's timestamp has whole seconds, a typed or picture message's has milliseconds: the note sorts
        // after the picture once a new second of the clock has begun.
        Thread.sleep(1000 - System.currentTimeMillis() % 1000);
        recordVoice(screen, 3);
        // A brief tap on the microphone records nothing and sends nothing.
        screen.btn_send.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        screen.btn_send.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        JobSupport.settle();
        assertEquals("long press to record audio", ShadowToast.getTextOfLatestToast());
        // The recording counter stays hidden after the too-short press.
        assertEquals(View.GONE, screen.findViewById(R.id.text_count).getVisibility());
        adaChat.pause();
        assertEquals("offline", status(ada));

        signIn(bola);
        ChatActivity bolaScreen = Robolectric.buildActivity(ChatActivity.class, chatWith(ada)).setup().get();
        // Three rows are expected: the text, the picture and the voice note. The short tap added
        // nothing.
        JobSupport.until(() -> bolaScreen.messageAdapter.getItemCount() == 3);
        assertRow(bolaScreen, 0, "hello Bola");
        assertRow(bolaScreen, 1, "photo");
        // The voice row's visible texts, in order, are two times and the Seen mark.
        assertRow(bolaScreen, 2, "00:00", "00:02", "Seen");
        RecyclerView messages = bolaScreen.findViewById(R.id.recycler_view);
        assertEquals(View.VISIBLE, messages.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.image).getVisibility());
        // Robolectric's media player reports a 2000 ms duration with no preparation delay for any
        // source, so the seek bar's maximum should become 2000 after play.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        View voice = messages.findViewHolderForAdapterPosition(2).itemView;
        voice.findViewById(R.id.fab_play).performClick();
        JobSupport.until(() -> ((SeekBar) voice.findViewById(R.id.seekbar)).getMax() == 2000);

        signIn(ada);
        // Back as Ada, a new screen reloads the same three messages from the backend.
        ChatActivity again = Robolectric.buildActivity(ChatActivity.class, chatWith(bola)).setup().get();
        JobSupport.until(() -> again.messageAdapter.getItemCount() == 3);
        assertRow(again, 0, "hello Bola");
        assertRow(again, 2, "00:00", "00:02", "Seen");
        // Text typed before a picture is picked still yields a single message, of type "image", as
        // the fourth row.
        again.text_send.setText("our hike");
        sendPicture(again);
        JobSupport.settle();
        assertEquals(4, again.messageAdapter.getItemCount());
        assertEquals("image", again.mchat.get(3).getMessageType());
    }

    @Test
    public void createAGroupAndAskToJoinIt() throws Exception {
        FirebaseUser ada = member("Ada");
        FirebaseUser bola = member("Bola");
        signIn(ada);
        AddNewGroupActivity create = start(AddNewGroupActivity.class,
                new Intent().putExtra("life.myplus.life.CREATE_GROUP_INTENT", true));
        // Clicking create with no title sets an error on the title field instead of creating
        // anything.
        create.findViewById(R.id.addNewGroup).performClick();
        assertEquals("title is required", create.groupTitle.getError().toString());
        String icon = createGroup(create, "Hikers");
        // A successful creation sends the user on to the Main24Activity hub.
        assertEquals("life.myplus.life.Main24Activity",
                shadowOf(create).getNextStartedActivity().getComponent().getClassName());
        // An icon that can no longer be read: the upload fails, and the user is told.
        create.groupImg.performClick();
        // The picked file was never written in the cache directory, so the upload that follows
        // fails.
        shadowOf(create).receiveResult(shadowOf(create).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(create.getCacheDir(), "gone.png"))));
        create.findViewById(R.id.addNewGroup).performClick();
        idle();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("group not created"));
        // The progress dialog must be dismissed after the failure as well as after success.
        assertTrue(!create.progressDialog.isShowing());

        signIn(bola);
        AddNewGroupActivity browse = start(AddNewGroupActivity.class, null);
        // Row 0 of the public list is the Hikers group, the only one created so far.
        row(browse, R.id.public_recycler_view, 0).performClick();
        assertEquals("Do You Want to Join this Group?.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        JobSupport.until(() -> "Request Sent to Group Admin.".equals(ShadowToast.getTextOfLatestToast()));
        // The join request is stored as the first document of `GroupRequest` with the group's
        // name, its icon URL as `createGroup` returned it, and the requester's uid.
        JoinGroupModel request = JobSupport.await(FirebaseFirestore.getInstance().collection("GroupRequest").get())
                .getDocuments().get(0).toObject(JoinGroupModel.class);
        assertEquals(Arrays.asList("Hikers", icon, bola.getUid()),
                Arrays.asList(request.getGroupName(), request.getGroupIcon(), request.getRequestUserId()));
        assertEquals("Bola asked to join your group", pushTo(ada, "GROUP_REQUEST").getString("body"));
    }

    @Test
    public void recentChatsListTheUsersGroupsAndConversations() throws Exception {
        FirebaseUser ada = member("Ada");
        FirebaseUser bola = member("Bola");
        signIn(ada);
        createGroup(start(AddNewGroupActivity.class, null), "Hikers");
        send(start(ChatActivity.class, chatWith(bola)), "hi Bola");

        Activity home = start(Main24Activity.class, null);
        // The expected texts are the group title, the group's first-message line " New Group
        // Hikers" (with its leading space), Bola's name and the last message.
        JobSupport.until(() -> texts(home).containsAll(Arrays.asList("Hikers", " New Group Hikers", "Bola", "hi Bola")));
        // Opening the hub stores a push token for the signed-in user.
        assertTrue(JobSupport.read("Tokens/" + ada.getUid()).exists());
        RecyclerView chats = home.findViewById(R.id.recycler_view);
        // Position 0 is the conversation with Bola, because clicking it opens a chat whose userid
        // extra is Bola's uid.
        chats.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(bola.getUid(), shadowOf(home).getNextStartedActivity().getStringExtra("onlinechat.adapter.userid"));
        createGroup(start(AddNewGroupActivity.class, null), "Cooks");
        JobSupport.until(() -> texts(home).contains("Cooks"));
        // Three rows: two groups and one conversation.
        assertEquals(3, chats.getAdapter().getItemCount());
        // Both icons were picked as icon.png (from two folders); each group keeps its own.
        List<DocumentSnapshot> groups = JobSupport.await(FirebaseFirestore.getInstance().collection("GroupDetails").get()).getDocuments();
        assertTrue(!groups.get(0).toObject(GroupModel.class).getGroupIcon().equals(groups.get(1).toObject(GroupModel.class).getGroupIcon()));
        // Two other people's chats change at once: Ada's chats are still listed once each.
        RecentMessageModel other = new RecentMessageModel();
        // These records belong to no chat of Ada's. Writing two of them at once checks that the
        // list is not rebuilt with duplicates, and the count stays 3.
        other.setNodeId("elsewhere");
        other.setTimestamp("2000-01-01");
        FirebaseFirestore.getInstance().collection("RecentChats").document("x").set(other);
        FirebaseFirestore.getInstance().collection("RecentChats").document("y").set(other);
        idle();
        assertEquals(3, chats.getAdapter().getItemCount());

        signIn(bola);
        Activity bolaHome = start(Main24Activity.class, null);
        JobSupport.until(() -> texts(bolaHome).containsAll(Arrays.asList("Ada", "hi Bola")));
        // Bola is not a member of Hikers, so the group is absent from Bola's home.
        assertTrue(!texts(bolaHome).contains("Hikers"));
    }

    @Test
    public void interestsChosenInTheProfileFilterDiscover() throws Exception {
        FirebaseUser ada = member("Ada");
        post("Match tonight", "Sport");
        post("New shoes", "Fashion");
        Context app = org.robolectric.RuntimeEnvironment.getApplication();
        // The settings screen reads its name and email from the `USERINFO` preferences, so these
        // are written before it is built.
        app.getSharedPreferences("USERINFO", 0).edit().putString("name", "Ada").putString("email", ada.getEmail()).commit();

        OnlineProfileSettings settings = start(OnlineProfileSettings.class, null);
        assertTrue(texts(settings).containsAll(Arrays.asList("Ada", ada.getEmail())));
        Sharedprefmanager pref = new Sharedprefmanager();
        // A second tap takes each interest back.
        for (int id : new int[] {R.id.sport, R.id.fashion, R.id.lifestyle, R.id.gist, R.id.business}) {
            settings.findViewById(id).performClick();
            settings.findViewById(id).performClick();
        }
        // Concatenating the five values gives "" only if every one of them is the empty string.
        assertEquals("", pref.getSport(app) + pref.getFashion(app) + pref.getLifeStyle(app) + pref.getGist(app) + pref.getBusiness(app));
        settings.findViewById(R.id.sport).performClick();
        // One tap on Sport stores "sport", and only the Sport post then appears on the home feed.
        assertEquals("sport", new Sharedprefmanager().getSport(app));

        Activity home = start(Main24Activity.class, null);
        JobSupport.until(() -> texts(home).contains("Match tonight"));
        assertTrue(!texts(home).contains("New shoes"));
    }

    @Test
    public void aDeclinedRequestGoesAwayAndOnlyTheAddresseeSeesIt() throws Exception {
        FirebaseUser ada = member("Ada"), bola = member("Bola"), cem = member("Cem");
        request(ada, bola);
        request(ada, cem);
        signIn(bola);
        UserListActivity friends = start(UserListActivity.class, null);
        // The first six visible texts on Bola's list: the request section with Ada's row and its
        // two buttons, then the empty friends section.
        assertEquals(Arrays.asList("Friend requests", "Ada", "Accept", "Decline", "Friends", "No friends yet"),
                texts(friends).subList(0, 6));
        row(friends, R.id.friend_req_recy, 0).findViewById(R.id.decline_btn).performClick();
        idle();
        assertEquals("friend rejected.", ShadowToast.getTextOfLatestToast());
        assertTrue(!texts(friends).contains("Ada"));
        // One request is left in `FriendRequest`: the one addressed to Cem.
        assertEquals(1, JobSupport.await(FirebaseFirestore.getInstance().collection("FriendRequest").get()).getDocuments().size());
        assertTrue(JobSupport.await(FirebaseFirestore.getInstance().collection("FriendList").document(ada.getUid())
                .collection("friends").get()).isEmpty());
    }

    @Test
    public void olderMessagesLoadOnPullAndOnlyIncomingOnesAreMarkedSeen() throws Exception {
        FirebaseUser ada = member("Ada"), bola = member("Bola");
        signIn(ada);
        ChatActivity adaChat = start(ChatActivity.class, chatWith(bola));
        for (int i = 1; i <= 11; i++) {
            send(adaChat, "message " + i);
        }
        assertEquals("the sender's own open chat marks nothing", Collections.nCopies(11, false), seenMarks(ada, bola));
        signIn(bola);
        ActivityController<ChatActivity> bolaScreen = Robolectric.buildActivity(ChatActivity.class, chatWith(ada)).setup();
        ChatActivity bolaChat = bolaScreen.get();
        // Ten rows with "message 2" first means the first page holds the newest ten messages.
        JobSupport.until(() -> bolaChat.messageAdapter.getItemCount() == 10);
        assertRow(bolaChat, 0, "message 2");
        // The listener is read by reflection and called directly, in place of a swipe gesture.
        Field pull = SwipeRefreshLayout.class.getDeclaredField("mListener");
        pull.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) pull.get(bolaChat.findViewById(R.id.swipe_message_refresh))).onRefresh();
        JobSupport.until(() -> bolaChat.messageAdapter.getItemCount() == 11);
        assertRow(bolaChat, 0, "message 1");
        // All 11 stored messages are now marked seen, including the one loaded by the pull.
        assertEquals(Collections.nCopies(11, true), seenMarks(ada, bola));
        // Bola's screen is destroyed, so the message sent next is stored with its seen flag false.
        bolaScreen.pause().stop().destroy();
        signIn(ada);
        send(adaChat, "message 12");
        assertEquals("a closed chat marks nothing", false, seenMarks(ada, bola).get(11));
    }

    // --- helpers

    private static List<Boolean> seenMarks(FirebaseUser one, FirebaseUser other) throws Exception {
        // The chat document id is the two uids joined smaller first. For example, uids "b2" and
        // "a1" give "a1b2", the same from either side.
        String pair = one.getUid().compareTo(other.getUid()) < 0 ? one.getUid() + other.getUid() : other.getUid() + one.getUid();
        List<Boolean> seen = new ArrayList<>();
        for (DocumentSnapshot message : JobSupport.await(FirebaseFirestore.getInstance().collection("Chats")
                .document(pair).collection("messages").get()).getDocuments()) {
            // One flag per stored message, in the order the query lists the documents.
            seen.add(message.toObject(ChatModel.class).isIsseen());
        }
        return seen;
    }

    /** A friend request as a row of the search list writes it. */
    private void request(FirebaseUser from, FirebaseUser to) throws Exception {
        signIn(from);
        // A lone adapter inside a bare RecyclerView, so that the request is sent by the row's own
        // click handler without opening the search screen.
        UserListAdapter adapter = new UserListAdapter();
        RecyclerView list = new RecyclerView(org.robolectric.RuntimeEnvironment.getApplication());
        list.setLayoutManager(new LinearLayoutManager(list.getContext()));
        list.setAdapter(adapter);
        adapter.setUserListAdapter(list.getContext(), Arrays.asList(JobSupport.read("user/" + to.getUid()).getValue(User.class)), false);
        // Measuring and laying out to 500×500 binds row 0, so that
        // `findViewHolderForAdapterPosition(0)` is not null.
        list.measure(0, 0);
        list.layout(0, 0, 500, 500);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        JobSupport.until(() -> "Friend request sent.".equals(ShadowToast.getTextOfLatestToast()));
        // Clears the toast, so that a later wait for "Friend request sent." cannot match this
        // request's toast.
        ShadowToast.reset();
    }

    private static void post(String text, String category) throws Exception {
        // A Realtime Database post under `Discover`, with no picture or voice ("default" in both),
        // that only its category separates.
        discovermodel post = new discovermodel();
        post.setMessageText(text);
        post.setCategory(category);
        post.setImage("default");
        post.setVoiceUrl("default");
        JobSupport.await(FirebaseDatabase.getInstance().getReference("Discover").push().setValue(post));
    }

    /** Types the title, picks an icon and creates a public group; gives the icon's download URL. */
    private static String createGroup(AddNewGroupActivity create, String title) throws Exception {
        create.groupTitle.setText(title);
        create.findViewById(R.id.addNewGroup).performClick();
        // The first click, with a title but no icon, is refused with this toast.
        assertEquals("choose group icon", ShadowToast.getTextOfLatestToast());
        create.groupImg.performClick();
        // Each title gets its own folder, so that two groups can both pick a file named icon.png.
        new File(create.getCacheDir(), title).mkdirs();
        shadowOf(create).receiveResult(shadowOf(create).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(JobSupport.picture(title + "/icon.png")));
        create.findViewById(R.id.addNewGroup).performClick();
        JobSupport.until(() -> "group created".equals(ShadowToast.getTextOfLatestToast()));
        // Gives the icon of the first document in `GroupDetails`, which is the new group's icon
        // when it is the only group.
        return JobSupport.await(FirebaseFirestore.getInstance().collection("GroupDetails").get()).getDocuments().get(0)
                .toObject(GroupModel.class).getGroupIcon();
    }


    /** Two new accounts whose uids begin with the same character (17 accounts over 16 hex digits always give two). */
    private static FirebaseUser[] sameFirstCharacter() throws Exception {
        Map<Character, FirebaseUser> byFirst = new HashMap<>();
        // Signs up new random accounts until two share a uid's first character. `HashMap.put`
        // returns the earlier account stored under that character.
        while (true) {
            FirebaseUser user = JobSupport.signUp("pair" + UUID.randomUUID() + "@mail.example", "secret1");
            FirebaseUser other = byFirst.put(user.getUid().charAt(0), user);
            if (other != null) {
                return new FirebaseUser[]{other, user};
            }
        }
    }

    /** The intent a friend's row opens the chat with. */
    private Intent chatWith(FirebaseUser friend) throws Exception {
        User record = JobSupport.read("user/" + friend.getUid()).getValue(User.class);
        return new Intent().putExtra("onlinechat.adapter.userid", friend.getUid())
                .putExtra("onlinechat.adapter.username", record.getName())
                .putExtra("onlinechat.adapter.publicKey", record.getPublickey())
                .putExtra("onlinechat.adapter.image", record.getUserImage());
    }

    /**
     * Waits until the newest shown timestamp differs from the one before the click. This relies on
     * each text message getting a new millisecond timestamp.
     */
    private static void send(ChatActivity screen, String text) throws Exception {
        String before = newest(screen);
        screen.text_send.setText(text);
        screen.send_text_btn.performClick();
        JobSupport.until(() -> !newest(screen).equals(before));
    }

    /** The timestamp of the newest message the chat shows ("" for none). */
    private static String newest(ChatActivity screen) {
        List<ChatModel> shown = screen.mchat;
        // An empty or missing list gives "", so the first send also waits for a change.
        return shown == null || shown.isEmpty() ? "" : shown.get(shown.size() - 1).getTimestamp();
    }

    /** Picks a picture from the gallery and sends it without text. */
    private static void sendPicture(ChatActivity screen) throws Exception {
        screen.addImageBtn.performClick();
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(JobSupport.picture("picture.png")));
        // The row count is taken after the picture is picked, because picking alone does not add a
        // row.
        int before = screen.messageAdapter.getItemCount();
        // With no text typed, the send button sends the picked picture alone.
        screen.send_text_btn.performClick();
        JobSupport.until(() -> screen.messageAdapter.getItemCount() > before);
    }

    /** Holds the microphone button down for some seconds, the microphone recording into the file the screen chose. */
    private static void recordVoice(ChatActivity screen, int seconds) throws Exception {
        // Microphone and storage permissions are granted before the button is pressed.
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int before = screen.messageAdapter.getItemCount();
        screen.btn_send.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // The main looper's clock advances by the given seconds while the button is held down.
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
        // A few bytes are written to the path the screen gave its MediaRecorder, so that the file
        // exists when the release sends it.
        Files.write(new File(shadowOf(screen.mediaRecorder).getOutputPath()).toPath(), new byte[]{'#', '!', 'A', 'M', 'R'});
        screen.btn_send.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        JobSupport.until(() -> screen.messageAdapter.getItemCount() > before);
    }

    private String status(FirebaseUser user) throws Exception {
        // Idles first so that status writes queued by the activity lifecycle land before the read.
        idle();
        return JobSupport.read("user/" + user.getUid() + "/status").getValue(String.class);
    }

    /** Signs up a user the way the app's registration leaves them: profile, key pair, user record, push token. */
    private FirebaseUser member(String name) throws Exception {
        // The random UUID in the address keeps each sign-up unique, and every account shares the
        // password "secret1" that `signIn` uses.
        return profile(JobSupport.signUp(name.toLowerCase() + UUID.randomUUID() + "@mail.example", "secret1"), name);
    }

    private FirebaseUser profile(FirebaseUser user, String name) throws Exception {
        String email = user.getEmail();
        JobSupport.await(user.updateProfile(new UserProfileChangeRequest.Builder().setDisplayName(name).build()));
        AesImplementation aes = new AesImplementation(org.robolectric.RuntimeEnvironment.getApplication());
        User record = new User();
        record.setEmail(email);
        // The username is the uid. A record without one is left out of search results.
        record.setUsername(user.getUid());
        record.setName(name);
        record.setUserImage("default");
        record.setStatus("offline");
        // The search field is the lower-cased name.
        record.setSearch(name.toLowerCase());
        // The public key goes into the user record and later into the chat intent, and the
        // matching secret key is kept in `secrets`.
        record.setPublickey(aes.returnPublicKey());
        JobSupport.await(FirebaseDatabase.getInstance().getReference("user").child(user.getUid()).setValue(record));
        // Stores the current instance token under the uid, so that pushes for this user have a
        // token to target.
        JobSupport.await(FirebaseDatabase.getInstance().getReference("Tokens").child(user.getUid())
                .setValue(new Token(FirebaseInstanceId.getInstance().getToken())));
        emails.put(user.getUid(), email);
        // Keyed by uid, because all accounts share the one test application and its preferences.
        secrets.put(user.getUid(), aes.retrieveSecretKey());
        return user;
    }

    private void signIn(FirebaseUser user) throws Exception {
        JobSupport.await(FirebaseAuth.getInstance().signInWithEmailAndPassword(emails.get(user.getUid()), "secret1"));
        // Writes the user's secret key back into the preferences after every switch, so that the
        // screens built next decrypt with this user's key.
        new AesImplementation(org.robolectric.RuntimeEnvironment.getApplication()).saveSecretKeyToPref(secrets.get(user.getUid()));
    }

    /** Waits for the push service to be sent a push of this type for this user, and gives its data. */
    private static JSONObject pushTo(FirebaseUser user, String type) throws Exception {
        // Up to 1000 rounds of idling and a 10 ms sleep, which is at least 10 seconds, before
        // failing.
        for (int i = 0; i < 1000; i++) {
            synchronized (BackendServer.class) {
                for (JSONObject push : BackendServer.pushes) {
                    JSONObject data = push.getJSONObject("data");
                    if (data.getString("sented").equals(user.getUid()) && data.getString("type").equals(type)) {
                        // Removing the matched push means a later call for the same user and type
                        // waits for a new push. Returning at once ends the iteration over the
                        // list.
                        BackendServer.pushes.remove(push);
                        return data;
                    }
                }
            }
            idle();
            Thread.sleep(10);
        }
        throw new AssertionError("no " + type + " push for " + user.getUid());
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        // `setup` runs the activity through create, start, resume and visible, then `idle` settles
        // what those steps posted.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    private static Activity start(Intent intent) throws Exception {
        // Resolves the activity class from the name in the captured intent's component.
        return start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    }

    private static View row(Activity activity, int list, int position) {
        RecyclerView recycler = activity.findViewById(list);
        // The row must already be laid out, or there is no view holder for that position.
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Waits for a row of the chat, once scrolled into view, to show these texts (decrypting runs in the background). */
    private static void assertRow(ChatActivity screen, int position, String... shown) throws Exception {
        RecyclerView messages = screen.findViewById(R.id.recycler_view);
        // Scrolling binds the row, and the holder may still be null until the layout pass runs, so
        // the wait checks for null first.
        messages.scrollToPosition(position);
        JobSupport.until(() -> messages.findViewHolderForAdapterPosition(position) != null && Arrays.asList(shown)
                .equals(StartApp.visibleTexts(messages.findViewHolderForAdapterPosition(position).itemView)));
    }

    private static List<String> texts(Activity activity) {
        idle();
        // Collects the visible texts of the whole window after settling the looper.
        return StartApp.visibleTexts(activity.getWindow().getDecorView());
    }

    private static void idle() {
        // Five passes, so that tasks posted by tasks from an earlier pass also run.
        for (int i = 0; i < 5; i++) {
            ShadowLooper.idleMainLooper();
        }
    }
}
