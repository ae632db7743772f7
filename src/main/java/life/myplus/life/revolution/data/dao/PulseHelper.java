/*
 * Opens the app's SQLite database file and brings its schema to version 7, taking every table and
 * column name from PulseDbSchema. On a fresh install onCreate builds the version-3 tables and then
 * calls onUpgrade from 3, so new and upgraded databases end up with the same tables. For an
 * existing file SQLiteOpenHelper calls onUpgrade with the stored version. onUpgrade relies on
 * switch fall-through: it enters at the stored version, runs every later step in order, then ends
 * with the step that adds the feedback columns to meta_data. meta_data holds a single row with a
 * description column and a "_lastid" counter for each table.
 */
package life.myplus.life.revolution.data.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Base64;

import java.util.List;

import life.myplus.life.models.UserModel;
import life.myplus.life.revolution.AppLogger;
import life.myplus.life.revolution.UiUtils;
import life.myplus.life.revolution.Utils;
import life.myplus.life.utils.EnhancedDbUtility;

/**
 * SQLiteOpenHelper subclass, so onCreate and onUpgrade run when the database is first opened
 * through this helper, not in the constructor.
 */
public class PulseHelper extends SQLiteOpenHelper {
    /**
     * File name passed to SQLiteOpenHelper; public so other code can refer to the same file.
     */
    public static final String DATABASE_NAME = "life.db";
    private static final String TAG = PulseHelper.class.getSimpleName();
    /**
     * Target schema version. onUpgrade asserts the new version is exactly 7, so raising this also
     * means changing that assertion and adding a step.
     */
    private static final int VERSION = 7;
    /**
     * Used for on-screen debug messages and, in the v1 upgrade, to build an EnhancedDbUtility.
     */
    private final Context context;

