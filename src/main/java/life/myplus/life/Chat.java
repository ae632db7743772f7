/*
 * Shows a one-to-one chat with a peer named by a Bluetooth address from the launching Intent,
 * backed by one sorted list, history, that the RecyclerView adapter reads directly. On creation it
 * pages stored outgoing and incoming pulses out of PulseLab, merges and sorts them with
 * chatModelComparator, and registers a local broadcast receiver. Typed text and picked images are
 * persisted first and then placed in order by addItem. The receiver inserts incoming pulses from
 * this peer and moves outgoing ones to routed or delivered as broadcasts arrive; onCreate and
 * addItem change history inside synchronized(history).
 */
package life.myplus.life;

import android.app.Activity;
import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import life.myplus.life.adapters.ChatAdapter;
import life.myplus.life.models.ChatModel;
import life.myplus.life.models.DefaultChatModel;
import life.myplus.life.revolution.AppLogger;
import life.myplus.life.revolution.ImageHandler;
import life.myplus.life.revolution.UiUtils;
import life.myplus.life.revolution.Utils;
import life.myplus.life.revolution.channel.bluetooth.receivers.PulseActivityReceiver;
import life.myplus.life.revolution.data.ChatPulse;
import life.myplus.life.revolution.data.PersonalAccount;
import life.myplus.life.revolution.data.dao.PulseLab;
import life.myplus.life.utils.Image;

public class Chat extends AppCompatActivity {

    /**
     * The same list instance goes to ChatAdapter and to PulseUpdateReceiver, so every change to it
     * must be followed by a notify call on mAdapter to keep the rows in step.
     */
    final List<ChatModel> history = new ArrayList<>();
    RecyclerView.Adapter mAdapter;
    RecyclerView messageList;
    RecyclerView.LayoutManager manager;
    private String friendUsername;
    private String friendBluetoothAddress;
    private byte[] friendAvatar;
    private Uri imageUri;
    public Button send;
    public EditText messageInputField;
    private ImageButton upload;

    /**
     * Orders by ordinal, then by pulse id when ordinals tie. For ordinals 3 and 7 the difference
     * is -4, its signum -1, so the first model sorts before the second.
     */
    private final Comparator<DefaultChatModel> chatModelComparator = new Comparator<DefaultChatModel>() {
        @Override
        public int compare(DefaultChatModel model1, DefaultChatModel model2) {
            if (model1.getOrdinal() != model2.getOrdinal())
                return Long.signum(model1.getOrdinal() - model2.getOrdinal());
            else
                // same ordinal, so they are compared by their pulse ids
                return model1.getPulseId().compareTo(model2.getPulseId());
        }
    };

    /**
     * Built at field initialisation so it holds this activity's history and comparator. It is
     * registered in onCreate and unregistered in onDestroy.
     */
    private final BroadcastReceiver pulseUpdateReceiver = new PulseUpdateReceiver(history, chatModelComparator);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        Toolbar toolbar = findViewById(R.id.toolbar);
        Intent intent = this.getIntent();
        friendUsername = intent.getStringExtra("username");
        // The "bt_addr" extra keys both the history queries and the filter that decides which
        // incoming pulses belong to this chat.
        friendBluetoothAddress = intent.getStringExtra("bt_addr");
        friendAvatar = intent.getByteArrayExtra("avatar");

        messageList = findViewById(R.id.messageList);
        manager = new LinearLayoutManager(this);
        mAdapter = new ChatAdapter(history);

        messageList.setHasFixedSize(true);
        messageList.setLayoutManager(manager);
        messageList.setAdapter(mAdapter);

