package life.myplus.life.onlinechat.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.ArrayList;
import java.util.List;

import life.myplus.life.R;
import life.myplus.life.onlinechat.adapter.ChatsAdapter;
import life.myplus.life.onlinechat.adapter.GroupAdapter;
import life.myplus.life.onlinechat.model.LastMessageModel;
import life.myplus.life.onlinechat.notifications.Token;
import life.myplus.life.onlinechat.viewmodel.ChatViewModel;

/**
 * Chat list tab. It shows the user's group chats and stores this device's messaging token each
 * time its view is created, once this install has one.
 */
public class ChatsFragment extends Fragment {
    public static final String TAG = ChatsFragment.class.getSimpleName();
    private ChatsAdapter chatAdapter;
    private LinearLayoutManager layoutManager;
    private List<LastMessageModel> lastMessageList = new ArrayList<>();
    ChatViewModel chatViewModel;
    private FirebaseUser fuser;
    TextView noChatYet;
    private GroupAdapter groupAdapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chats, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        noChatYet = view.findViewById(R.id.no_chat_yet);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        groupAdapter = new GroupAdapter();
        recyclerView.setAdapter(groupAdapter);
        fuser = FirebaseAuth.getInstance().getCurrentUser();
        chatViewModel = new ViewModelProvider(this).get(ChatViewModel.class);
        // Bound to the view lifecycle, so the observer is dropped when the view is destroyed even
        // if the fragment is kept.
        chatViewModel.getRecentChats().observe(getViewLifecycleOwner(), chatsModels -> {
            // INVISIBLE keeps the empty-state text's space in the layout, unlike GONE.
            if(chatsModels.size() ==0){
                noChatYet.setVisibility(View.VISIBLE);
            } else {
                noChatYet.setVisibility(View.INVISIBLE);
            }
            groupAdapter.setGroupAdapter(requireContext(),chatsModels);
            // Redraws every row on each update.
            groupAdapter.notifyDataSetChanged();
        });

        // Runs on every view creation, so the entry under Tokens/<uid> is rewritten each time the
        // tab is built (once a token exists).
        updateToken(FirebaseInstanceId.getInstance().getToken());
        return view;
    }


    private void updateToken(String token) {
        DatabaseReference reference = FirebaseDatabase.getInstance().getReference("Tokens");
        // Needs a signed-in user. fuser is read only once, in onCreateView. Before this install's
        // first token is made getToken() gives null, which would empty the stored entry: skip it.
        if (token != null) {
            reference.child(fuser.getUid()).setValue(new Token(token));
        }
    }
}
