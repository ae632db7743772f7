/*
 * Keeps the user's profile (name, image, phone, bio, sex, location, birth date, device MAC
 * addresses and feedback) in one process-wide instance backed by shared preferences, with both
 * keys and values stored encrypted by a password-based cipher salted with the device's ANDROID_ID.
 * initializeAccount must run first. It builds the instance, which on first run copies any
 * plain-text entries into encrypted ones, tries to discover missing MAC addresses and removes the
 * plain copies, and then loads every field from the encrypted entries. Setters update the field
 * and the shared editor together, and most of them leave writing to disk to a later save() call.
 */
package life.myplus.life.revolution.data;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;

import java.net.NetworkInterface;
import java.net.SocketException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

import life.myplus.life.revolution.AppLogger;
import life.myplus.life.revolution.UiUtils;
import life.myplus.life.revolution.Utils;
import life.myplus.life.revolution.channel.BluetoothConnection;

public class PersonalAccount {

    private static final String TAG = PersonalAccount.class.getSimpleName();

    private static final char[] SEKRIT = "PLACEHOLDER_SECRET".toCharArray();

    private static final String UTF8 = "utf-8";

    /**
     * Null until initializeAccount runs, and getInstance returns it unchanged, so getInstance
     * returns null before then.
     */
    private static PersonalAccount personalAccount = null;

    private Context context;

    /**
     * One editor is shared by every put and by save(), so entries queued by several setters are
     * written together by the next commit.
     */
    private SharedPreferences.Editor editor;

    private String username;
    private byte[] image;
    private String phoneNumber;
    private String profession;
    private Boolean isMale;
    private boolean hasSyncedOnline;
    private String location;
    private String dateOfBirth;
    private String bluetoothMacAddress;
    private String wifiMacAddress;
    private String feedback;
    private boolean feedbackSubmitted;

    /**
     * Loaded from the encrypted "new_mac" entry at the end of construction and replaced by
     * setNewMac.
     */
    private String newMac;

