/*
 * Fragment that lists the current user's conversations with each partner's name, photo, last
 * message and date, and opens a chat on tap. A live listener on "messages" rebuilds the list on
 * every change. For each conversation key it runs a one-time query for the newest message, and for
 * keys containing "_" it attaches a live listener on "user/" to find the partner's profile. Both
 * callbacks fill the same Chatusermodel, which joins chatusermodelslist only once a matching
 * profile is found. The per-key "user/" listeners are kept in userListeners so that each rebuild,
 * and onDestroyView, can detach them.
 */
package life.myplus.life;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import life.myplus.life.models.Chatusermodel;
import life.myplus.life.models.User;
import life.myplus.life.models.UserDetails;

public class OnlineChatUserList extends Fragment {

    WebView webView;
    DatabaseReference reference;
    ArrayList<User> al = new ArrayList<>();
    private String bundle_uuid;
    int totalUsers = 0;
    Bundle bundle;
    SharedPreferences sharedPreferences;
    Context context;
    TextView noUsersText,noChatsText;
    ContentLoadingProgressBar progress;
    private final static String TAG = OnlineChatUserList.class.getSimpleName();
    private FirebaseUser mFirebaseUser;
    private FirebaseAuth mFirebaseAuth;

    RecyclerView recyclerView;
    UsersAdapter adapter;
    ListView usersList,chatlist_listview;
    ArrayList<User> mUser = new ArrayList<>();
    /**
     * Backing list for the adapter and the list that item clicks index into. It is emptied by the
     * "messages" callback and filled by the "user/" callbacks.
     */
    ArrayList<Chatusermodel> chatusermodelslist;
    // The listener on "messages" and the "user/" listeners of its latest build, removed with the view.
    ValueEventListener conversationsListener;
    ArrayList<ValueEventListener> userListeners = new ArrayList<>();

    ArrayList<String> lastmessage = new ArrayList<>();
    ArrayList<String> userImage = new ArrayList<>();
    ArrayList<String> displayName = new ArrayList<>();
    List<String> userList,lastMessageUserId;

    public OnlineChatUserList() {
        // Required empty public constructor
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.online_chatlist, container, false);

        //get lists from firebase and add listeners

        chatlist_listview = view.findViewById(R.id.onlinechatrecycler);
        noChatsText = view.findViewById(R.id.chatTv);

        userList = new ArrayList<>();
        lastMessageUserId = new ArrayList<>();
        chatusermodelslist = new ArrayList<>();
        chatusermodelslist.clear();
        // Read once when the view is created; the "user/" callbacks compare key prefixes and
        // usernames against this user's uid.
        mFirebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        /*
         *getting list of conversations
         */
        reference = FirebaseDatabase.getInstance().getReference().child("messages");
        //querying database

        try {
            // This listener stays registered until the view is destroyed. Every change under
            // "messages" reruns the whole build, after removing the "user/" listeners of the last one.
            conversationsListener = reference.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    // Detaching the previous build's "user/" listeners first stops their callbacks
                    // from adding stale rows to the cleared list.
                    removeUserListeners();
                    try {
                        chatusermodelslist.clear();
                        // On the first build adapter is still null, so clear() throws and the
                        // catch moves on. Later, because the adapter wraps chatusermodelslist,
                        // both clears empty the same list.
                        adapter.clear();
                        adapter.notifyDataSetChanged();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                    for (DataSnapshot item : dataSnapshot.getChildren()) {
                        // Each child key of "messages" names one conversation, whose children are
                        // its messages.
                        String uid = item.getKey();
                        // get list of user ids which have messages
                        lastMessageUserId.add(uid);
                        // This conversation's row: the query below gives its last message and date,
                        // before or after the "user/" callback fills in the profile and lists it.
                        final Chatusermodel chatusermodel = new Chatusermodel();
                        // get last message of each user in a list
                        FirebaseDatabase.getInstance().getReference().child("messages").child(uid).orderByChild("time")
                                .limitToLast(1).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                // orderByChild("time") with limitToLast(1) yields at most one
                                // child, the last one in "time" order, so this loop runs once or
                                // not at all.
                                for (DataSnapshot item : dataSnapshot.getChildren()) {
                                    try {
                                        // If "messsageText" or "time" is missing, requireNonNull
                                        // throws and the row keeps what it had.
                                        chatusermodel.setLastmessage(Objects.requireNonNull(item.child("messsageText").getValue()).toString());
                                        chatusermodel.setDate(Objects.requireNonNull(item.child("time").getValue()).toString());
                                    } catch (NullPointerException e) {
                                        e.printStackTrace();
                                    }
                                }
                                // The adapter may not exist yet if no profile has matched. The
                                // values still sit in the row and show once a "user/" callback
                                // builds the adapter.
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError databaseError) {
                            }
                        });


