// Stand-in for Firebase Authentication's Google provider (com.google.firebase.auth.GoogleAuthProvider). The ID
// token comes from the Google Sign-In stand-in (GoogleSignInAccount.getIdToken): "local." followed by the
// URL-safe Base64 of a JSON object {sub, email, name, picture} naming the Google account.
package com.google.firebase.auth;

import android.net.Uri;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public class GoogleAuthProvider {
    private GoogleAuthProvider() {
    }

    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential(idToken);
    }

    static final class Account {
        String id;
        String email;
        String name;
        Uri photo;
    }

    /** The account an ID token names, or null when it is not one. */
    static Account readIdToken(String idToken) {
        if (idToken == null || !idToken.startsWith("local.")) {
            return null;
        }
        try {
            byte[] json = Base64.decode(idToken.substring(6), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
            JSONObject claims = new JSONObject(new String(json, StandardCharsets.UTF_8));
            Account account = new Account();
            account.id = claims.getString("sub");
            account.email = claims.optString("email", null);
            account.name = claims.optString("name", null);
            String picture = claims.optString("picture", null);
            account.photo = picture == null ? null : Uri.parse(picture);
            return account;
        } catch (IllegalArgumentException | JSONException e) {
            return null;
        }
    }
}
