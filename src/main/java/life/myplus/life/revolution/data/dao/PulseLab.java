/*
 * Stores chat messages (pulses), broadcasts, friends and feedback in a SQLite database and
 * announces changes through local broadcasts. Most public operations wrap a private *Raw method in
 * a Runnable, queue it on a ThreadQueue, and block on a per-call Monitor until the Runnable marks
 * it DONE, so the caller receives the Raw result on its own thread. Writes run inside transactions
 * that commit only when every step has succeeded. Row ids come from per-table counters in
 * meta_data, and pulse ids are built from the owner's address, a type marker and that row id. The
 * singleton must be created with initialize() before getInstance() can return it, and close()
 * clears it again.
 */
package life.myplus.life.revolution.data.dao;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Pair;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import life.myplus.life.models.ChatModel;
import life.myplus.life.revolution.AppLogger;
import life.myplus.life.revolution.ThreadQueue;
import life.myplus.life.revolution.UiUtils;
import life.myplus.life.revolution.Utils;
import life.myplus.life.revolution.dao.BroadcastPulseDao;
import life.myplus.life.revolution.dao.InboundBroadcastPulseDao;
import life.myplus.life.revolution.dao.OutboundBroadcastPulseDao;
import life.myplus.life.revolution.data.BroadcastPulse;
import life.myplus.life.revolution.data.ChatPulse;
import life.myplus.life.revolution.data.Friend;
import life.myplus.life.revolution.data.PersonalAccount;
import life.myplus.life.revolution.data.Pulse;
import life.myplus.life.revolution.misc.Constants;
import life.myplus.life.revolution.models.BroadcastSummaryModel;

/**
 * Pulse ids handled here are read positionally: characters 0 to 16 are compared with the sender's
 * address, index 17 holds BROADCAST_IDENTIFIER or CHAT_IDENTIFIER, and the rest is the row id the
 * sender assigned. isBroadcastPulse, isOutbound, retrieveChatPulse, inquireInpulseOrRelayedRaw and
 * markAsDelivered all slice ids this way. An id shorter than 18 characters makes charAt(17) or
 * substring(0, 17) throw StringIndexOutOfBoundsException.
 */
public class PulseLab {

    private static final String TAG = PulseLab.class.getSimpleName();
    /**
     * Marker at index 17 of broadcast ids. createBroadcastRaw builds "<address>#<row_id>", so row
     * 7 yields "<address>#7".
     */
    private static final char BROADCAST_IDENTIFIER = '#';
    /**
     * Marker for chat pulse ids, built in notifyOutpulseCreatedRaw as "<address>_<row_id>".
     * isBroadcastPulse treats any id without '#' at index 17 as a chat pulse, so this character is
     * never compared directly.
     */
    private static final char CHAT_IDENTIFIER = '_';

    /**
     * Set by initialize() and cleared by close(). getInstance() reads it under the TAG lock and
     * waits while it is null.
     */
    private static PulseLab pulseLab;

    private final Context context;
    private final SQLiteDatabase database;
    /**
     * Compiled once in the constructor and reused by notifyOutpulseRoutedRaw. The bind and the
     * query happen inside synchronized(countRoutingInfoEntries) so that two threads cannot
     * interleave a bind with another thread's query. The statement is closed in closeRaw.
     */
    private final SQLiteStatement countRoutingInfoEntries;
    /**
     * Shared statement used by notifyRelayedPulseReceivedRaw to test whether a relayed pulse has
     * already been recorded as delivered. Like countRoutingInfoEntries, it is bound and queried
     * under its own lock and closed in closeRaw.
     */
    private final SQLiteStatement countDeliveredRelayedPulses;
    /**
     * Receives every Runnable passed to runOnDbThread. close() quits it after the final close
     * Runnable has reported DONE.
     */
    private final ThreadQueue dbThreadQueue;

    /**
     * TAG doubles as the lock shared with getInstance(). notifyAll wakes any caller that is
     * blocked in getInstance() waiting for the instance to appear.
     */
    public static void initialize(Context context) {
        synchronized (TAG) {
            pulseLab = new PulseLab(context);
            TAG.notifyAll();
        }
    }

    /**
     * Only index 17 is inspected. Any id whose 18th character is '#' counts as a broadcast, and
     * every other id is handled as a chat pulse.
     */
    public static boolean isBroadcastPulse(String pulseId) {
        return pulseId.charAt(17) == BROADCAST_IDENTIFIER;
    }

    /**
     * Returns true when the id's 17-character prefix equals this device's Bluetooth address, that
     * is, for ids this device created. obtainBroadcastPulseDaoAtCursor uses it to choose between
     * the outbound and inbound DAO types.
     */
    public static boolean isOutbound(String pulseId) {
        return PersonalAccount.getInstance().getBluetoothMacAddress().equals(
                pulseId.substring(0, 17));
    }

    /**
     * Returns the instance, or null if initialize() has not run within 10 seconds. For example, if
     * initialize() runs 3 seconds after this call starts, its notifyAll ends the wait with about 7
     * seconds still remaining.
     */
    public static PulseLab getInstance() {
        int timeoutInMillis = 10000;
        long time0 = System.currentTimeMillis();
        String timeout = "Waiting for pulseLab to become non-null or timeout: ";
        synchronized (TAG) {
            // Both conditions are re-evaluated after every wake-up, because wait() can return on a
            // notify, on timeout or spuriously. The remaining time is recomputed from time0 on
            // each pass, so the total wait does not grow past the 10-second budget.
            while (pulseLab == null && time0 + timeoutInMillis - System.currentTimeMillis() > 0) {
                try {
                    long waitTime = time0 + timeoutInMillis - System.currentTimeMillis();
                    AppLogger.log(TAG, timeout + waitTime / 1000 + " seconds remaining");
                    // The remaining time can fall to zero or below between the loop test and this
                    // point. wait(0) would block with no timeout at all, so this guard skips the
                    // call instead.
                    if (waitTime > 0) {
                        TAG.wait(waitTime);
                    }
                } catch (InterruptedException e) {
                    AppLogger.logStackTrace(e);
                }
            }
        }
        return pulseLab;
    }

    /**
     * The order here matters: the optional reset of life.db runs before the helper opens the
     * database, and foreign-key enforcement is switched on before the two shared statements are
     * compiled.
     */
    private PulseLab(Context context) {
        this.context = context;
        this.dbThreadQueue = new ThreadQueue("PulseDbThread");
        SharedPreferences settings =
                PreferenceManager.getDefaultSharedPreferences(context);
        // A non-zero rm_db_cnt preference requests one deletion of life.db before the database is
        // opened. The flag is reset to 0 below whether or not the deletion succeeded, so later
        // constructions keep the data.
        if (settings.getInt("rm_db_cnt", 0) != 0) {
            File database = context.getDatabasePath("life.db");
            if (database.exists()) {
                AppLogger.log(TAG, "The database already exists. Deleting...");
                // deleteDatabase returns false when the file could not be removed. That outcome is
                // only reported, and construction goes on to open whatever database is present.
                if (context.deleteDatabase("life.db")) {
                    UiUtils.debugMessage("Database was deleted", context);
                } else {
                    UiUtils.debugMessage("Could not delete database", context);
                }
                AppLogger.log(TAG, "DB exists: " + database.exists());
            } else {
                AppLogger.log(TAG, "The database doesn't exist yet");
            }
            // Clearing the flag with apply() writes it asynchronously, but the in-memory
            // preference value changes immediately.
            settings.edit().putInt("rm_db_cnt", 0).apply();
        }
        database = new PulseHelper(context).getWritableDatabase();
        String sql = "select count(*) from routing_info where pulse_id_fk=?";
        // Enables SQLite foreign-key enforcement on this connection. Any constraints the schema
        // declares between these tables are therefore checked on the inserts and deletes below,
        // including the pruning in purgeBroadcastsRaw.
        database.setForeignKeyConstraintsEnabled(true);
        // Compiled with a single ? placeholder; callers bind the pulse id at index 1 before each
        // simpleQueryForLong.
        countRoutingInfoEntries = database.compileStatement(sql);
        sql = "select count(*) from delivered_relayed_pulses_info where pulse_id=?";
        countDeliveredRelayedPulses = database.compileStatement(sql);
    }

    /**
     * Constants.deviceAddresses and Constants.deviceNames are parallel arrays indexed together.
     * The first matching address wins, and "--" is returned when no entry matches.
     */
    public static String deviceName(String macAddress) {
        for (int i=0; i< Constants.deviceAddresses.length; i++) {
            if (Constants.deviceAddresses[i].equals(macAddress)) return Constants.deviceNames[i];
        }
        return "--";
    }

    /**
     * This is the reverse lookup of deviceName(): a name in Constants.deviceNames maps to the address at
     * the same index. Returns "--" when there is no match.
     */
    public static String deviceAddress(String deviceName) {
        // Scans the names in index order, so if two entries share a name, the address at the lower
        // index is returned.
        for (int i=0; i< Constants.deviceNames.length; i++) {
            if (Constants.deviceNames[i].equals(deviceName)) return Constants.deviceAddresses[i];
        }
        return "--";
    }

    /**
     * This is the pattern every blocking wrapper follows. A fresh Monitor starts as QUEUED, the
     * Runnable runs the Raw lookup on the queue's thread and sets DONE under the monitor's lock,
     * and the caller sleeps in waitForDbOperationToComplete until it sees DONE. It returns null
     * when no friend has this Bluetooth address.
     */
    public Friend retrieveFriendByBtAddress(final String bluetoothAddress) {
        final Monitor monitor = new Monitor();
        monitor.status = Monitor.STATUS_QUEUED;
        runOnDbThread(new Runnable() {
            @Override
            public void run() {
                synchronized (monitor) {
                    // The status is written while holding the lock, so a waiting caller that
                    // checks it under the same lock cannot miss the later change to DONE.
                    monitor.status = Monitor.STATUS_PROCESSING;
                    monitor.result = retrieveFriendByBtAddressRaw(bluetoothAddress);
                    monitor.status = Monitor.STATUS_DONE;
                    // notifyAll is issued only after result has been stored, so the woken caller
                    // reads the finished value.
                    monitor.notifyAll();
                }
            }
        });
        // Blocks the calling thread until the queued Runnable has finished. If this method were
        // called from the queue's own thread, the Runnable could not run ahead of this wait.
        waitForDbOperationToComplete(monitor);
        return (Friend) monitor.result;
    }

    /**
     * Reads only the first matching row. addFriendRaw keeps a single row per bt_addr, so at most
     * one row is expected. The cursor is closed in finally on both the found and the not-found
     * paths.
     */
    private Friend retrieveFriendByBtAddressRaw(final String bluetoothAddress) {
        Cursor c = database.query("friends", null, "bt_addr=?",
                new String[]{bluetoothAddress}, null, null, null);

        try {
            if (c.moveToFirst()) {
                String macAddress = getString(c, "mac_addr");
                long dateAdded = getLong(c, "date_added");
                String phone = getString(c, "phone");
                byte[] image = getBlob(c, "image");
                String name = getString(c, "name");
                String profession = getString(c, "profession");
                return new Friend(bluetoothAddress, macAddress, dateAdded, phone, image,
                        name, profession);
            }
            return null;
        } finally {
            c.close();
        }
    }

    /**
     * Same hand-off as retrieveFriendByBtAddress, keyed by mac_addr instead of bt_addr. It returns
     * null when no row matches.
     */
    public Friend retrieveFriendByMacAddress(final String macAddress) {
        final Monitor monitor = new Monitor();
        monitor.status = Monitor.STATUS_QUEUED;
        runOnDbThread(new Runnable() {
            @Override
            public void run() {
                synchronized (monitor) {
                    monitor.status = Monitor.STATUS_PROCESSING;
                    monitor.result = retrieveFriendByMacAddressRaw(macAddress);
                    monitor.status = Monitor.STATUS_DONE;
                    monitor.notifyAll();
                }
            }
        });
        waitForDbOperationToComplete(monitor);
        return (Friend) monitor.result;
    }

