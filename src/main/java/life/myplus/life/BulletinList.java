/*
 * Shows the recent hashtag broadcasts and copies broadcasts that other users relay through
 * Firebase into local storage. The list on screen is broadcastSummaryModels, which the adapter
 * shares: loadSummary replaces its contents from PulseLab on a background task, and load puts one
 * new entry on top. A local broadcast receiver reloads the list whenever a broadcast is created or
 * received. A Firebase child listener stores each new relayed entry through PulseLab. onCreate
 * registers the receiver and the listener, and onDestroy removes both.
 */
package life.myplus.life;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import life.myplus.life.adapters.BroadcastsSummaryAdapter;
import life.myplus.life.models.BroadcastFirebaseModel;
import life.myplus.life.revolution.UiUtils;
import life.myplus.life.revolution.Utils;
import life.myplus.life.revolution.data.dao.DuplicateKeyException;
import life.myplus.life.revolution.data.dao.PulseLab;
import life.myplus.life.revolution.models.BroadcastSummaryModel;
import life.myplus.life.voice.RecordingsActivity;

public class BulletinList extends Fragment
{
    public static final String TAG = BulletinList.class.getSimpleName();
    private FloatingActionButton addBulletin;
    private FloatingActionButton voiceBtn;
    public RecyclerView rv;
    private TextView noStreamYet;
    RecyclerView.Adapter mAdapter;
    RecyclerView.LayoutManager mLayoutManager;
    FirebaseAuth firebaseAuth;
    FirebaseUser firebaseUser;
    byte[] decodedImage;
    /**
     * Firebase key of the last relayed entry stored; it is read again from the MESSAGE_INDEX
     * preferences on each delivery.
     */
    private String messagekey = "default";
    private Query relayQuery;
    private ChildEventListener relayListener;

    /**
     * The adapter holds this same list, so each change here is followed by notifyDataSetChanged to
     * show it.
     */
    private final List<BroadcastSummaryModel> broadcastSummaryModels = new ArrayList<>();
    private SimpleDateFormat sdf;

    private final StreamsListener streamsListener = new StreamsListener();


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAdapter = new BroadcastsSummaryAdapter(broadcastSummaryModels, requireContext());
        sdf = new SimpleDateFormat("EEE, MMM d  ");

