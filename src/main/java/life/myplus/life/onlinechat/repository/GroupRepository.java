/*
 * Provides three observable group lists from Firestore, with member profiles read from the
 * Realtime Database. Public groups and pending join requests come from snapshot listeners over
 * whole collections, filtered on the device against the signed-in user. Group members come from a
 * one-time read of a group's members subcollection, followed by one profile read per member. Each
 * getter creates its LiveData and starts loading only on its first call, so the group id passed
 * first is the only one queried and later calls get the same LiveData. Each listener keeps its own
 * list, clears it on every snapshot and publishes it again.
 */
package life.myplus.life.onlinechat.repository;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;
import java.util.List;

import life.myplus.life.models.User;
import life.myplus.life.onlinechat.model.GroupMemberModel;
import life.myplus.life.onlinechat.model.GroupModel;
import life.myplus.life.onlinechat.model.JoinGroupModel;

public class GroupRepository {
    public static final String TAG = GroupRepository.class.getSimpleName();
    private MutableLiveData<List<User>>groupMemberList;
    private MutableLiveData<List<GroupModel>>publicGroupList;
    private MutableLiveData<List<JoinGroupModel>>joinGroupRequestList;

    // Method To fetch Public Group List
    public LiveData<List<GroupModel>>getPublicGroup(){
        if (publicGroupList == null){
            publicGroupList = new MutableLiveData<>();
            getAllPublicGroup();
        }
        return publicGroupList;
    }

    // Method to fetch The Group Members
    public LiveData<List<User>> getGroupMembers(String groupId){
        // Only the first call's groupId is read; a later call with another id returns the members
        // already loaded for the first.
        if(groupMemberList==null){
            groupMemberList = new MutableLiveData<>();
            getGroupMemberFromDb(groupId);
        }
        return groupMemberList;
    }

    // Method To fetch The Pending Group Request
    public LiveData<List<JoinGroupModel>> getGroupRequestList(String groupId){
        if (joinGroupRequestList == null){
            joinGroupRequestList = new MutableLiveData<>();
            getAllPendingGroupRequest(groupId);
        }
        return joinGroupRequestList;
    }

    /**
     * One-time read, not a listener, so members added later are not picked up. A failed read or an
     * empty members collection publishes nothing, and the LiveData keeps no value.
     */
    private void getGroupMemberFromDb(String groupId) {
        ArrayList<GroupMemberModel> memberModels = new ArrayList<>();
        Log.d(TAG, "getGroupMemberFromDbGroupId: "+groupId);
        FirebaseFirestore.getInstance().collection("GroupDetails")
                .document(groupId).collection("members").get()
                .addOnCompleteListener(task -> {
                    if(task.isSuccessful()){
                        memberModels.clear();
                        QuerySnapshot querySnapshot = task.getResult();
                        Log.d(TAG, "onCompleteGroupMember: "+querySnapshot.getDocuments().toString());
                        if(!querySnapshot.isEmpty()){
                            for(DocumentSnapshot documentSnapshot:querySnapshot.getDocuments()){
                                GroupMemberModel memberModel = documentSnapshot.toObject(GroupMemberModel.class);
                                Log.d(TAG, "onCompleteGroup1122: "+memberModel.getId());
                                memberModels.add(memberModel);
                            }
                            // Profiles are requested only after all member ids are collected, one
                            // read per member.
                            fetchUserDetails(memberModels);
                        }
                    }
                });
    }
    /**
     * Reads user/<id> once per member. Every callback publishes the shared list, so observers see
     * it grow one user at a time. A missing user node still publishes, just without adding
     * anything.
     */
    void fetchUserDetails(ArrayList<GroupMemberModel> memberModels){
       try {
           List<User> userModelList = new ArrayList<>();
           // The reads are started together, so the list order follows the order the answers
           // arrive rather than the members' order.
           for (GroupMemberModel model:memberModels){
               FirebaseDatabase.getInstance().getReference("user")
                       .child(model.getId()).addListenerForSingleValueEvent(new ValueEventListener() {
                   @Override
                   public void onDataChange(@NonNull DataSnapshot snapshot) {
                       if(snapshot.exists()){
                           User user = snapshot.getValue(User.class);
                           Log.d(TAG, "onDataChangeGroupFetch: "+user.getName());
                           userModelList.add(user);
                       }
                       groupMemberList.setValue(userModelList);
                   }

                   @Override
                   public void onCancelled(@NonNull DatabaseError error) {

                   }
               });
           }
       }catch (NullPointerException nullPointerException){
           nullPointerException.printStackTrace();
       }
    }
    /**
     * Listens to every GroupDetails document and keeps groups the user does not administer whose
     * type is "Public" in any case, such as "public" or "PUBLIC".
     */
    private void getAllPublicGroup() {
        // Read once when the listener is registered; every later snapshot is filtered against this
        // same user.
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        ArrayList<GroupModel>publicList = new ArrayList<>();
        FirebaseFirestore fstore = FirebaseFirestore.getInstance();
        fstore.collection("GroupDetails")
                .addSnapshotListener((value, error) -> {
                    if(value!=null){
                        publicList.clear();
                        for(QueryDocumentSnapshot document : value){
                            GroupModel groupModel = document.toObject(GroupModel.class);
                            try {
                                if (!groupModel.getAdminId().equals(firebaseUser.getUid())) {
                                    if (groupModel.getGroupType().equalsIgnoreCase("Public")) {
                                        publicList.add(groupModel);
                                    }
                                }
                            }catch (NullPointerException nullPointerException){
                                // A group missing adminId or groupType lands here, and so does
                                // every group when nobody is signed in; only the throwing group is
                                // left out.
                                nullPointerException.printStackTrace();
                            }
                        }
                        publicGroupList.setValue(publicList);
                    }
                });
    }
    /**
     * Listens to the whole GroupRequest collection and keeps requests whose adminId matches the
     * current uid and whose groupId matches the given id, both ignoring case. With uid "u1" and
     * groupId "g7", a request with admin "U1" and group "g7" is kept, while one for group "g8" is
     * not.
     */
    private void getAllPendingGroupRequest(String groupId) {
        ArrayList<JoinGroupModel>requestModelArrayList = new ArrayList<>();
        FirebaseFirestore.getInstance().collection("GroupRequest").addSnapshotListener((value, error) -> {
            if(value!=null){
                requestModelArrayList.clear();
                for(DocumentSnapshot snapshot:value){
                    try {
                        Log.d(TAG, "getAllPendingGroupRequestCalled: ");
                        JoinGroupModel model  = snapshot.toObject(JoinGroupModel.class);
                        Log.d(TAG, "onEventRequest: "+model.getAdminId());
                        // Looked up for each document, so a sign-out is seen on the next snapshot;
                        // with no user the getUid call throws and that request is skipped.
                        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
                        if(model.getAdminId().equalsIgnoreCase(firebaseUser.getUid())){
                            if(groupId.equalsIgnoreCase(model.getGroupId())){
                                requestModelArrayList.add(model);
                            }
                        }
                    }catch (NullPointerException nullPointerException){
                        nullPointerException.printStackTrace();
                    }
                }
                joinGroupRequestList.setValue(requestModelArrayList);
            }
        });
    }
}
