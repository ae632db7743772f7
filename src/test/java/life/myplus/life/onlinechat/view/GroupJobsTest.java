/*
 * Runs group-chat scenarios with several real signed-in users and checks what lands in Firestore,
 * the Realtime Database and the push service. setUp signs up Cara, Ben and Ada in that order, so
 * Ada is left signed in and becomes the admin of every group that group() creates. The helpers
 * write users, groups, friends and join requests directly to the stores, then open
 * GroupChatActivity or GroupDetailsActivity through StartApp.follow. The tests find rows by their
 * visible text, tap them, confirm dialogs through proceed and read the stores back. Most UI steps
 * idle the main looper so that Firebase callbacks have reached the views before anything is
 * asserted.
 */
package life.myplus.life.onlinechat.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import life.myplus.life.JobSupport;
import life.myplus.life.R;
import life.myplus.life.StartApp;
import life.myplus.life.models.User;
import life.myplus.life.onlinechat.model.FriendListModel;
import life.myplus.life.onlinechat.model.GroupMemberModel;
import life.myplus.life.onlinechat.model.GroupModel;
import life.myplus.life.onlinechat.model.JoinGroupModel;
import life.myplus.life.onlinechat.model.RecentMessageModel;
import life.myplus.life.onlinechat.notifications.Token;
import standin.BackendServer;

/** O6–O9: group chat, group details, adding a participant and join requests, by two to four signed-in users. */
@RunWith(RobolectricTestRunner.class)
public class GroupJobsTest {
    /**
     * All users share one password, so signIn only needs the name to rebuild the credentials.
     */
    private static final String PASSWORD = "secret12";
    /**
     * The random tag makes every e-mail and device token unique to this test instance, so earlier
     * runs' accounts and pushes never match.
     */
    private final String tag = UUID.randomUUID().toString().substring(0, 8);
    private String cara, ben, ada;

    @Before
    public void setUp() throws Exception {
        // Only called for its reset; the context it returns is not needed here.
        JobSupport.freshApp();
        cara = user("Cara");
        ben = user("Ben");
        // Ada signs up last, so she is the current user when each test begins.
        ada = user("Ada");
    }