    public PulseHelper(Context context) {
        super(context, DATABASE_NAME, null, VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        AppLogger.log(TAG, "Creating version3 database... ");
        UiUtils.debugMessage("Creating version3 database... ", context);
        createVersion3Database(db);

        AppLogger.log(TAG, "Upgrading to version " + VERSION + " database...");
        UiUtils.debugMessage("Upgrading to version " + VERSION + " database...", context);
        onUpgrade(db, 3, VERSION);
    }

    // create V3
    private void createVersion3Database(SQLiteDatabase database) throws SQLException {
        // Fourteen meta_data columns: for each of seven tables, a char column as wide as its
        // description and a bigint "_lastid" counter. None has a default, so the insert below must
        // supply every one.
        database.execSQL(Utils.concat("create table ", PulseDbSchema.MetaData.NAME, " (", PulseDbSchema.UndeliveredRelayedPulses.NAME, " char(", PulseDbSchema.UndeliveredRelayedPulses.DESCRIPTION.length(), ") not null, ", PulseDbSchema.DeliveredRelayedPulsesInfo.NAME, " char(", PulseDbSchema.DeliveredRelayedPulsesInfo.DESCRIPTION.length(), ") not null, ", PulseDbSchema.OutPulses.NAME, " char(", PulseDbSchema.OutPulses.DESCRIPTION.length(), ") not null, ", PulseDbSchema.RoutingInfo.NAME, " char(", PulseDbSchema.RoutingInfo.DESCRIPTION.length(), ") not null, ", PulseDbSchema.DeliveryInfo.NAME, " char(", PulseDbSchema.DeliveryInfo.DESCRIPTION.length(), ") not null, ", PulseDbSchema.Friends.NAME, " char(", PulseDbSchema.Friends.DESCRIPTION.length(), ") not null, ", PulseDbSchema.InPulses.NAME, " char(", PulseDbSchema.InPulses.DESCRIPTION.length(), ") not null, ", PulseDbSchema.UndeliveredRelayedPulses.NAME, PulseDbSchema.MetaData.LAST_ORDINAL, " bigint not null, ", PulseDbSchema.DeliveredRelayedPulsesInfo.NAME, PulseDbSchema.MetaData.LAST_ORDINAL, " bigint not null, ", PulseDbSchema.OutPulses.NAME, PulseDbSchema.MetaData.LAST_ORDINAL, " bigint not null, ", PulseDbSchema.RoutingInfo.NAME, PulseDbSchema.MetaData.LAST_ORDINAL, " bigint not null, ", PulseDbSchema.DeliveryInfo.NAME, PulseDbSchema.MetaData.LAST_ORDINAL, " bigint not null, ", PulseDbSchema.Friends.NAME, PulseDbSchema.MetaData.LAST_ORDINAL, " bigint not null, ", PulseDbSchema.InPulses.NAME, PulseDbSchema.MetaData.LAST_ORDINAL, " bigint not null)"));

        // One ContentValues row covering all fourteen not-null meta_data columns.
        ContentValues values = new ContentValues();
        values.put(PulseDbSchema.UndeliveredRelayedPulses.NAME, PulseDbSchema.UndeliveredRelayedPulses.DESCRIPTION);
        values.put(PulseDbSchema.DeliveredRelayedPulsesInfo.NAME, PulseDbSchema.DeliveredRelayedPulsesInfo.DESCRIPTION);
        values.put(PulseDbSchema.OutPulses.NAME, PulseDbSchema.OutPulses.DESCRIPTION);
        values.put(PulseDbSchema.RoutingInfo.NAME, PulseDbSchema.RoutingInfo.DESCRIPTION);
        values.put(PulseDbSchema.DeliveryInfo.NAME, PulseDbSchema.DeliveryInfo.DESCRIPTION);
        values.put(PulseDbSchema.Friends.NAME, PulseDbSchema.Friends.DESCRIPTION);
        values.put(PulseDbSchema.InPulses.NAME, PulseDbSchema.InPulses.DESCRIPTION);
        // Each table's counter starts at 0; later upgrades add counters for newer tables with SQL
        // default 0.
        values.put(PulseDbSchema.UndeliveredRelayedPulses.NAME + PulseDbSchema.MetaData.LAST_ORDINAL, 0);
        values.put(PulseDbSchema.DeliveredRelayedPulsesInfo.NAME + PulseDbSchema.MetaData.LAST_ORDINAL, 0);
        values.put(PulseDbSchema.OutPulses.NAME + PulseDbSchema.MetaData.LAST_ORDINAL, 0);
        values.put(PulseDbSchema.RoutingInfo.NAME + PulseDbSchema.MetaData.LAST_ORDINAL, 0);
        values.put(PulseDbSchema.DeliveryInfo.NAME + PulseDbSchema.MetaData.LAST_ORDINAL, 0);
        values.put(PulseDbSchema.Friends.NAME + PulseDbSchema.MetaData.LAST_ORDINAL, 0);
        values.put(PulseDbSchema.InPulses.NAME + PulseDbSchema.MetaData.LAST_ORDINAL, 0);
        // insert returns -1 on failure, and that failure is raised as an application exception.
        if (database.insert(PulseDbSchema.MetaData.NAME, null, values) == -1) {
            Utils.throwAppException(new RuntimeException("Error inserting meta-data values for database"));
        }

        // The pulse tables pair a varchar(30) pulse_id primary key with a separate unique row_id.
        // Addresses are char(17), and msg_type defaults to 'T' (text).
        database.execSQL(Utils.concat("create table ", PulseDbSchema.UndeliveredRelayedPulses.NAME, "(", PulseDbSchema.ORDINAL, " bigint not null unique, ", PulseDbSchema.UndeliveredRelayedPulses.Cols.PULSE_ID, " varchar(30) not null primary key, ", PulseDbSchema.UndeliveredRelayedPulses.Cols.DATE_CREATED, " bigint not null, ", PulseDbSchema.UndeliveredRelayedPulses.Cols.SOURCE_ADDRESS, " char(17) not null, ", PulseDbSchema.UndeliveredRelayedPulses.Cols.DESTINATION_ADDRESS, " char(17) not null, ", PulseDbSchema.UndeliveredRelayedPulses.Cols.RECEIPT_TIME, " bigint not null, ", PulseDbSchema.UndeliveredRelayedPulses.Cols.ADVERTISER, " char(17) not null, ", PulseDbSchema.UndeliveredRelayedPulses.Cols.MESSAGE_TYPE, " char(1) not null default 'T', ", PulseDbSchema.UndeliveredRelayedPulses.Cols.CONTENT, " blob(1048576) not null)"));
        database.execSQL(Utils.concat("create table ", PulseDbSchema.DeliveredRelayedPulsesInfo.NAME, "(", PulseDbSchema.ORDINAL, " bigint not null unique, ", PulseDbSchema.DeliveredRelayedPulsesInfo.Cols.PULSE_ID, " varchar(30) not null primary key, ", PulseDbSchema.DeliveredRelayedPulsesInfo.Cols.DELIVERY_TIME, " bigint not null, ", PulseDbSchema.DeliveredRelayedPulsesInfo.Cols.RECEIPT_TIME, " bigint not null, ", PulseDbSchema.DeliveredRelayedPulsesInfo.Cols.ADVERTISER, " char(17) not null, ", PulseDbSchema.DeliveredRelayedPulsesInfo.Cols.SOURCE_ADDRESS, " char(17) not null)"));
        database.execSQL(Utils.concat("create table ", PulseDbSchema.OutPulses.NAME, "(", PulseDbSchema.ORDINAL, " bigint not null unique, ", PulseDbSchema.OutPulses.Cols.PULSE_ID, " varchar(30) not null primary key, ", PulseDbSchema.OutPulses.Cols.DATE_CREATED, " bigint not null, ", PulseDbSchema.OutPulses.Cols.DESTINATION_ADDRESS, " char(17) not null, ", PulseDbSchema.OutPulses.Cols.MESSAGE_TYPE, " char(1) not null default 'T', ", PulseDbSchema.OutPulses.Cols.CONTENT, " blob(1048576) not null)"));
        // routing_info has no primary key of its own. Its unique pulse_id_fk, declared as a
        // foreign key to out_pulses.pulse_id, allows at most one routing row per sent pulse.
        database.execSQL(Utils.concat("create table ", PulseDbSchema.RoutingInfo.NAME, "(", PulseDbSchema.ORDINAL, " bigint not null unique, ", PulseDbSchema.RoutingInfo.Cols.FIRST_ROUTE_TIME, " bigint not null, ", PulseDbSchema.RoutingInfo.Cols.FIRST_PEER, " char(17) not null, ", PulseDbSchema.RoutingInfo.Cols.LAST_ROUTE_TIME, " bigint not null, ", PulseDbSchema.RoutingInfo.Cols.LAST_PEER, " char(17) not null, ", PulseDbSchema.RoutingInfo.Cols.PULSE_ID_FK, " varchar(30) not null unique, ", "foreign key (", PulseDbSchema.RoutingInfo.Cols.PULSE_ID_FK, ") ", "references ", PulseDbSchema.OutPulses.NAME, "(", PulseDbSchema.OutPulses.Cols.PULSE_ID, "))"));
        database.execSQL(Utils.concat("create table ", PulseDbSchema.DeliveryInfo.NAME, "(", PulseDbSchema.ORDINAL, " bigint not null unique, ", PulseDbSchema.DeliveryInfo.Cols.RECEIPT_TIME, " bigint not null, ", PulseDbSchema.DeliveryInfo.Cols.DELIVERY_TIME, " bigint not null, ", PulseDbSchema.DeliveryInfo.Cols.ADVERTISER, " char(17) not null, ", PulseDbSchema.DeliveryInfo.Cols.PULSE_ID_FK, " varchar(30) not null unique, ", "foreign key (", PulseDbSchema.DeliveryInfo.Cols.PULSE_ID_FK, ") ", "references ", PulseDbSchema.OutPulses.NAME, "(", PulseDbSchema.OutPulses.Cols.PULSE_ID, "))"));
        // friends has no primary key. mac_addr, phone and image may be null, while name and
        // profession default to the empty string.
        database.execSQL(Utils.concat("create table ", PulseDbSchema.Friends.NAME, "(", PulseDbSchema.ORDINAL, " bigint not null unique, ", PulseDbSchema.Friends.Cols.UUID, " char(36) not null, ", PulseDbSchema.Friends.Cols.BLUETOOTH_ADDRESS, " char(17) not null, ", PulseDbSchema.Friends.Cols.MAC_ADDRESS, " char(17), ", PulseDbSchema.Friends.Cols.DATE_ADDED, " bigint not null, ", PulseDbSchema.Friends.Cols.PHONE, " varchar(20), ", PulseDbSchema.Friends.Cols.IMAGE, " blob(1048576), ", PulseDbSchema.Friends.Cols.NAME, " varchar(20) not null default '', ", PulseDbSchema.Friends.Cols.PROFESSION, " varchar(40) not null default '')"));
        // in_pulses leaves content nullable, unlike the other content columns.
        database.execSQL(Utils.concat("create table ", PulseDbSchema.InPulses.NAME, "(", PulseDbSchema.ORDINAL, " bigint not null unique, ", PulseDbSchema.InPulses.Cols.PULSE_ID, " varchar(30) not null primary key, ", PulseDbSchema.InPulses.Cols.DATE_CREATED, " bigint not null, ", PulseDbSchema.InPulses.Cols.SOURCE_ADDRESS, " char(17) not null, ", PulseDbSchema.InPulses.Cols.ADVERTISER, " char(17) not null, ", PulseDbSchema.InPulses.Cols.RECEIPT_TIME, " bigint not null, ", PulseDbSchema.InPulses.Cols.MESSAGE_TYPE, " char(1) not null default 'T', ", PulseDbSchema.InPulses.Cols.CONTENT, " blob(1048576))"));
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Rejects any target other than 7, so the steps below always end at version 7.
        Utils.assertTrue(newVersion == 7, "Unequal database versions. Expected 7 but found " + newVersion);
        AppLogger.log(TAG, "Upgrading database... " + oldVersion + " -> " + newVersion);

        // The cases have no break, on purpose, so starting at the stored version runs every later
        // step in order. Example: oldVersion 4 runs the route_count step and the feedback-table
        // step, hits the break in case 6, then runs the v6-to-v7 tail.
        switch (oldVersion) {
            case 1: {
                UiUtils.debugMessage("Upgrading database from v1 to v2", context);

                // Friends are read before the new columns are added; the list drives the per-uuid
                // updates below.
                List<UserModel> users = new EnhancedDbUtility(context).retrievePeers();

                // Adds the profile columns to friends. name and profession are not null, so they
                // need a default to fill existing rows.
                db.execSQL("alter table friends add phone varchar(20)");
                db.execSQL("alter table friends add image blob(1048576)");
                db.execSQL("alter table friends add name varchar(20) not null default ''");
                db.execSQL("alter table friends add profession varchar(40) not null default ''");

                for (UserModel friend : users) {
                    ContentValues values = new ContentValues();
                    values.put("phone", friend.getPhone());
                    values.put("name", friend.getName());
                    values.put("profession", friend.getBio());
                    // convert image string to byte array
                    byte[] tempArray = friend.getTag() == null || friend.getTag().equals("image") ? null : Base64.decode(friend.getTag(), Base64.CRLF);
                    values.put("image", tempArray);

                    // update returns the number of rows changed. 0 means no friends row has that
                    // uuid, which aborts the upgrade; a uuid matched by several rows updates all
                    // of them.
                    if (db.update("friends", values, "uuid=?", new String[]{friend.getUuid()}) == 0) {
                        Utils.throwAppException(new RuntimeException("Database upgrade failed on uuid: " + friend.getUuid()));
                    }
                }

                UiUtils.debugMessage("Completed upgrade from v1 to v2", context);
            }

            case 2: {
                UiUtils.debugMessage("Upgrading database from v2 to v3", context);
                // Adds msg_type to the three pulse tables with default 'T', so existing rows read
                // as text messages.
                db.execSQL(Utils.concat("alter table ", PulseDbSchema.OutPulses.NAME, " add ", PulseDbSchema.OutPulses.Cols.MESSAGE_TYPE, " char(1) not null default 'T'"));
                db.execSQL(Utils.concat("alter table ", PulseDbSchema.InPulses.NAME, " add ", PulseDbSchema.InPulses.Cols.MESSAGE_TYPE, " char(1) not null default 'T'"));
                db.execSQL(Utils.concat("alter table ", PulseDbSchema.UndeliveredRelayedPulses.NAME, " add ", PulseDbSchema.UndeliveredRelayedPulses.Cols.MESSAGE_TYPE, " char(1) not null default 'T'"));
                UiUtils.debugMessage("Completed upgrade from v2 to v3", context);

            }
            case 3: {
                UiUtils.debugMessage("Upgrading database from v3 to v4", context);
                // Counters for the five broadcast tables; the default of 0 fills the existing
                // meta_data row.
                db.execSQL(Utils.concat("alter table ", PulseDbSchema.MetaData.NAME, " add ", PulseDbSchema.AllBroadcasts.NAME, PulseDbSchema.MetaData.LAST_ORDINAL, " bigint not null default 0"));
                db.execSQL(Utils.concat("alter table ", PulseDbSchema.MetaData.NAME, " add ", PulseDbSchema.InboundBroadcasts.NAME, PulseDbSchema.MetaData.LAST_ORDINAL, " bigint not null default 0"));
                db.execSQL(Utils.concat("alter table ", PulseDbSchema.MetaData.NAME, " add ", PulseDbSchema.OutboundBroadcasts.NAME, PulseDbSchema.MetaData.LAST_ORDINAL, " bigint not null default 0"));
                db.execSQL(Utils.concat("alter table ", PulseDbSchema.MetaData.NAME, " add ", PulseDbSchema.BroadcastUsersProfile.NAME, PulseDbSchema.MetaData.LAST_ORDINAL, " bigint not null default 0"));
                db.execSQL(Utils.concat("alter table ", PulseDbSchema.MetaData.NAME, " add ", PulseDbSchema.LeadHashtags.NAME, PulseDbSchema.MetaData.LAST_ORDINAL, " bigint not null default 0"));

                // Each description is placed inside single quotes as the column default, which is
                // how the existing meta_data row gets its value. The char width matches the
                // description length.
                db.execSQL(Utils.concat("alter table ", PulseDbSchema.MetaData.NAME, " add ", PulseDbSchema.AllBroadcasts.NAME, " char(", PulseDbSchema.AllBroadcasts.DESCRIPTION.length(), ") not null default '", PulseDbSchema.AllBroadcasts.DESCRIPTION, "'"));
                db.execSQL(Utils.concat("alter table ", PulseDbSchema.MetaData.NAME, " add ", PulseDbSchema.InboundBroadcasts.NAME, " char(", PulseDbSchema.InboundBroadcasts.DESCRIPTION.length(), ") not null default '", PulseDbSchema.InboundBroadcasts.DESCRIPTION, "'"));
                db.execSQL(Utils.concat("alter table ", PulseDbSchema.MetaData.NAME, " add ", PulseDbSchema.OutboundBroadcasts.NAME, " char(", PulseDbSchema.OutboundBroadcasts.DESCRIPTION.length(), ") not null default '", PulseDbSchema.OutboundBroadcasts.DESCRIPTION, "'"));
                db.execSQL(Utils.concat("alter table ", PulseDbSchema.MetaData.NAME, " add ", PulseDbSchema.BroadcastUsersProfile.NAME, " char(", PulseDbSchema.BroadcastUsersProfile.DESCRIPTION.length(), ") not null default '", PulseDbSchema.BroadcastUsersProfile.DESCRIPTION, "'"));
                db.execSQL(Utils.concat("alter table ", PulseDbSchema.MetaData.NAME, " add ", PulseDbSchema.LeadHashtags.NAME, " char(", PulseDbSchema.LeadHashtags.DESCRIPTION.length(), ") not null default '", PulseDbSchema.LeadHashtags.DESCRIPTION, "'"));

                // Parent table: the four tables created next reference its row_id, and the inbound
                // and outbound tables also reference its broadcast_id.
                db.execSQL(Utils.concat("create table ", PulseDbSchema.AllBroadcasts.NAME, "(", PulseDbSchema.AllBroadcasts.ORDINAL, " bigint not null unique, ", PulseDbSchema.AllBroadcasts.Cols.BROADCAST_ID, " char(30) not null primary key, ", PulseDbSchema.AllBroadcasts.Cols.HASHTAG, " varchar(20) not null collate nocase, ", PulseDbSchema.AllBroadcasts.Cols.TEXT_FRAGMENT, " varchar(255), ", PulseDbSchema.AllBroadcasts.Cols.IMAGE_FRAGMENT, " blob(204800), ", PulseDbSchema.AllBroadcasts.Cols.DATE_CREATED, " bigint not null)"));
                // Keyed by bt_addr. Its row_id_fk is unique and declared as a foreign key to
                // all_broadcasts.row_id.
                db.execSQL(Utils.concat("create table ", PulseDbSchema.BroadcastUsersProfile.NAME, "(", PulseDbSchema.ORDINAL, " bigint not null unique, ", PulseDbSchema.BroadcastUsersProfile.Cols.BLUETOOTH_ADDRESS, " char(17) not null primary key, ", PulseDbSchema.BroadcastUsersProfile.Cols.USERNAME, " varchar(20) not null, ", PulseDbSchema.BroadcastUsersProfile.Cols.PROFILE_PICTURE, " blob(204800), ", PulseDbSchema.BroadcastUsersProfile.Cols.PROFESSION, " varchar(40), ", PulseDbSchema.BroadcastUsersProfile.Cols.PHONE, " varchar(20), ", PulseDbSchema.BroadcastUsersProfile.Cols.LOCATION, " varchar(25), ", PulseDbSchema.BroadcastUsersProfile.Cols.FOREIGN_ORDINAL, " bigint not null unique, ", "foreign key (", PulseDbSchema.BroadcastUsersProfile.Cols.FOREIGN_ORDINAL, ") ", "references ", PulseDbSchema.AllBroadcasts.NAME, "(", PulseDbSchema.AllBroadcasts.ORDINAL, "))"));
                // Declares three foreign keys: row_id_fk to all_broadcasts.row_id, src_addr to
                // broadcast_users_profile.bt_addr, and broadcast_id_fk to
                // all_broadcasts.broadcast_id.
                db.execSQL(Utils.concat("create table ", PulseDbSchema.InboundBroadcasts.NAME, "(", PulseDbSchema.ORDINAL, " bigint not null unique, ", PulseDbSchema.InboundBroadcasts.Cols.SOURCE_ADDRESS, " char(17) not null, ", PulseDbSchema.InboundBroadcasts.Cols.RECEIPT_TIME, " bigint not null, ", PulseDbSchema.InboundBroadcasts.Cols.ADVERTISER, " char(17) not null, ", PulseDbSchema.InboundBroadcasts.Cols.BROADCAST_ID_FK, " varchar(30) not null unique, ", PulseDbSchema.InboundBroadcasts.Cols.FOREIGN_ORDINAL, " bigint not null unique, ", "foreign key (", PulseDbSchema.InboundBroadcasts.Cols.FOREIGN_ORDINAL, ") ", "references ", PulseDbSchema.AllBroadcasts.NAME, "(", PulseDbSchema.AllBroadcasts.ORDINAL, "), ", "foreign key (", PulseDbSchema.InboundBroadcasts.Cols.SOURCE_ADDRESS, ") ", "references ", PulseDbSchema.BroadcastUsersProfile.NAME, "(", PulseDbSchema.BroadcastUsersProfile.Cols.BLUETOOTH_ADDRESS, "), ", "foreign key (", PulseDbSchema.InboundBroadcasts.Cols.BROADCAST_ID_FK, ") ", "references ", PulseDbSchema.AllBroadcasts.NAME, "(", PulseDbSchema.AllBroadcasts.Cols.BROADCAST_ID, "))"));
                // last_route_time is nullable, and both reference columns are unique, so each
                // broadcast has at most one outbound row.
                db.execSQL(Utils.concat("create table ", PulseDbSchema.OutboundBroadcasts.NAME, "(", PulseDbSchema.ORDINAL, " bigint not null unique, ", PulseDbSchema.OutboundBroadcasts.Cols.LAST_ROUTE_TIME, " bigint, ", PulseDbSchema.OutboundBroadcasts.Cols.BROADCAST_ID_FK, " varchar(30) not null unique, ", PulseDbSchema.OutboundBroadcasts.Cols.FOREIGN_ORDINAL, " bigint not null unique, ", "foreign key (", PulseDbSchema.OutboundBroadcasts.Cols.FOREIGN_ORDINAL, ") ", "references ", PulseDbSchema.AllBroadcasts.NAME, "(", PulseDbSchema.AllBroadcasts.ORDINAL, "), ", "foreign key (", PulseDbSchema.OutboundBroadcasts.Cols.BROADCAST_ID_FK, ") ", "references ", PulseDbSchema.AllBroadcasts.NAME, "(", PulseDbSchema.AllBroadcasts.Cols.BROADCAST_ID, "))"));
                // hashtag is the primary key with nocase collation, so hashtags differing only in
                // case count as duplicates.
                db.execSQL(Utils.concat("create table ", PulseDbSchema.LeadHashtags.NAME, "(", PulseDbSchema.ORDINAL, " bigint not null unique, ", PulseDbSchema.LeadHashtags.Cols.HASHTAG, " varchar(20) not null primary key collate nocase, ", PulseDbSchema.LeadHashtags.Cols.FOREIGN_ORDINAL, " bigint not null unique, ", "foreign key (", PulseDbSchema.LeadHashtags.Cols.FOREIGN_ORDINAL, ") ", "references ", PulseDbSchema.AllBroadcasts.NAME, "(", PulseDbSchema.AllBroadcasts.ORDINAL, "))"));
                UiUtils.debugMessage("Completed upgrade from v3 to v4", context);
            }

            case 4: {
                UiUtils.debugMessage("Upgrading database from v4 to v5", context);
                // Existing rows get route_count 0 from the default.
                db.execSQL(Utils.concat("alter table ", PulseDbSchema.OutboundBroadcasts.NAME, " add ", PulseDbSchema.OutboundBroadcasts.Cols.NUMBER_OF_TIMES_ROUTED, " integer not null default 0"));
                // Backfills route_count: any row with a last_route_time was routed at least once,
                // so it becomes 1, while null rows stay 0.
                db.execSQL(Utils.concat("update ", PulseDbSchema.OutboundBroadcasts.NAME, " set ", PulseDbSchema.OutboundBroadcasts.Cols.NUMBER_OF_TIMES_ROUTED, "=1 where ", PulseDbSchema.OutboundBroadcasts.Cols.LAST_ROUTE_TIME, " is not null"));
                UiUtils.debugMessage("Completed upgrade from v4 to v5", context);
            }

            case 5: {
                UiUtils.debugMessage("Upgrading database from v5 to v6", context);
                // Creates the feedback table; submitted defaults to 'N'. Its meta_data columns are
                // added in the tail after the switch instead of here.
                db.execSQL(Utils.concat("create table ", PulseDbSchema.Feedback.NAME, "(", PulseDbSchema.ORDINAL, " bigint not null unique, ", PulseDbSchema.Feedback.Cols.CONTENT, " varchar(500) not null, ", PulseDbSchema.Feedback.Cols.TIMESTAMP, " bigint not null, ", PulseDbSchema.Feedback.Cols.SUBMITTED, " char(1) not null default 'N')"));
            }
            // A version-6 database needs nothing inside the switch and goes straight to the tail.
            case 6:
                break;

            default:
                // Any stored version outside 1 to 6 stops here, before the tail runs.
                throw new UnsupportedOperationException("Upgrade from version " + oldVersion + " is not yet implemented");
        }

        // Reached from every accepted start version and from onCreate. It adds the feedback
        // counter (default 0) and the feedback description column to meta_data, with the
        // description quoted as the default as in the version-4 step.
        UiUtils.debugMessage("Upgrading database from v6 to v7", context);
        db.execSQL(Utils.concat("alter table ", PulseDbSchema.MetaData.NAME, " add ", PulseDbSchema.Feedback.NAME, PulseDbSchema.MetaData.LAST_ORDINAL, " bigint not null default 0"));
        db.execSQL(Utils.concat("alter table ", PulseDbSchema.MetaData.NAME, " add ", PulseDbSchema.Feedback.NAME, " char(", PulseDbSchema.Feedback.DESCRIPTION.length(), ") not null default '", PulseDbSchema.Feedback.DESCRIPTION, "'"));
    }
}
