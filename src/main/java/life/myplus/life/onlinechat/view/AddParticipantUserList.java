/*
 * Lists the user's friends vertically so they can be added to a group; the "no friends" label is
 * hidden once UserListViewModel delivers a non-empty list.
 */
package life.myplus.life.onlinechat.view;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import life.myplus.life.R;
import life.myplus.life.onlinechat.adapter.AddPartToGroupAdapter;
import life.myplus.life.onlinechat.model.FriendListModel;
import life.myplus.life.onlinechat.viewmodel.UserListViewModel;

public class AddParticipantUserList extends AppCompatActivity {
    private TextView no_friends_tv;
    AddPartToGroupAdapter addPartToGroupAdapter;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_add_groupparticipant);
        super.onCreate(savedInstanceState);
        RecyclerView recyclerView = findViewById(R.id.recycler_participant);
        no_friends_tv = findViewById(R.id.no_friends_tv);

        // A fixed size lets the RecyclerView skip re-measuring itself when its items change.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        addPartToGroupAdapter = new AddPartToGroupAdapter();
        recyclerView.setAdapter(addPartToGroupAdapter);
        UserListViewModel userListViewModel = new ViewModelProvider(this).get(UserListViewModel.class);
        userListViewModel.getFriendsList().observe(this, new Observer<List<FriendListModel>>() {
            @Override
            public void onChanged(List<FriendListModel> friendList) {
                // An empty list is ignored, so the adapter keeps whatever it last showed and the
                // label's visibility is left unchanged.
                if(!friendList.isEmpty()){
                    no_friends_tv.setVisibility(View.GONE);
                    addPartToGroupAdapter.setAddparticipantAdapter(AddParticipantUserList.this,friendList);
                }
            }
        });

    }
}
