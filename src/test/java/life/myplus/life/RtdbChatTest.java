/*
 * Runs the chat screens under Robolectric with two accounts signed up through FirebaseAuth, and
 * checks what the screens show against what is read back from the database. setUp prepares a fresh
 * app and account, then creates Ben and then Ada. The tests expect the user list to show only Ben
 * at first, so they act as Ada until signIn switches to Ben. Conversations are read from
 * "messages/<a>_<b>" under both orders of the two ids, and the helpers wait on each Firebase task
 * or idle the main looper before asserting.
 */
package life.myplus.life;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import life.myplus.life.models.Message;
import life.myplus.life.models.User;
import life.myplus.life.models.UserDetails;
import life.myplus.life.revolution.Utils;
import life.myplus.life.revolution.data.PersonalAccount;
import life.myplus.life.utils.AesImplementation;

/** O11: the Realtime Database chat, from the online users list and the conversations list, by two users. */
@RunWith(RobolectricTestRunner.class)
public class RtdbChatTest {
    /**
     * Both accounts share this password, so signIn works only while it matches what user() passed
     * to signUp.
     */
    private static final String PASSWORD = "secret12";
    private final String tag = UUID.randomUUID().toString().substring(0, 8);
    private Context app;
    private String ben, ada;

    @Before
    public void setUp() throws Exception {
        app = JobSupport.freshApp();
        // commit() writes the property synchronously, so it is stored before initializeAccount
        // runs on the next line.
        Utils.getAccountProperties(app).edit().putString("new_mac", "11:22:33:44:55:01").commit();
        PersonalAccount.initializeAccount(app);
        // Order matters: Ada is set up last, and the tests then find only Ben in the user list.
        ben = user("Ben");
        ada = user("Ada");
    }

