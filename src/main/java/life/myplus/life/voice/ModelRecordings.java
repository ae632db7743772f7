/*
 * Holds one recording's title, date text, duration text and Uri. It writes these to a Parcel and
 * reads them back in the same order, so PlaybackFragment can carry it in its fragment arguments.
 */
package life.myplus.life.voice;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One voice recording: its title, date, length and where to play it from. Parcelable, so that it
 * can travel in a fragment's arguments.
 */
public class ModelRecordings implements Parcelable {

    private String title;
    private String date;
    private String duration;
    private Uri uri;

    public ModelRecordings() {
    }

    /**
     * Reads in the order writeToParcel writes: title, date, duration, then Uri. A new field must
     * be added in the same position in both places, or every later field reads the wrong value.
     */
    protected ModelRecordings(Parcel in) {
        title = in.readString();
        date = in.readString();
        duration = in.readString();
        // Passing Uri's class loader lets the Uri be rebuilt when the arguments are restored, for
        // example after the fragment is recreated.
        uri = in.readParcelable(Uri.class.getClassLoader());
    }

    /**
     * Parcelable requires CREATOR; it rebuilds each instance through the Parcel constructor above.
     */
    public static final Creator<ModelRecordings> CREATOR = new Creator<ModelRecordings>() {
        @Override
        public ModelRecordings createFromParcel(Parcel in) {
            return new ModelRecordings(in);
        }

        @Override
        public ModelRecordings[] newArray(int size) {
            return new ModelRecordings[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(date);
        dest.writeString(duration);
        dest.writeParcelable(uri, flags);
    }

    @Override
    public int describeContents() {
        // 0 because only strings and a Uri are written, with no file descriptors.
        return 0;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }
}
