/*
 * Shared constants: preference keys for account fields, two fixed UUIDs, the app's storage root,
 * one shared Random and two string arrays of six entries each. As interface fields they are
 * implicitly public, static and final, and they are set once when the interface is first
 * initialized. APP_DIRECTORY therefore reads the external storage path at that moment.
 */
package life.myplus.life.revolution.misc;

import android.os.Environment;

import java.util.Random;
import java.util.UUID;

public interface Constants {

    String ACCOUNT_UUID_KEY = "UUID";

    String ACCOUNT_BLUETOOTH_MAC_ADDRESS_KEY = "bt_addr";

    String ACCOUNT_WIFI_MAC_ADDRESS_KEY = "wf_addr";

    String ACCOUNT_NEW_MAC = "new_mac";

    String ACCOUNT_HAS_SYNCED_ONLINE = "is_online";

    String ACCOUNT_USERNAME_KEY = "name";

    String ACCOUNT_PHONE_KEY = "phone";

    String ACCOUNT_DOB_KEY = "DOB";

    String ACCOUNT_GENDER_KEY = "Sex";

    String ACCOUNT_PROFESSION_KEY = "bio";

    String ACCOUNT_LOCATION_KEY = "location";

    String ACCOUNT_PICTURE_KEY = "image";

    String ACCOUNT_FEEDBACK_KEY = "feedback";

    String ACCOUNT_FEEDBACK_SUBMITTED_KEY = "feedback_submitted";

    int APP_HASH_CODE = -2056736763;

    /**
     * The shift runs on the 32-bit int before it is widened to long. Both UUIDs share their most
     * significant half, so they differ only in the low half.
     */
    UUID HANDSHAKE_UUID = new UUID(APP_HASH_CODE, APP_HASH_CODE << 17);

    UUID PULSE_UUID = new UUID(APP_HASH_CODE, APP_HASH_CODE);

    String EMPTY_STRING = "";

    /**
     * Specify the path to the root directory of the application.
     */
    String APP_DIRECTORY = Environment.getExternalStorageDirectory().getAbsolutePath() + "/life/";

    Random random = new Random();

    String[] deviceAddresses = new String[]{"80:19:67:0A:01:94", "30:AA:BD:25:55:DE", "D8:6C:02:0F:84:34", "80:19:67:91:67:78", "41:89:24:16:55:34", "60:38:28:09:B8:7F"};

    String[] deviceNames = new String[]{"Y3", "S3", "W4", "L5", "IT", "IJ"};
}