                        // Any key without "_" hides the list and shows chatTv, until a "user/"
                        // callback lists a row.
                        if (uid.contains("_")){
                            // Zero-width lookaround splits keep the key's characters. For "u1_u2",
                            // splitting before "_" gives ["u1", "_u2"] and splitting after it
                            // gives ["u1_", "u2"], so index 0 of the first is the owner part and
                            // index 1 of the second is the partner part.
                            final String[] splitBeforeUnderscore = uid.split("(?=_)");
                            final String[] splitAfterUnderscore = uid.split("(?<=_)");
                        // find user profile and username by comparing with loop userids
                        try {
                        // The reference field is reassigned to "user/" here; onDestroyView and
                        // removeUserListeners build their own references rather than reading this
                        // field.
                        reference = FirebaseDatabase.getInstance().getReference("user/");
                        // Each matching conversation adds its own live listener on the whole
                        // "user/" node. A build with n keys containing "_" therefore scans all
                        // profiles n times, and again on every profile change.
                        userListeners.add(reference.addValueEventListener(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        for (DataSnapshot item : dataSnapshot.getChildren()) {
                            User user = item.getValue(User.class);
                            if (splitBeforeUnderscore[0] != null) {
                                // A row is added only when the key starts with the current uid,
                                // and the profile's username equals the text after the first "_"
                                // but is not the current uid; a later profile change updates it.
                                // This callback has no catch, so mFirebaseUser must be non-null.
                                if (splitBeforeUnderscore[0].equals(mFirebaseUser.getUid())) {
                                    String username = splitAfterUnderscore[1];
                                    if (user.getUsername() != null) {
                                        if ((user.getUsername().equals(username)) && (!user.getUsername()
                                                .equals(mFirebaseUser.getUid()))) {
                                            String imageurl = user.getUserImage();
                                            String name = user.getName();
                                            String uid = user.getUsername();
                                            chatusermodel.setName(name);
                                            chatusermodel.setImageurl(imageurl);
                                            chatusermodel.setReceiveruid(uid);
                                            chatusermodel.setPublickey(user.getPublickey());
                            // This callback fires again on profile changes, so the check keeps the
                            // same row object from being listed twice.
                            if (!chatusermodelslist.contains(chatusermodel)) {
                                chatusermodelslist.add(chatusermodel);
                            }
                                        }
                                    }
                                }
                            }
                         }
                            try {
                             // A new adapter over the shared list is set on every "user/"
                             // callback, which also shows last-message values filled in by the
                             // one-time query.
                             adapter = new UsersAdapter(getActivity(),chatusermodelslist);
                                chatlist_listview.setAdapter(adapter);
                                // The list is made visible only when some row exists; an empty
                                // list leaves whatever visibility the "_" check or the layout set.
                                if (!chatusermodelslist.isEmpty()) {
                                    chatlist_listview.setVisibility(View.VISIBLE);
                                    noChatsText.setVisibility(View.GONE);
                                }
                              } catch (NullPointerException e) {
                                     e.printStackTrace();
                                    }
                                }
                                @Override
                                public void onCancelled(@NonNull DatabaseError databaseError) {
                                }
                            }));
                            } catch (NullPointerException e) {
                                    e.printStackTrace();
                            }
                          } else {
                                    chatlist_listview.setVisibility(View.GONE);
                                    noChatsText.setVisibility(View.VISIBLE);
                             }
                        }
                    }
                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                }
            });
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        chatlist_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes chatusermodelslist, the adapter's backing list.
                // UserDetails.Touid is a static field, so the chosen receiver uid is set there as
                // well as passed in the extras.
                UserDetails.Touid = chatusermodelslist.get(i).getReceiveruid();
                String username = chatusermodelslist.get(i).getReceiveruid();
                String name = chatusermodelslist.get(i).getName();
                String userphoto = chatusermodelslist.get(i).getImageurl();
                Bundle bundle = new Bundle();
                bundle.putString("toUsername", name);
                bundle.putString("toUserPhoto", userphoto);
                bundle.putString("receiveruid", username);
                // Uses the same public-key extra name as OnlineUserListFragment, so both screens
                // start FirebaseChatActivity with matching extras.
                bundle.putString(OnlineUserListFragment.INTENT_EXTRA_PUBLICKEY, chatusermodelslist.get(i).getPublickey());
                Intent intent = new Intent(getActivity(), FirebaseChatActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        // Firebase matches listeners by query path, so removing from a fresh "messages" reference
        // detaches the listener added in onCreateView.
        FirebaseDatabase.getInstance().getReference().child("messages").removeEventListener(conversationsListener);
        removeUserListeners();
        super.onDestroyView();
    }

    /**
     * Each listener was added on "user/", so removal uses that path. Clearing the list lets the
     * next build start tracking from empty.
     */
    private void removeUserListeners() {
        for (ValueEventListener listener : userListeners) {
            FirebaseDatabase.getInstance().getReference("user/").removeEventListener(listener);
        }
        userListeners.clear();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    // adapter for ListView
    public class UsersAdapter extends ArrayAdapter<Chatusermodel> {

        private Context mContext;

        public UsersAdapter(Context context, ArrayList<Chatusermodel> users) {
            // Resource id 0 is passed because getView inflates rows itself; the given list becomes
            // the adapter's backing list.
            super(context, 0, users);
            mContext = context;
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            // Get the data item for this position
            Chatusermodel chatusermodel = getItem(position);
            // Check if an existing view is being reused, otherwise inflate the view
            if (convertView == null) {
                // Rows are inflated only when no recycled view is offered. Reused views have every
                // field overwritten below, so no earlier text carries over.
                convertView = LayoutInflater.from(mContext).inflate(R.layout.onlinechatlist_item, parent, false);
            }
            // Lookup view for data population
            CircleImageView userPhoto = convertView.findViewById(R.id.userimage);
            TextView name = convertView.findViewById(R.id.username);
            TextView message = convertView.findViewById(R.id.lastmessage);
            TextView date = convertView.findViewById(R.id.date);
            // Populate the data into the template view using the data object
            Picasso.get().load(chatusermodel.getImageurl()).placeholder(R.drawable.personal).into(userPhoto);
            name.setText(chatusermodel.getName());
            message.setText(chatusermodel.getLastmessage());
            // Until the one-time query fills the row, its last message and date are null, and
            // these views show empty text.
            date.setText(chatusermodel.getDate());
            // Return the completed view to render on screen
            return convertView;
        }

        /**
         * Returns the first two characters, e.g. "Alice" gives "Al"; strings shorter than two,
         * such as "A" or "", come back unchanged.
         */
        public String firstTwo(String str) {
            return str.length() >= 2 ? str.substring(0, 2) : str;
        }
    }
}
