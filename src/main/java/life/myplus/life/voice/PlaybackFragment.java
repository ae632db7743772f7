/*
 * Shows an alert dialog for the recording passed in its arguments and plays it with MediaPlayer.
 * The player is created only after the dialog is shown and is prepared asynchronously. Playback
 * starts by itself once the player is ready, and the toggle button does nothing before then. The
 * player is released in onDestroy.
 */
package life.myplus.life.voice;

import android.app.Dialog;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.io.IOException;
import java.util.Locale;

/**
 * Plays one recording (a local file or a download URL) while the dialog is open, with a pause /
 * resume button.
 */
public class PlaybackFragment extends DialogFragment {
    private static final String TAG = PlaybackFragment.class.getSimpleName();
    /**
     * The key under which newInstance stores the recording and onCreateDialog reads it back.
     */
    private static final String ARG_ITEM = "recording_item";

    private ModelRecordings item;
    private MediaPlayer mediaPlayer;
    /**
     * Set by the prepared listener. While it is false, toggle clicks are ignored, because calling
     * start or pause on a MediaPlayer that is still preparing is an illegal state.
     */
    private boolean prepared;

    public static PlaybackFragment newInstance(ModelRecordings item) {
        PlaybackFragment fragment = new PlaybackFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_ITEM, item);
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        item = requireArguments().getParcelable(ARG_ITEM);
        // The neutral button gets no listener from the builder; getButton returns the real button
        // only once the dialog is shown, so it is wired in the show listener.
        AlertDialog dialog = new AlertDialog.Builder(requireActivity())
                .setTitle(item.getTitle())
                .setMessage(item.getDate() + "\nLoading...")
                .setNeutralButton("Pause", null)
                .setNegativeButton("Close", (d, which) -> dismiss())
                .create();
        // The neutral button toggles playback and keeps the dialog open.
        dialog.setOnShowListener(d -> {
            Button toggle = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
            toggle.setOnClickListener(v -> {
                if (!prepared) {
                    return;
                }
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    toggle.setText("Play");
                } else {
                    mediaPlayer.start();
                    toggle.setText("Pause");
                }
            });
            // Playback starts only after the dialog is shown, so the prepared and error callbacks
            // always have a visible dialog to update.
            startPlaying(dialog);
        });
        return dialog;
    }

    private void startPlaying(AlertDialog dialog) {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(mp -> {
            prepared = true;
            // getDuration is in milliseconds and integer division truncates, so 95,700 ms shows
            // "01:35".
            long seconds = mp.getDuration() / 1000;
            dialog.setMessage(item.getDate() + "\n"
                    + String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60));
            mp.start();
        });
        // After playback completes, the label reads Play; pressing it calls start(), which plays
        // the recording again from the beginning.
        mediaPlayer.setOnCompletionListener(mp -> dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setText("Play"));
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            dialog.setMessage(item.getDate() + "\nThis recording cannot be played.");
            // Returning true marks the error as handled, so MediaPlayer does not go on to call the
            // completion listener.
            return true;
        });
        try {
            mediaPlayer.setDataSource(requireContext(), item.getUri());
            // Returns at once; the outcome arrives later through the prepared or error listener.
            mediaPlayer.prepareAsync();
        } catch (IOException | IllegalArgumentException | IllegalStateException e) {
            Log.e(TAG, "cannot play " + item.getUri(), e);
            dialog.setMessage(item.getDate() + "\nThis recording cannot be played.");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
            // prepared is reset together with the release, so a late toggle click returns early
            // instead of reaching the nulled player.
            prepared = false;
        }
    }
}
