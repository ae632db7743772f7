/*
 * Supplies four observable lists of people, read from the Realtime Database user node and from
 * Firestore. The all-users list and the name search are single reads. Friend requests and friends
 * come from Firestore snapshot listeners that republish on each change. The all-users, friend
 * request and friends getters create their LiveData and start loading only on the first call,
 * while the search getter starts a new read on every call. Lists kept by the listeners are reused
 * and cleared for each snapshot, while each search answer builds a fresh list.
 */
package life.myplus.life.onlinechat.repository;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;
import java.util.List;

import life.myplus.life.models.User;
import life.myplus.life.onlinechat.model.FriendListModel;
import life.myplus.life.onlinechat.model.FriendRequestModel;

public class UserListRepository {
    private static final String TAG = UserListRepository.class.getSimpleName();
    private MutableLiveData<List<User>>userList;
    private MutableLiveData<List<FriendRequestModel>>friendRequestList;
    private MutableLiveData<List<User>>searchUserList;
    private MutableLiveData<List<FriendListModel>>friendsList;
    /**
     * Backs only the all-users list; the search builds its own list, so its results never mix into
     * this one.
     */
    private List<User>mUsers = new ArrayList<>();

    public LiveData<List<User>> getUsersList(){
        if (userList == null){
            userList = new MutableLiveData<>();
            getUserListMethod();
        }
        return userList;
    }

    // Method To Search The Users
    public LiveData<List<User>> getSearchUser(String query){
        // Every call reads its query once and publishes the result to the same LiveData.
        if (searchUserList == null){
            searchUserList = new MutableLiveData<>();
        }
        searchUsers(query);
        return searchUserList;
    }
    public LiveData<List<FriendRequestModel>>getFriendRequest(){
        if(friendRequestList==null){
            friendRequestList = new MutableLiveData<>();
            getFriendRequestMethod();
        }
        return friendRequestList;
    }
    public LiveData<List<FriendListModel>>getFriendList(){
        if (friendsList==null){
            friendsList = new MutableLiveData<>();
            getFriendsListMethod();
        }
        return friendsList;
    }
    /**
     * Each call runs its own read, and each answer replaces the search LiveData's value; when
     * searches overlap, the value observers keep is whichever answered last.
     */
    private void searchUsers(String s){
        FirebaseUser fuser = FirebaseAuth.getInstance().getCurrentUser();

        // "\uf8ff" closes the range so every name starting with s matches
        Query query = FirebaseDatabase.getInstance().getReference("user")
                .orderByChild("name")
                .startAt(s)
                .endAt(s+"\uf8ff");
        // Matching is on the stored name and is case-sensitive, so "Al" finds "Alice" and "Alan"
        // but not "alice".
        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                List<User> mUsers = new ArrayList<>();
                for (DataSnapshot snapshot1 : snapshot.getChildren()){
                    User user = snapshot1.getValue(User.class);
                    // The current user is excluded by comparing username with the uid. An entry
                    // without a username is skipped, as in the all-users list.
                    try {
                        if (!user.getUsername().equals(fuser.getUid())){
                            mUsers.add(user);
                        }
                    }catch (NullPointerException e){
                        e.printStackTrace();
                    }
                }
                // Published even when nothing matched, so an empty list replaces earlier results.
                searchUserList.setValue(mUsers);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }


    /**
     * Takes the 20 user entries with the highest keys, in key order, and drops those whose
     * username equals the uid, so the list holds at most 20. It is a single read, so later changes
     * are not picked up by this LiveData.
     */
    private void getUserListMethod(){
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();

        DatabaseReference reference = FirebaseDatabase.getInstance().getReference("user");

        Query query = reference.orderByKey().limitToLast(20);

        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                mUsers.clear();

                for (DataSnapshot snapshot1 : snapshot.getChildren()){
                    User user = snapshot1.getValue(User.class);
                    try {
                        // With nobody signed in, every entry throws here and is skipped, so an
                        // empty list is published.
                        if (!user.getUsername().equals(firebaseUser.getUid())) {
                            mUsers.add(user);
                        }
                    }catch (NullPointerException e){
                        e.printStackTrace();
                    }
                }
                userList.setValue(mUsers);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });

    }
    /**
     * Listens to the whole FriendRequest collection and keeps only requests whose id equals the
     * current uid, ignoring case.
     */
    private void getFriendRequestMethod(){
        FirebaseUser fuser = FirebaseAuth.getInstance().getCurrentUser();
        ArrayList<FriendRequestModel> friendRequestModels = new ArrayList<>();
        FirebaseFirestore fstore = FirebaseFirestore.getInstance();
        fstore.collection("FriendRequest").addSnapshotListener(new EventListener<QuerySnapshot>() {
            @Override
            public void onEvent(@Nullable QuerySnapshot value, @Nullable FirebaseFirestoreException error) {
               // A failed snapshot publishes nothing; an empty one clears the list.
               if(value!=null){
                   friendRequestModels.clear();
                   for (DocumentSnapshot doc:value.getDocuments()){
                       Log.d(TAG, "onEventFriendRequestCalled: ");
                       FriendRequestModel model = doc.toObject(FriendRequestModel.class);
                       if(model.getId().equalsIgnoreCase(fuser.getUid())) {
                           friendRequestModels.add(model);
                       }
                   }
                   friendRequestList.setValue(friendRequestModels);
               }
            }
        });
    }
    /**
     * Listens to FriendList/<uid>/friends and publishes every document unfiltered; the uid is
     * fixed when the listener is registered.
     */
    private void getFriendsListMethod(){
        ArrayList<FriendListModel>friends = new ArrayList<>();
        FirebaseUser fuser = FirebaseAuth.getInstance().getCurrentUser();
        FirebaseFirestore fstore = FirebaseFirestore.getInstance();
        fstore.collection("FriendList").document(fuser.getUid())
                .collection("friends").addSnapshotListener(new EventListener<QuerySnapshot>() {
            @Override
            public void onEvent(@Nullable QuerySnapshot value, @Nullable FirebaseFirestoreException error) {
                if(value!=null){
                    friends.clear();
                    for (DocumentSnapshot documentSnapshot:value.getDocuments()){
                        FriendListModel userModel = documentSnapshot.toObject(FriendListModel.class);
                        friends.add(userModel);
                    }
                    friendsList.setValue(friends);
                }
            }
        });
    }
}