    /**
     * Unlike bt_addr, mac_addr is not deduplicated by addFriendRaw. If several friends share a MAC
     * address, the first row the cursor returns is the one used.
     */
    private Friend retrieveFriendByMacAddressRaw(final String macAddress) {
        Cursor c = database.query("friends", null, "mac_addr=?",
                new String[]{macAddress}, null, null, null);

        try {
            if (c.moveToFirst()) {
                String bluetoothAddress = getString(c, "bt_addr");
                long dateAdded = getLong(c, "date_added");
                String phone = getString(c, "phone");
                byte[] image = getBlob(c, "image");
                String name = getString(c, "name");
                String profession = getString(c, "profession");
                return new Friend(bluetoothAddress, macAddress, dateAdded, phone, image,
                        name, profession);
            }
            return null;
        } finally {
            c.close();
        }
    }

    /**
     * Returns false when the database is closed or any insert or update inside the transaction
     * fails. The unboxing cast (boolean) assumes the Raw method returned a Boolean rather than
     * throwing.
     */
    public boolean persistInboundBroadcast(final BroadcastPulse broadcastPulse,
                                           final String advertiserAddress,
                                           final long receiptTime) {
        final Monitor monitor = new Monitor();
        monitor.status = Monitor.STATUS_QUEUED;
        runOnDbThread(new Runnable() {
            @Override
            public void run() {
                synchronized (monitor) {
                    monitor.status = Monitor.STATUS_PROCESSING;
                    monitor.result = persistInboundBroadcastRaw(broadcastPulse, advertiserAddress,
                            receiptTime);
                    monitor.status = Monitor.STATUS_DONE;
                    monitor.notifyAll();
                }
            }
        });
        waitForDbOperationToComplete(monitor);
        return (boolean) monitor.result;
    }

    /**
     * Writes one received broadcast across four tables in a single transaction: all_broadcasts,
     * broadcast_users_profile, inbound_broadcasts, and lead_hashtags. If any step fails, the
     * method returns false, and the finally block ends the transaction without marking it
     * successful, so SQLite discards every step including the counter bumps made by prepareInsert.
     */
    private boolean persistInboundBroadcastRaw(BroadcastPulse broadcastPulse,
                                               String advertiserAddress,
                                               long receiptTime) {
        // If the database is already closed, nothing is written and false is returned without a
        // transaction being opened.
        if (!beginDatabaseTransaction()) return false;
        try {
            // The row id from the all_broadcasts counter is reused below as row_id_fk in each
            // dependent row. purgeBroadcastsRaw later removes those dependent rows together with
            // the parent by comparing row_id_fk against the same cutoff.
            long rowid = prepareInsert("all_broadcasts");
            ContentValues values = new ContentValues();

            values.put("row_id", rowid);
            values.put("broadcast_id", broadcastPulse.getBroadcastId());
            values.put("date_created", broadcastPulse.getCreationDate());
            values.put("hashtag", broadcastPulse.getHashtag());
            values.put("image_fragment",
                    broadcastPulse.getImageFragment());
            values.put("text_fragment",
                    broadcastPulse.getTextFragment());
            // insert returns -1 on failure instead of throwing. Returning from inside the try
            // still runs the finally block, which rolls the transaction back.
            long result = database.insert("all_broadcasts", null, values);
            AppLogger.log(TAG, Utils.concat("persist to ", "all_broadcasts", ":",
                    broadcastPulse.getId(), " done with ", result));

            if (result == -1) {
                return false;
            }

            values = new ContentValues();
            values.put("row_id", prepareInsert("broadcast_users_profile"));
            values.put("bt_addr",
                    broadcastPulse.getSourceAddress());
            values.put("location",
                    broadcastPulse.getLocation());
            values.put("phone",
                    broadcastPulse.getPhone());
            values.put("profession",
                    broadcastPulse.getProfession());
            values.put("profile_picture",
                    broadcastPulse.getProfilePicture());
            values.put("username",
                    broadcastPulse.getUsername());
            values.put("row_id_fk", rowid);
            // CONFLICT_REPLACE means that if this profile row collides with an existing row under
            // the table's unique constraints, the old row is deleted and this one inserted, rather
            // than the insert failing.
            result = database.insertWithOnConflict("broadcast_users_profile", null,
                    values, SQLiteDatabase.CONFLICT_REPLACE);
            AppLogger.log(TAG, Utils.concat("persist to ", "broadcast_users_profile", ":",
                    broadcastPulse.getId(), " done with ", result));
            if (result == -1) {
                return false;
            }

            values = new ContentValues();
            values.put("row_id", prepareInsert("inbound_broadcasts"));
            values.put("broadcast_id_fk",
                    broadcastPulse.getBroadcastId());
            values.put("receipt_time", receiptTime);
            values.put("src_addr",
                    broadcastPulse.getSourceAddress());
            // advertiserAddress records the peer that advertised the broadcast, while src_addr
            // records the broadcast's origin. The two differ when the broadcast was relayed.
            values.put("advertiser", advertiserAddress);
            values.put("row_id_fk", rowid);
            result = database.insert("inbound_broadcasts", null, values);
            AppLogger.log(TAG, Utils.concat("persist to ", "inbound_broadcasts", ":",
                    broadcastPulse.getId(), " done with ", result));
            if (result == -1) {
                return false;
            }

            // lead_hashtags holds one row per hashtag, pointing at the newest broadcast for it.
            // For example, if "#food" already points at row 40, receiving row 42 updates row_id_fk
            // to 42; a hashtag that has never been seen gets a new row instead.
            String sql = Utils.concat("select count(*) from ", "lead_hashtags",
                    " where ",
                    "hashtag",
                    "=?");
            // This count statement is compiled for each call and closed right after use, unlike
            // the two statements shared on the instance.
            SQLiteStatement countLeadHashtags = database.compileStatement(sql);
            countLeadHashtags.bindString(1, broadcastPulse.getHashtag());
            long count = countLeadHashtags.simpleQueryForLong();
            countLeadHashtags.close();
            if (count == 0) {
                values = new ContentValues();
                values.put("row_id", prepareInsert("lead_hashtags"));
                values.put("hashtag",
                        broadcastPulse.getHashtag());
                values.put("row_id_fk",
                        rowid);
                result = database.insert("lead_hashtags", null, values);
                if (result == -1) {
                    return false;
                }
            } else {
                values = new ContentValues();
                values.put("row_id_fk",
                        rowid);
                int rowsAffected = database.update("lead_hashtags", values,
                        "hashtag=?",
                        new String[]{broadcastPulse.getHashtag()});
                // An update that matches no rows means the lead row disappeared between the count
                // and the update. That case is treated as a failure, and the whole transaction
                // rolls back.
                if (rowsAffected == 0) {
                    return false;
                }
            }

            // This opens a nested transaction inside the current one. Because of how SQLite nests
            // transactions, a failure there that ends the inner transaction without success also
            // causes this outer transaction to roll back at endTransaction.
            retainLast100MostRecentBroadcasts();
            // The success mark is set before the event is built, but the commit itself happens
            // only at endTransaction in finally. The local broadcast is therefore sent while the
            // transaction is still open.
            database.setTransactionSuccessful();
            // The event payload is built from the method's arguments rather than re-read from the
            // database. It carries the new row id and the advertiser and receipt time passed in.
            InboundBroadcastPulseDao inboundBroadcast =
                    new InboundBroadcastPulseDao(rowid, broadcastPulse.getBroadcastId(),
                            broadcastPulse.getHashtag(), broadcastPulse.getTextFragment(),
                            broadcastPulse.getImageFragment(), broadcastPulse.getCreationDate());
            inboundBroadcast.setAdvertiser(advertiserAddress);
            inboundBroadcast.setLocation(broadcastPulse.getLocation());
            inboundBroadcast.setPhone(broadcastPulse.getPhone());
            inboundBroadcast.setProfession(broadcastPulse.getProfession());
            inboundBroadcast.setProfilePicture(broadcastPulse.getProfilePicture());
            inboundBroadcast.setReceiptTime(receiptTime);
            inboundBroadcast.setSourceAddress(broadcastPulse.getSourceAddress());
            inboundBroadcast.setUsername(broadcastPulse.getUsername());
            Intent intent = new Intent("NEW_BROADCAST_RECEIVED");
            intent.putExtra("pulse", inboundBroadcast);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        } finally {
            database.endTransaction();
        }
        return true;
    }

    /**
     * Returns whether any all_broadcasts row has this broadcast_id. The statement is compiled and
     * closed on each call.
     */
    public boolean containsBroadcast(final String broadcastPulseId) {
        final Monitor monitor = new Monitor();
        monitor.status = Monitor.STATUS_QUEUED;
        runOnDbThread(new Runnable() {
            @Override
            public void run() {
                synchronized (monitor) {
                    monitor.status = Monitor.STATUS_PROCESSING;
                    monitor.result = containsBroadcastRaw(broadcastPulseId);
                    monitor.status = Monitor.STATUS_DONE;
                    monitor.notifyAll();
                }
            }
        });
        waitForDbOperationToComplete(monitor);
        return (boolean) monitor.result;
    }

    private boolean containsBroadcastRaw(String broadcastPulseId) {
        String sql = Utils.concat("select count(*) from ", "all_broadcasts",
                " where ",
                "broadcast_id",
                "=?");
        SQLiteStatement containsBroadcastPulse = database.compileStatement(sql);
        try {
            containsBroadcastPulse.bindString(1, broadcastPulseId);
            return containsBroadcastPulse.simpleQueryForLong() != 0;
        } finally {
            containsBroadcastPulse.close();
        }
    }

    /**
     * Dispatches on the marker at index 17. Broadcast ids are loaded through the joined broadcast
     * query and converted to BroadcastPulse. Chat ids are looked up in out_pulses when the prefix
     * is this device's address, and in undelivered_relayed_pulses otherwise.
     */
    public Pulse retrievePulse(String pulseId) {
        if (isBroadcastPulse(pulseId)) {
            return BroadcastPulse.fromBroadcastPulseDao(retrieveBroadcastPulseDao(pulseId));
        } else {
            return retrieveChatPulse(pulseId);
        }
    }

    /**
     * Exceptions raised while the Runnable runs are stored in monitor.result and rethrown here on
     * the caller's thread. DuplicateKeyException escapes run() without being declared, so it must
     * be unchecked; it is caught together with other RuntimeExceptions.
     */
    public BroadcastPulseDao createBroadcast(final long currentTime,
                                             final String hashtag,
                                             final String textFragment,
                                             final byte[] imageFragment,
                                             final boolean createEvenIfExists)
            throws DuplicateKeyException {
        final Monitor monitor = new Monitor();
        monitor.status = Monitor.STATUS_QUEUED;
        runOnDbThread(new Runnable() {
            @Override
            public void run() {
                synchronized (monitor) {
                    monitor.status = Monitor.STATUS_PROCESSING;
                    try {
                        monitor.result = createBroadcastRaw(currentTime, hashtag, textFragment,
                                imageFragment, createEvenIfExists);
                    } catch (RuntimeException e) {
                        monitor.result = e;
                    }
                    monitor.status = Monitor.STATUS_DONE;
                    monitor.notifyAll();
                }
            }
        });
        waitForDbOperationToComplete(monitor);
        // Checking the type of the result distinguishes a stored exception from a normal return. A
        // null result, which signals a closed database or a failed insert, falls through to the
        // cast and is returned as null.
        if (monitor.result instanceof RuntimeException) {
            throw (RuntimeException) monitor.result;
        } else {
            return (BroadcastPulseDao) monitor.result;
        }
    }

