/*
 * Sends push notifications through a Retrofit call that posts a Sender to the push service's
 * fcm/send endpoint. Each public method builds a Data payload naming the current user as sender
 * and hands it to sendToUser. That method reads the receiver's token from the Realtime Database
 * and only then enqueues the post; the group message path first adds a Firestore read of the
 * members list. All work is asynchronous, so the methods return before anything is sent, and
 * failures only reach the log.
 */
package life.myplus.life.onlinechat.notifications;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import java.net.HttpURLConnection;

import life.myplus.life.onlinechat.model.GroupMemberModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Push notifications about groups and friend requests. Each one goes to the token stored at
 * Tokens/<uid> of its receiver, the way ChatActivity notifies a chat message. The context the
 * callers hand in is not needed.
 */
public class NotificationFunct {

    public static final String TAG = NotificationFunct.class.getSimpleName();
    /**
     * Built per instance from Client, which reuses its Retrofit object while the base URL stays
     * the same.
     */
    private final APIService apiService;

    public NotificationFunct(Context context) {
        apiService = Client.getClient("https://fcm.googleapis.com/").create(APIService.class);
    }

    /**
     * Tells every member of the group except the sender about a new group message.
     */
    public void sendGroupNotification(String groupId, String groupName, String message, String groupIcon) {
        // Read when the call is made, before the members query, so the sender check and the
        // payload use the user signed in at that moment.
        FirebaseUser fuser = FirebaseAuth.getInstance().getCurrentUser();
        FirebaseFirestore.getInstance().collection("GroupDetails").document(groupId)
                .collection("members").get().addOnCompleteListener(task -> {
                    // On a failed query nothing is sent and nothing is logged.
                    if (task.isSuccessful()) {
                        for (DocumentSnapshot doc : task.getResult().getDocuments()) {
                            // Members without an id and the sender are skipped, so a group of 5
                            // with the sender among them gives 4 notifications, each with its own
                            // token lookup and post.
                            String memberId = doc.toObject(GroupMemberModel.class).getId();
                            if (memberId != null && !memberId.equals(fuser.getUid())) {
                                // The title is the group name and the body prefixes the sender's
                                // display name, so message "hi" becomes "<display name> : hi";
                                // publicKey stays null.
                                sendToUser(memberId, new Data(fuser.getUid(), groupIcon,
                                        fuser.getDisplayName() + " : " + message, groupName,
                                        memberId, null, groupId, "GROUP"));
                            }
                        }
                    }
                });
    }

    /**
     * Tells a user that they were added to a group.
     */
    public void sendNewGroupNotification(String userId, String groupName, String groupId, String groupIcon) {
        FirebaseUser fuser = FirebaseAuth.getInstance().getCurrentUser();
        // Uses the same GROUP type as a group message, with the fixed title New Group.
        sendToUser(userId, new Data(fuser.getUid(), groupIcon, "You were added to " + groupName,
                "New Group", userId, null, groupId, "GROUP"));
    }

    /**
     * Tells a user about a friend request. message is appended straight after senderName with no
     * space, so it must bring its own separator, as " sent you a request" does.
     */
    public void sendFriendRequestNotification(String userId, String senderName, String image, String message) {
        FirebaseUser fuser = FirebaseAuth.getInstance().getCurrentUser();
        sendToUser(userId, new Data(fuser.getUid(), image, senderName + message, "Friend Request",
                userId, null, "none", "FRIEND"));
    }

    /**
     * Tells a group's admin that a user asked to join.
     */
    public void sendGroupRequestNotification(String adminId, String senderName, String image) {
        FirebaseUser fuser = FirebaseAuth.getInstance().getCurrentUser();
        // groupId is "none" here although the request concerns a group, so the payload does not
        // name the group asked about.
        sendToUser(adminId, new Data(fuser.getUid(), image, senderName + " asked to join your group",
                "Group Request", adminId, null, "none", "GROUP_REQUEST"));
    }

    /**
     * Looks up the receiver's token and posts data to it; callers pass the same uid as the
     * payload's sented field.
     */
    private void sendToUser(String receiver, Data data) {
        // Reads Tokens/<receiver> once instead of watching it, so a token written after this read
        // is not used for this send.
        FirebaseDatabase.getInstance().getReference("Tokens").child(receiver)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        Token token = snapshot.getValue(Token.class);
                        // No stored token ends the send with only a debug log.
                        if (token == null) {
                            Log.d(TAG, "no token for " + receiver);
                            return;
                        }
                        apiService.sendNotification(new Sender(data, token.getToken()))
                                .enqueue(new Callback<MyResponse>() {
                                    @Override
                                    public void onResponse(@NonNull Call<MyResponse> call, @NonNull Response<MyResponse> response) {
                                        // Counts as delivered only for HTTP 200 with a body whose
                                        // success is exactly 1; a 200 reply with success 0 still
                                        // logs a warning with code 200.
                                        if (response.code() != HttpURLConnection.HTTP_OK || response.body() == null || response.body().success != 1) {
                                            Log.w(TAG, "notification not delivered: " + response.code());
                                        }
                                    }

                                    @Override
                                    public void onFailure(@NonNull Call<MyResponse> call, @NonNull Throwable t) {
                                        // Network and conversion errors land here; there is no
                                        // retry.
                                        Log.w(TAG, "notification failed", t);
                                    }
                                });
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {
                        // A refused or failed token read ends the send without posting.
                        Log.w(TAG, "token lookup failed: " + error.getMessage());
                    }
                });
    }
}
