package life.myplus.life;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import life.myplus.life.adapters.FriendAdapter;
import life.myplus.life.databinding.AddBinding;
import life.myplus.life.databinding.FriendlistAcitivityBinding;
import life.myplus.life.models.FriendModel;
import life.myplus.life.revolution.data.Friend;
import life.myplus.life.revolution.data.dao.PulseLab;

/**
 * The offline friends: those who shook hands over Bluetooth. A row opens the chat with that
 * friend; the button adds a friend, either hosting the handshake (Auth) or joining one (Client).
 */
public class FriendListActivity extends AppCompatActivity {

    private final List<FriendModel> friends = new ArrayList<>();
    private FriendAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FriendlistAcitivityBinding binding = FriendlistAcitivityBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        RecyclerView friendList = new RecyclerView(this);
        friendList.setLayoutManager(new LinearLayoutManager(this));
        adapter = new FriendAdapter(friends, this);
        friendList.setAdapter(adapter);
        binding.mainContent.addView(friendList, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        binding.fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddFriendChoice();
            }
        });
    }

    /**
     * Reloads on every return, so a friend added by Auth or Client shows up.
     */
    @Override
    protected void onResume() {
        super.onResume();
        friends.clear();
        for (Friend friend : PulseLab.getInstance().retrieveAllFriends()) {
            FriendModel model = new FriendModel();
            model.setName(friend.getName());
            model.setBio(friend.getProfession());
            model.setFinalImage(friend.getImage());
            model.setBluetoothAddress(friend.getBluetoothAddress());
            friends.add(model);
        }
        adapter.notifyDataSetChanged();
    }

    private void showAddFriendChoice() {
        AddBinding add = AddBinding.inflate(getLayoutInflater());
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(add.getRoot())
                .create();
        // Host: this device waits for the friend to connect
        add.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                startActivity(new Intent(FriendListActivity.this, Auth.class));
            }
        });
        // Join: this device looks for the friend who hosts
        add.button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                startActivity(new Intent(FriendListActivity.this, Client.class));
            }
        });
        dialog.show();
    }
}
