package life.myplus.life.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The current local time as text that sorts in time order and holds no "/", so that it can serve
 * as a Firestore document id and as the timestamp that messages are ordered by.
 */
public class MyCurrentTime {

    public static String getTimeStamp() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
    }
}
