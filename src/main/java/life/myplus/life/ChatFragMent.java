/*
 * Runs a text chat through the Firebase Realtime Database between the user and a partner, both
 * taken from static UserDetails fields. Each sent message is pushed to two mirrored paths, one
 * keyed name_Touid and one Touid_name. A child listener on the first path turns every message,
 * stored or new, into three stacked TextViews appended to a LinearLayout inside a ScrollView. The
 * listener is attached in onCreateView and removed in onDestroyView. Back navigation swaps in
 * OnlineChatUserList.
 */
package life.myplus.life;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.firebase.client.Firebase;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.GenericTypeIndicator;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import life.myplus.life.models.UserDetails;

public class ChatFragMent extends BaseFragment {

    private static final String TAG = ChatFragMent.class.getSimpleName();
    private String mParam1;
    private String mParam2;
    private DatabaseReference mDatabase;

    /**
     * reference1 is this user's copy of the conversation and reference2 the partner's. Both are
     * set in onCreateView.
     */
    private DatabaseReference reference1, reference2;
    private ChildEventListener messagesListener;
    LinearLayout layout;
    RelativeLayout layout_2;
    ImageView sendButton;
    EditText messageArea;
    ScrollView scrollView;

    SimpleDateFormat sdf;

    private FirebaseAuth mFirebaseAuth;
    private FirebaseUser mFirebaseUser;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFirebaseAuth = FirebaseAuth.getInstance();
        mFirebaseUser = mFirebaseAuth.getCurrentUser();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.chat_layout, container, false);

        // Gives weekday, month and day, a literal AT, a 24-hour time and an AM/PM marker. The time
        // is stored only as this text, so it is not used for ordering.
        sdf = new SimpleDateFormat("EEE, MMM d 'AT' HH:mm a");

        layout = view.findViewById(R.id.layout1);
        layout_2 = view.findViewById(R.id.layout2);
        sendButton = view.findViewById(R.id.sendButton);
        messageArea = view.findViewById(R.id.messageArea);
        scrollView = view.findViewById(R.id.scrollView);
        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
        Firebase.setAndroidContext(getActivity());

        mDatabase = FirebaseDatabase.getInstance().getReference();

        // The two paths hold the same pair of ids in opposite order, so each side reads its own
        // copy while the other side writes there too.
        reference1 = FirebaseDatabase.getInstance().getReference().child("messages").child(UserDetails.name + "_" + UserDetails.Touid);
        reference2 = FirebaseDatabase.getInstance().getReference().child("messages").child(UserDetails.Touid + "_" + UserDetails.name);

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String messageText = messageArea.getText().toString();
                // Only the exact empty string is skipped.
                if (!messageText.equals("")) {
                    Map<String, String> map = new HashMap<String, String>();
                    String currentDateAndTime = sdf.format(new Date());
                    map.put("message", messageText);
                    map.put("user", UserDetails.name);
                    map.put("displayName", UserDetails.displayName);
                    map.put("time",currentDateAndTime);
                    // The same map goes to both copies under fresh push keys. The sender's own
                    // listener on reference1 then shows the message, so no row is added here.
                    reference1.push().setValue(map);
                    reference2.push().setValue(map);
                    messageArea.setText("");
                }
            }
        });

        // Firebase first delivers every existing child of reference1 to onChildAdded and then each
        // new one, so the whole stored history is drawn before live messages. Only additions are
        // handled.
        messagesListener = reference1.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                Map<String, String> map = dataSnapshot.getValue(new GenericTypeIndicator<Map<String, String>>() {});
                String message = map.get("message").toString();
                String userName = map.get("user").toString();
                String userNameDisplay = map.get("displayName").toString();
                String time = map.get("time").toString();
                // Messages are split by comparing the stored "user" field with UserDetails.name.
                // Own ones show "You " and take layout type 1; the rest show the sender's display
                // name.
                if (userName.equals(UserDetails.name)) {
                    addMessageBox("You ", message,time, 1);
                } else {
                    addMessageBox(userNameDisplay, message,time, 2);
                }
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {

            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        return view;
    }

    /**
     * Adds a name, message and time line to layout, right-aligned when type is 1 and left-aligned
     * for any other value. Each bubble gets a different background. Nothing is ever removed, so
     * the layout grows with each message.
     */
    public void addMessageBox(String name,String message,String time, int type) {
        TextView nameView = new TextView(getActivity());
        TextView messageView = new TextView(getActivity());
        TextView timeView = new TextView(getActivity());
        nameView.setText(name);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        messageView.setText(message);
        timeView.setText(time);
        timeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Only the message view carries a layout weight; the name and time lines stay at their
        // wrapped size.
        lp2.weight = 1.0f;
        if (type == 1) {
            lp1.gravity = Gravity.RIGHT;
            lp2.gravity = Gravity.RIGHT;
            lp3.gravity = Gravity.RIGHT;
            nameView.setLayoutParams(lp1);
            messageView.setLayoutParams(lp2);
            timeView.setLayoutParams(lp3);
            messageView.setBackgroundResource(R.drawable.text_in);
        } else {
            lp1.gravity = Gravity.LEFT;
            lp2.gravity = Gravity.LEFT;
            lp3.gravity = Gravity.LEFT;
            nameView.setLayoutParams(lp1);
            messageView.setLayoutParams(lp2);
            timeView.setLayoutParams(lp3);
            messageView.setBackgroundResource(R.drawable.text_out);
        }
        layout.addView(nameView);
        layout.addView(messageView);
        layout.addView(timeView);
        // Called after adding views so the newest message is kept in sight.
        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
    }

    @Override
    public void onDestroyView() {
        // Detaches the listener before the view goes away, so later messages stop adding views to
        // a layout that is no longer shown.
        reference1.removeEventListener(messagesListener);
        super.onDestroyView();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public boolean onBackPressed() {
        // Returns to the user list by replacing whatever is in main_content, and reports the back
        // press as handled by returning true.
        OnlineChatUserList userListFragment = new OnlineChatUserList();
        FragmentTransaction mFragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        mFragmentTransaction.replace(R.id.main_content, userListFragment);
        mFragmentTransaction.commit();
        return true;
    }
}
