/*
 * Builds a list screen in code from the files in the recordings directory. Each file's name,
 * modification time and media duration go into a ModelRecordings row, and the rows are sorted
 * newest first. onCreate loads the list once, binds each row through RecordingsListBinding, and
 * hands the tapped item to PlaybackFragment in a dialog. Files whose duration can't be read still
 * appear, with an empty duration.
 */
package life.myplus.life.voice;

import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import life.myplus.life.databinding.RecordingsListBinding;

/**
 * Lists the voice recordings made on this device, newest first; tapping one plays it.
 */
public class RecordingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView listView = new ListView(this);
        setContentView(listView);

        // Loading runs synchronously and opens every file to read its duration. The same list
        // backs both the adapter and the click handler, so click positions match the rows.
        List<ModelRecordings> recordings = loadRecordings();
        if (recordings.isEmpty()) {
            Toast.makeText(this, "No recordings yet", Toast.LENGTH_SHORT).show();
        }
        // Resource id 0 is never inflated, because getView is overridden and builds every row from
        // the binding.
        listView.setAdapter(new ArrayAdapter<ModelRecordings>(this, 0, recordings) {
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                // A recycled row is bound again rather than inflated anew.
                RecordingsListBinding row = convertView == null
                        ? RecordingsListBinding.inflate(getLayoutInflater(), parent, false)
                        : RecordingsListBinding.bind(convertView);
                ModelRecordings item = getItem(position);
                row.title.setText(item.getTitle());
                row.date.setText(item.getDate());
                row.duration.setText(item.getDuration());
                return row.getRoot();
            }
        });
        listView.setOnItemClickListener((parent, view, position, id) ->
                PlaybackFragment.newInstance(recordings.get(position))
                        .show(getSupportFragmentManager(), "dialog_playback"));
    }

    private List<ModelRecordings> loadRecordings() {
        File[] files = AudioRecorderActivity.recordingsDir(this).listFiles();
        List<ModelRecordings> recordings = new ArrayList<>();
        // listFiles gives null when the directory is missing or can't be listed. The screen then
        // shows an empty list together with the toast.
        if (files == null) {
            return recordings;
        }
        // Files modified at 5000 ms and at 2000 ms come out in that order, 5000 first.
        // Long.compare avoids the overflow that subtracting two times could give.
        Arrays.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        for (File file : files) {
            ModelRecordings item = new ModelRecordings();
            item.setTitle(file.getName());
            item.setDate(DateFormat.getDateTimeInstance().format(new Date(file.lastModified())));
            item.setDuration(readDuration(file));
            item.setUri(Uri.fromFile(file));
            recordings.add(item);
        }
        return recordings;
    }

    private static String readDuration(File file) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getAbsolutePath());
            String millis = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // A missing duration, a number that doesn't parse, or a data source that fails all
            // give an empty string instead of an error.
            return millis == null ? "" : AudioRecorderActivity.formatDuration(Long.parseLong(millis));
        } catch (RuntimeException e) {
            return "";
        } finally {
            try {
                // Release runs on every path, including both early returns.
                retriever.release();
            } catch (Exception ignored) {
                // release() declares IOException from API 29 on.
            }
        }
    }
}
