/*
 * Dialog fragment that shows one discovered post from its arguments bundle: the title, sender,
 * category and a Picasso-loaded image, with a button that opens ChatActivity for the sender. The
 * bundle flags "fullScreen", read in onCreate, and "notAlertDialog", read in onCreateDialog,
 * decide whether the dialog is plain, full-screen or a fixed sample AlertDialog. A title of the
 * form text<advertId names a node under the Firebase "Advert" path. When the sender is "advert",
 * showing the dialog adds one to that node's totalViewed, and tapping the title adds one to
 * totalClick. Each count is read once and then written back with updateChildren.
 */
package life.myplus.life.utils;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseException;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.HashMap;

import life.myplus.life.R;
import life.myplus.life.models.AdvertModel;
import life.myplus.life.onlinechat.view.ChatActivity;

public class DetailDiscoverFragment extends DialogFragment {

    public static final String TAG = DetailDiscoverFragment.class.getSimpleName();
    public static long LikecountInt;
    String likecount;

    public interface DialogListener {
        void onReplyClickedButton(long itemPosition);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Bundle.getBoolean returns false for a missing key, so with no arguments or no
        // notAlertDialog flag the sample AlertDialog below is built.
        if (getArguments() != null) {
            boolean notAlert = getArguments().getBoolean("notAlertDialog");

            if (notAlert) {
                // The plain dialog from the superclass then hosts the layout returned by
                // onCreateView.
                return super.onCreateDialog(savedInstanceState);
            }
        }

        // Let's create an AlertDialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Alert Dialog");
        builder.setMessage("Alert Dialog inside DialogFragment");
        // Both buttons only dismiss the dialog; neither one reports a choice.
        builder.setPositiveButton("Ok", (dialog, which) -> dismiss());
        builder.setNegativeButton("Cancel", (dialog, which) ->
                dismiss());
        return builder.create();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Return a layout for AlertDialog
        return inflater.inflate(R.layout.alert_dialog_sample, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView titleT = view.findViewById(R.id.inTitle);
        TextView senderT = view.findViewById(R.id.sender_txt);
        TextView categoryT = view.findViewById(R.id.category);
        ImageView imageView = view.findViewById(R.id.img);
        ProgressBar progressBar = view.findViewById(R.id.progressbarDialog);

        if (getArguments() != null) {
            // When the title is missing or empty, no text, image or counter is set up, but the
            // chat button below is still wired.
            if (!TextUtils.isEmpty(getArguments().getString("title"))) {
                String advertId = "";
                try {
                    // title has the form "<text><<advert id>"
                    String[] title = getArguments().getString("title").split("<");
                    titleT.setText(title[0]);
                    // A title without "<" throws here and is caught. advertId then stays empty.
                    advertId = title[1];
                    // Example: "Sale now<A1 " shows "Sale now" and yields id "A1 ". Linkify marks
                    // web addresses in the shown part, and LinkMovementMethod makes them tappable.
                    Linkify.addLinks(titleT, Linkify.WEB_URLS);
                    titleT.setLinkTextColor(ContextCompat.getColor(requireContext(), R.color.roseEnd));
                    // Trimming removes spaces around the id before it becomes a Firebase child
                    // key, so "A1 " becomes "A1".
                    titleT.setOnClickListener(view1 -> linkClickCount(title[1].trim()));
                    titleT.setMovementMethod(LinkMovementMethod.getInstance());
                } catch (ArrayIndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
                String imageUrl = getArguments().getString("image");
                // senderName must be present here, because concat with a null argument throws.
                senderT.setText("discovery by : ".concat(getArguments().getString("senderName")));
                categoryT.setText("category : " + getArguments().getString("category"));
                // The progress bar is hidden only after the image has loaded; the null check
                // covers layouts without it.
                Picasso.get().load(imageUrl)
                        .into(imageView, new Callback() {
                            @Override
                            public void onSuccess() {
                                if (progressBar != null) {
                                    progressBar.setVisibility(View.GONE);
                                }
                            }

                            @Override
                            public void onError(Exception e) {

                            }
                        });
                String senderName = getArguments().getString("senderName");
                // The comparison ignores case, so "Advert" and "ADVERT" also count a view. A title
                // without "<" sends an empty id here.
                if (senderName.equalsIgnoreCase("advert")) {
                    advertViewCount(advertId.trim());
                }
            }

        }

        ImageButton chatButton = view.findViewById(R.id.btnDone);

        // The bundle is read at tap time. The raw title, including any <advertId suffix, goes to
        // ChatActivity with the sender's name, id, public key and image.
        chatButton.setOnClickListener(view1 -> {
            String senderName = getArguments().getString("senderName");
            String senderId = getArguments().getString("senderId");
            String publicKey = getArguments().getString("publicKey");
            String image = getArguments().getString("image");
            String title = getArguments().getString("title");
            Intent intent = new Intent(requireContext(), ChatActivity.class);
            intent.putExtra("onlinechat.adapter.username", senderName);
            intent.putExtra("onlinechat.adapter.userid", senderId);
            intent.putExtra("onlinechat.adapter.publicKey", publicKey);
            intent.putExtra("onlinechat.adapter.image", image);
            intent.putExtra("title", title);
            startActivity(intent);
        });
    }

    /**
     * Reads the advert node once, adds one to totalClick and writes only that child, so the node's
     * other fields stay as they are. Example: totalClick 4 becomes 5. A missing node is left
     * alone.
     */
    private void linkClickCount(String advertId) {
        DatabaseReference ref = FirebaseDatabase.getInstance()
                .getReference("Advert").child(advertId);
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    try {
                        // getValue throws DatabaseException when the snapshot cannot be mapped to
                        // AdvertModel; the count is then left unchanged.
                        AdvertModel advertModel = snapshot.getValue(AdvertModel.class);
                        Log.d(TAG, "onChildAddedSuccess: ");
                        int clickCountInt = advertModel.getTotalClick() + 1;
                        HashMap<String, Object> hashMap = new HashMap<>();
                        hashMap.put("totalClick", clickCountInt);
                        ref.updateChildren(hashMap);
                    } catch (DatabaseException exception) {
                        exception.printStackTrace();
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    /**
     * Works like linkClickCount but on totalViewed. Example: a node with totalViewed 9 is written
     * back as 10. A node that does not exist is not created.
     */
    private void advertViewCount(String advertId) {
        try {
            Log.d(TAG, "advertViewCountId: " + advertId);
            DatabaseReference advertRef = FirebaseDatabase.getInstance().getReference().child("Advert")
                    .child(advertId);
            advertRef.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    if (snapshot.exists()) {
                        AdvertModel advertModel = snapshot.getValue(AdvertModel.class);
                        int currentview = advertModel.getTotalViewed() + 1;
                        Log.d(TAG, "advertViewCountUpdated: ");
                        HashMap<String, Object> advertmap = new HashMap<>();
                        advertmap.put("totalViewed", currentview);
                        advertRef.updateChildren(advertmap);
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                }
            });
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * setStyle has to run here, before onCreateDialog builds the dialog, for the full-screen theme
     * to take effect.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("API123", "onCreate");

        if (getArguments() != null) {
            boolean fullScreen = getArguments().getBoolean("fullScreen");
            if (fullScreen) {
                setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
