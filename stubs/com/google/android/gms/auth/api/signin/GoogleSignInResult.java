// Stand-in for Google Sign-In's result (com.google.android.gms.auth.api.signin.GoogleSignInResult), a sign-in
// service that can't be had here: the picked account, or none when sign-in did not happen.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInResult {
    private final GoogleSignInAccount account;

    public GoogleSignInResult(GoogleSignInAccount account) {
        this.account = account;
    }

    public boolean isSuccess() {
        return account != null;
    }

    public GoogleSignInAccount getSignInAccount() {
        return account;
    }
}
