/*
 * Shows and sends broadcast messages for one hashtag, which arrives in the "hashtag" intent extra.
 * onCreate loads the stored broadcasts page by page into history, sorts them by ordinal and
 * listens on the local broadcast manager for new and newly routed broadcasts. Sent, received and
 * loaded broadcasts all go into that same sorted list under its lock. A picked image is decoded
 * and converted to bytes, then held until the next send.
 */
package life.myplus.life.revolution;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import life.myplus.life.R;
import life.myplus.life.models.DefaultChatModel;
import life.myplus.life.revolution.channel.bluetooth.receivers.PulseActivityReceiver;
import life.myplus.life.revolution.dao.BroadcastPulseDao;
import life.myplus.life.revolution.data.dao.PulseLab;
import life.myplus.life.revolution.models.BroadcastModel;
import life.myplus.life.utils.Image;

public class BroadcastDiscussion extends AppCompatActivity {

    private EditText messageInputField;
    private ImageButton upload;

    private RecyclerView messageList;
    private RecyclerView.LayoutManager manager;
    private RecyclerView.Adapter mAdapter;
    private Button send;

    private Uri imageUri;
    /**
     * Image bytes waiting to be sent; set in onActivityResult and cleared after each send.
     */
    private byte[] imageFragment;

    private String hashtag;

    /**
     * Kept in ascending ordinal order; additions lock on it, since the initial load, the send
     * button and the receiver all add to it.
     */
    private final List<BroadcastModel> history = new ArrayList<BroadcastModel>();
    private final Comparator<DefaultChatModel> broadcastModelComparator = new Comparator<DefaultChatModel>() {
        @Override
        public int compare(DefaultChatModel object1, DefaultChatModel object2) {
            // Orders by ordinal only, reduced to -1, 0 or 1, so two models with the same ordinal
            // compare as equal.
            return Long.signum(object1.getOrdinal() - object2.getOrdinal());
        }
    };
    private final BroadcastReceiver broadcastInfoReceiver = new BroadcastInfoReceiver(history, broadcastModelComparator);


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        final Toolbar toolbar = findViewById(R.id.toolbar);


        messageList = findViewById(R.id.messageList);
        messageInputField = findViewById(R.id.message);
        send = findViewById(R.id.send);
        upload = findViewById(R.id.msg_image_upload);

        hashtag = getIntent().getStringExtra("hashtag");

        manager = new LinearLayoutManager(this);
        mAdapter = new BroadcastDiscussionAdapter(history, getApplicationContext());
        messageList.setHasFixedSize(true);
        messageList.setLayoutManager(manager);
        messageList.setAdapter(mAdapter);

        send.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                long broadcastTime = System.currentTimeMillis();
                String message = messageInputField.getText().toString();

                // Blank text becomes null, so a broadcast is created only when there is text or a
                // pending image.
                if (TextUtils.isEmpty(message)) {
                    message = null;
                }

