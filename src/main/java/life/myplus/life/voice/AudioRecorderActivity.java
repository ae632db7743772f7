/*
 * Records a microphone clip into an app-private folder, then uploads it to Firebase Storage and
 * pushes a Discover entry that carries its download URL. The start button first asks for the
 * microphone permission if needed, and recording begins either from the click or from the
 * permission result. Stop is enabled only while a recording runs, and a main-thread ticker redraws
 * the elapsed time once a second from startTime. The upload is a chain of steps: put the file,
 * fetch its download URL, then push the post. The activity finishes only when the push succeeds.
 */
package life.myplus.life.voice;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import life.myplus.life.databinding.ActivityAudioRecorderBinding;
import life.myplus.life.models.discovermodel;

/**
 * Records a voice post for Discover. The recording is kept among the recordings, uploaded to
 * Storage and posted under Discover with the title and category it was started with (extras
 * "title", "category"), an image of "default" and the recording's download URL as voiceUrl.
 */
public class AudioRecorderActivity extends AppCompatActivity {
    private static final String TAG = AudioRecorderActivity.class.getSimpleName();
    /**
     * Matched in onRequestPermissionsResult, so only the answer to this request starts a
     * recording.
     */
    private static final int REQUEST_RECORD_AUDIO = 1;

    private ActivityAudioRecorderBinding binding;
    /**
     * Non-null only between startRecording and releaseRecorder; releaseRecorder nulls it, so a
     * second release, for example from onDestroy, does nothing.
     */
    private MediaRecorder mediaRecorder;
    private File recording;
    private long startTime;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Reposts itself every 1000 ms on the main looper until removeCallbacks runs, which
     * stopRecording and onDestroy both do.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Uses elapsedRealtime, so changes to the wall clock do not make the timer jump;
            // 75,400 ms since startTime shows "Recording 01:15".
            binding.text.setText("Recording " + formatDuration(SystemClock.elapsedRealtime() - startTime));
            handler.postDelayed(this, 1000);
        }
    };

    /** Where recordings are kept; RecordingsActivity lists this folder. */
    static File recordingsDir(Context context) {
        File dir = new File(context.getFilesDir(), "recordings");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    static String formatDuration(long millis) {
        // Integer division drops partial seconds: 125,999 ms becomes 125 s, shown as "02:05".
        // Minutes are not capped at 59, so one hour shows "60:00".
        long seconds = millis / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityAudioRecorderBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // The spinner appears only during an upload, and stop stays disabled until a recording has
        // actually started.
        binding.showProgress.setVisibility(View.GONE);
        binding.stop.setEnabled(false);

        binding.start.setOnClickListener(view -> {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                    != PackageManager.PERMISSION_GRANTED) {
                // The answer arrives in onRequestPermissionsResult, which starts the recording
                // when access is granted.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_RECORD_AUDIO);
            } else {
                startRecording();
            }
        });
        binding.stop.setOnClickListener(view -> stopRecording());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults can be empty when the request is interrupted, so its length is checked
        // before index 0 is read.
        if (requestCode == REQUEST_RECORD_AUDIO && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startRecording();
        } else if (requestCode == REQUEST_RECORD_AUDIO) {
            Toast.makeText(this, "Recording needs the microphone permission", Toast.LENGTH_SHORT).show();
        }
    }

    private void startRecording() {
        // The name is "REC" followed by the local start time to the second, so names sort in
        // recording order.
        String name = "REC" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()) + ".m4a";
        recording = new File(recordingsDir(this), name);
        mediaRecorder = new MediaRecorder();
        try {
            // MediaRecorder needs the source, then the output format, then the encoder and output
            // file before prepare and start. Calls made out of this order throw, and the catch
            // below handles that.
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mediaRecorder.setOutputFile(recording.getAbsolutePath());
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "cannot record", e);
            releaseRecorder();
            Toast.makeText(this, "Recording could not start", Toast.LENGTH_SHORT).show();
            return;
        }
        // startTime is taken only after start() has succeeded, so the timer counts from when audio
        // actually begins.
        startTime = SystemClock.elapsedRealtime();
        handler.post(tick);
        binding.start.setEnabled(false);
        binding.stop.setEnabled(true);
    }

    private void stopRecording() {
        // The ticker is removed first so it cannot overwrite the "Sending" label set below.
        handler.removeCallbacks(tick);
        binding.stop.setEnabled(false);
        try {
            // stop() finishes the MPEG-4 file; the upload runs only after it returns normally.
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            // stop() throws when nothing was recorded yet; the empty file is dropped.
            Log.e(TAG, "recording too short", e);
            releaseRecorder();
            recording.delete();
            binding.start.setEnabled(true);
            Toast.makeText(this, "Recording too short", Toast.LENGTH_SHORT).show();
            return;
        }
        releaseRecorder();
        binding.text.setText("Sending " + getIntent().getStringExtra("title"));
        upload();
    }

    private void upload() {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // With no signed-in user nothing is uploaded and start is enabled again, so the user can
        // record again after signing in.
        if (user == null) {
            binding.start.setEnabled(true);
            Toast.makeText(this, "Sign in to post; the recording was kept", Toast.LENGTH_SHORT).show();
            return;
        }
        binding.showProgress.setVisibility(View.VISIBLE);
        Uri file = Uri.fromFile(recording);
        // The Storage object is named after the file's last path segment, the REC name, so
        // uploading the same file again targets the same path.
        StorageReference storageReference = FirebaseStorage.getInstance().getReference("dicovery").child(file.getLastPathSegment());
        storageReference.putFile(file)
                .addOnSuccessListener(taskSnapshot -> storageReference.getDownloadUrl().addOnSuccessListener(uri -> {
                    discovermodel post = new discovermodel();
                    post.setMessageText(getIntent().getStringExtra("title"));
                    post.setDisplayName(user.getDisplayName());
                    post.setDiscoverBy(user.getUid());
                    post.setImage("default");
                    // The timestamp is device local time at one-second resolution.
                    post.setTimestamp(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
                    post.setCategory(getIntent().getStringExtra("category"));
                    post.setVoiceUrl(String.valueOf(uri));
                    post.setLikes(10L);
                    // push() creates a new child key under Discover, so each post gets its own
                    // node and none replaces another.
                    FirebaseDatabase.getInstance().getReference().child("Discover").push().setValue(post)
                            .addOnCompleteListener(task -> {
                                binding.showProgress.setVisibility(View.GONE);
                                if (task.isSuccessful()) {
                                    Toast.makeText(this, "send successfully...", Toast.LENGTH_SHORT).show();
                                    // The activity closes only after the database write is
                                    // confirmed; on failure the user stays here and can record
                                    // again.
                                    finish();
                                } else {
                                    binding.start.setEnabled(true);
                                    Toast.makeText(this, "Posting failed; the recording was kept", Toast.LENGTH_SHORT).show();
                                }
                            });
                }))
                .addOnFailureListener(e -> {
                    // This handles a failed upload of the file, before any database write happens.
                    binding.showProgress.setVisibility(View.GONE);
                    binding.start.setEnabled(true);
                    Toast.makeText(this, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
                });
    }

    private void releaseRecorder() {
        if (mediaRecorder != null) {
            mediaRecorder.release();
            mediaRecorder = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // If the activity is destroyed mid-recording, this stops the ticker and frees the
        // microphone; no upload takes place.
        handler.removeCallbacks(tick);
        releaseRecorder();
    }
}
