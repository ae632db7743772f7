/*
 * Shows discover posts as rows with a title and a circular image that Glide loads from the item's
 * image string, or a voice placeholder when that string is null or "default". A row click branches
 * on the same string: "default" opens a PlaybackFragment for the post's voice URL, and any other
 * value opens DetailDiscoverFragment with the post's fields in a Bundle. Both dialogs go through
 * the activity's support fragment manager, so the adapter's context must be an activity.
 */
package life.myplus.life.adapters;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.firebase.database.DatabaseReference;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import life.myplus.life.R;
import life.myplus.life.models.discovermodel;
import life.myplus.life.utils.DetailDiscoverFragment;
import life.myplus.life.voice.ModelRecordings;
import life.myplus.life.voice.PlaybackFragment;

public class DiscoverAdapter extends RecyclerView.Adapter<DiscoverAdapter.Viewholder> {

    private static final String LOG_TAG = DiscoverAdapter.class.getSimpleName();
    Context context;
    List<discovermodel> discovermodelList;

    DatabaseReference databaseReference;

    public DiscoverAdapter(Context context, List<discovermodel> discovermodelList) {
        this.context = context;
        this.discovermodelList = discovermodelList;
    }


    @NonNull
    @Override
    public Viewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.discover_items, parent, false);
        return new Viewholder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Viewholder holder, int position) {


        discovermodel discovermod = discovermodelList.get(position);
        holder.disTitle.setText(discovermod.getMessageText());
        // The progress bar is hidden at every bind, and nothing here shows it again.
        holder.disProgress.setVisibility(View.GONE);
        // A null image gets the placeholder here, but at click time "default".equals(null) is
        // false, so that row takes the detail branch rather than playback.
        if (discovermod.getImage() != null && !discovermod.getImage().equals("default")) {

            try {
                Glide.with(context).load(discovermod.getImage()).into(holder.disImage);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }

        } else {
            holder.disImage.setBackgroundResource(R.drawable.normal_background);
            holder.disImage.setImageResource(R.drawable.ic_voice_base);
        }

        // This catch covers only registering the listener; the lambda runs later on a click, and
        // exceptions it throws are not caught here.
        try {
            holder.itemView.setOnClickListener(view -> {
                if ("default".equals(discovermod.getImage())) {
                    // The recording is built from the post: its text as the title, its timestamp
                    // as the date, and its voice URL parsed into a Uri.
                    ModelRecordings modelRecordings = new ModelRecordings();
                    modelRecordings.setTitle(discovermod.getMessageText());
                    modelRecordings.setDate(discovermod.getTimestamp());
                    modelRecordings.setDuration("1000");
                    modelRecordings.setUri(Uri.parse(discovermod.getVoiceUrl()));

                    try {
                        // newInstance is called on a fresh instance, and its return value is the
                        // fragment shown. Any failure, including a context that is not a
                        // FragmentActivity, is logged instead of thrown.
                        PlaybackFragment playbackFragment =
                                new PlaybackFragment().newInstance(modelRecordings);
                        playbackFragment.show(((FragmentActivity) context).getSupportFragmentManager(), "dialog_playback");
                    } catch (Exception e) {
                        Log.e(LOG_TAG, "exception", e);
                    }

                } else {
                    String text = discovermod.getMessageText();
                    String image = discovermod.getImage();

                    FragmentManager manager = ((AppCompatActivity) context).getSupportFragmentManager();
                    DetailDiscoverFragment alertDialog = new DetailDiscoverFragment();
                    // pass the item details to the dialog
                    Bundle b = new Bundle();
                    // These are the keys under which the row's fields reach the detail fragment's
                    // arguments; "notAlertDialog" is always true from this adapter.
                    b.putString("title", text);
                    b.putBoolean("notAlertDialog", true);
                    b.putString("image", image);
                    b.putString("senderName", discovermod.getDisplayName());
                    b.putString("category", discovermod.getCategory());
                    b.putString("publicKey", discovermod.getPublicKey());
                    b.putString("senderId", discovermod.getDiscoverBy());
                    alertDialog.setArguments(b);

                    FragmentTransaction ft = manager.beginTransaction();
                    // A dialog already shown under the tag "dialog" is removed in the same
                    // transaction, so repeated taps do not stack dialogs. The back stack entry
                    // lets Back undo this show.
                    Fragment prev = manager.findFragmentByTag("dialog");
                    if (prev != null) {
                        ft.remove(prev);
                    }
                    ft.addToBackStack(null);

                    // show adds the fragment to ft under the tag "dialog" and commits the
                    // transaction.
                    alertDialog.show(ft, "dialog");

                }

            });
        } catch (NullPointerException e) {
            e.printStackTrace();

        }
    }

    @Override
    public int getItemCount() {
        return discovermodelList.size();
    }


    public class Viewholder extends RecyclerView.ViewHolder implements View.OnClickListener {
        CircleImageView disImage;
        TextView disTitle;
        ProgressBar disProgress;

        public Viewholder(@NonNull View itemView) {
            super(itemView);
            disImage = itemView.findViewById(R.id.discoverimage);
            disTitle = itemView.findViewById(R.id.discovertitle);
            disProgress = itemView.findViewById(R.id.discoverprogressbar);

        }

        @Override
        public void onClick(View view) {


        }
    }

}
