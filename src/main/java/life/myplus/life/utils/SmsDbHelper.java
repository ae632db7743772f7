/*
 * Creates and versions the local SQLite database FeedBack, which holds four tables: Chat, peers,
 * conversation and Bulletin, with column names taken from SmsContract.SmsEntry. SQLiteOpenHelper
 * calls onCreate when the database file does not exist and onUpgrade when the stored version is
 * below DATABASE_VERSION. Upgrading drops every table and recreates it, so each version bump
 * discards all stored rows.
 */
package life.myplus.life.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import life.myplus.life.utils.SmsContract.SmsEntry;

public class SmsDbHelper extends SQLiteOpenHelper {


    /**
     * The leading space lets it follow a column name directly, as in body TEXT.
     */
    private static final String TEXT_TYPE = " TEXT";
    private static final String BLOB = "blob";
    private static final String COMMA_SEP = ",";
    /**
     * _ID is an INTEGER PRIMARY KEY, so SQLite uses it as the rowid and assigns it when an insert
     * omits it; the last column takes no COMMA_SEP, because a comma before the closing parenthesis
     * would be a syntax error.
     */
    private static final String SQL_CREATE_CHAT =
            "CREATE TABLE " + SmsEntry.CHAT_TABLE + " (" +
                    SmsEntry._ID + " INTEGER PRIMARY KEY," +
                    SmsEntry.BODY + TEXT_TYPE + COMMA_SEP +
                    SmsEntry.DATE + TEXT_TYPE + COMMA_SEP +
                    SmsEntry.TITLE + TEXT_TYPE + COMMA_SEP +
                    SmsEntry.ME + TEXT_TYPE + COMMA_SEP +
                    SmsEntry.MYID + TEXT_TYPE + COMMA_SEP +
                    SmsEntry.CONVERSATION + TEXT_TYPE + COMMA_SEP +
                    SmsEntry.ID + TEXT_TYPE +

                    // Any other options for the CREATE command
                    " )";
    private static final String SQL_CREATE_PEERS =
            "CREATE TABLE " + SmsEntry.PEERS_TABLE + " (" +
                    SmsEntry._ID + " INTEGER PRIMARY KEY," +
                    SmsEntry.FRIEND_UUID + TEXT_TYPE + COMMA_SEP +
                    SmsEntry.ME + TEXT_TYPE + COMMA_SEP +
                    SmsEntry.MYID + TEXT_TYPE + COMMA_SEP +
                    SmsEntry.PHONE + TEXT_TYPE + COMMA_SEP +
                    SmsEntry.IMAGE + TEXT_TYPE + COMMA_SEP +
                    SmsEntry.NAME + TEXT_TYPE + COMMA_SEP +
                    SmsEntry.BIO + TEXT_TYPE +
                    // Any other options for the CREATE command
                    " )";
    /**
     * title carries no type; SQLite accepts that and stores each value as given, without
     * converting it.
     */
    private static final String SQL_CREATE_CONVERSATION =
            "CREATE TABLE " + SmsEntry.CONVERSATION_TABLE + " (" +
                    SmsEntry._ID + " INTEGER PRIMARY KEY," +
                    SmsEntry.CONV_ID + TEXT_TYPE + COMMA_SEP +
                    SmsEntry.ME + TEXT_TYPE + COMMA_SEP +
                    SmsEntry.IMAGE + TEXT_TYPE + COMMA_SEP +
                    SmsEntry.MYID + TEXT_TYPE + COMMA_SEP +
                    SmsEntry.TITLE +
                    // Any other options for the CREATE COMMAND
                    " )";
    /**
     * Bulletin has no _id; its text id column is the primary key, so no two rows can share an id.
     * LONG contains none of the type words SQLite matches, so timestamp gets NUMERIC affinity and
     * whole-number values are stored as integers.
     */
    private static final String SQL_CREATE_BULLETIN =
            "CREATE TABLE " + SmsEntry.BULLETIN_TABLE + " (" +
                    SmsEntry.ID + " TEXT PRIMARY KEY " + COMMA_SEP +
                    SmsEntry.TIMESTAMP + " LONG " + COMMA_SEP +
                    SmsEntry.TITLE + TEXT_TYPE + COMMA_SEP +
                    SmsEntry.CONV_ID + TEXT_TYPE + COMMA_SEP +
                    SmsEntry.TYPE + TEXT_TYPE + COMMA_SEP +
                    SmsEntry.PHONE + TEXT_TYPE + COMMA_SEP +
                    SmsEntry.NAME + TEXT_TYPE + COMMA_SEP +
                    SmsEntry.IMAGE + TEXT_TYPE + COMMA_SEP +
                    SmsEntry.MESSAGE +
                    // Any other options for the CREATE COMMAND
                    " )";
    private static final String SQL_DELETE_CHAT =
            "DROP TABLE IF EXISTS " + SmsEntry.CHAT_TABLE;
    private static final String SQL_DELETE_PEERS =
            "DROP TABLE IF EXISTS " + SmsEntry.PEERS_TABLE;
    private static final String SQL_DELETE_CONVERSATION =
            "DROP TABLE IF EXISTS " + SmsEntry.CONVERSATION_TABLE;
    private static final String SQL_DELETE_BULLETIN =
            "DROP TABLE IF EXISTS " + SmsEntry.BULLETIN_TABLE;
    /**
     * Raising this runs onUpgrade on existing installs, which empties all four tables.
     */
    public static final int DATABASE_VERSION = 25;
    public static final String DATABASE_NAME = "FeedBack";


    public SmsDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db){
        db.execSQL(SQL_CREATE_CHAT);
        db.execSQL(SQL_CREATE_PEERS);
        db.execSQL(SQL_CREATE_CONVERSATION);
        db.execSQL(SQL_CREATE_BULLETIN);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The drops use IF EXISTS, so the upgrade also works when a table is absent; onCreate then
        // rebuilds the full schema.
        db.execSQL(SQL_DELETE_CHAT);
        db.execSQL(SQL_DELETE_PEERS);
        db.execSQL(SQL_DELETE_CONVERSATION);
        db.execSQL(SQL_DELETE_BULLETIN);
        onCreate(db);
    }
}