    /**
     * Creates a local broadcast by writing rows to all_broadcasts, outbound_broadcasts and
     * lead_hashtags in one transaction. It returns null when the database is closed or any write
     * fails, and it throws DuplicateKeyException when the hashtag is already used and
     * createEvenIfExists is false.
     */
    private BroadcastPulseDao createBroadcastRaw(long currentTime,
                                                 String hashtag,
                                                 String textFragment,
                                                 byte[] imageFragment,
                                                 boolean createEvenIfExists)
            throws DuplicateKeyException {
        if (!beginDatabaseTransaction()) return null;
        try {
            // The duplicate check counts every stored broadcast with this hashtag, inbound ones
            // included. It runs inside the transaction, before any counter is bumped.
            if (!createEvenIfExists) {
                String sql = Utils.concat("select count(*) from ", "all_broadcasts",
                        " where ", "hashtag", "=?");
                SQLiteStatement statement = database.compileStatement(sql);
                statement.bindString(1, hashtag);
                long count = statement.simpleQueryForLong();
                statement.close();

                // Throwing from inside try still runs endTransaction in finally without a success
                // mark, so nothing written in this transaction survives.
                if (count != 0) {
                    throw new DuplicateKeyException("hashtag " + hashtag + " occurs " + count +
                            " times.");
                }
            }
            ContentValues values = new ContentValues();

            long rowId = prepareInsert("all_broadcasts");
            // The id joins this device's address, '#' and the new counter value. With
            // all_broadcasts_lastid at 6 before the call, the id becomes "<address>#7".
            String broadcastId = PersonalAccount.getInstance().getBluetoothMacAddress() + BROADCAST_IDENTIFIER +
                    rowId;
            values.put("row_id", rowId);
            values.put("broadcast_id", broadcastId);
            values.put("date_created", currentTime);
            values.put("hashtag", hashtag);
            values.put("image_fragment", imageFragment);
            values.put("text_fragment", textFragment);
            long result = database.insert("all_broadcasts", null, values);
            AppLogger.log(TAG, "createBroadcastRaw (" + broadcastId + ") done with " + result);
            if (result == -1) {
                return null;
            }

            // No route fields are written here. notifyBroadcastRoutedRaw fills last_route_time and
            // route_count later, using this row's broadcast_id_fk as the key.
            values = new ContentValues();
            values.put("row_id", prepareInsert("outbound_broadcasts"));
            values.put("broadcast_id_fk", broadcastId);
            values.put("row_id_fk", rowId);
            result = database.insert("outbound_broadcasts", null, values);
            if (result == -1) {
                return null;
            }

            String sql = Utils.concat("select count(*) from ", "lead_hashtags",
                    " where ",
                    "hashtag",
                    "=?");
            SQLiteStatement countLeadHashtags = database.compileStatement(sql);
            countLeadHashtags.bindString(1, hashtag);
            long count = countLeadHashtags.simpleQueryForLong();
            countLeadHashtags.close();
            // Applies the same lead-hashtag rule as persistInboundBroadcastRaw: insert a row for a
            // new hashtag, or repoint the existing row's row_id_fk to this broadcast.
            if (count == 0) {
                values = new ContentValues();
                values.put("row_id", prepareInsert("lead_hashtags"));
                values.put("hashtag", hashtag);
                values.put("row_id_fk", rowId);
                result = database.insert("lead_hashtags", null, values);
                if (result == -1) {
                    return null;
                }
            } else {
                values = new ContentValues();
                values.put("row_id_fk", rowId);
                int rowsAffected = database.update("lead_hashtags", values,
                        "hashtag=?", new String[]{hashtag});
                if (rowsAffected == 0) {
                    return null;
                }
            }

            // Pruning runs before the commit, as a nested transaction. A broadcast just created
            // has the highest row id and so is never among those removed when 100 are retained.
            retainLast100MostRecentBroadcasts();
            database.setTransactionSuccessful();
            BroadcastPulseDao broadcast = new OutboundBroadcastPulseDao(rowId, broadcastId, hashtag,
                    textFragment, imageFragment, currentTime);
            // The NEW_BROADCAST_CREATED event goes out while the transaction is still open; the
            // rows are committed only when the finally block calls endTransaction.
            Intent intent = new Intent("NEW_BROADCAST_CREATED");
            intent.putExtra("pulse", broadcast);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            return broadcast;
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Queues a feedback insert and waits for it. A RuntimeException from the Raw call is stored in
     * monitor.result in the same way as in createBroadcast.
     */
    public boolean submitFeedback(final String content, final long timestamp) {
        final Monitor monitor = new Monitor();
        monitor.status = Monitor.STATUS_QUEUED;
        runOnDbThread(new Runnable() {
            @Override
            public void run() {
                synchronized (monitor) {
                    monitor.status = Monitor.STATUS_PROCESSING;
                    try {
                        monitor.result = submitFeedbackRaw(content, timestamp);
                    } catch (RuntimeException e) {
                        monitor.result = e;
                    }
                    monitor.status = Monitor.STATUS_DONE;
                    monitor.notifyAll();
                }
            }
        });
        waitForDbOperationToComplete(monitor);
        return (boolean) monitor.result;
    }

    /**
     * Inserts one feedback row with its own counter-based row id. The return value is true only
     * after the success mark has been set.
     */
    private boolean submitFeedbackRaw(String content, long timestamp) {
        if (!beginDatabaseTransaction()) return false;
        try {
            ContentValues values = new ContentValues();
            long rowId = prepareInsert("feedback");
            values.put("row_id", rowId);
            values.put("content", content);
            values.put("timestamp", timestamp);
            long result = database.insert("feedback", null, values);
            AppLogger.log(TAG, "submitFeedback() done with " + result);
            if (result == -1) {
                return false;
            }

            database.setTransactionSuccessful();
            return true;
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Only queues the update and then returns. The caller does not wait for it, and the boolean
     * stored in monitor.result is never read.
     */
    public void setFeedbackSubmitted() {
        final Monitor monitor = new Monitor();
        monitor.status = Monitor.STATUS_QUEUED;
        runOnDbThread(new Runnable() {
            @Override
            public void run() {
                synchronized (monitor) {
                    monitor.status = Monitor.STATUS_PROCESSING;
                    monitor.result = setFeedbackSubmittedRaw();
                    monitor.status = Monitor.STATUS_DONE;
                    monitor.notifyAll();
                }
            }
        });
    }

    /**
     * Flips every feedback row whose submitted value is "N" to "Y" and returns true if at least
     * one row changed.
     */
    private boolean setFeedbackSubmittedRaw() {
        ContentValues values = new ContentValues();
        values.put("submitted", "Y");
        return database.update("feedback", values, "submitted = ?", new String[]{"N"}) > 0;
    }

    /**
     * Pages through messages sent to destinationAddress in row_id order. Each Pair's first value
     * is the row_id, which the caller passes back as exclusiveLowerBoundRowId to get the next
     * page. For example, a bound of 0 and a count of 20 returns rows 1 to 20 if they exist.
     */
    public Collection<Pair<Long, ChatModel>> retrieveAllOutpulses(final long exclusiveLowerBoundRowId,
                                                                  final int count,
                                                                  final String destinationAddress) {
        final Monitor monitor = new Monitor();
        monitor.status = Monitor.STATUS_QUEUED;
        runOnDbThread(new Runnable() {
            @Override
            public void run() {
                synchronized (monitor) {
                    monitor.status = Monitor.STATUS_PROCESSING;
                    monitor.result = retrieveAllOutpulsesRaw(exclusiveLowerBoundRowId, count,
                            destinationAddress);
                    monitor.status = Monitor.STATUS_DONE;
                    monitor.notifyAll();
                }
            }
        });
        waitForDbOperationToComplete(monitor);
        return (Collection<Pair<Long, ChatModel>>) monitor.result;
    }

    private Collection<Pair<Long, ChatModel>>
    retrieveAllOutpulsesRaw(long exclusiveLowerBoundRowId, int count, String destinationAddress) {
        Collection<Pair<Long, ChatModel>> result = new ArrayList<>();
        String orderBy = Utils.concat("o.", "row_id");

        // Left outer joins keep every out_pulses row. The d_fk and r_fk aliases stay null when no
        // delivery_info or routing_info row exists for the pulse, and those nulls drive the
        // delivery state below.
        String sql = Utils.concat("select o.*, ",
                "d.", "pulse_id_fk",
                " d_fk, r.", "pulse_id_fk",
                " r_fk from ", "out_pulses",
                " o left outer join ", "delivery_info",
                " d on o.", "pulse_id",
                "=d.", "pulse_id_fk",
                " left outer join ", "routing_info",
                " r on o.", "pulse_id",
                "=r.", "pulse_id_fk",
                " where o.", "row_id", ">? and o.", "dest_addr",
                "=? order by ", orderBy, " limit ?");
        Cursor c = database.rawQuery(sql, new String[]{Long.toString(exclusiveLowerBoundRowId),
                destinationAddress,
                Integer.toString(count)});
        try {
            while (c.moveToNext()) {
                ChatModel cm = new ChatModel(getLong(c, "date_created"),
                        getString(c, "pulse_id"),
                        PersonalAccount.getInstance().getBluetoothMacAddress());
                cm.setCreationDate(getLong(c, "date_created"));
                // Delivery is checked before routing: 3 means a delivery_info row exists, 2 means
                // the pulse was only routed, and 1 means neither table has a row for it.
                cm.setDeliveryState((getString(c, "d_fk") != null) ? 3 :
                        (getString(c, "r_fk") != null) ? 2 : 1);
                // msg_type "T" maps to text, and any other stored code, including "I" or null,
                // maps to image.
                cm.setMessage("T".equals(getString(c, "msg_type")) ?
                                ChatPulse.MESSAGE_TEXT : ChatPulse.MESSAGE_IMAGE,
                        getBlob(c, "content"));
                result.add(new Pair<>(getLong(c, "row_id"), cm));
            }
        } finally {
            c.close();
        }
        return result;
    }

    /**
     * Pages through messages received from sourceAddress in row_id order, using the same exclusive
     * lower bound and count scheme as retrieveAllOutpulses.
     */
    public Collection<Pair<Long, ChatModel>> retrieveAllInpulses(final long exclusiveLowerBoundRowId,
                                                                 final int count,
                                                                 final String sourceAddress) {
        final Monitor monitor = new Monitor();
        monitor.status = Monitor.STATUS_QUEUED;
        runOnDbThread(new Runnable() {
            @Override
            public void run() {
                synchronized (monitor) {
                    monitor.status = Monitor.STATUS_PROCESSING;
                    monitor.result = retrieveAllInpulsesRaw(exclusiveLowerBoundRowId, count,
                            sourceAddress);
                    monitor.status = Monitor.STATUS_DONE;
                    monitor.notifyAll();
                }
            }
        });
        waitForDbOperationToComplete(monitor);
        return (Collection<Pair<Long, ChatModel>>) monitor.result;
    }

    private Collection<Pair<Long, ChatModel>>
    retrieveAllInpulsesRaw(long exclusiveLowerBoundRowId, int count, String sourceAddress) {
        Collection<Pair<Long, ChatModel>> result = new ArrayList<>();
        Cursor c = database.query("in_pulses", null,
                Utils.concat("row_id", ">? and ", "src_addr", "=?"),
                new String[]{Long.toString(exclusiveLowerBoundRowId), sourceAddress}, null, null,
                "row_id", Integer.toString(count));
        try {
            while (c.moveToNext()) {
                // The first ChatModel argument here is receipt_time, while retrieveAllOutpulsesRaw
                // passes date_created in the same position. The creation date is set separately on
                // the next line.
                ChatModel cm = new ChatModel(getLong(c, "receipt_time"),
                        getString(c, "pulse_id"),
                        sourceAddress);
                cm.setCreationDate(getLong(c, "date_created"));
                // Delivery state 3 is fixed because a row in in_pulses has already reached this
                // device.
                cm.setDeliveryState(3);
                cm.setMessage("T".equals(getString(c, "msg_type")) ?
                                ChatPulse.MESSAGE_TEXT : ChatPulse.MESSAGE_IMAGE,
                        getBlob(c, "content"));
                result.add(new Pair<>(getLong(c, "row_id"), cm));
            }
        } finally {
            c.close();
        }
        return result;
    }

    /**
     * The public form always starts at offset 0. The caller advances through results by raising
     * startRowId to the last row_id it received.
     */
    public Collection<Bundle> retrieveSectionOfUnroutedOutboundBroadcasts(long startRowId,
                                                                          int count) {
        return retrieveSectionOfUnroutedOutboundBroadcasts(0L, count, startRowId);
    }

    /**
     * The parameter order here (offset, count, bound) differs from the Raw method's (bound,
     * offset, count). The Runnable reorders the values when it makes the call.
     */
    private Collection<Bundle> retrieveSectionOfUnroutedOutboundBroadcasts(final long offset,
                                                                           final int count,
                                                                           final long exclusiveLowerBoundRowId) {
        final Monitor monitor = new Monitor();
        monitor.status = Monitor.STATUS_QUEUED;
        runOnDbThread(new Runnable() {
            @Override
            public void run() {
                synchronized (monitor) {
                    monitor.status = Monitor.STATUS_PROCESSING;
                    monitor.result = retrieveSectionOfUnroutedOutboundBroadcastsRaw(
                            exclusiveLowerBoundRowId, offset, count);
                    monitor.status = Monitor.STATUS_DONE;
                    monitor.notifyAll();
                }
            }
        });
        waitForDbOperationToComplete(monitor);
        return (Collection<Bundle>) monitor.result;
    }

    private Collection<Bundle> retrieveSectionOfUnroutedOutboundBroadcastsRaw(
            long exclusiveLowerBoundRowId, long offset, int count) {
        Collection<Bundle> result = new ArrayList<>();
        // The numeric bounds are concatenated into the SQL text rather than bound as parameters.
        // "limit offset, count" is SQLite's skip-then-take form, so an offset of 0 and a count of
        // 10 return the first 10 matching rows.
        String sql = Utils.concat("select ",
                "row_id", ", ",
                "broadcast_id_fk",
                " from ",
                "outbound_broadcasts",
                " where ",
                "row_id", ">", exclusiveLowerBoundRowId,
                " and ",
                "last_route_time", " is null order by ",
                "row_id",
                " limit ", offset, ", ", count);

        Cursor cursor = database.rawQuery(sql, null);
        try {
            while (cursor.moveToNext()) {
                Bundle entry = new Bundle(2);
                entry.putLong("row_id",
                        getLong(cursor, "row_id"));
                entry.putString("broadcast_id_fk",
                        getString(cursor, "broadcast_id_fk"));
                result.add(entry);
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    /**
     * Same paging scheme as retrieveSectionOfUnroutedOutboundBroadcasts, applied to sent chat
     * pulses.
     */
    public Collection<Bundle> retrieveSectionOfPendingOutpulses(long startRowId, int count) {
        return retrieveSectionOfPendingOutpulses(0L, count, startRowId);
    }

    private Collection<Bundle> retrieveSectionOfPendingOutpulses(final long offset,
                                                                 final int count,
                                                                 final long exclusiveLowerBoundRowId) {
        final Monitor monitor = new Monitor();
        monitor.status = Monitor.STATUS_QUEUED;
        runOnDbThread(new Runnable() {
            @Override
            public void run() {
                synchronized (monitor) {
                    monitor.status = Monitor.STATUS_PROCESSING;
                    monitor.result = retrieveSectionOfPendingOutpulsesRaw(exclusiveLowerBoundRowId,
                            offset, count);
                    monitor.status = Monitor.STATUS_DONE;
                    monitor.notifyAll();
                }
            }
        });
        waitForDbOperationToComplete(monitor);
        return (Collection<Bundle>) monitor.result;
    }

    private Collection<Bundle> retrieveSectionOfPendingOutpulsesRaw(
            long exclusiveLowerBoundRowId,
            long offset,
            int count) {
        Collection<Bundle> result = new ArrayList<>();
        // A pulse counts as pending until it has a delivery_info row. Pulses that have been routed
        // but not yet delivered are therefore still returned.
        String sql = "select row_id, pulse_id, dest_addr from out_pulses " +
                "where row_id>" + exclusiveLowerBoundRowId +
                " and pulse_id not in " +
                "(select pulse_id_fk from delivery_info) order by row_id " +
                "limit " + offset + ", " + count;
        Cursor cursor = database.rawQuery(sql, null);
        try {
            while (cursor.moveToNext()) {
                Bundle entry = new Bundle(3);
                entry.putLong("row_id",
                        getLong(cursor, "row_id"));
                entry.putString("pulse_id",
                        getString(cursor, "pulse_id"));
                entry.putString("dest_addr",
                        getString(cursor, "dest_addr"));
                result.add(entry);
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    /**
     * Returns relayed pulses still waiting for delivery, leaving out those whose src_addr equals
     * peerAddress.
     */
    public Collection<Bundle> retrievePortionOfPendingRelayedPulses(String peerAddress,
                                                                    long startRowId,
                                                                    int count) {
        return retrievePortionOfPendingRelayedPulses(peerAddress, 0L, count, startRowId);
    }

    private Collection<Bundle> retrievePortionOfPendingRelayedPulses(final String peerAddress,
                                                                     final long offset,
                                                                     final int count,
                                                                     final long exclusiveLowerBoundRowId) {
        final Monitor monitor = new Monitor();
        monitor.status = Monitor.STATUS_QUEUED;
        runOnDbThread(new Runnable() {
            @Override
            public void run() {
                synchronized (monitor) {
                    monitor.status = Monitor.STATUS_PROCESSING;
                    monitor.result = retrievePortionOfPendingRelayedPulsesRaw(
                            exclusiveLowerBoundRowId, offset, count, peerAddress);
                    monitor.status = Monitor.STATUS_DONE;
                    monitor.notifyAll();
                }
            }
        });
        waitForDbOperationToComplete(monitor);
        return (Collection<Bundle>) monitor.result;
    }

    private Collection<Bundle> retrievePortionOfPendingRelayedPulsesRaw(long exclusiveLowerBoundRowId,
                                                                        long offset,
                                                                        int count,
                                                                        String peerAddress) {
        Collection<Bundle> result = new ArrayList<>();
        // The src_addr!=? filter means that a pulse is never offered back to the peer that
        // originated it.
        String sql = "select row_id, pulse_id, dest_addr from undelivered_relayed_pulses " +
                "where row_id>" + exclusiveLowerBoundRowId + " and src_addr!=? " +
                "limit " + offset + ", " + count;
        Cursor cursor = database.rawQuery(sql, new String[]{peerAddress});
        try {
            while (cursor.moveToNext()) {
                Bundle entry = new Bundle(3);
                entry.putLong("row_id",
                        getLong(cursor, "row_id"));
                entry.putString("pulse_id",
                        getString(cursor, "pulse_id"));
                entry.putString("dest_addr",
                        getString(cursor, "dest_addr"));
                result.add(entry);
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    /**
     * Delegates to notifyOutpulseCreated. It returns the new pulse id, or null when the database
     * is closed or the insert failed.
     */
    public String persistOutpulse(long creationDate, String destination, byte[] content,
                                  byte msgType) {
        return notifyOutpulseCreated(creationDate, destination, content, msgType);
    }

    /**
     * Incoming chat pulses are routed by destination: those addressed to this device are stored as
     * inpulses, and all others are stored for relaying.
     */
    public boolean persistInpulseOrRelayed(ChatPulse chatPulse, String advertiser,
                                           long receiptTime) {
        if (PersonalAccount.getInstance().getBluetoothMacAddress().equals(
                chatPulse.getSourceAddress())) {
            // should not happen
            Utils.throwAppException(new RuntimeException("Outpulse not allowed here"));
        }
        if (PersonalAccount.getInstance().getBluetoothMacAddress().equals(
                chatPulse.getDestinationAddress())) {
            return notifyInpulseReceived(chatPulse, advertiser, receiptTime);
        } else {
            return notifyRelayedPulseReceived(chatPulse, advertiser, receiptTime);
        }
    }

    /**
     * Reports whether a pulse arriving from elsewhere is already known and whether it has been
     * delivered. A RuntimeException from the Raw method is captured and rethrown on the caller's
     * thread.
     */
    public BasicDetails inquireInpulseOrRelayed(final String pulseId) {
        final Monitor monitor = new Monitor();
        monitor.status = Monitor.STATUS_QUEUED;
        runOnDbThread(new Runnable() {
            @Override
            public void run() {
                synchronized (monitor) {
                    monitor.status = Monitor.STATUS_PROCESSING;
                    try {
                        // Rethrown below on the calling thread, which would otherwise wait forever
                        monitor.result = inquireInpulseOrRelayedRaw(pulseId);
                    } catch (RuntimeException e) {
                        monitor.result = e;
                    }
                    monitor.status = Monitor.STATUS_DONE;
                    monitor.notifyAll();
                }
            }
        });
        waitForDbOperationToComplete(monitor);
        if (monitor.result instanceof RuntimeException) {
            throw (RuntimeException) monitor.result;
        }
        return (BasicDetails) monitor.result;
    }

    /**
     * Checks three places in order and stops at the first match. A hit in in_pulses means the
     * pulse was delivered to this device. A hit in undelivered_relayed_pulses means it is known
     * but not yet delivered. A hit in delivered_relayed_pulses_info means it was relayed and
     * delivered. A pulse found in none of them is reported as unknown.
     */
    private BasicDetails inquireInpulseOrRelayedRaw(String pulseId) throws RuntimeException {
        // When the database is closed, null is returned, and the wrapper passes that null on to
        // its caller.
        if (!beginDatabaseTransaction()) return null;
        try {
            String msgSourceAddress = pulseId.substring(0, 17);
            if (PersonalAccount.getInstance().getBluetoothMacAddress().equals(msgSourceAddress)) {
                // should not happen
                Utils.throwAppException(new RuntimeException("Outpulse not allowed here"));
            }
            Cursor cursor = database.query("in_pulses",
                    new String[]{"receipt_time"},
                    "pulse_id=?",
                    new String[]{pulseId}, null,
                    null, null);
            try {
                // For a pulse received here, the source address reported is this device's own
                // address, and the delivery time is the stored receipt_time.
                if (cursor.moveToFirst()) {
                    long deliveryTime = getLong(cursor,
                            "receipt_time");
                    BasicDetails details = new BasicDetails();
                    details.setKnownPulse(true);
                    details.setDeliveredPulse(true);
                    details.setSourceAddress(
                            PersonalAccount.getInstance().getBluetoothMacAddress());
                    details.setDeliveryTime(deliveryTime);
                    return details;
                }
            } finally {
                cursor.close();
            }

            // The count statement is compiled, used once and closed, so no shared-statement lock
            // is needed.
            String sql = "select count(*) from undelivered_relayed_pulses where pulse_id=?";
            SQLiteStatement statement = database.compileStatement(sql);
            statement.bindString(1, pulseId);
            boolean known = statement.simpleQueryForLong() != 0;
            statement.close();

            if (known) {
                BasicDetails details = new BasicDetails();
                details.setKnownPulse(true);
                details.setDeliveredPulse(false);
                return details;
            }

            // delivered_relayed_pulses_info is capped at 200 rows by
            // notifyRelayedPulseDeliveredRaw. A relayed pulse whose record has been pruned
            // therefore falls through and is reported as unknown.
            cursor = database.query("delivered_relayed_pulses_info",
                    new String[]{
                            "src_addr",
                            "delivery_time"},
                    "pulse_id=?",
                    new String[]{pulseId}, null,
                    null, null);
            try {
                if (cursor.moveToFirst()) {
                    String sourceAddress = getString(cursor,
                            "src_addr");
                    long deliveryTime = getLong(cursor,
                            "delivery_time");
                    BasicDetails details = new BasicDetails();
                    details.setKnownPulse(true);
                    details.setDeliveredPulse(true);
                    details.setSourceAddress(sourceAddress);
                    details.setDeliveryTime(deliveryTime);
                    return details;
                }
            } finally {
                cursor.close();
            }
            BasicDetails details = new BasicDetails();
            details.setKnownPulse(false);
            details.setDeliveredPulse(false);
            return details;
        } finally {
            // The transaction is never marked successful here. This method only reads, so ending
            // it without success discards nothing.
            database.endTransaction();
        }
    }

    private boolean notifyInpulseReceived(final ChatPulse chatPulse, final String advertiser,
                                          final long receiptTime) {
        final Monitor monitor = new Monitor();
        monitor.status = Monitor.STATUS_QUEUED;
        runOnDbThread(new Runnable() {
            @Override
            public void run() {
                synchronized (monitor) {
                    monitor.status = Monitor.STATUS_PROCESSING;
                    monitor.result = notifyInpulseReceivedRaw(chatPulse, advertiser, receiptTime);
                    monitor.status = Monitor.STATUS_DONE;
                    monitor.notifyAll();
                }
            }
        });
        waitForDbOperationToComplete(monitor);
        return (boolean) monitor.result;
    }

    /**
     * Stores a chat pulse addressed to this device. The message type is reduced to "T" for text or
     * "I" for anything else.
     */
    private boolean notifyInpulseReceivedRaw(ChatPulse chatPulse, String advertiser,
                                             long receiptTime) {
        if (!beginDatabaseTransaction()) return false;
        try {
            ContentValues values = new ContentValues();
            long rowId = prepareInsert("in_pulses");
            values.put("row_id", rowId);
            values.put("pulse_id", chatPulse.getId());
            values.put("date_created", chatPulse.getCreationDate());
            values.put("src_addr", chatPulse.getSourceAddress());
            values.put("advertiser", advertiser);
            values.put("receipt_time", receiptTime);
            values.put("content", chatPulse.getMessage());
            values.put("msg_type",
                    (chatPulse.getMessageType() == ChatPulse.MESSAGE_TEXT ? "T" : "I"));
            long result = database.insert("in_pulses", null, values);
            AppLogger.log(TAG,
                    "notifyInpulseReceived (" + chatPulse.getId() + ") done with " + result);
            if (result == -1) {
                return false;
            }
            database.setTransactionSuccessful();
            return true;
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Both preconditions are checked on the caller's thread, before any work is queued. A null
     * content array or this device's own address as destination is passed to
     * Utils.throwAppException.
     */
    private String notifyOutpulseCreated(final long creationDate, final String destinationAddress,
                                         final byte[] content, final byte messageType) {
        if (content == null) {
            Utils.throwAppException(new RuntimeException("content[] should not be null"));
        }
        if (PersonalAccount.getInstance().getBluetoothMacAddress().equals(destinationAddress)) {
            Utils.throwAppException(new RuntimeException("Invalid outpulse: Outpulse cannot be destined" +
                    " for self"));
        }
        final Monitor monitor = new Monitor();
        monitor.status = Monitor.STATUS_QUEUED;
        runOnDbThread(new Runnable() {
            @Override
            public void run() {
                synchronized (monitor) {
                    monitor.status = Monitor.STATUS_PROCESSING;
                    monitor.result = notifyOutpulseCreatedRaw(creationDate, destinationAddress,
                            content, messageType);
                    monitor.status = Monitor.STATUS_DONE;
                    monitor.notifyAll();
                }
            }
        });
        waitForDbOperationToComplete(monitor);
        return (String) monitor.result;
    }

    /**
     * Stores a sent chat pulse whose id is built from the out_pulses counter. On success, it
     * announces the pulse with NEW_OUTPULSE_CREATED and returns the id.
     */
    private String notifyOutpulseCreatedRaw(long creationDate, final String destinationAddress,
                                            final byte[] content, final byte messageType) {
        if (!beginDatabaseTransaction()) return null;
        try {
            ContentValues values = new ContentValues();

            long rowId = prepareInsert("out_pulses");
            values.put("row_id", rowId);
            // The row id is read back from values, so it matches the row_id column exactly. With
            // out_pulses_lastid at 11 before the call, the id becomes "<address>_12".
            String pulseId = PersonalAccount.getInstance().getBluetoothMacAddress() + CHAT_IDENTIFIER +
                    values.getAsLong("row_id");
            values.put("pulse_id", pulseId);
            values.put("date_created", creationDate);
            values.put("dest_addr", destinationAddress);
            values.put("content", content);
            values.put("msg_type",
                    (messageType == ChatPulse.MESSAGE_TEXT ? "T" : "I"));
            long result = database.insert("out_pulses", null, values);
            AppLogger.log(TAG, "notifyOutpulseCreated (" + pulseId + ") done with " + result);
            if (result == -1) {
                return null;
            }
            String sourceAddress = PersonalAccount.getInstance().getBluetoothMacAddress();
            // The ChatPulse placed in the intent takes its creation date from
            // System.currentTimeMillis(), while the stored row uses the creationDate argument.
            ChatPulse chatPulse = ChatPulse.Builder.newBuilder()
                    .setPulseId(pulseId)
                    .setSourceAddress(sourceAddress)
                    .setDestinationAddress(destinationAddress)
                    .setCreationDate(System.currentTimeMillis())
                    .setMessage(messageType, content)
                    .build();
            database.setTransactionSuccessful();
            Intent intent = new Intent("NEW_OUTPULSE_CREATED");
            intent.putExtra("pulse", chatPulse);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            return pulseId;
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Queues the routing update and returns at once. The boolean result is left in the Monitor and
     * never read.
     */
    public void notifyOutpulseRouted(final String pulseId, final String peerAddress,
                                     final long routeTime) {
        final Monitor monitor = new Monitor();
        monitor.status = Monitor.STATUS_QUEUED;
        runOnDbThread(new Runnable() {
            @Override
            public void run() {
                synchronized (monitor) {
                    monitor.status = Monitor.STATUS_PROCESSING;
                    monitor.result = notifyOutpulseRoutedRaw(pulseId, routeTime, peerAddress);
                    monitor.status = Monitor.STATUS_DONE;
                    monitor.notifyAll();
                }
            }
        });
    }

    /**
     * Records that a sent pulse was handed to peerAddress. The first routing inserts a
     * routing_info row with identical first and last values; every later routing updates only the
     * last_route_time and last_peer columns.
     */
    private boolean notifyOutpulseRoutedRaw(final String pulseId,
                                            final long routeTime,
                                            final String peerAddress) {
        if (!beginDatabaseTransaction()) return false;
        try {
            ContentValues values;
            boolean originallyRouted;
            // Locking the shared statement keeps the bind and the query paired, since the same
            // compiled statement is reused on every call.
            synchronized (countRoutingInfoEntries) {
                countRoutingInfoEntries.bindString(1, pulseId);
                originallyRouted = countRoutingInfoEntries.simpleQueryForLong() != 0;
            }

            if (originallyRouted) {
                values = new ContentValues();
                values.put("last_route_time", routeTime);
                values.put("last_peer", peerAddress);
                int rowsChanged = database.update("routing_info", values,
                        "pulse_id_fk=?",
                        new String[]{pulseId});
                AppLogger.log(TAG, "notifyOutpulseRouted #rows changed: " + rowsChanged);
                if (rowsChanged == 0) {
                    return false;
                }
            } else {
                long rowId = prepareInsert("routing_info");
                values = new ContentValues();
                values.put("row_id", rowId);
                values.put("first_route_time", routeTime);
                values.put("first_peer",
                        peerAddress);
                values.put("last_route_time", routeTime);
                values.put("last_peer",
                        peerAddress);
                values.put("pulse_id_fk", pulseId);

                long result = database.insert("routing_info", null, values);
                AppLogger.log(TAG, "notifyOutpulseRouted (" + pulseId + ") done with " + result);
                if (result == -1) {
                    return false;
                }
            }

            database.setTransactionSuccessful();
            // The date_created lookup and the OUTPULSE_ROUTED_FOR_FIRST_TIME event happen only for
            // the first routing, after the success mark has been set.
            if (!originallyRouted) {
                Cursor cursor = database.query("out_pulses", new String[]{
                                "date_created"},
                        "pulse_id=?", new String[]{pulseId}, null,
                        null, null);
                try {
                    // moveToFirst's return value is not checked. The pulse is expected to be in
                    // out_pulses, because routing_info rows refer to it through pulse_id_fk.
                    cursor.moveToFirst();
                    long creationDate = getLong(cursor, "date_created");
                    Intent intent = new Intent("OUTPULSE_ROUTED_FOR_FIRST_TIME");
                    intent.putExtra("pulseId", pulseId);
                    intent.putExtra("creationDate", creationDate);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                } finally {
                    cursor.close();
                }
            }
            return true;
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Queues the update and returns without waiting. The boolean stored in the Monitor is never
     * read.
     */
    public void notifyBroadcastRouted(final String broadcastId, final long routeTime,
                                      final String peerAddress) {
        final Monitor monitor = new Monitor();
        monitor.status = Monitor.STATUS_QUEUED;
        runOnDbThread(new Runnable() {
            @Override
            public void run() {
                synchronized (monitor) {
                    monitor.status = Monitor.STATUS_PROCESSING;
                    monitor.result = notifyBroadcastRoutedRaw(broadcastId, routeTime, peerAddress);
                    monitor.status = Monitor.STATUS_DONE;
                    monitor.notifyAll();
                }
            }
        });
    }

    /**
     * Increments the routing count of one outbound broadcast and records the latest route time. It
     * returns false when the broadcast is unknown or was received from another device.
     */
    private boolean notifyBroadcastRoutedRaw(String broadcastId, long routeTime,
                                             String peerAddress) {
        if (!beginDatabaseTransaction()) return false;
        try {
            // Calls the Raw lookup directly, inside this transaction on the queue's thread,
            // instead of through its queued wrapper.
            BroadcastPulseDao broadcastPulseDao = retrieveBroadcastPulseDaoRaw(broadcastId);
            if (broadcastPulseDao == null ||
                    !(broadcastPulseDao instanceof OutboundBroadcastPulseDao)) {
                return false;
            }

            OutboundBroadcastPulseDao outboundBroadcastPulseDao =
                    (OutboundBroadcastPulseDao) broadcastPulseDao;
            // The count is read from the stored row and incremented in memory before the update.
            // For example, a stored route_count of 0 becomes 1, so the update commits and the
            // event is sent. A stored count of 1 becomes 2, and the method returns false, so the
            // rollback leaves the stored count at 1.
            outboundBroadcastPulseDao.setNumberOfTimesRouted(
                    outboundBroadcastPulseDao.getNumberOfTimesRouted() + 1);
            ContentValues values = new ContentValues();
            values.put("last_route_time", routeTime);
            values.put("route_count",
                    outboundBroadcastPulseDao.getNumberOfTimesRouted());

            int rowsAffected = database.update("outbound_broadcasts", values,
                    "broadcast_id_fk=?",
                    new String[]{broadcastId});
            // only the first routing is committed and announced
            if (rowsAffected == 0 || outboundBroadcastPulseDao.getNumberOfTimesRouted() != 1) {
                return false;
            }

            database.setTransactionSuccessful();
            Intent intent = new Intent("BROADCAST_ROUTED_FOR_FIRST_TIME");
            intent.putExtra("pulse", broadcastPulseDao);
            intent.putExtra("peerAddress", peerAddress);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            return true;
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Records that a pulse from another device was delivered. The caller must not pass a pulse
     * whose source is this device; that case is logged and thrown as a RuntimeException.
     */
    public boolean markAsDelivered(Pulse pulse, long deliveredTime, String advertiser) {
        if (PersonalAccount.getInstance().getBluetoothMacAddress().equals(pulse.getSourceAddress())) {
            RuntimeException e = new RuntimeException("sourceAddress equals LOCAL_ADDRESS <" +
                    advertiser + ", " +
                    PersonalAccount.getInstance().getBluetoothMacAddress() +
                    ", " + pulse.getId() + ", \"" + pulse.getDestinationAddress() + "\">");
            AppLogger.log(TAG, "", e);
            throw e;
        }
        // An empty destination falls back to the id's 17-character prefix, which is the sender's
        // address. Because that address cannot be this device's (checked above), such pulses
        // always take the relayed branch.
        String dest = TextUtils.isEmpty(pulse.getDestinationAddress()) ?
                pulse.getId().substring(0, 17) : pulse.getDestinationAddress();
        boolean result;
        if (PersonalAccount.getInstance().getBluetoothMacAddress().equals(dest)) {
            // The argument order maps deliveredTime to the stored receipt_time column and the
            // pulse's creation date to the delivery_time column in delivery_info.
            result = notifyOutpulseDelivered(deliveredTime, pulse.getCreationDate(), advertiser,
                    pulse.getId());
            if (result) {
                // After a successful insert, date_created is read from out_pulses to fill the
                // OUTPULSE_DELIVERED event. If no out_pulses row matches, the read from the empty
                // cursor fails.
                Cursor cursor = database.query("out_pulses", new String[]{
                                "date_created"},
                        "pulse_id=?",
                        new String[]{pulse.getId()}, null,
                        null, null);
                try {
                    cursor.moveToFirst();
                    long creationDate = getLong(cursor, "date_created");
                    Intent intent = new Intent("OUTPULSE_DELIVERED");
                    intent.putExtra("pulseId", pulse.getId());
                    intent.putExtra("creationDate", creationDate);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                } finally {
                    cursor.close();
                }
            }
        } else {
            result = notifyRelayedPulseDelivered(deliveredTime, pulse.getCreationDate(),
                    pulse.getSourceAddress(), advertiser, pulse.getId());
        }
        return result;
    }

    /**
     * Blocking wrapper for the delivery_info insert. Its parameter names follow the Raw method's
     * column names.
     */
    private boolean notifyOutpulseDelivered(final long receiptTime,
                                            final long deliveryTime,
                                            final String advertiser,
                                            final String pulseId) {
        final Monitor monitor = new Monitor();
        monitor.status = Monitor.STATUS_QUEUED;
        runOnDbThread(new Runnable() {
            @Override
            public void run() {
                synchronized (monitor) {
                    monitor.status = Monitor.STATUS_PROCESSING;
                    monitor.result = notifyOutpulseDeliveredRaw(receiptTime, deliveryTime,
                            advertiser, pulseId);
                    monitor.status = Monitor.STATUS_DONE;
                    monitor.notifyAll();
                }
            }
        });
        waitForDbOperationToComplete(monitor);
        return (boolean) monitor.result;
    }

    /**
     * Inserts one delivery_info row referencing the pulse through pulse_id_fk. With foreign keys
     * enabled, the insert fails (result -1) if the schema constrains pulse_id_fk and no such pulse
     * exists.
     */
    private boolean notifyOutpulseDeliveredRaw(long receiptTime,
                                               long deliveryTime,
                                               String advertiser,
                                               String pulseId) {
        if (!beginDatabaseTransaction()) return false;
        try {
            ContentValues values;

            values = new ContentValues();
            long rowid = prepareInsert("delivery_info");
            values.put("row_id", rowid);
            values.put("receipt_time", receiptTime);
            values.put("delivery_time", deliveryTime);
            values.put("advertiser", advertiser);
            values.put("pulse_id_fk", pulseId);
            long result = database.insert("delivery_info", null, values);
            AppLogger.log(TAG,
                    "notifyOutpulseDelivered (" + pulseId + ") done with " + result);
            if (result == -1) {
                return false;
            }
            database.setTransactionSuccessful();
            return true;
        } finally {
            database.endTransaction();
        }
    }

    /**
     * The Runnable reorders the arguments to match notifyRelayedPulseDeliveredRaw's signature of
     * pulseId, deliveryTime, receiptTime, advertiser and sourceAddress.
     */
    private boolean notifyRelayedPulseDelivered(final long receiptTime,
                                                final long deliveryTime,
                                                final String sourceAddress,
                                                final String advertiser,
                                                final String pulseId) {
        final Monitor monitor = new Monitor();
        monitor.status = Monitor.STATUS_QUEUED;
        runOnDbThread(new Runnable() {
            @Override
            public void run() {
                synchronized (monitor) {
                    monitor.status = Monitor.STATUS_PROCESSING;
                    monitor.result = notifyRelayedPulseDeliveredRaw(pulseId, deliveryTime,
                            receiptTime, advertiser, sourceAddress);
                    monitor.status = Monitor.STATUS_DONE;
                    monitor.notifyAll();
                }
            }
        });
        waitForDbOperationToComplete(monitor);
        return (boolean) monitor.result;
    }

    /**
     * Moves a relayed pulse from undelivered to delivered: it inserts the delivery record, deletes
     * the pending copy and trims the history, all in one transaction.
     */
    private boolean notifyRelayedPulseDeliveredRaw(String pulseId, long deliveryTime,
                                                   long receiptTime, String advertiser,
                                                   String sourceAddress) {
        if (!beginDatabaseTransaction()) return false;
        try {
            ContentValues values;

            values = new ContentValues();
            long rowid = prepareInsert("delivered_relayed_pulses_info");
            values.put("row_id", rowid);
            values.put("pulse_id", pulseId);
            values.put("delivery_time",
                    deliveryTime);
            values.put("receipt_time", receiptTime);
            values.put("advertiser", advertiser);
            values.put("src_addr", sourceAddress);
            long result = database.insert("delivered_relayed_pulses_info", null, values);
            AppLogger.log(TAG,
                    "notifyRelayedPulseDelivered (" + pulseId + ") done with " +
                            result);
            if (result == -1) {
                return false;
            }

            // Zero deleted rows is not treated as an error. A delivery can be recorded for a
            // relayed pulse this device never stored.
            int count = database.delete("undelivered_relayed_pulses",
                    "pulse_id=?", new String[]{pulseId});
            AppLogger.log(TAG, count + " rows deleted.");

            // Keeps the 200 newest delivered records through a nested transaction.
            // countDeliveredRelayedPulses consults this table, so a pulse whose record has been
            // pruned is no longer seen as delivered.
            purgeRaw("delivered_relayed_pulses_info", 200);
            database.setTransactionSuccessful();
            return true;
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Blocking wrapper around storing a pulse this device should relay onward.
     */
    private boolean notifyRelayedPulseReceived(final ChatPulse chatPulse, final String advertiser,
                                               final long receiptTime) {
        final Monitor monitor = new Monitor();
        monitor.status = Monitor.STATUS_QUEUED;
        runOnDbThread(new Runnable() {
            @Override
            public void run() {
                synchronized (monitor) {
                    monitor.status = Monitor.STATUS_PROCESSING;
                    monitor.result = notifyRelayedPulseReceivedRaw(chatPulse, receiptTime,
                            advertiser);
                    monitor.status = Monitor.STATUS_DONE;
                    monitor.notifyAll();
                }
            }
        });
        waitForDbOperationToComplete(monitor);
        return (boolean) monitor.result;
    }

    /**
     * Stores a pulse for relaying unless its delivery has already been recorded, then trims the
     * pending set. It returns false without writing anything when the pulse is already marked
     * delivered.
     */
    private boolean notifyRelayedPulseReceivedRaw(ChatPulse chatPulse, long receiptTime,
                                                  String advertiser) {
        if (!beginDatabaseTransaction()) return false;
        try {
            ContentValues values;

            boolean alreadyDelivered;
            synchronized (countDeliveredRelayedPulses) {
                countDeliveredRelayedPulses.bindString(1, chatPulse.getId());
                alreadyDelivered = countDeliveredRelayedPulses.simpleQueryForLong() != 0;
            }
            // Returning here rolls back an empty transaction, which simply ends it; nothing has
            // been written yet.
            if (alreadyDelivered) {
                return false;
            }

            values = new ContentValues();
            long rowId = prepareInsert("undelivered_relayed_pulses");
            values.put("row_id", rowId);
            values.put("pulse_id", chatPulse.getId());
            values.put("date_created", chatPulse.getCreationDate());
            values.put("src_addr", chatPulse.getSourceAddress());
            values.put("dest_addr",
                    chatPulse.getDestinationAddress());
            values.put("receipt_time", receiptTime);
            values.put("advertiser", advertiser);
            values.put("content", chatPulse.getMessage());
            values.put("msg_type",
                    (chatPulse.getMessageType() == ChatPulse.MESSAGE_TEXT ? "T" : "I"));

            long result = database.insert("undelivered_relayed_pulses", null, values);
            AppLogger.log(TAG, "notifyRelayedPulseReceived (" + chatPulse.getId() + ") done with " + result);
            if (result == -1) {
                return false;
            }

            // Only the 50 newest pending relayed pulses by row_id are retained, so older pending
            // pulses are dropped even though they were never delivered.
            purgeRaw("undelivered_relayed_pulses", 50);
            database.setTransactionSuccessful();
            return true;
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Pages through every stored broadcast with one hashtag, inbound and outbound alike, in row_id
     * order and after the exclusive lower bound.
     */
    public Collection<BroadcastPulseDao> retrieveAllBroadcasts(final long exclusiveLowerBoundRowId,
                                                               final int count,
                                                               final String hashtag) {
        final Monitor monitor = new Monitor();
        monitor.status = Monitor.STATUS_QUEUED;
        runOnDbThread(new Runnable() {
            @Override
            public void run() {
                synchronized (monitor) {
                    monitor.status = Monitor.STATUS_PROCESSING;
                    monitor.result = retrieveAllBroadcastsRaw(exclusiveLowerBoundRowId, count,
                            hashtag);
                    monitor.status = Monitor.STATUS_DONE;
                    monitor.notifyAll();
                }
            }
        });
        waitForDbOperationToComplete(monitor);
        return (Collection<BroadcastPulseDao>) monitor.result;
    }

    private Collection<BroadcastPulseDao> retrieveAllBroadcastsRaw(long exclusiveLowerBoundRowId,
                                                                   int count, String hashtag) {
        Collection<BroadcastPulseDao> result = new ArrayList<>();
        // Using select * across four joined tables returns several columns named row_id and
        // broadcast_id_fk. The aliases main_row_id, r_bid and o_bid give
        // obtainBroadcastPulseDaoAtCursor unambiguous names to read.
        String sql = Utils.concat("select a.", "row_id",
                " main_row_id, ",
                "r.", "broadcast_id_fk", " r_bid, ",
                "o.", "broadcast_id_fk", " o_bid, ",
                "* from ",
                "all_broadcasts", " a left outer join ",
                "inbound_broadcasts", " r on a.",
                "broadcast_id", "=r.",
                "broadcast_id_fk", " left outer join ",
                "broadcast_users_profile", " b on r.",
                "src_addr", "=b.",
                "bt_addr", " left outer join ",
                "outbound_broadcasts", " o on a.",
                "broadcast_id", "=o.",
                "broadcast_id_fk",
                " where a.", "hashtag", "=? and a.",
                "row_id", ">? order by a.",
                "row_id",
                " limit ?");
        Cursor cursor = database.rawQuery(sql, new String[]{hashtag,
                Long.toString(exclusiveLowerBoundRowId),
                Integer.toString(count)});
        try {
            // Each row is turned into either an outbound or an inbound DAO, depending on whether
            // its broadcast_id prefix matches this device's address.
            while (cursor.moveToNext()) {
                BroadcastPulseDao broadcastPulseDao =
                        obtainBroadcastPulseDaoAtCursor(cursor);
                result.add(broadcastPulseDao);
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    /**
     * Queued wrapper around the single-broadcast lookup. It returns null when no all_broadcasts
     * row has this id.
     */
    private BroadcastPulseDao retrieveBroadcastPulseDao(final String pulseId) {
        final Monitor monitor = new Monitor();
        monitor.status = Monitor.STATUS_QUEUED;
        runOnDbThread(new Runnable() {
            @Override
            public void run() {
                synchronized (monitor) {
                    monitor.status = Monitor.STATUS_PROCESSING;
                    monitor.result = retrieveBroadcastPulseDaoRaw(pulseId);
                    monitor.status = Monitor.STATUS_DONE;
                    monitor.notifyAll();
                }
            }
        });
        waitForDbOperationToComplete(monitor);
        return (BroadcastPulseDao) monitor.result;
    }

    /**
     * Uses the same joins and aliases as retrieveAllBroadcastsRaw, filtered to one broadcast_id.
     * Only the first row is read.
     */
    private BroadcastPulseDao retrieveBroadcastPulseDaoRaw(String pulseId) {
        String sql = Utils.concat("select a.", "row_id",
                " main_row_id, ",
                "r.", "broadcast_id_fk", " r_bid, ",
                "o.", "broadcast_id_fk", " o_bid, ",
                "* from ",
                "all_broadcasts", " a left outer join ",
                "inbound_broadcasts", " r on a.",
                "broadcast_id", "=r.",
                "broadcast_id_fk", " left outer join ",
                "broadcast_users_profile", " b on r.",
                "src_addr", "=b.",
                "bt_addr", " left outer join ",
                "outbound_broadcasts", " o on a.",
                "broadcast_id", "=o.",
                "broadcast_id_fk",
                " where a.", "broadcast_id", "=?");
        Cursor cursor = database.rawQuery(sql, new String[]{pulseId});
        try {
            if (cursor.moveToFirst()) {
                return obtainBroadcastPulseDaoAtCursor(cursor);
            }
            return null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Builds the DAO from whatever row the cursor currently points at; the cursor is not moved. It
     * expects the column set produced by the joined broadcast queries: main_row_id and the
     * all_broadcasts columns, plus either the outbound routing columns or the inbound and profile
     * columns.
     */
    private BroadcastPulseDao obtainBroadcastPulseDaoAtCursor(Cursor cursor) {
        if (isOutbound(getString(cursor, "broadcast_id"))) {
            OutboundBroadcastPulseDao broadcastPulseDao = new OutboundBroadcastPulseDao(
                    getLong(cursor, "main_row_id"),
                    getString(cursor, "broadcast_id"),
                    getString(cursor, "hashtag"),
                    getString(cursor,
                            "text_fragment"),
                    getBlob(cursor, "image_fragment"),
                    getLong(cursor, "date_created"));
            // -1 marks a broadcast that has never been routed
            Long lastRouteTime =
                    isNull(cursor, "last_route_time") ?
                            OutboundBroadcastPulseDao.NOT_ROUTED :
                            getLong(cursor, "last_route_time");
            // For an outbound broadcast that has not yet been routed, route_count may be null;
            // getInt then returns whatever the cursor yields for null, which in practice is 0.
            int numberOfTimesRouted = getInt(cursor, "route_count");
            broadcastPulseDao.setLastRouteTime(lastRouteTime);
            broadcastPulseDao
                    .setNumberOfTimesRouted(numberOfTimesRouted);

            return broadcastPulseDao;
        } else {
            // Inbound broadcasts take their profile fields from broadcast_users_profile, joined on
            // src_addr = bt_addr, and their receipt details from inbound_broadcasts.
            InboundBroadcastPulseDao broadcastPulseDao = new InboundBroadcastPulseDao(
                    getLong(cursor, "main_row_id"),
                    getString(cursor, "broadcast_id"),
                    getString(cursor, "hashtag"),
                    getString(cursor,
                            "text_fragment"),
                    getBlob(cursor, "image_fragment"),
                    getLong(cursor, "date_created"));
            broadcastPulseDao
                    .setAdvertiser(getString(cursor, "advertiser"));
            broadcastPulseDao
                    .setLocation(getString(cursor, "location"));
            broadcastPulseDao
                    .setPhone(getString(cursor, "phone"));
            broadcastPulseDao
                    .setProfession(getString(cursor, "profession"));
            broadcastPulseDao
                    .setProfilePicture(getBlob(cursor,
                            "profile_picture"));
            broadcastPulseDao
                    .setReceiptTime(getLong(cursor, "receipt_time"));
            broadcastPulseDao
                    .setSourceAddress(getString(cursor, "src_addr"));
            broadcastPulseDao
                    .setUsername(getString(cursor, "username"));

            return broadcastPulseDao;
        }
    }

    /**
     * Chat ids whose 17-character prefix is this device's address are sent pulses. All other chat
     * ids are looked up among pending relayed pulses, so received inpulses are not found through
     * this path.
     */
    private ChatPulse retrieveChatPulse(String pulseId) {
        String msgSourceAddress = pulseId.substring(0, 17);
        if (PersonalAccount.getInstance().getBluetoothMacAddress().equals(msgSourceAddress)) {
            return getOutpulse(pulseId);
        } else {
            return getRelayedPulse(pulseId);
        }
    }

    /**
     * Returns null when out_pulses has no row for the id.
     */
    private ChatPulse getOutpulse(final String pulseId) {
        final Monitor monitor = new Monitor();
        monitor.status = Monitor.STATUS_QUEUED;
        runOnDbThread(new Runnable() {
            @Override
            public void run() {
                synchronized (monitor) {
                    monitor.status = Monitor.STATUS_PROCESSING;
                    monitor.result = getOutpulseRaw(pulseId);
                    monitor.status = Monitor.STATUS_DONE;
                    monitor.notifyAll();
                }
            }
        });
        waitForDbOperationToComplete(monitor);
        return (ChatPulse) monitor.result;
    }

    /**
     * The source address is filled with this device's address rather than read from the row, since
     * out_pulses stores only the destination.
     */
    private ChatPulse getOutpulseRaw(String pulseId) {
        Cursor cursor = database.query("out_pulses", null,
                "pulse_id=?",
                new String[]{pulseId}, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                return ChatPulse.Builder.newBuilder()
                                .setCreationDate(getLong(cursor, "date_created"))
                                .setDestinationAddress(
                                        getString(cursor, "dest_addr"))
                                .setMessage(
                                        "T".equals(getString(cursor, "msg_type")) ?
                                                ChatPulse.MESSAGE_TEXT : ChatPulse.MESSAGE_IMAGE,
                                        getBlob(cursor, "content"))
                                .setPulseId(pulseId)
                                .setSourceAddress(
                                        PersonalAccount.getInstance().getBluetoothMacAddress())
                                .build();
            }
            return null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Returns null when the pulse is not pending, including after notifyRelayedPulseDeliveredRaw
     * has deleted it.
     */
    private ChatPulse getRelayedPulse(final String pulseId) {
        final Monitor monitor = new Monitor();
        monitor.status = Monitor.STATUS_QUEUED;
        runOnDbThread(new Runnable() {
            @Override
            public void run() {
                synchronized (monitor) {
                    monitor.status = Monitor.STATUS_PROCESSING;
                    monitor.result = getRelayedPulseRaw(pulseId);
                    monitor.status = Monitor.STATUS_DONE;
                    monitor.notifyAll();
                }
            }
        });
        waitForDbOperationToComplete(monitor);
        return (ChatPulse) monitor.result;
    }

    /**
     * Unlike getOutpulseRaw, the source is read from the stored src_addr column.
     */
    private ChatPulse getRelayedPulseRaw(String pulseId) {
        Cursor cursor = database.query("undelivered_relayed_pulses", null,
                "pulse_id=?",
                new String[]{pulseId}, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                return ChatPulse.Builder.newBuilder()
                        .setCreationDate(getLong(cursor, "date_created"))
                        .setDestinationAddress(
                                getString(cursor, "dest_addr"))
                        .setMessage(
                                "T".equals(getString(cursor, "msg_type")) ?
                                        ChatPulse.MESSAGE_TEXT : ChatPulse.MESSAGE_IMAGE,
                                getBlob(cursor, "content"))
                        .setPulseId(pulseId)
                        .setSourceAddress(
                                getString(cursor, "src_addr"))
                        .build();
            }
            return null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Returns every friend row in the cursor's order. The result is empty when the table is empty.
     */
    public Collection<Friend> retrieveAllFriends() {
        final Monitor monitor = new Monitor();
        monitor.status = Monitor.STATUS_QUEUED;
        runOnDbThread(new Runnable() {
            @Override
            public void run() {
                synchronized (monitor) {
                    monitor.status = Monitor.STATUS_PROCESSING;
                    monitor.result = retrieveAllFriendsRaw();
                    monitor.status = Monitor.STATUS_DONE;
                    monitor.notifyAll();
                }
            }
        });
        waitForDbOperationToComplete(monitor);
        return (Collection<Friend>) monitor.result;
    }

    private Collection<Friend> retrieveAllFriendsRaw() {
        Cursor cursor = database.query("friends",
                null,
                null,
                null, null, null, null);
        Collection<Friend> result = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                String bluetoothAddress = getString(cursor, "bt_addr");
                String macAddress = getString(cursor, "mac_addr");
                long dateAdded = getLong(cursor, "date_added");
                String phone = getString(cursor, "phone");
                byte[] image = getBlob(cursor, "image");
                String name = getString(cursor, "name");
                String profession = getString(cursor, "profession");
                Friend friend = new Friend(bluetoothAddress, macAddress, dateAdded, phone,
                        image, name, profession);
                result.add(friend);
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    public boolean addFriend(final Friend friend) {
        final Monitor monitor = new Monitor();
        monitor.status = Monitor.STATUS_QUEUED;
        runOnDbThread(new Runnable() {
            @Override
            public void run() {
                synchronized (monitor) {
                    monitor.status = Monitor.STATUS_PROCESSING;
                    monitor.result = addFriendRaw(friend);
                    monitor.status = Monitor.STATUS_DONE;
                    monitor.notifyAll();
                }
            }
        });
        waitForDbOperationToComplete(monitor);
        return (boolean) monitor.result;
    }

    /**
     * Inserts the friend and then removes older rows with the same bt_addr. Adding an existing
     * friend again therefore replaces the stored details instead of creating a duplicate.
     */
    private boolean addFriendRaw(final Friend friend) {
        if (!beginDatabaseTransaction()) return false;
        try {
            ContentValues values = new ContentValues();

            long rowId = prepareInsert("friends");
            values.put("row_id", rowId);
            values.put("uuid", "X");
            values.put("bt_addr", friend.getBluetoothAddress());
            values.put("mac_addr", friend.getMacAddress());
            values.put("date_added", friend.getDateAdded());
            values.put("phone", friend.getPhone());
            values.put("name", friend.getName());
            values.put("profession", friend.getProfession());
            // When no image is given, the image column is left out of the insert, so the table's
            // default applies.
            if (friend.getImage() != null) {
                values.put("image", friend.getImage());
            }

            long result = database.insert("friends", null, values);
            AppLogger.log(TAG, "addFriend (" + friend.getBluetoothAddress() + ", " +
                    friend.getBluetoothAddress() + ") done with " + result);

            // The dedupe runs only after a successful insert and inside the same transaction. It
            // keeps the newest row_id per bt_addr group, so a friend added again takes the new
            // details.
            if (result != -1) {
                // keep a single row per bluetooth address
                String sql = Utils.concat("delete from ",
                        "friends",
                        " where ",
                        "row_id",
                        " not in (select max(",
                        "row_id",
                        ") from ",
                        "friends",
                        " group by ",
                        "bt_addr", ")");
                database.execSQL(sql);
            } else {
                return false;
            }

            database.setTransactionSuccessful();
            return true;
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Opens its own transaction. Callers already inside one get a nested transaction, which only
     * commits together with the outer one.
     */
    private void purgeRaw(String tableName, int retain) {
        if (!beginDatabaseTransaction()) return;
        try {
            purgeWithinTransaction(tableName, retain);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    private void retainLast100MostRecentBroadcasts() {
        purgeBroadcastsRaw(100);
    }

    /**
     * Removes broadcasts older than the newest retain row ids, together with their dependent rows
     * in four tables, in a single transaction.
     */
    private void purgeBroadcastsRaw(int retain) {
        if (!beginDatabaseTransaction()) return;
        try {
            // The cutoff is based on the counter, not on the row count. With all_broadcasts_lastid
            // at 130 and retain at 100, the cutoff is 30, and every row with a row_id or row_id_fk
            // of 30 or less is deleted.
            long lastId = getLastOrdinal("all_broadcasts") - retain;
            String sqlPruneOutboundBroadcastPulses = Utils.concat("delete from ",
                    "outbound_broadcasts", " where ",
                    "row_id_fk", "<=", lastId);
            database.execSQL(sqlPruneOutboundBroadcastPulses);

            String sqlPruneInboundBroadcastPulses = Utils.concat("delete from ",
                    "inbound_broadcasts", " where ",
                    "row_id_fk", "<=", lastId);
            database.execSQL(sqlPruneInboundBroadcastPulses);

            String sqlPruneBroadcastUsers = Utils.concat("delete from ",
                    "broadcast_users_profile", " where ",
                    "row_id_fk", "<=", lastId);
            database.execSQL(sqlPruneBroadcastUsers);

            String sqlPruneLeadHashtags = Utils.concat("delete from ",
                    "lead_hashtags", " where ",
                    "row_id_fk", "<=", lastId);
            database.execSQL(sqlPruneLeadHashtags);

            // The dependent rows are deleted first, so the parent all_broadcasts rows are removed
            // last, using the same cutoff.
            purgeWithinTransaction("all_broadcasts", retain);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Deletes every row whose row_id is at most the table's counter minus retain. Because ids come
     * from a counter that only increases, at most retain rows survive, and fewer survive if ids
     * were skipped by rolled-back inserts.
     */
    private void purgeWithinTransaction(String tableName, int retain) {
        AppLogger.log(TAG, "Purging from " + tableName + ". Retain last " + retain +
                " most recent rows.");
        // the way to get the count of rows in a table
        String sql = "select count(*) from " + tableName;
        // The count statement is compiled before the delete but executed after it, so the logged
        // figure is the number of rows remaining.
        SQLiteStatement statement = database.compileStatement(sql);
        // Example: with undelivered_relayed_pulses_lastid at 120 and retain at 50, rows with
        // row_id of 70 or less are deleted and rows 71 to 120 are kept.
        long lastId = getLastOrdinal(tableName);
        database.delete(tableName,
                "row_id <= ?",
                new String[]{String.valueOf(lastId - retain)});
        long count = statement.simpleQueryForLong();
        statement.close();
        AppLogger.log(TAG, "Purged from " + tableName + " and retained last " + count +
                " most recent rows.");
    }

    /**
     * Reads the counter that prepareInsert last advanced for the table. It assumes meta_data holds
     * one row with a <table>_lastid column for each table name passed in.
     */
    private long getLastOrdinal(String tableName) throws SQLException {
        String lastId = tableName + "_lastid";
        String sql = Utils.concat("select ", lastId, " from ", "meta_data");
        SQLiteStatement st = database.compileStatement(sql);
        long result = st.simpleQueryForLong();
        st.close();
        return result;
    }

    /**
     * Builds one entry per friend that has chat history. Each entry pairs the time of the latest
     * message in either direction with a Bundle describing that message, and the list is sorted
     * newest first.
     */
    public Collection<Pair<Long, Bundle>> retrieveChatSummary() {
        final Monitor monitor = new Monitor();
        monitor.status = Monitor.STATUS_QUEUED;
        runOnDbThread(new Runnable() {
            @Override
            public void run() {
                synchronized (monitor) {
                    monitor.status = Monitor.STATUS_PROCESSING;
                    monitor.result = retrieveChatSummaryRaw();
                    monitor.status = Monitor.STATUS_DONE;
                    monitor.notifyAll();
                }
            }
        });
        waitForDbOperationToComplete(monitor);
        return (Collection<Pair<Long, Bundle>>) monitor.result;
    }

    private Collection<Pair<Long, Bundle>> retrieveChatSummaryRaw() {
        // Keyed by Bluetooth address, the map merges the newest outgoing and newest incoming
        // message per friend. Its sorted iteration order is later replaced by the date sort.
        Map<String, Object[]> posts = new TreeMap<>();

        // retrieve last outpulse to each unique destination address
        String sql = Utils.concat(
                "select max(",
                "date_created", ") _date, ",
                "bt_addr", ", ",
                "content", ", ",
                "msg_type", ", ",
                "name", ", ",
                "image",
                " from ",
                "out_pulses",
                " join ",
                "friends",
                " on ",
                "bt_addr",
                "=",
                "dest_addr",
                " group by ",
                "dest_addr");
        // The query depends on SQLite's rule that bare columns next to a single max() take their
        // values from the row holding the maximum. content and msg_type therefore come from the
        // newest outpulse per destination. Only destinations present in friends appear, because of
        // the inner join.
        Cursor cursor =
                database.rawQuery(sql, null);
        try {
            while (cursor.moveToNext()) {
                long date = getLong(cursor, "_date");
                String address = getString(cursor, "bt_addr");
                byte[] content = getBlob(cursor, "content");
                String username = getString(cursor, "name");
                byte[] image = getBlob(cursor, "image");
                String typeCode = getString(cursor, "msg_type");
                // Within one query, each address appears once because of the group by, so the else
                // branch only matters when the second query meets an address the first one already
                // added.
                Object[] previous = posts.get(address);
                if (previous == null) {
                    previous = new Object[]{date, content, username, image, typeCode};
                    posts.put(address, previous);
                } else {
                    if ((long) previous[0] < date) {
                        previous[0] = date;
                        previous[1] = content;
                        previous[2] = username;
                        previous[3] = image;
                        previous[4] = typeCode;
                    }
                }
            }
        } finally {
            cursor.close();
        }

        // retrieve last inpulse from each unique source address
        sql = Utils.concat(
                "select max(",
                "receipt_time", ") _date, ",
                "bt_addr", ", ",
                "content", ", ",
                "msg_type", ", ",
                "name", ", ",
                "image",
                " from ",
                "in_pulses",
                " join ",
                "friends",
                " on ",
                "bt_addr",
                "=",
                "src_addr",
                " group by ",
                "src_addr");
        // Incoming messages are dated by receipt_time, while outgoing ones use date_created. The
        // comparison below therefore mixes the two kinds of timestamp.
        cursor =
                database.rawQuery(sql, null);
        try {
            while (cursor.moveToNext()) {
                long date = getLong(cursor, "_date");
                String address = getString(cursor, "bt_addr");
                byte[] content = getBlob(cursor, "content");
                String username = getString(cursor, "name");
                byte[] image = getBlob(cursor, "image");
                String typeCode = getString(cursor, "msg_type");
                Object[] previous = posts.get(address);
                if (previous == null) {
                    previous = new Object[]{date, content, username, image, typeCode};
                    posts.put(address, previous);
                } else {
                    // The newer message wins. For example, an outpulse created at 1000 and an
                    // inpulse received at 1500 leave the inpulse's content and type code in the
                    // entry. On equal times the outgoing entry is kept.
                    if ((long) previous[0] < date) {
                        previous[0] = date;
                        previous[1] = content;
                        previous[2] = username;
                        previous[3] = image;
                        previous[4] = typeCode;
                    }
                }
            }
        } finally {
            cursor.close();
        }

        List<Pair<Long, Bundle>> summary = new ArrayList<>();
        for (Map.Entry<String, Object[]> entry : posts.entrySet()) {
            String btAddr = entry.getKey();
            Object[] userData = entry.getValue();
            Bundle details = new Bundle();
            details.putString("username", (String) userData[2]);
            details.putByteArray("content", (byte[]) userData[1]);
            details.putByteArray("image", (byte[]) userData[3]);
            details.putString("type_code", (String) userData[4]);
            details.putString("bt_addr", btAddr);
            summary.add(new Pair<>((long) userData[0], details));
        }

        // most recent first
        Collections.sort(summary, new Comparator<Pair<Long, Bundle>>() {
            @Override
            public int compare(Pair<Long, Bundle> lhs, Pair<Long, Bundle> rhs) {
                // Long.signum turns the long difference into -1, 0 or 1 without narrowing it to
                // int. Dates 2000 and 500 compare as 1 for lhs=500, so 2000 sorts first.
                return Long.signum(rhs.first - lhs.first);
            }
        });
        return summary;
    }

    /**
     * Returns one summary per hashtag built from its newest broadcast, ordered newest hashtag
     * first.
     */
    public Collection<BroadcastSummaryModel> retrieveSummaryOfMostRecentBroadcasts() {
        final Monitor monitor = new Monitor();
        monitor.status = Monitor.STATUS_QUEUED;
        runOnDbThread(new Runnable() {
            @Override
            public void run() {
                synchronized (monitor) {
                    monitor.status = Monitor.STATUS_PROCESSING;
                    monitor.result = retrieveSummaryOfMostRecentBroadcastsRaw();
                    monitor.status = Monitor.STATUS_DONE;
                    monitor.notifyAll();
                }
            }
        });
        waitForDbOperationToComplete(monitor);
        return (Collection<BroadcastSummaryModel>) monitor.result;
    }

    /**
     * Runs the grouped broadcast query and, for each hashtag, looks up its lead_hashtags entry
     * within one transaction. It shows a message and returns an empty list when the database is
     * closed.
     */
    private Collection<BroadcastSummaryModel> retrieveSummaryOfMostRecentBroadcastsRaw() {
        if (!beginDatabaseTransaction()) {
            UiUtils.showMessage("Unable to retrieve summary", context);
            return Collections.emptyList();
        }
        Collection<BroadcastSummaryModel> summaries = new ArrayList<>();
        String sql = Utils.concat("select ",
                "hashtag",
                " from ",
                "lead_hashtags",
                " where ",
                "hashtag",
                "=?");
        SQLiteStatement retrieveLead = database.compileStatement(sql);
        // One row per hashtag, newest row_id first; max() makes SQLite take the other columns
        // from each hashtag's newest row. retrieveLead reads the lead entry for each hashtag
        // inside the same transaction.
        sql = Utils.concat(
                "select max(a.", "row_id", ") main_row_id, ",
                "r.", "broadcast_id_fk", " r_bid, ",
                "o.", "broadcast_id_fk", " o_bid, ",
                "* from ", "all_broadcasts",
                " a left outer join ", "inbound_broadcasts",
                " r on a.", "broadcast_id",
                "=r.", "broadcast_id_fk",
                " left outer join ", "broadcast_users_profile",
                " b on r.", "src_addr",
                "=b.", "bt_addr",
                " left outer join ", "outbound_broadcasts",
                " o on a.", "broadcast_id",
                "=o.", "broadcast_id_fk",
                " group by a.", "hashtag",
                " order by a.", "row_id", " desc");
        // The cursor is read while retrieveLead is executed inside the loop, and both run on the
        // same connection and transaction.
        Cursor cursor = database.rawQuery(sql, null);
        try {
            while (cursor.moveToNext()) {
                // simpleQueryForString throws SQLiteDoneException when no row matches. Every
                // hashtag in all_broadcasts is therefore expected to have a lead_hashtags row; the
                // insert paths and purgeBroadcastsRaw keep the two in step.
                retrieveLead.bindString(1, getString(cursor, "hashtag"));
                summaries.add(BroadcastSummaryModel
                        .fromBroadcastPulseDao(obtainBroadcastPulseDaoAtCursor(cursor),
                                retrieveLead.simpleQueryForString()));
            }
            database.setTransactionSuccessful();
            return summaries;
        } finally {
            // The statement and cursor are released and the transaction ended on both normal
            // return and exception, in this order.
            retrieveLead.close();
            cursor.close();
            database.endTransaction();
        }
    }

    /**
     * Waits under the monitor's lock until the Runnable reports DONE. Checking the status in a
     * loop covers spurious wake-ups, and a Runnable that finished before this call is seen
     * immediately without waiting.
     */
    private void waitForDbOperationToComplete(Monitor monitor) {
        synchronized (monitor) {
            while (monitor.status != Monitor.STATUS_DONE) {
                try {
                    monitor.wait();
                } catch (InterruptedException e) {
                    AppLogger.logStackTrace(e);
                }
            }
        }
    }

    /**
     * Advances the table's counter in meta_data and returns the new value, which becomes the next
     * row_id. For example, friends_lastid at 41 becomes 42, and 42 is returned. Callers run it
     * inside their transaction, so a rollback also undoes the increment.
     */
    private long prepareInsert(String tableName) {
        String lastIdName = tableName + "_lastid";
        String sql =
                Utils.concat("update ", "meta_data", " set ", lastIdName, "=", lastIdName, "+1");
        database.execSQL(sql);
        sql = Utils.concat("select ", lastIdName, " from ", "meta_data");
        SQLiteStatement st = database.compileStatement(sql);
        long id = st.simpleQueryForLong();
        AppLogger.log(TAG, lastIdName + ": " + id);
        st.close();
        return id;
    }

    /**
     * Queues closing of the shared statements and the database, waits for that to finish, then
     * stops the queue and clears the singleton. A getInstance() call after this waits for a new
     * initialize().
     */
    public void close() {
        final Monitor monitor = new Monitor();
        monitor.status = Monitor.STATUS_QUEUED;
        runOnDbThread(new Runnable() {
            @Override
            public void run() {
                synchronized (monitor) {
                    monitor.status = Monitor.STATUS_PROCESSING;
                    closeRaw();
                    monitor.status = Monitor.STATUS_DONE;
                    monitor.notifyAll();
                }
            }
        });
        waitForDbOperationToComplete(monitor);
        UiUtils.debugMessage("Database closed", context);
        dbThreadQueue.quit();
        pulseLab = null;
    }

    /**
     * The compiled statements are closed before the database they belong to.
     */
    private void closeRaw() {
        countRoutingInfoEntries.close();
        countDeliveredRelayedPulses.close();
        database.close();
    }

    /**
     * The column index is looked up by name on every call. With joined queries that repeat a
     * column name, getColumnIndex resolves to just one of the duplicates.
     */
    private String getString(Cursor cursor, String colName) {
        return cursor.getString(cursor.getColumnIndex(colName));
    }

    private long getLong(Cursor cursor, String colName) {
        return cursor.getLong(cursor.getColumnIndex(colName));
    }

    private int getInt(Cursor cursor, String colName) {
        return cursor.getInt(cursor.getColumnIndex(colName));
    }

    private byte[] getBlob(Cursor cursor, String colName) {
        return cursor.getBlob(cursor.getColumnIndex(colName));
    }

    private boolean isNull(Cursor cursor, String colName) {
        return cursor.isNull(cursor.getColumnIndex(colName));
    }

    /**
     * Locking on database keeps the isOpen check and beginTransaction together. If the database is
     * already closed, the callers' Raw methods return their failure value without touching any
     * table.
     */
    private boolean beginDatabaseTransaction() {
        synchronized (database) {
            if (!database.isOpen()) return false;
            database.beginTransaction();
            return true;
        }
    }

    /**
     * Every queued call in this class passes through here. The close Runnable is queued the same
     * way before the queue itself is stopped.
     */
    private void runOnDbThread(Runnable runnable) {
        dbThreadQueue.enqueue(runnable);
    }

    /**
     * Hand-off between a caller and the db thread. Status moves QUEUED, then PROCESSING, then
     * DONE. result holds the *Raw return value, or in createBroadcast and inquireInpulseOrRelayed
     * the RuntimeException it threw. status is volatile and is also written under the monitor's
     * lock.
     */
    private static class Monitor {
        static int STATUS_QUEUED = 0;
        static int STATUS_PROCESSING = 1;
        static int STATUS_DONE = 2;

        /**
         * The Runnable writes status while holding the monitor's lock, and volatile also makes
         * each write visible to threads that read it without the lock.
         */
        private volatile int status = STATUS_QUEUED;
        private Object result;
    }
}