    @Test
    public void usersChatWithEncryptedTextAndAnImage() throws Exception {
        Activity chat = openFromUserList("Ben");
        EditText area = chat.findViewById(R.id.messageArea);
        area.setText("Hello Ben");
        chat.findViewById(R.id.sendButton).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(texts(chat).contains("Hello Ben"));
        // The message is stored under both key orders, one copy each, and the stored text differs
        // from the typed "Hello Ben", while the screen shows the plain text.
        List<Message> stored = messages(ada + "_" + ben);
        assertEquals(1, stored.size());
        assertNotEquals("Hello Ben", stored.get(0).getMesssageText());
        assertEquals(1, messages(ben + "_" + ada).size());

        chat.findViewById(R.id.choosePicture).performClick();
        // Item 1 of the picture dialog is the choice the test expects to start an
        // ACTION_GET_CONTENT pick.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // The picked picture URI is returned as the result, so the next send stores it as message
        // 1, after the text at index 0.
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(JobSupport.picture("picked.png")));
        chat.findViewById(R.id.sendButton).performClick();
        ShadowLooper.idleMainLooper();
        String photo = messages(ada + "_" + ben).get(1).getPhotoUrl();
        RecyclerView rows = chat.findViewById(R.id.recyclerview);
        // A row recycled from the photo to the text and back shows only what its message has.
        RecyclerView.Adapter adapter = rows.getAdapter();
        // The holder is made for the photo row's view type, then bound to the text row and back.
        // Leftover state from either binding would then show: a visible image on the text row, or
        // the old text on the photo row.
        RecyclerView.ViewHolder reused = adapter.createViewHolder(rows, adapter.getItemViewType(1));
        adapter.bindViewHolder(reused, 1);
        adapter.bindViewHolder(reused, 0);
        assertEquals(View.GONE, reused.itemView.findViewById(R.id.image).getVisibility());
        adapter.bindViewHolder(reused, 1);
        assertFalse(StartApp.visibleTexts(reused.itemView).contains("Hello Ben"));
        // Clicking the image in the live row at position 1 must start the large-image screen with
        // the stored photo URL as its extra.
        rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.image).performClick();
        Intent large = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(photo, large.getStringExtra("life.myplus.life.onlinechat.LARGE_IMAGE"));
        assertNotNull(((ImageView) StartApp.follow(large).findViewById(R.id.largeImage)).getDrawable());

        signIn("Ben");
        // Signed in as Ben, the list holds only Ada, and scrolling to 0 puts the first message on
        // screen for texts().
        Activity other = openFromUserList("Ada");
        ((RecyclerView) other.findViewById(R.id.recyclerview)).scrollToPosition(0);
        assertTrue(texts(other).contains("Hello Ben"));
    }

    @Test
    public void conversationsListOpensTheChat() throws Exception {
        Activity chat = openFromUserList("Ben");
        ((EditText) chat.findViewById(R.id.messageArea)).setText("Are you in?");
        chat.findViewById(R.id.sendButton).performClick();
        ShadowLooper.idleMainLooper();
        // Ben also has a chat with Cy whose last message is a photo, and a node without "_" lies among the chats.
        User cy = new User();
        cy.setUsername("zcy");
        cy.setName("Cy");
        JobSupport.put("user/zcy", cy);
        // Cy's chat sorts after Ada's through the "zcy" id. The "notes" node has no "_" in its key
        // and holds only a time, so it must not become a row.
        JobSupport.put("messages/" + ben + "_zcy/m1", new Message("Cy", null, "zcy", "photo", "Mon", 1L));
        JobSupport.put("messages/notes/n1/time", "Mon");

        signIn("Ben");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new OnlineChatUserList()).commitNow();
        ShadowLooper.idleMainLooper();
        ListView list = host.findViewById(R.id.onlinechatrecycler);
        assertEquals(View.VISIBLE, list.getVisibility());
        // Two rows are expected, Ada and Cy, with the notes node skipped.
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(StartApp.visibleTexts(list.getAdapter().getView(0, null, list)).contains("Ada"));
        // The stored, encrypted text of the last message is what Ada's row is expected to show,
        // and Cy's row must not show it.
        String adaLast = messages(ben + "_" + ada).get(0).getMesssageText();
        assertTrue(StartApp.visibleTexts(list.getAdapter().getView(0, null, list)).contains(adaLast));
        assertFalse(StartApp.visibleTexts(list.getAdapter().getView(1, null, list)).contains(adaLast));
        // A status change on Cy's user node must not add a row, so the count stays 2.
        JobSupport.put("user/zcy/status", "online");
        assertEquals(2, list.getAdapter().getCount());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent open = shadowOf(host).getNextStartedActivity();
        assertEquals(FirebaseChatActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(ada, open.getStringExtra("receiveruid"));
        // Ben replies from the chat the list opened as soon as it shows, before its token refresh answers.
        Activity reply = Robolectric.buildActivity(FirebaseChatActivity.class, open).create().start().resume().get();
        ((EditText) reply.findViewById(R.id.messageArea)).setText("Yes");
        reply.findViewById(R.id.sendButton).performClick();
        ShadowLooper.idleMainLooper();
        // The reply is sent as soon as the screen resumes and must still land, making two messages
        // in Ada's copy of the conversation.
        assertEquals(2, messages(ada + "_" + ben).size());
    }

    @Test
    public void closedScreensStopListening() throws Exception {
        ActivityController<OnlineUserListFragment> users = Robolectric.buildActivity(OnlineUserListFragment.class).setup();
        ListView people = users.get().findViewById(R.id.usersList);
        // Position 0 is clicked with a null view, and the chat is then built from the intent that
        // click started.
        people.performItemClick(null, 0, 0);
        ActivityController<FirebaseChatActivity> chat =
                Robolectric.buildActivity(FirebaseChatActivity.class, shadowOf(users.get()).getNextStartedActivity()).setup();
        // The name is set before the fragments are added, so the chat fragment starts with Ada's
        // id already in place.
        UserDetails.name = ada;
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        OnlineChatUserList conversations = new OnlineChatUserList();
        ChatFragMent talk = new ChatFragMent();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, conversations)
                .add(android.R.id.content, talk).commitNow();
        ((EditText) host.findViewById(R.id.messageArea)).setText("Hi");
        host.findViewById(R.id.sendButton).performClick();
        ShadowLooper.idleMainLooper();
        RecyclerView rows = chat.get().findViewById(R.id.recyclerview);
        ListView list = host.findViewById(R.id.onlinechatrecycler);
        // Before closing, the chat screen and the conversations list each hold exactly one entry
        // for the new "Hi".
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals(1, list.getAdapter().getCount());

        // All four screens are closed before the database changes. The old name "Ben", the single
        // row and the single conversation must stay as they were, because a listener still
        // attached would have shown "Benny" or the new message.
        users.destroy();
        chat.destroy();
        host.getSupportFragmentManager().beginTransaction().remove(conversations).remove(talk).commitNow();
        JobSupport.put("user/" + ben + "/name", "Benny");
        // The map uses Message's field names as keys, so it is read back like any other message.
        Map<String, String> back = new HashMap<>();
        back.put("message", "Back");
        back.put("user", ben);
        back.put("displayName", "Ben");
        back.put("time", "Mon");
        JobSupport.put("messages/" + ada + "_" + ben + "/m2", back);
        assertTrue(StartApp.visibleTexts(people.getAdapter().getView(0, null, people)).contains("Ben"));
        assertEquals(1, rows.getAdapter().getItemCount());
        assertTrue(StartApp.visibleTexts(list.getAdapter().getView(0, null, list)).contains("Ben"));
    }

    // --- helpers ---

    /** A user as the online sign-in stores it, with the chat key made on this device. */
    private String user(String name) throws Exception {
        // The public key comes from this device's AesImplementation, and await blocks until the
        // user node is written, so the lists find it.
        String uid = JobSupport.signUp(email(name), PASSWORD).getUid();
        User user = new User();
        user.setUsername(uid);
        user.setName(name);
        user.setUserImage("default");
        user.setPublickey(new AesImplementation(app).returnPublicKey());
        JobSupport.await(FirebaseDatabase.getInstance().getReference("user").child(uid).setValue(user));
        return uid;
    }

    private String email(String name) {
        return name.toLowerCase() + tag + "@mail.example";
    }

    private void signIn(String name) throws Exception {
        // Signing out first makes the sign-in replace the current user instead of running
        // alongside it.
        FirebaseAuth.getInstance().signOut();
        JobSupport.await(FirebaseAuth.getInstance().signInWithEmailAndPassword(email(name), PASSWORD));
    }

    private Activity openFromUserList(String name) {
        Activity users = StartApp.follow(new Intent(app, OnlineUserListFragment.class));
        ListView list = users.findViewById(R.id.usersList);
        // Exactly one entry is expected, the other account, because the signed-in user is left out
        // of the list.
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(StartApp.visibleTexts(list.getAdapter().getView(0, null, list)).contains(name));
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Activity chat = StartApp.follow(shadowOf(users).getNextStartedActivity());
        // Idling lets the chat's posted loads finish before the caller asserts on it.
        ShadowLooper.idleMainLooper();
        return chat;
    }

    private static List<String> texts(Activity activity) {
        // Pending main-looper work runs first, so the texts read include updates from database
        // callbacks.
        ShadowLooper.idleMainLooper();
        return StartApp.visibleTexts(activity.getWindow().getDecorView());
    }

    private static List<Message> messages(String conversation) throws Exception {
        List<Message> messages = new ArrayList<>();
        // The tests index this list as send order: 0 is the first message and 1 the second.
        for (DataSnapshot message : JobSupport.read("messages/" + conversation).getChildren()) {
            messages.add(message.getValue(Message.class));
        }
        return messages;
    }
}