    @Test
    public void groupChatSendsToTheOtherMember() throws Exception {
        String gid = group("Hikers", ben);
        ActivityController<GroupChatActivity> screen = Robolectric.buildActivity(GroupChatActivity.class, chatIntent(gid)).setup();
        GroupChatActivity chat = screen.get();

        EditText text = chat.findViewById(R.id.text_send);
        // A message of spaces only must write no document to the group's chats collection.
        text.setText("   ");
        chat.findViewById(R.id.send_txt).performClick();
        assertTrue(docs("GroupMessages/" + gid + "/chats").isEmpty());

        text.setText("Meet at nine");
        chat.findViewById(R.id.send_txt).performClick();
        // Idles two seconds of main-looper time so that the first send finishes before the image
        // pick starts.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        chat.findViewById(R.id.add_image).performClick();
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        // The picked image is sent as its own message, which places it at list position 1, between
        // the two texts.
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(JobSupport.picture("picked.png")));
        text.setText("Bring water");
        chat.findViewById(R.id.send_txt).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(texts(chat).containsAll(Arrays.asList("Hikers", "Meet at nine", "Bring water")));
        assertEquals("Bring water", doc("RecentChats", gid).toObject(RecentMessageModel.class).getMessage());
        // A row that showed the image, bound again to a text message (as the list recycles rows), shows none.
        RecyclerView rows = chat.findViewById(R.id.recycler_view);
        // Position 1 is the image message; binding position 0, a text message, into the same
        // holder must hide the image view.
        RecyclerView.ViewHolder row = rows.findViewHolderForAdapterPosition(1);
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.image).getVisibility());
        rows.getAdapter().bindViewHolder(row, 0);
        assertEquals(View.GONE, row.itemView.findViewById(R.id.image).getVisibility());

        // The push to Ben's token carries the sender's display name, "Ada", followed by the text.
        awaitPush("token-Ben" + tag, "Ada : Bring water");
        screen.pause().stop().destroy();

        // Ben signs in on a fresh chat screen and must see Ada's messages loaded from the store.
        signIn("Ben");
        Activity other = openChat(gid);
        assertTrue(texts(other).containsAll(Arrays.asList("Meet at nine", "Bring water")));
        ((EditText) other.findViewById(R.id.text_send)).setText("On my way");
        other.findViewById(R.id.send_txt).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Ada's closed chat takes no more messages", 2, chat.chatModelList.size());
    }

    @Test
    public void adminSeesMembersAndRemovesOne() throws Exception {
        String gid = group("Hikers", ben);
        Activity details = openDetails(gid);
        List<String> shown = texts(details);
        // Ada is admin, so the admin-only actions are shown and the member's Exit action is not.
        assertTrue(shown.containsAll(Arrays.asList("Add participant", "Join requests", "Delete group", "Ada", "Ben")));
        assertFalse(shown.contains("Exit group"));
        // Ben opening a chat marks him online; he stays listed once.
        JobSupport.await(FirebaseDatabase.getInstance().getReference("user").child(ben).child("status").setValue("online"));
        // The status write triggers Ben's row to refresh, and the frequency check catches a
        // refresh that adds him again.
        assertEquals(1, Collections.frequency(texts(details), "Ben"));

        // Tapping the admin's own row and confirming must remove nobody.
        tapRow(details, R.id.member_recycler, "Ada");
        proceed();
        assertEquals(new HashSet<>(Arrays.asList(ada, ben)), members(gid));

        // Ben's Chatlist holds the group twice, so the removal is checked to drop every occurrence
        // and not just one.
        JobSupport.await(FirebaseDatabase.getInstance().getReference("user").child(ben).child("Chatlist").setValue(Arrays.asList(gid, gid)));
        tapRow(details, R.id.member_recycler, "Ben");
        proceed();
        assertEquals(Collections.singleton(ada), members(gid));
        assertTrue(chatlist(ben).isEmpty());
        // After the removal the details screen reopens itself.
        assertEquals(GroupDetailsActivity.class.getName(),
                shadowOf(details).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void memberExitsThenAdminDeletesTheGroup() throws Exception {
        String gid = group("Hikers", ben);
        // As a plain member, Ben sees Exit group and neither admin action.
        signIn("Ben");
        Activity details = openDetails(gid);
        List<String> shown = texts(details);
        assertTrue(shown.contains("Exit group"));
        assertFalse(shown.contains("Delete group") || shown.contains("Add participant"));
        JobSupport.await(FirebaseDatabase.getInstance().getReference("user").child(ben).child("Chatlist").setValue(Arrays.asList(gid, gid)));
        details.findViewById(R.id.exit_group).performClick();
        proceed();
        assertEquals("Group Exited successfully.", ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.singleton(ada), members(gid));
        assertTrue(chatlist(ben).isEmpty());

        signIn("Ada");
        details = openDetails(gid);
        details.findViewById(R.id.delete_group).performClick();
        proceed();
        assertEquals("Group Deleted Successfully", ShadowToast.getTextOfLatestToast());
        // Deleting removes both the group document and its RecentChats entry.
        assertFalse(doc("GroupDetails", gid).exists());
        assertFalse(doc("RecentChats", gid).exists());
    }

    @Test
    public void adminAddsAFriendToTheGroup() throws Exception {
        String gid = group("Hikers", ben);
        // Both users are written into Ada's friend list; Ben is already a member and Cara is not.
        friend(cara, "Cara");
        friend(ben, "Ben");
        Activity details = openDetails(gid);
        details.findViewById(R.id.add_participant).performClick();
        Activity add = StartApp.follow(shadowOf(details).getNextStartedActivity());
        assertTrue(texts(add).containsAll(Arrays.asList("Cara", "Ben")));

        // Tapping an existing member only shows a toast, leaving the members set unchanged.
        tapRow(add, R.id.recycler_participant, "Ben");
        assertEquals("user is already a member.", ShadowToast.getTextOfLatestToast());
        assertEquals(new HashSet<>(Arrays.asList(ada, ben)), members(gid));

        tapRow(add, R.id.recycler_participant, "Cara");
        assertEquals(new HashSet<>(Arrays.asList(ada, ben, cara)), members(gid));
        // Adding Cara writes the group into her Chatlist and raises memberCount from 2 to 3.
        assertEquals(Collections.singletonList(gid), chatlist(cara));
        assertEquals(3, doc("GroupDetails", gid).toObject(GroupModel.class).getMemberCount());
        assertEquals(GroupDetailsActivity.class.getName(),
                shadowOf(add).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void adminAcceptsTwoJoinRequestsAndDeclinesAnother() throws Exception {
        // Dan is signed up here only, and Ada signs back in because user() left Dan as the current
        // user.
        String dan = user("Dan");
        signIn("Ada");
        // Both groups start with Ada alone, so memberCount is 1.
        String gid = group("Hikers", null);
        String other = group("Cyclists", null);
        // Four requests are stored; the last one belongs to the other group and must not be
        // listed.
        request(gid, ben, "Ben");
        request(gid, dan, "Dan");
        request(gid, cara, "Cara");
        request(other, cara, "Cara elsewhere");
        Activity details = openDetails(gid);
        details.findViewById(R.id.check_join_request).performClick();
        Activity requests = StartApp.follow(shadowOf(details).getNextStartedActivity());
        List<String> shown = texts(requests);
        // Dan is not checked here, but button() fails with "no row" if his row is missing.
        assertTrue(shown.containsAll(Arrays.asList("Ben", "Cara")));
        assertFalse(shown.contains("Cara elsewhere"));

        // Two accepts within the same second.
        button(requests, "Ben", R.id.accept_btn).performClick();
        ShadowLooper.idleMainLooper();
        button(requests, "Dan", R.id.accept_btn).performClick();
        ShadowLooper.idleMainLooper();
        button(requests, "Cara", R.id.decline_btn).performClick();
        ShadowLooper.idleMainLooper();

        // Worked numbers: memberCount goes 1 + 2 accepts = 3, and GroupRequest goes from 4
        // documents to 1, the other group's.
        assertEquals(new HashSet<>(Arrays.asList(ada, ben, dan)), members(gid));
        assertEquals(Collections.singletonList(gid), chatlist(ben));
        assertEquals(3, doc("GroupDetails", gid).toObject(GroupModel.class).getMemberCount());
        assertEquals(1, docs("GroupRequest").size());
        // Once its three requests are handled, the list shows its empty-state view.
        assertEquals(View.VISIBLE, requests.findViewById(R.id.no_data).getVisibility());
    }

    @Test
    public void aFullGroupTakesNoMoreParticipants() throws Exception {
        String gid = group("Crowd", null);
        // With memberCount raised to 250, tapping Add participant is refused and no activity is
        // started.
        JobSupport.await(FirebaseFirestore.getInstance().collection("GroupDetails").document(gid).update("memberCount", 250));
        Activity details = openDetails(gid);
        details.findViewById(R.id.add_participant).performClick();
        assertEquals("total member exceeded", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(details).getNextStartedActivity());
    }

    // --- helpers: users, groups and requests written the way the app writes them, and reading the stores back ---

    private String user(String name) throws Exception {
        // signUp leaves the new user signed in, which updateProfile below relies on.
        String uid = JobSupport.signUp(email(name), PASSWORD).getUid();
        User user = new User();
        user.setUsername(uid);
        user.setName(name);
        user.setSearch(name.toLowerCase());
        user.setUserImage("default");
        // The user record starts offline; adminSeesMembersAndRemovesOne later sets Ben online to
        // make his row refresh.
        user.setStatus("offline");
        JobSupport.await(FirebaseDatabase.getInstance().getReference("user").child(uid).setValue(user));
        JobSupport.await(FirebaseAuth.getInstance().getCurrentUser().updateProfile(
                new UserProfileChangeRequest.Builder().setDisplayName(name).build()));
        // Each device token is "token-" + name + tag, the value awaitPush matches in the push's
        // "to" field.
        JobSupport.await(FirebaseDatabase.getInstance().getReference("Tokens").child(uid).setValue(new Token("token-" + name + tag)));
        return uid;
    }

    private String email(String name) {
        return name.toLowerCase() + tag + "@mail.example";
    }

    private void signIn(String name) throws Exception {
        // Signs out first so that the sign-in replaces the current user instead of stacking on it.
        FirebaseAuth.getInstance().signOut();
        JobSupport.await(FirebaseAuth.getInstance().signInWithEmailAndPassword(email(name), PASSWORD));
    }

    /** A group made by Ada as AddNewGroupActivity makes it, with a second member added as AddPartToGroupAdapter adds one. */
    private String group(String name, String member) throws Exception {
        DocumentReference doc = FirebaseFirestore.getInstance().collection("GroupDetails").document();
        GroupModel group = new GroupModel();
        group.setGroupId(doc.getId());
        group.setGroupName(name);
        group.setAdminId(ada);
        group.setAdminName("Ada");
        group.setGroupType("Public");
        // memberCount counts Ada plus the optional second member: 1 or 2.
        group.setMemberCount(member == null ? 1 : 2);
        JobSupport.await(doc.set(group));
        // Member documents are keyed "1" and "2" and hold only the member's uid under "id".
        addMember(doc.getId(), "1", ada);
        if (member != null) {
            addMember(doc.getId(), "2", member);
        }
        // The RecentChats entry uses the group id as its document id, the same id the delete test
        // checks.
        RecentMessageModel recent = new RecentMessageModel();
        recent.setChatType("group");
        recent.setNodeId(doc.getId());
        recent.setGroupId(doc.getId());
        recent.setGroupName(name);
        recent.setMessage(" New Group " + name);
        JobSupport.await(FirebaseFirestore.getInstance().collection("RecentChats").document(doc.getId()).set(recent));
        return doc.getId();
    }

    private void addMember(String gid, String key, String uid) throws Exception {
        Map<String, String> member = new HashMap<>();
        member.put("id", uid);
        JobSupport.await(FirebaseFirestore.getInstance().collection("GroupDetails").document(gid)
                .collection("members").document(key).set(member));
        // Overwrites the user's whole Chatlist with this single group, so a user added to two
        // groups keeps only the later one.
        JobSupport.await(FirebaseDatabase.getInstance().getReference("user").child(uid).child("Chatlist")
                .setValue(Collections.singletonList(gid)));
    }

    private void friend(String uid, String name) throws Exception {
        FriendListModel friend = new FriendListModel();
        friend.setId(uid);
        friend.setName(name);
        friend.setUserImage("default");
        // Friends are always stored under Ada's FriendList document, each with a generated id.
        JobSupport.await(FirebaseFirestore.getInstance().collection("FriendList").document(ada)
                .collection("friends").document().set(friend));
    }

    /** A join request as PublicGroupAdapter sends it. */
    private void request(String gid, String uid, String name) throws Exception {
        DocumentReference doc = FirebaseFirestore.getInstance().collection("GroupRequest").document();
        JoinGroupModel request = new JoinGroupModel();
        request.setId(doc.getId());
        request.setGroupId(gid);
        request.setAdminId(ada);
        request.setRequestUserId(uid);
        request.setRequestUserName(name);
        // The request image is the literal text "null".
        request.setRequestUserImg("null");
        JobSupport.await(doc.set(request));
    }

    /** GroupChatActivity as a group row of the recent chats opens it. */
    private Activity openChat(String gid) throws Exception {
        return StartApp.follow(chatIntent(gid));
    }

    private static Intent chatIntent(String gid) throws Exception {
        GroupModel group = doc("GroupDetails", gid).toObject(GroupModel.class);
        // These three extras are the group id, name and icon that the chat screen reads on start.
        return new Intent(RuntimeEnvironment.getApplication(), GroupChatActivity.class)
                .putExtra("onlinechat.adapter.group.id", gid)
                .putExtra("onlinechat.adapter.group.name", group.getGroupName())
                .putExtra("onlinechat.adapter.group.icon", group.getGroupIcon());
    }

    /** Group details from the group chat's menu. */
    private Activity openDetails(String gid) throws Exception {
        Activity chat = openChat(gid);
        // Group details opens from the chat screen's group_info menu item; the looper is idled
        // after the screen starts so its lists are filled.
        shadowOf(chat).clickMenuItem(R.id.group_info);
        Activity details = StartApp.follow(shadowOf(chat).getNextStartedActivity());
        ShadowLooper.idleMainLooper();
        return details;
    }

    /** Waits for the push service to get a push with this text for a device token. */
    private static void awaitPush(String token, String body) throws Exception {
        // Polls until a recorded push matches both the token in "to" and the text in data.body,
        // reading BackendServer.pushes while holding its lock.
        JobSupport.until(() -> {
            synchronized (BackendServer.pushes) {
                for (JSONObject push : BackendServer.pushes) {
                    if (token.equals(push.optString("to")) && body.equals(push.getJSONObject("data").optString("body"))) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    private static List<String> texts(Activity activity) {
        // Idles first so that pending listener callbacks have updated the views before their texts
        // are read.
        ShadowLooper.idleMainLooper();
        return StartApp.visibleTexts(activity.getWindow().getDecorView());
    }

    private static View row(Activity activity, int list, String text) {
        ShadowLooper.idleMainLooper();
        RecyclerView recycler = activity.findViewById(list);
        // Only rows currently attached to the RecyclerView are searched, so a target row must be
        // laid out on screen.
        for (int i = 0; i < recycler.getChildCount(); i++) {
            if (StartApp.visibleTexts(recycler.getChildAt(i)).contains(text)) {
                return recycler.getChildAt(i);
            }
        }
        // Fails the test at once when no visible row holds the text.
        throw new AssertionError("no row " + text);
    }

    private static void tapRow(Activity activity, int list, String text) {
        row(activity, list, text).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static View button(Activity activity, String text, int id) {
        // Buttons are looked up inside the join-request list's row for that user.
        return row(activity, R.id.join_group_recycler, text).findViewById(id);
    }

    private static void proceed() {
        // Confirms the most recent AlertDialog with its positive button, then idles so that the
        // result is applied.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static DocumentSnapshot doc(String collection, String id) throws Exception {
        return JobSupport.await(FirebaseFirestore.getInstance().collection(collection).document(id).get());
    }

    private static List<DocumentSnapshot> docs(String path) throws Exception {
        // The path may name a subcollection, such as a group's members or chats.
        return JobSupport.await(FirebaseFirestore.getInstance().collection(path).get()).getDocuments();
    }

    private static Set<String> members(String gid) throws Exception {
        Set<String> ids = new HashSet<>();
        // Reads every member document's "id" into a set, so key order and duplicates do not
        // matter.
        for (DocumentSnapshot member : docs("GroupDetails/" + gid + "/members")) {
            ids.add(member.toObject(GroupMemberModel.class).getId());
        }
        return ids;
    }

    /** The group ids in a user's Chatlist. */
    private static List<String> chatlist(String uid) throws Exception {
        List<String> ids = new ArrayList<>();
        // Reads each Chatlist entry as a String, in index order; a missing Chatlist gives an empty
        // list.
        for (DataSnapshot id : JobSupport.read("user/" + uid + "/Chatlist").getChildren()) {
            ids.add(id.getValue(String.class));
        }
        return ids;
    }
}
