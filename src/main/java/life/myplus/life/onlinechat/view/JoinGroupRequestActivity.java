/*
 * Lists the pending requests to join the group whose id is stored in shared preferences.
 * GroupViewModel supplies them as observed data; each emission toggles an empty-state label and
 * passes the list to the adapter.
 */
package life.myplus.life.onlinechat.view;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import life.myplus.life.R;
import life.myplus.life.onlinechat.adapter.GroupRequestAdapter;
import life.myplus.life.onlinechat.viewmodel.GroupViewModel;
import life.myplus.life.utils.Sharedprefmanager;

public class JoinGroupRequestActivity extends AppCompatActivity {
    RecyclerView joinGroupRecy;
    GroupRequestAdapter groupRequestAdapter;
    Sharedprefmanager pref;
    public static final String TAG = JoinGroupRequestActivity.class.getSimpleName();
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_request);
        joinGroupRecy = findViewById(R.id.join_group_recycler);
        // Final so the observer lambda below can capture it.
        final TextView no_data = findViewById(R.id.no_data);
        pref = new Sharedprefmanager();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this.getApplicationContext());
        joinGroupRecy.setLayoutManager(linearLayoutManager);
        groupRequestAdapter = new GroupRequestAdapter();
        joinGroupRecy.setAdapter(groupRequestAdapter);

        String groupId = pref.getGroupId(this.getApplicationContext());
        // The observer is tied to this activity's lifecycle. It runs on every change while the
        // activity is at least started and is removed when it is destroyed.
        ViewModelProviders.of(this).get(GroupViewModel.class).getPendingGroupRequest(groupId).observe(this, requests -> {
            Log.d(TAG, "onCreatePublic: "+requests);
            // A zero-size list shows the "no data" label; any request hides it. The list still
            // goes to the adapter in both cases, so an empty list clears old rows.
            if(requests.size() == 0){
                no_data.setVisibility(View.VISIBLE);
            } else {
                no_data.setVisibility(View.GONE);
            }
            groupRequestAdapter.setGroupRequestAdapter(requests,this);
        });

    }
}
