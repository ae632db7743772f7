// Stand-in for Firebase Authentication's ID token result (com.google.firebase.auth.GetTokenResult): a token
// made locally by the FirebaseUser stand-in.
package com.google.firebase.auth;

public class GetTokenResult {
    private final String token;

    GetTokenResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
