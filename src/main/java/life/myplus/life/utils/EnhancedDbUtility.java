package life.myplus.life.utils;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import life.myplus.life.models.UserModel;

/**
 * Adds read queries that run on the readable handle opened by DbUtility.
 */
public class EnhancedDbUtility extends DbUtility {
    public EnhancedDbUtility(Context context) {
        super(context);
    }

    /**
     * Retrieves all rows of the peers table as user models.
     */
    public List<UserModel> retrievePeers() {
        // No columns, selection or order are given, so every row comes back in SQLite's own order.
        Cursor cursor = readableDb.query(
                "peers",   // The table to query
                null,             // The array of columns to return (pass null to get all)
                null,              // The columns for the WHERE clause
                null,          // The values for the WHERE clause
                null,                   // don't group the rows
                null,                   // don't filter by row groups
                null               // The sort order
        );

        // Never null on return. An empty table yields an empty list.
        List<UserModel> mylist = null;
        try {
            mylist = new ArrayList<>();
            // getColumnIndex returns -1 for a missing column, and getString then throws. The
            // finally block still closes the cursor.
            while (cursor.moveToNext()) {
                String uuid = cursor.getString(
                        cursor.getColumnIndex("friend_uuid"));
                String phone = cursor.getString(
                        cursor.getColumnIndex("phone"));
                String image = cursor.getString(
                        cursor.getColumnIndex("image"));
                String name = cursor.getString(
                        cursor.getColumnIndex("name"));
                String bio = cursor.getString(
                        cursor.getColumnIndex("bio"));
                UserModel userModel = new UserModel();
                userModel.setUuid(uuid);
                userModel.setPhone(phone);
                // The image column is stored in the model as its tag.
                userModel.setTag(image);
                userModel.setName(name);
                userModel.setBio(bio);
                mylist.add(userModel);
            }
        } finally {
            cursor.close();
        }
        return mylist;
    }
}
