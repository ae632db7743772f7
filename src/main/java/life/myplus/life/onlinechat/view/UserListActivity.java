/*
 * Shows friend requests and friends in two vertical lists fed by a UserListViewModel. onCreate
 * binds each RecyclerView to its own adapter first, then observes the view model's two LiveData
 * streams, and each emission replaces that adapter's data and redraws the whole list. The search
 * field works as a button that opens SearchUserActivity instead of searching on this screen.
 */
package life.myplus.life.onlinechat.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import life.myplus.life.R;
import life.myplus.life.onlinechat.adapter.FriendRequestAdapter;
import life.myplus.life.onlinechat.adapter.FriendsListAdapter;
import life.myplus.life.onlinechat.model.FriendListModel;
import life.myplus.life.onlinechat.model.FriendRequestModel;
import life.myplus.life.onlinechat.viewmodel.UserListViewModel;

public class UserListActivity extends AppCompatActivity{


    private FriendRequestAdapter friendRequestAdapter;
    private FriendsListAdapter friendsListAdapter;

    /**
     * Empty-state label; it is hidden once a non-empty friends list arrives, and nothing in this
     * class shows it again.
     */
    private TextView no_friends_tv;

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_users_online);

        RecyclerView recycler_view = findViewById(R.id.recycler_view);

        RecyclerView friend_req_recy = findViewById(R.id.friend_req_recy);

        EditText search_user_edt = findViewById(R.id.search_user);

       no_friends_tv= findViewById(R.id.no_friends_tv);

        friend_req_recy.setHasFixedSize(true);
        friend_req_recy.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        friendRequestAdapter = new FriendRequestAdapter();
        friend_req_recy.setAdapter(friendRequestAdapter);



        recycler_view.setHasFixedSize(true);
        recycler_view.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        friendsListAdapter = new FriendsListAdapter();
        recycler_view.setAdapter(friendsListAdapter);



        // ViewModelProvider scopes the view model to this activity, so the same instance and its
        // LiveData survive configuration changes such as rotation.
        final UserListViewModel userListViewModel = new ViewModelProvider(this).get(UserListViewModel.class);

        // The activity is the lifecycle owner, so updates arrive only while it is at least
        // started, and the observer is removed when it is destroyed.
        userListViewModel.getFriendRequest().observe(this, new Observer<List<FriendRequestModel>>() {
            @Override
            public void onChanged( List<FriendRequestModel> friendRequestModels) {

                friendRequestAdapter.setFriendRequestAdapter(UserListActivity.this,friendRequestModels);
                friendRequestAdapter.notifyDataSetChanged();
            }
        });

        userListViewModel.getFriendsList().observe(this, new Observer<List<FriendListModel>>() {
            @Override
            public void onChanged( List<FriendListModel> friendListModels) {

                // An empty list is ignored: the adapter keeps whatever it showed before, and the
                // empty-state label keeps its current visibility.
                if(!friendListModels.isEmpty()){
                    no_friends_tv.setVisibility(View.GONE);
                    friendsListAdapter.setFriendsListAdapter(UserListActivity.this,friendListModels);
                    friendsListAdapter.notifyDataSetChanged();
                }
            }
        });

        // A click launches SearchUserActivity rather than running a search here.
        search_user_edt.setOnClickListener(v ->

        startActivity(new Intent(UserListActivity.this, SearchUserActivity.class)));


    }
}
