// Stand-in for Firebase Authentication's sign-in result (com.google.firebase.auth.AuthResult): the callers
// only wait for it; the signed-in user is FirebaseAuth.getCurrentUser().
package com.google.firebase.auth;

public class AuthResult {
    AuthResult() {
    }
}
