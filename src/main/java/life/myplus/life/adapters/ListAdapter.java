/*
 * Builds each conversation-preview row, showing the username, a preview of the latest message and
 * the profile picture. Messages of type 2 preview as "+Image". Any other type shows the message
 * bytes decoded to a String with the platform default charset.
 */
package life.myplus.life.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import life.myplus.life.R;
import life.myplus.life.models.ChatSummaryModel;

public class ListAdapter extends ArrayAdapter<ChatSummaryModel> {

    /*
        This custom ArrayAdapter is used to show the preview
        of users with their latest messages
     */

    public ListAdapter(Context context, List<ChatSummaryModel> users) {
        super(context, R.layout.convlist, R.id.name, users);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ChatSummaryModel user = getItem(position);

        // Inflate a fresh view each time instead of reusing convertView
        View v = LayoutInflater.from(getContext()).inflate(R.layout.convlist, parent, false);

        String message = "";
        // For example, an image message shows "+Image", and a text message whose bytes spell "hi"
        // shows "hi".
        if (user.getMessageType() == 2)
            message="+Image";
        else
            message = new String(user.getMessage());
        TextView msg, name;
        CircleImageView image;
        msg = v.findViewById(R.id.msg);
        name = v.findViewById(R.id.name);
        image = v.findViewById(R.id.avatar);
        image.setVisibility(View.VISIBLE);


        try {
            // With no picture, the freshly inflated row keeps its layout default, so no earlier
            // user's avatar appears.
            if (user.getProfilePicture() != null) {
                final byte[] profilePicture = user.getProfilePicture();
                final Bitmap bitmap = BitmapFactory.decodeByteArray(profilePicture, 0, profilePicture.length);
                image.setImageBitmap(bitmap);
            }
        }catch (OutOfMemoryError e) {
            e.printStackTrace();
        }



        name.setText(user.getUsername());
        msg.setText(message);

        return v;
    }
}
