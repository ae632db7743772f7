/*
 * Checks a public-key box round trip with AesImplementation. A second call to returnPublicKey and
 * retrieveSecretKey must give a different pair. A message boxed with the receiver's public key and
 * the sender's secret key must open with the sender's public key and the receiver's secret key.
 * Opening it with the receiver's own pair must give null.
 */
package life.myplus.life.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.goterl.lazysodium.utils.Key;
import com.goterl.lazysodium.utils.KeyPair;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AesImplementationTest {

    @Test
    public void messageBoxedToAnotherKeyPairOpensAgain() {
        Context context = RuntimeEnvironment.getApplication();
        context.setTheme(context.getApplicationInfo().theme);
        AesImplementation aes = new AesImplementation(context);

        String receiverPublic = aes.returnPublicKey();
        String receiverSecret = aes.retrieveSecretKey();
        String senderPublic = aes.returnPublicKey();
        String senderSecret = aes.retrieveSecretKey();
        assertNotEquals(receiverPublic, senderPublic);

        byte[] nonce = aes.generateNonce();
        // Keys come back as hex strings and are turned into lazysodium keys with
        // Key.fromHexString.
        String cipher = aes.enCryptMessage("meet at noon", nonce,
                new KeyPair(Key.fromHexString(receiverPublic), Key.fromHexString(senderSecret)));
        assertNotEquals("meet at noon", cipher);

        String plain = aes.deCryptMessage(cipher, nonce,
                new KeyPair(Key.fromHexString(senderPublic), Key.fromHexString(receiverSecret)));
        // This is the pair that mirrors the boxing pair, so it recovers the message.
        assertEquals("meet at noon", plain);
        // Opened with a pair it was not boxed for, it gives nothing, not the message opened before.
        assertNull(aes.deCryptMessage(cipher, nonce,
                new KeyPair(Key.fromHexString(receiverPublic), Key.fromHexString(receiverSecret))));
    }
}
