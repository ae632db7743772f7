package life.myplus.life.revolution;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.IOException;

import life.myplus.life.databinding.ImageMediaBinding;

/**
 * Lets the user take a picture or pick one from the gallery. The result comes back to the caller's
 * onActivityResult: request code 1 with the picked image in the data, or request code 2 with the
 * picture written to the Uri that select returned.
 */
public class ImageHandler {

    private static final String TAG = ImageHandler.class.getSimpleName();

    private static final int REQUEST_PICKED = 1;
    private static final int REQUEST_TAKEN = 2;

    /**
     * Shows the chooser for an activity.
     *
     * @return where the camera writes its picture, or null when no file could be made for it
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
     * @return where the camera writes its picture, or null when no file could be made for it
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
        // The camera writes into the app's own pictures folder, shared through the FileProvider
        Uri outputUri = null;
        try {
            File storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            File image = File.createTempFile("IMG_" + System.currentTimeMillis() + "_", ".jpg", storageDir);
            outputUri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", image);
        } catch (IOException | IllegalArgumentException e) {
            AppLogger.log(TAG, "No file for the camera's picture", e);
        }
        final Uri cameraOutput = outputUri;

        ImageMediaBinding binding = ImageMediaBinding.inflate(LayoutInflater.from(context));
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setView(binding.getRoot())
                .create();

        binding.camera.setEnabled(cameraOutput != null);
        binding.camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraOutput);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                starter.start(intent, REQUEST_TAKEN);
            }
        });
        binding.gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                starter.start(intent, REQUEST_PICKED);
            }
        });
        dialog.show();
        return cameraOutput;
    }
}
