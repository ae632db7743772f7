/*
 * Shows Discover posts from the Firebase Realtime Database in a two-column grid. onCreateView
 * reads five interest settings. If none is set, prefNotSetQuery lists every post; otherwise a
 * listener keeps only posts whose category matches one of the chosen interests. Picking a spinner
 * entry hands off to filterFirebase, which swaps the active listener for one that keeps a single
 * category. All these paths share discoverlist, adapter, feedQuery and feedListener, and each data
 * change clears discoverlist and sets a new DiscoverAdapter. onDestroyView detaches the listener
 * held in feedListener. The floating button opens the post dialog using the user record loaded
 * once at start.
 */
package life.myplus.life;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;

import life.myplus.life.adapters.DiscoverAdapter;
import life.myplus.life.models.User;
import life.myplus.life.models.discovermodel;
import life.myplus.life.onlinechat.view.OnlineProfileSettings;
import life.myplus.life.revolution.Utils;
import life.myplus.life.utils.HelpFragment2;
import life.myplus.life.utils.SendDiscoverDialogFragment;
import life.myplus.life.utils.Sharedprefmanager;

public class Discover extends Fragment {

    /**
     * Holds the last spinner selection; the local Query named query in onCreateView shadows this
     * field.
     */
    String query = "";
    RecyclerView discoverRecycler;
    RecyclerView.LayoutManager layoutManager;
    FloatingActionButton addDiscoverbtn;
    DiscoverAdapter adapter;
    Spinner filter;
    Context context;
    WebView adsview;
    TextView emptyDiscover;
    /**
     * Rebuilt in place by every listener callback. Each DiscoverAdapter is handed this same list
     * instance, so clearing it affects the adapter on screen.
     */
    ArrayList<discovermodel> discoverlist = new ArrayList<>();
    Sharedprefmanager pref = new Sharedprefmanager();
    SharedPreferences sharedPreferences;
    // The query that fills discoverlist and its listener; one at a time, removed when the view goes.
    Query feedQuery;
    ValueEventListener feedListener;

    /**
     * Filled by the one-time read in onCreateView and null until that read succeeds; the post
     * button catches the resulting NullPointerException.
     */
    private User userModel;

    private static final String TAG = Discover.class.getSimpleName();


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View discover = inflater.inflate(R.layout.discover, container, false);
        discoverRecycler = discover.findViewById(R.id.discover_recycler);
        addDiscoverbtn = discover.findViewById(R.id.addDiscoverBtn);
        emptyDiscover = discover.findViewById(R.id.emptydiscover);
        discoverRecycler.setHasFixedSize(true);
        layoutManager = new GridLayoutManager(getContext(), 2);
        discoverRecycler.setLayoutManager(layoutManager);
        filter = discover.findViewById(R.id.filter);
        TextView prefId = discover.findViewById(R.id.pref_id);

        sharedPreferences = Utils.getAccountProperties(requireContext());

        String sportPref = "";
        String fashionPref = "";
        String lifestylePref = "";
        String gistPref = "";
        String businessPref = "";

        // Each setting counts as chosen when its stored value is non-empty, and it is then mapped
        // to the lowercase category name compared against posts.
        if (!pref.getSport(requireContext()).equals("")) {
            sportPref = "sport";
        }
        if (!pref.getFashion(requireContext()).equals("")) {
            fashionPref = "fashion";
        }
        if (!pref.getLifeStyle(requireContext()).equals("")) {
            lifestylePref = "lifestyle";
        }
        if (!pref.getGist(requireContext()).equals("")) {
            gistPref = "gist";
        }
        if (!pref.getBusiness(requireContext()).equals("")) {
            businessPref = "business";
        }

        // These copies are never reassigned, unlike the variables above, so the listener inner
        // class below can capture them.
        String sports = sportPref;
        String fashion = fashionPref;
        String lifestyle = lifestylePref;
        String gist = gistPref;
        String businessFinal = businessPref;
        Log.d(TAG, "onCreateView: " + sports + fashion + lifestyle + gist + businessFinal);