    private PersonalAccount(Context context) {
        this.context = context;

        SharedPreferences preferences = Utils.getAccountProperties(context);
        editor = preferences.edit();

        // The encrypted "name" entry serves as the marker that migration already ran, because the
        // migration below writes it unconditionally.
        String securedName =  getSecureString(preferences, "name");
        if (securedName != null)
            UiUtils.debugMessage("Already secured", context);
        else {
            username = preferences.getString("name", null);

            String image = preferences.getString("image", null);
            // Plain-text images were kept as Base64 text, while the encrypted entry written below
            // holds hex.
            this.image = image == null ? null : Base64.decode(image, Base64.CRLF);

            phoneNumber = preferences.getString("phone", null);
            profession = preferences.getString("bio", null);

            String sex = preferences.getString("Sex", null);
            // A missing sex entry stays null rather than defaulting to either value.
            isMale = sex == null ? null : "M".equals(sex);

            hasSyncedOnline = preferences.getBoolean("is_online", false);

            location = preferences.getString("location", null);
            dateOfBirth = preferences.getString("DOB", null);
            // From API 27 the Bluetooth address comes from the plain "new_mac" entry instead of
            // "bt_addr". Either way it is re-saved under "bt_addr".
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1 /* Android API level 27 */) {
                bluetoothMacAddress = preferences.getString("new_mac", null);
            } else {
                bluetoothMacAddress = preferences.getString("bt_addr", null);
            }
            wifiMacAddress = preferences.getString("wf_addr", null);

            // Stored even when null. encrypt turns null into empty bytes, so the name later reads
            // back as an empty string rather than null.
            putSecureString("name", username);
            if (this.image != null)
                putSecureString("image", HexBytesConversion.bytesToHex(this.image));
            if (phoneNumber != null)
                putSecureString("phone", phoneNumber);
            if (profession != null)
                putSecureString("bio", profession);
            if (isMale != null)
                putSecureString("Sex", isMale ? "M" : "F");
            // Stored as "T" or "F" and read back by comparing with "T", so a missing entry means
            // false.
            putSecureString("is_online", hasSyncedOnline ? "T" : "F");
            if (location != null)
                putSecureString("location", location);
            if (dateOfBirth != null)
                putSecureString("DOB", dateOfBirth);
            if (bluetoothMacAddress != null)
                putSecureString("bt_addr", bluetoothMacAddress);
            if (wifiMacAddress != null)
                putSecureString("wf_addr", wifiMacAddress);

            if (newMac != null)
                putSecureString("new_mac", getNewMac());

            /*
             * If there is still no bluetoothMacAddress, attempt to fathom
             */
            if (bluetoothMacAddress == null) {
                bluetoothMacAddress = BluetoothConnection.fathomBluetoothAddress(context);
                // checkBluetoothAddress accepts only the colon-separated uppercase hex form, so a
                // discovered value in any other form is treated as not found.
                if (bluetoothMacAddress != null && BluetoothAdapter.checkBluetoothAddress(bluetoothMacAddress)) {
                    putSecureString("bt_addr", bluetoothMacAddress);
                    AppLogger.log(TAG, "Bluetooth MAC set to " + bluetoothMacAddress);
                } else {
                    UiUtils.showMessage("Error: Unable to fathom bluetooth identifier", context);
                    // Any RuntimeException from throwAppException is caught and printed here, so a
                    // missing Bluetooth address does not stop construction. Because nothing was
                    // saved under "bt_addr", the field loads back as null below.
                    try {
                        Utils.throwAppException(new RuntimeException("Cannot fathom bluetooth mac address"));
                    } catch (RuntimeException ex) {
                        ex.printStackTrace();
                    }
                }
            }

            if (wifiMacAddress == null) {
                wifiMacAddress = PersonalAccount.fathomP2pMacAddress();
                if (wifiMacAddress == null) {
                    UiUtils.showMessage("Error: Unable to fathom mac identifier", context);
                } else {
                    putSecureString("wf_addr", wifiMacAddress);
                    AppLogger.log(TAG, "Wifi MAC set to " + wifiMacAddress);
                }
            }

            // The encrypted copies are committed before the plain ones are removed, so a failure
            // between the two commits leaves both versions rather than neither.
            if (!editor.commit())
                Utils.throwAppException(new RuntimeException("Unable to save changes."));

            // Remove the old plain-text entries
            editor.remove("UUID");
            editor.remove("name");
            editor.remove("image");
            editor.remove("phone");
            editor.remove("bio");
            editor.remove("Sex");
            editor.remove("is_online");
            editor.remove("location");
            editor.remove("DOB");
            editor.remove("bt_addr");
            editor.remove("wf_addr");
            if (!editor.commit())
                Utils.throwAppException(new RuntimeException("Unable to migrate to secure storage"));

            UiUtils.showMessage("+LiFE: Your personal information is now secure", context);
        }

        // Must come after the migration above
        username = getSecureString(preferences, "name");

        String image = getSecureString(preferences, "image");
        this.image = image == null ? null : HexBytesConversion.hexToBytes(image);

        phoneNumber = getSecureString(preferences, "phone");
        profession = getSecureString(preferences, "bio");

        String sex = getSecureString(preferences, "Sex");
        isMale = sex == null ? null : "M".equals(sex);

        hasSyncedOnline = "T".equals(getSecureString(preferences, "is_online"));

        location = getSecureString(preferences, "location");
        dateOfBirth = getSecureString(preferences, "DOB");

        bluetoothMacAddress = getSecureString(preferences, "bt_addr");
        wifiMacAddress = getSecureString(preferences, "wf_addr");

