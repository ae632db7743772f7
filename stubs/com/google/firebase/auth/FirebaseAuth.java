// Stand-in for Firebase Authentication's entry point (com.google.firebase.auth.FirebaseAuth). Sign-in is a
// service that can't be had here: accounts are kept in memory for the process, by email with a password or
// by the Google account that a GoogleAuthProvider credential names; one current user at a time.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();

    private final Map<String, FirebaseUser> usersByEmail = new HashMap<>();
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, FirebaseUser> usersByGoogleId = new HashMap<>();
    /**
     * Held only in memory, so it is null again after a process restart, whereas Firebase
     * Authentication keeps the signed-in user across restarts.
     */
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public synchronized void signOut() {
        currentUser = null;
    }

    public synchronized Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        if (email == null || !email.trim().matches("[^@\\s]+@[^@\\s]+")) {
            return fail("The email address is badly formatted.");
        }
        if (password == null || password.length() < 6) {
            return fail("The given password is invalid. Password should be at least 6 characters");
        }
        String key = email.trim().toLowerCase(Locale.ROOT);
        if (usersByEmail.containsKey(key)) {
            return fail("The email address is already in use by another account.");
        }
        FirebaseUser user = new FirebaseUser(newUid(), email.trim());
        usersByEmail.put(key, user);
        passwords.put(user.getUid(), password);
        return signedIn(user);
    }

    public synchronized Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        FirebaseUser user = email == null ? null : usersByEmail.get(email.trim().toLowerCase(Locale.ROOT));
        if (user == null) {
            return fail("There is no user record corresponding to this identifier. The user may have been deleted.");
        }
        if (password == null || !password.equals(passwords.get(user.getUid()))) {
            return fail("The password is invalid or the user does not have a password.");
        }
        return signedIn(user);
    }

    /** Takes a GoogleAuthProvider credential; its ID token names the Google account (see GoogleAuthProvider). */
    public synchronized Task<AuthResult> signInWithCredential(AuthCredential credential) {
        GoogleAuthProvider.Account account = GoogleAuthProvider.readIdToken(credential == null ? null : credential.idToken);
        if (account == null) {
            return fail("The supplied auth credential is malformed or has expired.");
        }
        FirebaseUser user = usersByGoogleId.get(account.id);
        if (user == null) {
            user = new FirebaseUser(newUid(), account.email);
            user.displayName = account.name;
            user.photoUrl = account.photo;
            usersByGoogleId.put(account.id, user);
        }
        return signedIn(user);
    }

    private Task<AuthResult> signedIn(FirebaseUser user) {
        currentUser = user;
        return Tasks.forResult(new AuthResult());
    }

    /**
     * Every failure here is a plain FirebaseException, whereas Firebase Authentication fails with
     * FirebaseAuthException subclasses such as FirebaseAuthUserCollisionException, so handlers
     * that test for those types never match.
     */
    private static Task<AuthResult> fail(String message) {
        return Tasks.forException(new FirebaseException(message));
    }

    private static String newUid() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 28);
    }
}
