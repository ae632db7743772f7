package life.myplus.life.revolution;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import life.myplus.life.databinding.ImageMediaBinding;

/**
 * Lets the user take a picture or pick one from the gallery. The result comes back to the caller's
 * onActivityResult: request code 1 with the picked image in the data, or request code 2 with the
 * picture written to the Uri that select returned.
 */
public class ImageHandler {

    private static final int REQUEST_PICKED = 1;
    private static final int REQUEST_TAKEN = 2;

    /**
     * Shows the chooser for an activity.
     *
     * @return where the camera will write its picture
     */
    public static Uri select(final Activity activity) {
        return select(activity, new Starter() {
            @Override
            public void start(Intent intent, int requestCode) {
                activity.startActivityForResult(intent, requestCode);
            }
        });
    }

    /**
     * Shows the chooser for a fragment, which then gets the result.
     *
     * @return where the camera will write its picture
     */
    public static Uri select(final Fragment fragment, Context context) {
        return select(context, new Starter() {
            @Override
            public void start(Intent intent, int requestCode) {
                fragment.startActivityForResult(intent, requestCode);
            }
        });
    }

    private interface Starter {
        void start(Intent intent, int requestCode);
    }

    private static Uri select(final Context context, final Starter starter) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, "life_" + System.currentTimeMillis());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        final Uri outputUri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        ImageMediaBinding binding = ImageMediaBinding.inflate(LayoutInflater.from(context));
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setView(binding.getRoot())
                .create();

        binding.camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
                starter.start(intent, REQUEST_TAKEN);
            }
        });
        binding.gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                discard(context, outputUri);
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                starter.start(Intent.createChooser(intent, "Select picture"), REQUEST_PICKED);
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                discard(context, outputUri);
            }
        });
        dialog.show();
        return outputUri;
    }

    /**
     * Removes the camera's entry when no picture will be taken.
     */
    private static void discard(Context context, Uri outputUri) {
        if (outputUri != null) {
            context.getContentResolver().delete(outputUri, null, null);
        }
    }
}
