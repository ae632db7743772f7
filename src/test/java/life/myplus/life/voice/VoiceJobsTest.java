/*
 * Runs the voice-post flow under Robolectric, with a shadow recorder that leaves a small file
 * behind when stopped. The first test signs up a user and opens the post dialog on the hub's
 * second page. It checks the empty-title error, then follows the recorder activity through start
 * and stop and reads back the Discover post it writes. The second test records with no signed-in
 * user and checks that the file is kept in the recordings folder. It then opens that file from
 * RecordingsActivity in the playback dialog.
 */
package life.myplus.life.voice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaRecorder;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import life.myplus.life.JobSupport;
import life.myplus.life.Main24Activity;
import life.myplus.life.R;
import life.myplus.life.StartApp;
import life.myplus.life.utils.SendDiscoverDialogFragment;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = VoiceJobsTest.RecordingMediaRecorder.class)
public class VoiceJobsTest {
    private Context app;

    /** The microphone: Robolectric's recorder, which also leaves a few bytes in its output file when stopped. */
    @Implements(MediaRecorder.class)
    public static class RecordingMediaRecorder extends ShadowMediaRecorder {
        /**
         * Runs the shadow's own stop first, then writes eight bytes to the output path. An
         * IOException is rethrown as IllegalStateException so the test fails instead of carrying
         * on with an empty file.
         */
        @Implementation
        @Override
        protected void stop() {
            super.stop();
            try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
                out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    @Before
    public void setUp() throws Exception {
        app = JobSupport.freshApp();
    }

    @Test
    public void voicePostIsRecordedUploadedAndPosted() throws Exception {
        // Stored before the hub is built so that the hub's first setup sees it.
        app.getSharedPreferences("MACPREF", Context.MODE_PRIVATE).edit().putString("macSkip", "true").commit();
        // nanoTime makes the address differ from run to run, so each run signs up a separate
        // account.
        FirebaseUser user = JobSupport.signUp("voice-" + System.nanoTime() + "@mail.example", "secret1");
        Map<String, Object> record = new HashMap<>();
        record.put("publickey", "key");
        // Waits for the user record to be written before the hub opens.
        JobSupport.await(FirebaseDatabase.getInstance().getReference("user/" + user.getUid()).setValue(record));
        FragmentActivity hub = Robolectric.buildActivity(Main24Activity.class).setup().get();
        ((ViewPager) hub.findViewById(R.id.container)).setCurrentItem(1);
        // The add-discover button is on page 1 of the pager; settling lets the page, and later the
        // dialog, lay out before views are looked up.
        JobSupport.settle();
        hub.findViewById(R.id.addDiscoverBtn).performClick();
        JobSupport.settle();
        View dialog = ((SendDiscoverDialogFragment) hub.getSupportFragmentManager().findFragmentByTag("dialog")).getView();

        // A click with an empty title only sets the field's error. The started activity read below
        // carries the later title, so this click started nothing.
        dialog.findViewById(R.id.voice_btn).performClick();
        assertEquals("Field can't be empty", ((EditText) dialog.findViewById(R.id.title)).getError().toString());

        ((EditText) dialog.findViewById(R.id.title)).setText("Match report");
        ((Spinner) dialog.findViewById(R.id.category)).setSelection(1);
        JobSupport.settle();
        // Category position 1 is posted as Sport, as the read-back below shows.
        dialog.findViewById(R.id.voice_btn).performClick();
        Intent started = shadowOf(hub).getNextStartedActivity();
        assertEquals("Match report", started.getStringExtra("title"));
        Activity recorder = StartApp.follow(started);

        // RECORD_AUDIO is granted before start is clicked.
        shadowOf(recorder.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        recorder.findViewById(R.id.start).performClick();
        // Two seconds of looper time let the timer text advance; it reads Recording 00:0 followed
        // by the seconds.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(((TextView) recorder.findViewById(R.id.text)).getText().toString().startsWith("Recording 00:0"));
        recorder.findViewById(R.id.stop).performClick();
        JobSupport.settle();

        // After stop, the recorder finishes and toasts success. It also writes a Discover post
        // holding the title, category, a default image, the poster's uid and a voiceUrl.
        assertTrue(recorder.isFinishing());
        assertEquals("send successfully...", ShadowToast.getTextOfLatestToast());
        DataSnapshot post = JobSupport.read("Discover").getChildren().iterator().next();
        assertEquals("Match report", post.child("messageText").getValue());
        assertEquals("Sport", post.child("category").getValue());
        assertEquals("default", post.child("image").getValue());
        assertEquals(user.getUid(), post.child("discoverBy").getValue());
        // The voiceUrl is parsed as a Uri, and its path must name a file with content, which the
        // shadow's stop provides.
        assertTrue(new File(Uri.parse((String) post.child("voiceUrl").getValue()).getPath()).length() > 0);
    }

    @Test
    public void recordingsAreListedAndPlayed() throws Exception {
        // Started directly with title and category extras, with no user signed in.
        Activity recorder = StartApp.follow(new Intent(app, AudioRecorderActivity.class)
                .putExtra("title", "Note to self").putExtra("category", "Gist"));
        shadowOf(recorder.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        recorder.findViewById(R.id.start).performClick();
        recorder.findViewById(R.id.stop).performClick();
        JobSupport.settle();
        // With no signed-in user the post is not sent, but the recording stays on disk.
        assertEquals("Sign in to post; the recording was kept", ShadowToast.getTextOfLatestToast());

        File[] files = new File(app.getFilesDir(), "recordings").listFiles();
        assertEquals(1, files.length);
        // Registers a duration of 61000 ms for the file; 61 seconds shows in the dialog as 01:01.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.fromFile(files[0])), new ShadowMediaPlayer.MediaInfo(61000, 0));

        FragmentActivity list = (FragmentActivity) StartApp.follow(new Intent(app, RecordingsActivity.class));
        // The list is the first child of the activity's content view.
        ListView rows = (ListView) ((android.view.ViewGroup) list.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(1, rows.getAdapter().getCount());
        assertTrue(StartApp.visibleTexts(rows).contains(files[0].getName()));

        // Clicking the row opens PlaybackFragment under the tag dialog_playback.
        shadowOf(rows).performItemClick(0);
        JobSupport.settle();
        AlertDialog dialog = (AlertDialog) ((PlaybackFragment) list.getSupportFragmentManager().findFragmentByTag("dialog_playback")).getDialog();
        assertTrue(StartApp.visibleTexts(dialog.getWindow().getDecorView()).toString().contains("01:01"));
        // After one click on the neutral button, its label reads Play.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        assertEquals("Play", dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
    }

}