        messageInputField = findViewById(R.id.message);
        send = findViewById(R.id.send);
        upload = findViewById(R.id.msg_image_upload);

        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String textToSend = messageInputField.getText().toString();
                if (!TextUtils.isEmpty(textToSend)) {
                    messageInputField.setText("");
                    // Only an empty field is skipped; whitespace is still sent.
                    createOutpulse(v.getContext(), ChatPulse.MESSAGE_TEXT, textToSend.getBytes());
                }
            }
        });

        upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The returned Uri is kept so that request code 2 in onActivityResult can pass it
                // on for decoding.
                imageUri = ImageHandler.select(Chat.this);
            }
        });

        setSupportActionBar(toolbar);

        // Valid only after setSupportActionBar has installed the toolbar just above.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(friendUsername);

        IntentFilter filter = new IntentFilter();
        filter.addAction("NEW_INPULSE");
        filter.addAction("OUTPULSE_DELIVERED");
        filter.addAction("OUTPULSE_ROUTED_FOR_FIRST_TIME");
        LocalBroadcastManager.getInstance(this).registerReceiver(pulseUpdateReceiver, filter);

        synchronized (history) {
            // Pages of up to 5 pulses are fetched, each page starting from the last ordinal seen.
            // A full page means there may be more. For 12 stored pulses the pages hold 5, 5 and 2,
            // and the short page ends the loop. For exactly 10, a third call returns 0 and ends
            // it.
            long ordinal = 0;
            Collection<Pair<Long, ChatModel>> result;
            do {
                result = PulseLab.getInstance().retrieveAllOutpulses(ordinal, 5, friendBluetoothAddress);
                for (Pair<Long, ChatModel> pair : result) {
                    history.add(pair.second);
                    ordinal = pair.first;
                }
            }
            while (result.size() == 5);

            // Incoming pulses are paged from ordinal 0 again, as a separate sequence from the
            // outgoing ones.
            ordinal = 0;
            do {
                result = PulseLab.getInstance().retrieveAllInpulses(ordinal, 5, friendBluetoothAddress);
                for (Pair<Long, ChatModel> pair : result) {
                    history.add(pair.second);
                    ordinal = pair.first;
                }
            }
            while (result.size() == 5);

            // Outgoing and incoming pulses were appended in two separate runs, so this sort
            // interleaves them into one timeline before the adapter is told about the data.
            Collections.sort(history, chatModelComparator);

            mAdapter.notifyDataSetChanged();
            messageList.scrollToPosition(history.size() - 1);
        }
    }

    /**
     * Persists the pulse before showing it. The sent time is both the model's first constructor
     * value and its creation date, so later routed or delivered broadcasts can rebuild the same
     * key to find it.
     */
    private void createOutpulse(Context context, byte type, byte[] content) {
        long sentTime = System.currentTimeMillis();
        String pulseId = PulseLab.getInstance().persistOutpulse(sentTime, friendBluetoothAddress, content, type);
        // A null id means PulseLab did not store the pulse. The user is told, and nothing is added
        // to the list.
        if (pulseId == null) {
            AppLogger.log(Chat.class.getSimpleName(), "Error persisting message to " + friendBluetoothAddress);
            UiUtils.showMessage("Persist error!", this);
            UiUtils.debugMessage("Unable to save message to greenfield database", this);
        }
        else {
            ChatModel outMsg = new ChatModel(sentTime, pulseId, PersonalAccount.getInstance().getBluetoothMacAddress());
            outMsg.setCreationDate(sentTime);
            // Stays unrouted until an OUTPULSE_ROUTED_FOR_FIRST_TIME broadcast for this pulse id
            // is handled by the receiver.
            outMsg.setDeliveryState(ChatModel.STATE_UNROUTED);
            outMsg.setMessage(type, content);
            addItem(outMsg);
        }
    }

    /**
     * One insertion-sort step: a null slot is appended, and larger entries shift right until the
     * new one fits. With ordinals [1,4,9] and a new 5: 9 moves to slot 3, 4 is not larger, so 5
     * lands at index 2, giving [1,4,5,9]. Only that row is reported as inserted. An entry that
     * compares equal stays after the existing one.
     */
    private void addItem(final ChatModel pulse) {
        synchronized(history) {
            int index = history.size();
            history.add(null);
            while (index != 0 && chatModelComparator.compare(pulse, history.get(index-1)) < 0) {
                history.set(index, history.get(index - 1));
                index--;
            }

            history.set(index, pulse);
            mAdapter.notifyItemInserted(index);
            messageList.scrollToPosition(index);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate so broadcasts stop reaching this
        // activity and its list after it is destroyed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(pulseUpdateReceiver);
    }

  @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for both request codes.
        if(resultCode == Activity.RESULT_OK) {

            switch (requestCode) {
                case 1:
                    if (data.getData() != null) {
                        Image image = new Image(this, data.getData());
                        // The picked image is decoded down-sampled against an 800 by 800 bound
                        // before being encoded with a setting of 40.
                        Bitmap sampledBitmap = image.decodeSampledBitmapFromUrl(800, 800);
                        byte[] compressedImage = Image.bitmapToByteArray(sampledBitmap, 40);

                        // The cap is 200*1024 = 204800 bytes. A larger encoding only shows a
                        // message and is not persisted.
                        if (compressedImage.length > 200*1024) {
                            UiUtils.showMessage("Image too large. Must not exceed 200KB", this);
                            break;
                        }
                        createOutpulse(this, ChatPulse.MESSAGE_IMAGE, compressedImage);
                    }
                    break;
                case 2:
                    // Wraps the Uri stored by the upload button in a new Intent and re-enters this
                    // method as request code 1, so both request codes share the decode, size-check
                    // and send path.
                    Intent in = new Intent();
                    in.setData(imageUri);
                    this.onActivityResult(1, Activity.RESULT_OK, in);
                    break;
            }

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.chat_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        if (friendAvatar != null) {
            CircleImageView profileImage = new CircleImageView(this);
            profileImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UiUtils.loadPhoto(Chat.this, friendAvatar);
                }
            });

            profileImage.setImageBitmap(BitmapFactory.decodeByteArray(friendAvatar, 0, friendAvatar.length));
            int widthDp = 20;
            // The avatar is a square as wide as the action bar height minus 20dp in pixels. For
            // example, a 168px bar at density 3 gives 168 - 60 = 108px per side.
            int width = getSupportActionBar().getHeight() - Math.round(UiUtils.fromDipToPixels(widthDp, getResources()));
            profileImage.setLayoutParams(new ActionBar.LayoutParams(width, width));
            menu.findItem(R.id.avatar).setActionView(profileImage);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Handles the three actions registered in onCreate. It uses findIndexOfDescribedPulse and
     * defaultChatModelComparator, which come from PulseActivityReceiver, to locate entries in the
     * shared list.
     */
    private class PulseUpdateReceiver extends PulseActivityReceiver {

        public PulseUpdateReceiver(List<? extends DefaultChatModel> chat, Comparator<DefaultChatModel> comparator) {
            super(chat, comparator);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            ChatModel chatModel = null;
            int indexToUpdate;
            String advertiser;
            DefaultChatModel pm;
            ChatPulse pulse;
            String pulseId;
            long creationDate, receiptTime;

            switch (intent.getAction()) {
                case "NEW_INPULSE": {
                    pulse = intent.getParcelableExtra("pulse");
                    advertiser = intent.getStringExtra("advertiser");
                    receiptTime = intent.getLongExtra("receiptTime", 0);

                    // Pulses from any other source address are dropped here, so only this peer's
                    // messages enter the list. The receipt time is used as the model's first
                    // constructor value.
                    if (pulse.getSourceAddress().equals(friendBluetoothAddress)) {
                        chatModel = new ChatModel(receiptTime, pulse.getId(), friendBluetoothAddress);
                        chatModel.setCreationDate(pulse.getCreationDate());
                        chatModel.setDeliveryState(ChatModel.STATE_DELIVERED);
                        chatModel.setMessage(pulse.getMessageType(), pulse.getMessage());

                        addItem(chatModel);
                    }

                    break;
                }
                case "OUTPULSE_ROUTED_FOR_FIRST_TIME": {
                    pulseId = intent.getStringExtra("pulseId");
                    creationDate = intent.getLongExtra("creationDate", -1);
                    if (creationDate == -1) {
                        Utils.throwAppException(new RuntimeException("How come creationDate is -1 for pulse " + pulseId + " ?"));
                    }
                    pm = new DefaultChatModel(creationDate, pulseId, PersonalAccount.getInstance().getBluetoothMacAddress());
                    // An index equal to history.size() means no slot inside the list, and
                    // chatModel then stays null.
                    indexToUpdate = findIndexOfDescribedPulse(pm);

                    if (indexToUpdate != history.size())
                        chatModel = history.get(indexToUpdate);

                    // The found entry is compared again so that an update is applied only to the
                    // exact pulse; otherwise the miss is logged.
                    if (chatModel != null && defaultChatModelComparator.compare(chatModel, pm) == 0) {
                        UiUtils.debugMessage("Found it routed at position " + indexToUpdate, context);
                        chatModel.setDeliveryState(ChatModel.STATE_ROUTED);
                        mAdapter.notifyItemChanged(indexToUpdate);
                    }
                    else {
                        AppLogger.log(getClass().getSimpleName(), "Failed to find pulse with id " + pulseId);
                        UiUtils.debugMessage("Failed to find pulse with id " + pulseId, context);
                    }

                    break;
                }
                case "OUTPULSE_DELIVERED": {
                    pulseId = intent.getStringExtra("pulseId");
                    creationDate = intent.getLongExtra("creationDate", -1);
                    if (creationDate == -1) {
                        Utils.throwAppException(new RuntimeException("How come creationDate is -1 for pulse " + pulseId + " ?"));
                    }
                    // Same lookup as the routed case, but the match moves to the delivered state.
                    DefaultChatModel receivedPm = new DefaultChatModel(creationDate, pulseId, PersonalAccount.getInstance().getBluetoothMacAddress());
                    indexToUpdate = findIndexOfDescribedPulse(receivedPm);

                    if (indexToUpdate != history.size())
                        chatModel = history.get(indexToUpdate);

                    if (chatModel != null && defaultChatModelComparator.compare(chatModel, receivedPm) == 0) {
                        UiUtils.debugMessage("Found it delivered at position " + indexToUpdate, context);
                        chatModel.setDeliveryState(ChatModel.STATE_DELIVERED);
                        mAdapter.notifyItemChanged(indexToUpdate);
                    }
                    else {
                        AppLogger.log(getClass().getSimpleName(), "Failed to find pulse with id " + pulseId);
                        UiUtils.debugMessage("Failed to find pulse with id " + pulseId, context);
                    }

                    break;
                }

            }
        }
    }

}
