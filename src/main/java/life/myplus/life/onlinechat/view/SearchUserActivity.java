/*
 * Shows every user in a list and narrows it as the user types into the search field.
 * UserListViewModel supplies both the full list and search results as LiveData, and both feed the
 * same adapter. Each text change runs a new search with the field's current text.
 */
package life.myplus.life.onlinechat.view;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import life.myplus.life.R;
import life.myplus.life.models.User;
import life.myplus.life.onlinechat.adapter.UserListAdapter;
import life.myplus.life.onlinechat.viewmodel.UserListViewModel;

public class SearchUserActivity extends AppCompatActivity {
    private UserListAdapter userAdapter;
    private EditText search_users;
    /**
     * Holds the latest text of the search field and is overwritten on each edit.
     */
    private String queryText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_user);
        //get component
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        search_users = findViewById(R.id.search_user);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this.getApplicationContext()));
        userAdapter = new UserListAdapter();
        recyclerView.setAdapter(userAdapter);

        final UserListViewModel userListViewModel = new ViewModelProvider(this).get(UserListViewModel.class);
        // The full user list fills the adapter first. This observer stays attached after searching
        // begins.
        userListViewModel.getAllUsers().observe(this, strings -> {
            userAdapter.setUserListAdapter(this, strings, false);
        });

        //search user
        search_users.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Captures the text as it was before the edit. afterTextChanged overwrites it, so
                // the search always uses the post-edit text.
                queryText = search_users.getText().toString();
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Every keystroke, including clearing the field, runs a search. An empty field
                // searches with "".
                queryText = search_users.getText().toString();
                // Every search publishes to the same LiveData: one observer shows them all.
                LiveData<List<User>> results = userListViewModel.getSearchUser(queryText);
                // Dropping this activity's earlier observers before adding a new one keeps a
                // single observer on the LiveData when repeated keystrokes return the same object.
                // Otherwise each keystroke would stack another adapter update.
                results.removeObservers(SearchUserActivity.this);
                results.observe(SearchUserActivity.this, new Observer<List<User>>() {
                    @Override
                    public void onChanged(List<User> users) {
                        userAdapter.setUserListAdapter(SearchUserActivity.this, users, false);
                        // Redraws every row, since the adapter's whole list was replaced.
                        userAdapter.notifyDataSetChanged();
                    }
                });
            }
        });

    }


}
