/*
 * Base class that opens the SmsDbHelper database in its constructor and gives subclasses writable
 * and readable handles, plus a "conversation=?" selection string for filtering rows.
 */
package life.myplus.life.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class DbUtility {
    String selection = "conversation=?";
    String[] projection = null;
    String TAG = "DbUtility";
    protected SQLiteDatabase db;
    protected SQLiteDatabase readableDb;
    protected SmsDbHelper helper;
    private Context context;

    public DbUtility(Context context) {
        this.context = context;
        helper = new SmsDbHelper(context);
        // Gets the data repository in write mode
        db = helper.getWritableDatabase();
        readableDb = helper.getReadableDatabase();
    }
}
