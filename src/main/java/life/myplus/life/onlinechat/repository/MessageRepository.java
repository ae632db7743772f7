/*
 * Loads the messages between two users from Firestore, keeps listening to them and publishes them
 * as one LiveData list. getChats starts a background task on its first call only. The task picks
 * the shared conversation document from the two user ids and asks for the newest messages up to a
 * page-sized limit. It then republishes the whole window on every change. While walking a snapshot
 * it also records a timestamp in the static lastKey and prevKey.
 */
package life.myplus.life.onlinechat.repository;

import android.os.AsyncTask;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;

import java.util.ArrayList;
import java.util.List;

import life.myplus.life.onlinechat.model.ChatModel;
import life.myplus.life.onlinechat.view.ChatActivity;

public class MessageRepository {
    /**
     * Static, so it is shared by every repository instance; it is set from the timestamp of the
     * message the task counts as first.
     */
    public static String lastKey = "";
    public static String prevKey = "";
    private MutableLiveData<List<ChatModel>>chatList;
    /**
     * Page size: the query window is currentPage times this, so page 3 asks for the last 30
     * messages.
     */
    private static final int TOTAL_ITEM_TO_LOAD = 10;
    private List<ChatModel> mChats = new ArrayList<>();

    // Method To get Chats
    public LiveData<List<ChatModel>> getChats(String myid, String userid, String imageurl,
                                                  int currentPage, int itemPos){
        // Later calls return the same LiveData and start no task, whatever ids or page they pass.
        if (chatList == null){
            chatList = new MutableLiveData<>();
            new ReadMessageTask(myid, userid, imageurl, currentPage, itemPos).execute();
        }
        return chatList;
    }


    class ReadMessageTask extends AsyncTask<Void,Void,Void>{
        private String myid;
        private String userid;
        private String imageurl;
        private int currentPage;
        private int itemPos;

        ReadMessageTask(String myid, String userid, String imageurl,
                                int currentPage, int itemPos) {
            this.myid = myid;
            this.userid = userid;
            this.imageurl = imageurl;
            this.currentPage = currentPage;
            this.itemPos = itemPos;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            FirebaseFirestore firestore = FirebaseFirestore.getInstance();
            try {
                CollectionReference reference;
                // Both participants must reach the same document, so the id that sorts lower goes
                // first. For example, "b1" and "a2" give "a2b1" from either side.
                if (myid.compareTo(userid) < 0) {
                    String pairId = myid+userid;
                    reference = firestore.collection("Chats")
                            .document(pairId).collection("messages");
                } else {
                    String pairId = userid+myid;
                    reference = firestore.collection("Chats")
                            .document(pairId).collection("messages");
                }
                // With the messages ordered oldest to newest, limitToLast keeps the newest N in
                // that ascending order, so the list ends with the latest message.
                Query messageQuery = reference.orderBy("timestamp").limitToLast(currentPage * TOTAL_ITEM_TO_LOAD);
                messageQuery.addSnapshotListener((documentSnapshots, error) -> {
                    // Reused list: each snapshot clears and refills it, so every publish carries
                    // the whole current window.
                    mChats.clear();
                    if (documentSnapshots != null) {
                        for (QueryDocumentSnapshot document : documentSnapshots) {
                            ChatModel messageModel = document.toObject(ChatModel.class);
                                // itemPos is a task field that keeps counting across documents and
                                // snapshots. With a start of 0, only the first document of the
                                // first snapshot, the oldest in that window, sets the keys.
                                ++itemPos;
                                if(itemPos==1){
                                    lastKey = messageModel.getTimestamp();
                                    Log.d(ChatActivity.TAG, "doInBackgroundLastKey: "+lastKey);
                                    prevKey = lastKey;
                                }
                            mChats.add(messageModel);
                        }
                        chatList.setValue(mChats);
                    }
                });
            }catch (NumberFormatException numberFormatException){
                numberFormatException.printStackTrace();
            }
            return null;
        }
    }
}