                if ((imageFragment != null) || (message != null)) {
                    BroadcastPulseDao dao = PulseLab.getInstance().createBroadcast(broadcastTime,
                            hashtag, message, imageFragment, true);
                    // The pending image and the input field are cleared whether or not the
                    // broadcast is created.
                    imageFragment = null;
                    messageInputField.setHint("");
                    messageInputField.setText("");

                    if (dao == null) {
                        UiUtils.showMessage("Error creating broadcast message", BroadcastDiscussion.this);

                    } else {
                        addItem(BroadcastModel.fromBroadcastPulseDao(dao));
                    }
                }
            }
        });
        upload.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The returned URI is kept for request 2 in onActivityResult.
                imageUri = ImageHandler.select(BroadcastDiscussion.this);

            }
        });

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle('#' + hashtag);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("NEW_BROADCAST_RECEIVED");
        intentFilter.addAction("BROADCAST_ROUTED_FOR_FIRST_TIME");
        // Registered before the stored history is loaded, and unregistered in onDestroy.
        LocalBroadcastManager.getInstance(BroadcastDiscussion.this).registerReceiver(broadcastInfoReceiver,
                intentFilter);

        synchronized (history) {
            long ord = 0;
            Collection<BroadcastPulseDao> result;
            // Page through the stored broadcasts five at a time
            do {
                // Each call is passed ord, the ordinal of the last row read so far, and a page
                // shorter than five ends the loop. With 12 stored rows the pages are 5, 5 and 2;
                // with exactly 10 rows, a third call returns nothing and the loop stops.
                result = PulseLab.getInstance().retrieveAllBroadcasts(ord, 5, hashtag);
                for (BroadcastPulseDao value : result) {
                    BroadcastModel model = BroadcastModel.fromBroadcastPulseDao(value);
                    history.add(model);
                    ord = value.getOrdinal();
                }
            } while (result.size() == 5);
            // Sorted once after loading, so later inserts by addItem can rely on the order.
            Collections.sort(history, broadcastModelComparator);
            mAdapter.notifyDataSetChanged();
            messageList.scrollToPosition(history.size() - 1);
        }
    }

    private class BroadcastInfoReceiver extends PulseActivityReceiver {

        public BroadcastInfoReceiver(List<? extends DefaultChatModel> history, Comparator<DefaultChatModel> comparator) {
            super(history, comparator);
        }

        @Override
        public void onReceive(Context context, Intent intent) {

            // Intents with any other action fall through unhandled; only these two actions are
            // registered.
            switch (intent.getAction()) {
                case "NEW_BROADCAST_RECEIVED": {
                    BroadcastModel model = BroadcastModel.fromBroadcastPulseDao((BroadcastPulseDao)
                            intent.getSerializableExtra("pulse"));
                    // Compared case-insensitively, so a broadcast tagged with different
                    // capitalisation still appears here.
                    if (hashtag.equalsIgnoreCase(model.getHashtag())) {
                        addItem(model);
                    }
                    break;
                }

                case "BROADCAST_ROUTED_FOR_FIRST_TIME": {
                    BroadcastModel model = BroadcastModel.fromBroadcastPulseDao((BroadcastPulseDao)
                            intent.getSerializableExtra("pulse"));
                    UiUtils.debugMessage("Routed through " + PulseLab.deviceName(intent.getStringExtra("peerAddress")), context);

                    if (model.getCreationDate() == -1) {
                        Utils.throwAppException(new RuntimeException("How come creationDate is -1 for broadcast "
                                + model.getPulseId() + " ?"));
                    }
                    // The inherited lookup's result is treated as no match when it equals
                    // history.size(). A found entry counts only if its ordinal equals the routed
                    // model's; it is then marked routed and redrawn in place.
                    int index = findIndexOfDescribedPulse(model);
                    BroadcastModel preExisting = (index == history.size() ? null : history.get(index));
                    if ((preExisting != null) && (broadcastModelComparator.compare(preExisting, model) == 0)) {
                        UiUtils.debugMessage("Found it routed at position " + index, context);
                        preExisting.setRouteStatus(BroadcastModel.STATUS_ROUTED);
                        mAdapter.notifyItemChanged(index);

                    } else {
                        AppLogger.log(getClass().getSimpleName(), "Failed to find pulse with id " + model.getPulseId());
                        UiUtils.debugMessage("Failed to find pulse with id " + model.getPulseId(), context);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Inserts item at its ordinal position by shifting larger entries one slot to the right,
     * starting from the end, then notifies only that slot. With ordinals 1, 3, 5 and a new 4, a
     * null slot is appended, 5 moves to index 3, 3 stops the scan, and 4 lands at index 2. An item
     * whose ordinal equals existing ones goes after them.
     */
    private void addItem(BroadcastModel item) {
        synchronized (history) {
            // Insertion into the ordinal-sorted history
            int position = history.size();
            // Grows the list by one so the shift loop has room to move entries right.
            history.add(null);
            for (; position != 0; --position) {
                if (broadcastModelComparator.compare(item, history.get(position - 1)) >= 0) {
                    break;
                } else {
                    history.set(position, history.get(position - 1));
                }
            }
            history.set(position, item);
            mAdapter.notifyItemInserted(position);
            messageList.scrollToPosition(position);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so no further broadcasts reach this destroyed
        // activity.
        LocalBroadcastManager.getInstance(BroadcastDiscussion.this).unregisterReceiver(broadcastInfoReceiver);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    // The picked image is decoded by Image with a 300 by 300 request, then
                    // converted to bytes with 30 passed in. Results over 200 * 1024 = 204800 bytes
                    // are rejected; anything smaller is kept for the next send.
                    if (data.getData() != null) {
                        Bitmap bitmap = new Image(this,
                                data.getData()).decodeSampledBitmapFromUrl(300, 300);
                        byte[] bytes = Image.bitmapToByteArray(bitmap, 30);
                        if (bytes.length > 200 * 1024) {
                            UiUtils.showMessage("Image too large. Must not exceed 200KB", this);

                        } else {
                            imageFragment = bytes;
                            messageInputField.setHint("Photo is ready");
                        }
                    }
                    break;
                case 2:
                    // Handle as request 1 using the stored image uri
                    data = new Intent();
                    data.setData(imageUri);
                    // Re-enters with RESULT_OK, so request 1's size check and hint also apply to
                    // the stored URI; the incoming data intent is not used.
                    onActivityResult(1, RESULT_OK, data);
                    break;
            }
        }
    }
}
