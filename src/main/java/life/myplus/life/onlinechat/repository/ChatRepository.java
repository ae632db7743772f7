/*
 * Supplies two observable chat lists built from Firebase. getChatList listens to the current
 * user's LastMessage entries in Firestore and publishes those the user sent or received.
 * getChatsDetails listens to the RecentChats collection and keeps only entries whose node id
 * appears in the user's Chatlist in the Realtime Database. Each getter creates its LiveData and
 * registers its listener only on the first call, so later calls return the same LiveData. The
 * signed-in user is captured once in the constructor and used for the paths read afterwards.
 */
package life.myplus.life.onlinechat.repository;

import android.os.AsyncTask;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;

import java.util.ArrayList;
import java.util.List;

import life.myplus.life.onlinechat.model.GroupModel;
import life.myplus.life.onlinechat.model.LastMessageModel;
import life.myplus.life.onlinechat.model.RecentMessageModel;

public class ChatRepository {
    public static final String TAG = ChatRepository.class.getSimpleName();
    /**
     * Reused across snapshots: each LastMessage snapshot clears and refills this one instance,
     * which is then published again.
     */
    private List<LastMessageModel> userModels = new ArrayList<>();
    List<RecentMessageModel> recentModelList = new ArrayList<>();
    MutableLiveData<List<RecentMessageModel>>mRecentModel;
    private MutableLiveData<List<LastMessageModel>>mUsers;
    /**
     * Read once at construction; if nobody was signed in then, the getUid calls on it throw and
     * are caught where they are made.
     */
    private FirebaseUser fuser;
    public ChatRepository() {
        fuser = FirebaseAuth.getInstance().getCurrentUser();

    }

    // Method To get The Recent Chat User Contact List
    public LiveData<List<LastMessageModel>> getChatList(){
        if (mUsers == null){
            mUsers = new MutableLiveData<>();
            // The task only registers a Firestore listener, so the LiveData holds no value until
            // the first snapshot arrives.
            new UserChatListTask().execute();
        }
        return mUsers;
    }

    // Method To get The Recent Chat Messages List
     public LiveData<List<RecentMessageModel>>getChatsDetails(){
        if(mRecentModel==null){
            mRecentModel = new MutableLiveData<>();
             fetchRecentChats();
        }
        return mRecentModel;
    }
    void fetchGroupDetails(ArrayList<String>groupList){

        for(String groupId:groupList){
            FirebaseFirestore fstore = FirebaseFirestore.getInstance();
            fstore.collection("GroupDetails").document(groupId).get()
                    .addOnCompleteListener(task -> {
                        if(task.isSuccessful()){
                            DocumentSnapshot doc = task.getResult();
                            if(doc.exists()){
                                GroupModel model = doc.toObject(GroupModel.class);
                            }
                        }
                    });
        }
    }
    private void fetchRecentChats() {
        FirebaseFirestore firestore = FirebaseFirestore.getInstance();
        // Listens to every RecentChats document, newest timestamp first, and reruns the Chatlist
        // filtering below on each change.
        firestore.collection("RecentChats").orderBy("timestamp", Query.Direction.DESCENDING)
                .addSnapshotListener((value, error) -> {
                    if(value!=null){
                        Log.d(TAG, "onDataChangeGetRecentCalled: ");
                        // Each snapshot rebuilds the list from scratch in a list of its own, so
                        // reads still answering an earlier snapshot fill only that one's list.
                        List<RecentMessageModel> recentModelList = new ArrayList<>();
                        for(QueryDocumentSnapshot document:value){
                            RecentMessageModel model = document.toObject(RecentMessageModel.class);
                            Log.d(TAG, "onSuccessRecentAdded: "+model.getTimestamp());
                            String nodeId = model.getNodeId();
                            DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference("user");
                            try {
                                // One Chatlist read per RecentChats document. A document is added
                                // once for each Chatlist child whose value equals its node id
                                // ignoring case, so node id "xyz" matches a child "XYZ". The list
                                // is published after every read whose Chatlist exists, so
                                // observers see it grow and its order follows the order the
                                // answers arrive. A missing Chatlist publishes nothing.
                                databaseReference.child(fuser.getUid()).child("Chatlist").addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                                        if(snapshot.exists()){
                                            for(DataSnapshot snap:snapshot.getChildren()){
                                                String id = snap.getValue(String.class);
                                                if(nodeId.equalsIgnoreCase(id)){
                                                    recentModelList.add(model);
                                                }
                                            }
                                            mRecentModel.setValue(recentModelList);
                                        }
                                    }

                                    @Override
                                    public void onCancelled(@NonNull DatabaseError error) {

                                    }
                                });
                            }catch (NullPointerException e){
                                // Reached when no user was signed in at construction: that
                                // document gets no Chatlist read and the loop goes on.
                                e.printStackTrace();
                            }


                        }
                    }
                });

    }

    /**
     * Exists only to register the LastMessage listener off the main thread; Firestore delivers the
     * listener's callbacks on the main thread by default, where setValue is allowed.
     */
    class UserChatListTask extends AsyncTask<Void,Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
            FirebaseFirestore fstore = FirebaseFirestore.getInstance();
            try{
                fstore.collection("LastMessage").document(fuser.getUid()).collection("messages")
                        .orderBy("timestamp", Query.Direction.DESCENDING).addSnapshotListener((querySnapshot, error) -> {
                    // Runs even when the snapshot is null, so the shared list is emptied without a
                    // new publish.
                    userModels.clear();
                    if(querySnapshot!=null){
                        for(QueryDocumentSnapshot document:querySnapshot){
                            LastMessageModel model = document.toObject(LastMessageModel.class);
                            try {
                                // Keeps a conversation only if its id is not the current uid and
                                // the current user is its sender or receiver. A missing id, sender
                                // or receiver throws, and only that document is skipped.
                                if (!model.getId().equals(firebaseUser.getUid())) {
                                    if (model.getSender().equals(firebaseUser.getUid())
                                            || model.getReceiver().equals(firebaseUser.getUid())) {
                                        userModels.add(model);
                                    }
                                }

                            }catch (NullPointerException e){
                                e.printStackTrace();
                            }
                        }
                        mUsers.setValue(userModels);
                    }
                });
            }catch (NullPointerException nullPointerException){
                // Reached if fuser is null: no listener is registered and the LiveData never gets
                // a value.
                nullPointerException.printStackTrace();
            }
            return null;
        }
    }
}
