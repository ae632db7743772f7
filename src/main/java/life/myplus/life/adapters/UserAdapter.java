/*
 * Binds a list of UserModel records to rows built from the users_view layout, showing name, bio
 * and location. onBindViewHolder stores each row's UserModel as the tag of its name view, and the
 * row's click listener reads that tag back, so a row must be bound before a click can find its
 * user. A click may store the user as a Friend through the PulseLab singleton, and it then opens
 * FriendListActivity.
 */
package life.myplus.life.adapters;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import life.myplus.life.FriendListActivity;
import life.myplus.life.R;
import life.myplus.life.models.UserModel;
import life.myplus.life.revolution.data.Friend;
import life.myplus.life.revolution.data.dao.PulseLab;

public class UserAdapter extends RecyclerView.Adapter<UserAdapter.ViewHolder> {
    ArrayList<UserModel> model;
    Context c;

    public static class ViewHolder extends RecyclerView.ViewHolder {

         Context c;
         TextView name;
         TextView location;
         TextView bio;

         public ViewHolder(@NonNull View itemView) {
            super(itemView);
            c = itemView.getContext();

            name = itemView.findViewById(R.id.friend_name);
            bio = itemView.findViewById(R.id.bio);
            location = itemView.findViewById(R.id.locale);


            // The listener is set once per holder, not on each bind, so it acts on whichever user
            // the latest bind tagged onto the name view.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("click", "click");
                    /*
                    * add the selected user as a friend (when a bluetooth address is known)
                    * and open the friend list*/
                    UserModel user = (UserModel) name.getTag();
                    // Only users with a Bluetooth address are stored as friends, stamped with the
                    // current wall-clock time in milliseconds; the friend list opens in either
                    // case.
                    if (user.getBluetoothAddress() != null) {
                        Friend friend = new Friend(user.getBluetoothAddress(), null, System.currentTimeMillis(), user.getPhone(), null, user.getName(), user.getBio());

                        PulseLab pulseLab = PulseLab.getInstance();
                        pulseLab.addFriend(friend);
                    }
                    Intent intent = new Intent(c, FriendListActivity.class);
                    c.startActivity(intent);
                }
            });
        }
    }


    public UserAdapter(ArrayList<UserModel> model) {
        this.model = model;
    }

    @NonNull
    @Override
    public UserAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
                                                           int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.users_view, parent, false);
        return new UserAdapter.ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(UserAdapter.ViewHolder holder,
                                 int position) {
        //get the data model based on the position

        UserModel user = model.get(position);
        holder.name.setText (user.getName());
        holder.bio.setText(user.getBio());
        holder.location.setText(user.getLocation());
        // Tagging the model here lets the click listener find the row's current user even after
        // the holder has been recycled for another position.
        holder.name.setTag(user);
    }

    @Override
    public int getItemCount() {
         // Returns 0 both for an empty list and for a null list, the latter through the caught
         // NullPointerException.
         try {
             if (model.isEmpty())
                 return 0;

             return model.size();
         }catch (NullPointerException e){
             e.printStackTrace();
             return 0;
         }


    }
}
