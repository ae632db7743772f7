// Stand-in for Firebase Authentication's signed-in user (com.google.firebase.auth.FirebaseUser): an account
// kept in memory by the FirebaseAuth stand-in.
package com.google.firebase.auth;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseUser {
    private final String uid;
    private final String email;
    String displayName;
    Uri photoUrl;

    FirebaseUser(String uid, String email) {
        this.uid = uid;
        this.email = email;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    public synchronized String getDisplayName() {
        return displayName;
    }

    public synchronized Uri getPhotoUrl() {
        return photoUrl;
    }

    /** Applies the fields that the request sets. */
    public synchronized Task<Void> updateProfile(UserProfileChangeRequest request) {
        if (request.displayNameSet) {
            displayName = request.displayName;
        }
        if (request.photoUriSet) {
            photoUrl = request.photoUri;
        }
        return Tasks.forResult(null);
    }

    /** A token made locally for this user; a new one on every call. */
    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        return Tasks.forResult(new GetTokenResult(uid + "." + UUID.randomUUID()));
    }
}
