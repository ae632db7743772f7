/*
 * Runs a user search when the activity is opened with a search intent. The query is appended to a
 * fixed lookup address and fetched with Volley as a JSON array. Each element becomes a UserModel
 * in the list that UserAdapter shows in the RecyclerView. A spinner shows while the request is
 * pending, and the error text appears when the request or the parsing fails.
 */
package life.myplus.life;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;

import life.myplus.life.adapters.UserAdapter;
import life.myplus.life.models.UserModel;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchView extends AppCompatActivity {
    ArrayList<UserModel> model;
    TextView error;
    RecyclerView rv;
    RecyclerView.LayoutManager mLayout;
    RecyclerView.Adapter user;
    ProgressBar bar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // If the activity is opened in any other way, no request is sent and the list stays empty.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            // This only queues the request. Volley delivers the reply on the main thread after
            // onCreate returns, so by then model, bar, error and user are all assigned.
            performSearch(query);
        }
        model = new ArrayList<>();
        setContentView(R.layout.recycler);
        error = findViewById(R.id.error);
        error.setVisibility(View.GONE);
        bar = findViewById(R.id.loading);
        bar.setVisibility(View.VISIBLE);
        rv = findViewById(R.id.item_list);
        mLayout = new LinearLayoutManager(this);
        rv.setHasFixedSize(true);
        user = new UserAdapter(model);
        rv.setLayoutManager(mLayout);
        rv.setAdapter(user);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Search");

    }


    public void performSearch(String query){
        // The query is appended as it is; for "ann" the request goes to the lookup address
        // followed directly by "ann".
        JsonArrayRequest request = new JsonArrayRequest("http://directory.example/lookup" + query, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                try {
                    Log.d("response", response.toString());
                    // Every element must hold the string fields Name, Bio, Location, UUID and Tag.
                    // A missing field throws JSONException, which lands in the catch with the rows
                    // already added kept, the spinner still showing and no refresh.
                    for (int i = 0; i < response.length(); i++) {
                        UserModel profile = new UserModel();
                        JSONObject user = response.getJSONObject(i);
                        profile.setName(user.getString("Name"));
                        profile.setBio(user.getString("Bio"));
                        profile.setLocation(user.getString("Location"));
                        profile.setUuid(user.getString("UUID"));
                        profile.setTag(user.getString("Tag"));
                        // BTAddress is optional; when it is absent or JSON null, the profile's
                        // Bluetooth address is left unset.
                        if(!user.isNull("BTAddress"))
                            profile.setBluetoothAddress(user.getString("BTAddress"));
                        model.add(profile);

                    }
                    bar.setVisibility(View.GONE);
                    error.setVisibility(View.GONE);

                    // The adapter is told to redraw once, after all rows have been added, not once
                    // per row.
                    user.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                    error.setVisibility(View.VISIBLE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("error", "error");
                error.printStackTrace();
                // The callback parameter named error hides the TextView field, so the outer
                // instance has to be named to reach the view.
                SearchView.this.error.setVisibility(View.VISIBLE);
                bar.setVisibility(View.GONE);

            }
        });
        // Each search builds a new request queue for this activity.
        Volley.newRequestQueue(this).add(request);
    }
}