        // The Firebase listener and the first load both start in onCreate, before onCreateView
        // builds any view; the receiver is registered after them.
        firebaseBroadcast();
        loadSummary();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("NEW_BROADCAST_CREATED");
        intentFilter.addAction("NEW_BROADCAST_RECEIVED");
        LocalBroadcastManager.getInstance(getContext())
                .registerReceiver(streamsListener, intentFilter);
    }

    private void loadSummary(){

        // The FutureTask subclass overrides done(), which runs on the worker thread once the query
        // has finished or failed.
        Utils.submit(new FutureTask<Collection<BroadcastSummaryModel>>(new Callable<Collection<BroadcastSummaryModel>>() {
            @Override
            public Collection<BroadcastSummaryModel> call() throws Exception {
                System.out.println("wait1");
                return PulseLab.getInstance().retrieveSummaryOfMostRecentBroadcasts();
            }
        }) {
            @Override
            protected void done() {
                FirebaseBroadcastHandler firebaseBroadcastHandler = new FirebaseBroadcastHandler();

                UiUtils.debugMessage("Finished loading broadcasts", getContext());
                try {
                    // get() does not block here, because done() runs only after completion; a
                    // query failure surfaces as ExecutionException and leaves the list as it was.
                    final Collection<BroadcastSummaryModel> result = get();
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The list is replaced, not merged, so a reload also drops entries
                            // added through load that are missing from the stored summary.
                            broadcastSummaryModels.clear();
                            broadcastSummaryModels.addAll(result);
                            mAdapter.notifyDataSetChanged();
                            // The empty-state text shows only when the reloaded list has no
                            // entries.
                            noStreamYet.setVisibility(broadcastSummaryModels.isEmpty() ? View.VISIBLE : View.GONE);
                        }
                    });
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // Restores the interrupt flag that was cleared when get() threw.
                    Thread.currentThread().interrupt();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.bulletin, viewGroup, false);
        rv = view.findViewById(R.id.bulletin);
        noStreamYet = view.findViewById(R.id.no_chat_yet_offline);
        addBulletin = view.findViewById(R.id.addBulettin);
        mLayoutManager = new LinearLayoutManager(view.getContext());
        voiceBtn = view.findViewById(R.id.voiceBtn);

        rv.setHasFixedSize(true);
        // use a linear layout manager
        rv.setLayoutManager(mLayoutManager);
        // specify an adapter
        rv.setAdapter(mAdapter);

        voiceBtn.setOnClickListener(view1 -> {
            startActivity(new Intent(getContext(), RecordingsActivity.class));
        });

        addBulletin.setOnClickListener(view1 -> {
            // The dialog gets this fragment as its target, so its create button can call load.
            Bulletin b = Bulletin.newInstance(BulletinList.this);
            b.show(getFragmentManager(), "BROADCAST");
        });

        return view;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, and removing relayListener stops further
        // Firebase deliveries to a destroyed fragment.
        LocalBroadcastManager.getInstance(getContext())
                .unregisterReceiver(streamsListener);
        relayQuery.removeEventListener(relayListener);
    }

    public void load(BroadcastSummaryModel broadcastSummaryModel) {
        // Index 0 puts the newest broadcast at the top.
        broadcastSummaryModels.add(0, broadcastSummaryModel);
        mAdapter.notifyDataSetChanged();
    }

    private class StreamsListener extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The filter registers only these two actions, and both lead to a full reload from
            // PulseLab.
            switch (action)
            {
                case "NEW_BROADCAST_RECEIVED":
                case "NEW_BROADCAST_CREATED":
                    loadSummary();
                    break;
            }
        }
    }

    private void firebaseBroadcast() {
        Log.d(TAG, "firebaseBroadcastCall: ");
        firebaseAuth = FirebaseAuth.getInstance();
        firebaseUser = firebaseAuth.getCurrentUser();
        // limitToLast(1) on key order delivers the current last entry on attach, then each entry
        // added later, until onDestroy removes the listener.
        relayQuery = FirebaseDatabase.getInstance().getReference("BroadcastRelay").orderByKey().limitToLast(1);
        relayListener = relayQuery.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, String s) {
                // The snapshot's fields are mapped onto BroadcastFirebaseModel by name.
                BroadcastFirebaseModel broadcastObject = dataSnapshot.getValue(BroadcastFirebaseModel.class);
                try {
                    // If the fragment is detached, requireActivity throws, and that lands in the
                    // generic catch, so nothing is stored.
                    SharedPreferences getPrefs = requireActivity().getSharedPreferences("MESSAGE_INDEX", Context.MODE_PRIVATE);
                    messagekey = getPrefs.getString("messageKey", "");
                    Log.d(TAG, "onChildAddedMessKey: " +messagekey );

                    // Own posts, where the uuid equals the uid of the user signed in now, are never
                    // copied back. With no signed-in user no post is one's own.
                    firebaseUser = firebaseAuth.getCurrentUser();
                    // The stored key is skipped, so the entry delivered again when the listener
                    // attaches is not copied a second time.
                    if(!messagekey.equals(dataSnapshot.getKey()) && (firebaseUser == null || !broadcastObject.getUuid().equals(firebaseUser.getUid()))){
                        // The decoded bytes are kept in the decodedImage field, so the duplicate
                        // handler below can reuse them without decoding again.
                        decodedImage = Base64.decode(broadcastObject.getImageFragment(), Base64.DEFAULT);

                        // The toast shows before the store is tried, so it appears even when
                        // createBroadcast then throws.
                        Toast.makeText(getContext(), "message rebroadcast", Toast.LENGTH_SHORT).show();
                        // Relayed copies get a "+++" suffix, for example hashtag "news" is stored
                        // as "news+++".
                        PulseLab.getInstance().createBroadcast(broadcastObject.getTimestamp(), broadcastObject.getHashtag() + "+++", broadcastObject.getTextFragment(), decodedImage, false);

                        // The key is recorded only after createBroadcast returns, so an entry
                        // whose store failed with another exception is not marked as seen.
                        SharedPreferences getPrefs1 = requireActivity().getSharedPreferences("MESSAGE_INDEX", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = getPrefs1.edit();
                        editor.putString("messageKey", dataSnapshot.getKey());
                        editor.apply();
                    }
                }catch (DuplicateKeyException e) {
                    // When the "+++" hashtag is taken, the entry is stored again with the hashtag
                    // plus the current millis, for example "news+1234", and its key is recorded.
                    long timeStamp = System.currentTimeMillis();
                    Log.d(TAG, "onChildAddedException: " );
                    try {
                        // The fallback keeps the original timestamp, text and decoded image; only
                        // the hashtag differs.
                        PulseLab.getInstance().createBroadcast(broadcastObject.getTimestamp(), broadcastObject.getHashtag() + "+" + timeStamp, broadcastObject.getTextFragment(), decodedImage, false);
                        getActivity().getSharedPreferences("MESSAGE_INDEX", Context.MODE_PRIVATE).edit().putString("messageKey", dataSnapshot.getKey()).apply();
                    }catch(NullPointerException e1 ){
                        e.printStackTrace();
                    }
                }catch (Exception e) {
                    // Any other failure, such as image data that is not Base64, stores nothing.
                    e.printStackTrace();
                }
            }

            // Changes, removals, moves and cancellation are ignored; only added entries are
            // copied.
            @Override
            public void onChildChanged(@NonNull DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {
            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot dataSnapshot, String s) {
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });
    }
}