        prefId.setOnClickListener(view -> {
            startActivity(new Intent(requireContext(), OnlineProfileSettings.class));
        });

        filter.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The item's text is used as the category name; filterSearch ignores one entry.
                query = parent.getSelectedItem().toString();
                filterSearch(query);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        try {
            // One-time read of the signed-in user's record. getCurrentUser() returns null when
            // nobody is signed in, and the resulting NullPointerException is caught, so userModel
            // stays null.
            FirebaseDatabase.getInstance().getReference("user").child(FirebaseAuth.getInstance().getCurrentUser().getUid())
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                            if (snapshot.exists()) {
                                userModel = snapshot.getValue(User.class);
                            }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {

                        }
                    });
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        // With no interests chosen, every post is shown instead of an empty feed.
        if (sports.isEmpty() && fashion.isEmpty() && lifestyle.isEmpty() && gist.isEmpty() && businessFinal.isEmpty()) {
            prefNotSetQuery();
        } else {
            // This listener stays registered until a filter replaces it or the view goes, and every
            // change clears and rebuilds discoverlist.
            // The thread only registers it; Firebase delivers the callbacks on the main thread.
            Query query = FirebaseDatabase.getInstance().getReference().child("Discover").orderByChild("category");
            feedQuery = query;
            new Thread(() -> {
                feedListener = query.addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        discoverlist.clear();
                        for (DataSnapshot snap : snapshot.getChildren()) {
                            if (snap.exists()) {
                                discovermodel model = snap.getValue(discovermodel.class);
                                // Case is ignored, so a post stored with category Sport matches
                                // the setting mapped to sport.
                                if (sports.equalsIgnoreCase(model.getCategory()) || fashion.equalsIgnoreCase(model.getCategory()) ||
                                        lifestyle.equalsIgnoreCase(model.getCategory()) || gist.equalsIgnoreCase(model.getCategory()) ||
                                        businessFinal.equalsIgnoreCase(model.getCategory())) {
                                    discoverlist.add(model);
                                }
                            } else {
                                emptyDiscover.setVisibility(View.VISIBLE);
                            }
                            // This runs after every child, so the empty text is hidden whenever
                            // the snapshot has at least one child, even when no child matched.
                            // With no children, the text keeps its earlier state.
                            emptyDiscover.setVisibility(View.GONE);
                        }
                        // orderByChild delivers children sorted by category, so reversing lists
                        // them in descending category order.
                        Collections.reverse(discoverlist);
                        // A new adapter is set on each change instead of notifying the old one.
                        adapter = new DiscoverAdapter(getContext(), discoverlist);
                        discoverRecycler.setAdapter(adapter);
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {

                    }
                });
            }).start();
        }

        try {
            // This check runs right after the listener is registered, before its first result
            // arrives. If no earlier callback has set adapter, the caught NullPointerException
            // shows the empty text, which the first result with any child then hides.
            if (adapter.getItemCount() == 0) {
                emptyDiscover.setVisibility(View.VISIBLE);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
            emptyDiscover.setVisibility(View.VISIBLE);

        }


        addDiscoverbtn.setOnClickListener(view -> {
            // Signed-in users get SendDiscoverDialogFragment with their public key. If the
            // one-time user read has not filled userModel yet, getPublickey throws, and the catch
            // shows the login toast instead.
            try {
                boolean isAuth = FirebaseAuth.getInstance().getCurrentUser() != null;
                if (isAuth) {
                    SendDiscoverDialogFragment triggerMessageDialog = new SendDiscoverDialogFragment();
                    Bundle args = new Bundle();
                    args.putBoolean("notAlertDialog", true);
                    args.putString("publicKey", userModel.getPublickey());
                    triggerMessageDialog.setArguments(args);
                    triggerMessageDialog.show(getFragmentManager(), "dialog");
                } else {
                    Toast.makeText(context, "login first", Toast.LENGTH_SHORT).show();
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
                Toast.makeText(requireContext(), "please login first", Toast.LENGTH_SHORT).show();
            }

        });

        return discover;
    }

    private void discoverHelp() {
        HelpFragment2 helpFragmentDialog1 = new HelpFragment2();
        Bundle arguments = new Bundle();
        arguments.putBoolean("notAlertDialog", true);
        helpFragmentDialog1.setArguments(arguments);
        helpFragmentDialog1.show(getFragmentManager(), "dialog");
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Every path assigns feedQuery before feedListener, so a non-null listener always has its
        // query here. Removing it stops callbacks from writing to views of the destroyed layout.
        if (feedListener != null) {
            feedQuery.removeEventListener(feedListener);
        }
    }

    void filterSearch(String query) {
        // An entry reading Filter, in any letter case, leaves the current listener and list as
        // they are; any other entry starts a category query.
        if (query.equalsIgnoreCase("Filter")) {

        } else {
            filterFirebase(query);
        }
    }

    /**
     * Keeps only posts whose category equals the selection, ignoring case, in place of the list shown
     * before. The adapter is replaced only after at least one match has been added.
     */
    void filterFirebase(String query) {
        // The previous listener is detached first so only one callback rebuilds the shared
        // discoverlist; without this, both would clear and refill it.
        if (feedListener != null) {
            feedQuery.removeEventListener(feedListener);
        }
        // Ties on category are ordered by key, so posts within the chosen category come out in key
        // order.
        feedQuery = FirebaseDatabase.getInstance().getReference().child("Discover").orderByChild("category");
        feedListener = feedQuery.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                discoverlist.clear();
                for (DataSnapshot snap : snapshot.getChildren()) {
                    if (snap.exists()) {
                        discovermodel discovermodel = snap.getValue(discovermodel.class);
                        // Only one category is kept; for example, choosing Fashion keeps posts
                        // stored as fashion or FASHION.
                        if (query.equalsIgnoreCase(discovermodel.getCategory())) {
                            discoverlist.add(discovermodel);
                        } else {
                            // Each non-match shows the empty text, but the check below hides it
                            // again once any match has been added, so it stays only when nothing
                            // matched.
                            emptyDiscover.setVisibility(View.VISIBLE);
                            emptyDiscover.setText("This category is Empty!!!");
                        }
                    } else {
                        emptyDiscover.setVisibility(View.VISIBLE);
                        emptyDiscover.setText("This category is Empty!!!");
                    }

                    // This is inside the loop, so after the first match a fresh adapter is set on
                    // every later child. All of them wrap discoverlist, and the last one shows the
                    // full result; unlike the other queries, this list is not reversed.
                    if (discoverlist.size() > 0) {
                        emptyDiscover.setVisibility(View.GONE);
                        adapter = new DiscoverAdapter(getContext(), discoverlist);
                        discoverRecycler.setAdapter(adapter);
                    }
                }
                // The adapter shown may hold the list just emptied.
                if (discoverlist.isEmpty() && adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    void prefNotSetQuery() {
        // The reference is unordered, so children arrive in key order and the reverse below puts
        // the last key first.
        feedQuery = FirebaseDatabase.getInstance().getReference().child("Discover");
        feedListener = feedQuery.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                discoverlist.clear();
                for (DataSnapshot snap : snapshot.getChildren()) {
                    if (snap.exists()) {
                        discovermodel discovermodel = snap.getValue(discovermodel.class);
                        // There is no category test here, so every post is kept.
                        discoverlist.add(discovermodel);
                    } else {
                        emptyDiscover.setVisibility(View.VISIBLE);
                    }

                    emptyDiscover.setVisibility(View.GONE);
                }
                Collections.reverse(discoverlist);
                adapter = new DiscoverAdapter(getContext(), discoverlist);
                discoverRecycler.setAdapter(adapter);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

}