        feedback = getSecureString(preferences, "feedback");
        newMac = getSecureString(preferences,"new_mac");
        // Only an explicit "Y" counts as submitted; a missing entry or "N" reads as false.
        feedbackSubmitted = "Y".equals(getSecureString(preferences, "feedback_submitted"));
    }

    /*
     * Initialize
     **************************************************/

    public static void initializeAccount(Context context) {
        // Only the first call builds the instance and later calls ignore their context. The first
        // context is kept for messages and for reading ANDROID_ID during every encrypt and
        // decrypt.
        if (personalAccount == null)
            personalAccount = new PersonalAccount(context);
    }

    public static PersonalAccount getInstance() {
        return PersonalAccount.personalAccount;
    }

    public String getNewMac() {
        return newMac;
    }

    public void setNewMac(String newMac) {
        // Writes the value under both "new_mac" and "bt_addr", mirrors it into bluetoothMacAddress
        // and commits, so getBluetoothMacAddress returns it right away and it survives a restart.
        this.newMac = newMac;
        putSecureString("new_mac", newMac);
        putSecureString("bt_addr", newMac);
        bluetoothMacAddress = newMac;
        save();
    }

    /*
     * Accessor and Mutator Methods
     **************************************************/

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        // Like the other setters guarded by testNullability, this rejects null and empty input,
        // queues the encrypted entry and updates the field, but does not commit; call save() to
        // persist.
        testNullability(username);
        putSecureString("name", username);
        this.username = username;
    }

    public byte[] getImage() {
        return image;
    }

    public void setImage(byte[] image) {
        // The limit is 200 * 1024 = 204800 bytes, so exactly 204800 is accepted. An oversized
        // image is refused with a message and nothing changes, and a null image throws
        // NullPointerException here.
        if (image.length > 204800) {
            UiUtils.showMessage("Image too large. Must not exceed 200KB", context);
            return;
        }
        // Hex doubles the size, so a 204800-byte image becomes 409600 characters before
        // encryption.
        putSecureString("image", HexBytesConversion.bytesToHex(image));
        this.image = image;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        testNullability(phoneNumber);
        putSecureString("phone", phoneNumber);
        this.phoneNumber = phoneNumber;
    }

    public String getProfession() {
        return profession;
    }

    public void setProfession(String profession) {
        testNullability(profession);
        putSecureString("bio", profession);
        this.profession = profession;
    }

    public Boolean isMale() {
        return isMale;
    }

    /**
     * Takes a primitive, so after this call isMale() can no longer return null.
     */
    public void setMale(boolean isMale) {
        putSecureString("Sex", isMale ? "M" : "F");
        this.isMale = isMale;
    }

    public boolean hasSyncedOnline() {
        return hasSyncedOnline;
    }

    public void setHasSyncedOnline(boolean value) {
        putSecureString("is_online", value ? "T" : "F");
        hasSyncedOnline = value;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        testNullability(location);
        putSecureString("location", location);
        this.location = location;
    }

    public String getDateOfBirth() {
        return dateOfBirth;
    }

    public void setDateOfBirth(String dateOfBirth) {
        testNullability(dateOfBirth);
        putSecureString("DOB", dateOfBirth);
        this.dateOfBirth = dateOfBirth;
    }

    public void putFeedback(String feedback) {
        // Storing new feedback resets the submitted flag to "N", and both entries are committed at
        // once.
        testNullability(feedback);
        putSecureString("feedback", feedback);
        putSecureString("feedback_submitted", "N");
        this.feedback = feedback;
        feedbackSubmitted = false;
        save();
    }

    public void setFeedbackSubmitted() {
        putSecureString("feedback_submitted", "Y");
        feedbackSubmitted = true;
        save();
    }

    public String getFeedback() {
        return feedback;
    }

    public boolean isLastFeedbackSubmitted() {
        return feedbackSubmitted;
    }

    public String getBluetoothMacAddress() {
        return bluetoothMacAddress;
    }

    public String getWifiMacAddress() {
        // Retries discovery on every call while the address is unknown, and commits only when an
        // address is found.
        if (wifiMacAddress == null) {
            wifiMacAddress = PersonalAccount.fathomP2pMacAddress();
            if (wifiMacAddress != null) {
                putSecureString("wf_addr", wifiMacAddress);
                AppLogger.log(TAG, "Wifi MAC set to " + wifiMacAddress);
                save();
            }
        }
        return wifiMacAddress;
    }

    /*
     * Support Methods
     **************************************************/

    private void testNullability(String input) {
        // TextUtils.isEmpty is true for both null and "", so empty strings are rejected too
        // despite the message.
        if (TextUtils.isEmpty(input))
            throw new IllegalArgumentException("Argument not allowed to be null");
    }

    public boolean save() {
        // Returns the commit result. A false means the write did not succeed, even though the
        // in-memory fields already hold the new values.
        return editor.commit();
    }

    private static String fathomP2pMacAddress() {
        try {
            // Looks only at the interface named "p2p0". A missing interface, a missing address or
            // one that is not 6 bytes long gives null.
            NetworkInterface networkInterface = NetworkInterface.getByName("p2p0");
            if (networkInterface == null)
                return null;
            byte[] mac = networkInterface.getHardwareAddress();
            if (mac == null || mac.length != 6)
                return null;
            // %02x prints a Byte as its unsigned value, so 0xAB gives "ab" rather than a negative
            // number. The result is lowercase, for example "02:1a:ab:00:ff:10".
            return String.format("%02x:%02x:%02x:%02x:%02x:%02x", mac[0], mac[1], mac[2], mac[3], mac[4], mac[5]);
        } catch (SocketException ex) {
            ex.printStackTrace();
            return null;
        }
    }

    private void putSecureString(String key, String value) {
        // Keys are encrypted as well as values. Lookup works only because this cipher always turns
        // the same plaintext, passphrase and salt into the same ciphertext.
        String eck = encrypt(key);
        String ece = encrypt(value);
        editor.putString(eck, ece);
    }

    private String getSecureString(SharedPreferences preferences, String key) {
        String eck = encrypt(key);
        // Returns null for a missing entry. If ANDROID_ID changes, the encrypted key no longer
        // matches and every entry reads as missing.
        String e = preferences.getString(eck, null);
        if (e == null)
            return null;
        return decrypt(e);
    }

    private String encrypt(String input) {
        try {
            // A null value is encrypted as empty bytes, so it decrypts to "" and never back to
            // null.
            byte[] bytes = input != null ? input.getBytes(UTF8) : new byte[0];

            SecretKeyFactory factory = SecretKeyFactory.getInstance("PBEWithMD5AndDES");
            SecretKey key = factory.generateSecret(new PBEKeySpec(SEKRIT));
            Cipher pbeCipher = Cipher.getInstance("PBEWithMD5AndDES");
            // The salt is the bytes of the device's ANDROID_ID with an iteration count of 20, so
            // entries decrypt only where the same ANDROID_ID is reported.
            pbeCipher.init(Cipher.ENCRYPT_MODE, key, new PBEParameterSpec(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID).getBytes(UTF8), 20));

            // NO_WRAP keeps the Base64 text on one line, so it can also serve as a preference key.
            return new String(Base64.encode(pbeCipher.doFinal(bytes), Base64.NO_WRAP), UTF8);
        } catch (Exception ex) {
            // Throwing after throwAppException guarantees the method never returns normally,
            // whatever that helper does.
            RuntimeException toss = new RuntimeException(ex);
            Utils.throwAppException(toss);
            throw toss;
        }
    }

    private String decrypt(String encrypted) {
        try {
            // Base64.DEFAULT also reads the NO_WRAP text that encrypt produces.
            byte[] encrypted2 = encrypted != null ? Base64.decode(encrypted, Base64.DEFAULT) : new byte[0];

            SecretKeyFactory factory = SecretKeyFactory.getInstance("PBEWithMD5AndDES");
            SecretKey key = factory.generateSecret(new PBEKeySpec(SEKRIT));
            Cipher pbeCipher = Cipher.getInstance("PBEWithMD5AndDES");
            pbeCipher.init(Cipher.DECRYPT_MODE, key, new PBEParameterSpec(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID).getBytes(UTF8), 20));

            return new String(pbeCipher.doFinal(encrypted2), UTF8);
        } catch (Exception ex) {
            // Failures such as a changed salt or corrupted text surface as a RuntimeException
            // rather than a null result.
            RuntimeException toss = new RuntimeException(ex);
            Utils.throwAppException(toss);
            throw toss;
        }
    }

    private static class HexBytesConversion {

        public static final char[] hexArray = "0123456789abcdef".toCharArray();

        private static String bytesToHex(byte[] bytes) {
            // Each byte becomes two lowercase hex characters, high nibble first: 0xA5 gives "a5"
            // and -1 gives "ff".
            char[] hexChars = new char[bytes.length << 1];
            for (int ii = 0; ii < bytes.length; ii++) {
                // Masking with 0xFF turns a negative byte into 0..255, so both nibble indexes stay
                // within 0..15.
                int v = bytes[ii] & 0xFF;
                hexChars[ii << 1] = hexArray[v >>> 4];
                hexChars[(ii << 1) + 1] = hexArray[v & 0x0F];
            }
            return new String(hexChars);
        }

        private static byte[] hexToBytes(String input) {
            // Expects an even number of hex characters. With an odd count the last pass reads past
            // the end of the string and throws an out-of-bounds exception.
            byte[] bytes = new byte[input.length() >> 1];

            for (int ii = 0; ii < input.length(); ii += 2)
                bytes[ii >> 1] = (byte) ((Character.digit(input.charAt(ii), 16) << 4) + Character.digit(input.charAt(ii + 1), 16));

            return bytes;
        }

    }

}
