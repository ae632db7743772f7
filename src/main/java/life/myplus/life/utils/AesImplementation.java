/*
 * Wraps libsodium public-key box encryption through LazySodium. returnPublicKey creates a key
 * pair, keeps it in a static field shared by every instance and saves both halves as hex strings
 * in the "SaveKey" SharedPreferences file. enCryptMessage and deCryptMessage box and open strings
 * with a nonce and KeyPair passed in by the caller, such as a nonce from generateNonce, and return
 * null when libsodium reports an error. hashSecret and decodeSaltSecret swap each "E" in a secret
 * for two characters of a salt and back again.
 */
package life.myplus.life.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.goterl.lazysodium.LazySodiumAndroid;
import com.goterl.lazysodium.SodiumAndroid;
import com.goterl.lazysodium.exceptions.SodiumException;
import com.goterl.lazysodium.interfaces.Box;
import com.goterl.lazysodium.utils.KeyPair;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AesImplementation {
    private static final ExecutorService executorService = Executors.newSingleThreadExecutor();
    private LazySodiumAndroid lazySodiumAndroid;
    // public-key box operations (crypto_box)
    private Box.Lazy cryptoBox;

    /**
     * Static, so every instance sees the pair from the latest returnPublicKey call; it is null
     * until the first call.
     */
    private static KeyPair keyPair;
    private Context context;

    private static final String TAG = AesImplementation.class.getSimpleName();
    private static final String PUBLICKEY_EXTRAS = "PUBLICKEY";
    public static final String PRIVATEKEY_EXTRAS = "PRIVATEKEY";

    private String decipherText = null;


    public AesImplementation(Context context) {
        this.context = context;
        lazySodiumAndroid = new LazySodiumAndroid(new SodiumAndroid());
        cryptoBox = lazySodiumAndroid;
    }

    /**
     * Generates a new box key pair, stores the public and the secret key
     * as hex strings in the "SaveKey" preferences and returns the public key.
     * Messages are boxed with a nonce of 24 random bytes (see generateNonce),
     * which must be unique for every message.
     */
    public String returnPublicKey() {
        try {
            keyPair = cryptoBox.cryptoBoxKeypair();
            SharedPreferences prefs = context.getSharedPreferences("SaveKey", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(PUBLICKEY_EXTRAS, keyPair.getPublicKey().getAsHexString());
            editor.putString(PRIVATEKEY_EXTRAS, keyPair.getSecretKey().getAsHexString());
            editor.apply();
        } catch (SodiumException e) {
            e.printStackTrace();
        }
        return keyPair.getPublicKey().getAsHexString();
    }

    /**
     * Returns whatever hex string was last stored under PRIVATEKEY, whether it came from
     * returnPublicKey or from saveSecretKeyToPref.
     */
    public String retrieveSecretKey() {
        SharedPreferences prefs = context.getSharedPreferences("SaveKey", Context.MODE_PRIVATE);
        return prefs.getString(PRIVATEKEY_EXTRAS, "");
    }

    /**
     * Overwrites only the secret key entry and leaves the stored public key as it was, so the two
     * entries may no longer form a pair.
     */
    public void saveSecretKeyToPref(String secretKey) {
        SharedPreferences prefs = context.getSharedPreferences("SaveKey", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PRIVATEKEY_EXTRAS, secretKey);
        editor.apply();

    }

    public byte[] generateNonce() {
        return lazySodiumAndroid.randomBytesBuf(Box.NONCEBYTES);
    }

    /**
     * For crypto_box the KeyPair holds the recipient's public key and the sender's secret key. The
     * same nonce must later be given to deCryptMessage. A libsodium error is printed and the
     * method returns null.
     */
    public String enCryptMessage(String message, byte[] nonce, KeyPair kp) {

        String cipherText = null;
        try {
            cipherText = lazySodiumAndroid.cryptoBoxEasy(message,
                    nonce, kp);
            Log.d(TAG, "enCryptMessage: " + cipherText);
        } catch (SodiumException e) {
            e.printStackTrace();
        }
        return cipherText;
    }

    /**
     * The result goes into the decipherText field. A failed open clears the field and returns
     * null.
     */
    public String deCryptMessage(String ciphertext, byte[] nonce, KeyPair kp) {

        try {
            decipherText = lazySodiumAndroid.cryptoBoxOpenEasy(ciphertext, nonce, kp);
        } catch (SodiumException e) {
            e.printStackTrace();
            decipherText = null;
        }
        return decipherText;
    }

    /**
     * Replaces every "E" in the secret with the characters at index 3 and 5 of the salt, so the
     * salt needs at least six characters. Example: salt "abcdefg" gives "df", and secret "AEBE"
     * becomes "AdfBdf".
     */
    public String hashSecret(String initialSalt, String initialSecret) {
        Log.d(TAG, "initialSalt: " + initialSalt);
        char first = initialSalt.charAt(3);
        char Second = initialSalt.charAt(5);
        String s = first + "";
        String s2 = Second + "";
        String secret = initialSecret.replace("E", s + s2);
        return secret;
    }


    /**
     * Reverses hashSecret for the same salt by turning each occurrence of the two-character pair
     * back into "E". Example: salt "abcdefg" with "AdfBdf" gives "AEBE".
     */
    public String decodeSaltSecret(String saltt, String secret) {
        char first = saltt.charAt(3);
        char Second = saltt.charAt(5);
        String s = first + "";
        String s2 = Second + "";

        String decodeSaltSecretFinal = s + s2;
        Log.d(TAG, "decodeSaltSecretFinal: " + decodeSaltSecretFinal);
        String saltSecret = secret.replace(decodeSaltSecretFinal, "E");
        return saltSecret;
    }

}
