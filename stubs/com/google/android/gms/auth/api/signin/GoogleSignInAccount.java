// Stand-in for Google Sign-In's account (com.google.android.gms.auth.api.signin.GoogleSignInAccount), a sign-in
// service that can't be had here. Its ID token is made locally and read by the GoogleAuthProvider stand-in:
// "local." followed by the URL-safe Base64 of the JSON object {sub, email, name, picture}.
package com.google.android.gms.auth.api.signin;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public class GoogleSignInAccount {
    private final String id;
    private final String email;
    private final String displayName;
    private final String photoUrl;

    public GoogleSignInAccount(String id, String email, String displayName, String photoUrl) {
        this.id = id;
        this.email = email;
        this.displayName = displayName;
        this.photoUrl = photoUrl;
    }

    public String getId() {
        return id;
    }

    public String getIdToken() {
        try {
            JSONObject claims = new JSONObject().put("sub", id);
            if (email != null) claims.put("email", email);
            if (displayName != null) claims.put("name", displayName);
            if (photoUrl != null) claims.put("picture", photoUrl);
            return "local." + Base64.encodeToString(claims.toString().getBytes(StandardCharsets.UTF_8),
                    Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
