// Stand-in for Cloud Storage for Firebase (com.google.firebase.storage.FirebaseStorage), a server that can't be
// had here: objects are files under the app's files dir (firebase-storage/<path>), and an object's download URL is
// the file:// Uri of its file. The app's Context comes from the default FirebaseApp.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.firebase.FirebaseApp;

import java.io.File;

public class FirebaseStorage {
    private static final FirebaseStorage instance = new FirebaseStorage();

    private FirebaseStorage() {
    }

    public static FirebaseStorage getInstance() {
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference(this, "");
    }

    public StorageReference getReference(String location) {
        return getReference().child(location);
    }

    /** Maps a download URL given by StorageReference.getDownloadUrl back to its object. */
    public StorageReference getReferenceFromUrl(String fullUrl) {
        Uri uri = Uri.parse(fullUrl);
        String rootPath = root().getAbsolutePath() + "/";
        if (!"file".equals(uri.getScheme()) || uri.getPath() == null || !uri.getPath().startsWith(rootPath)) {
            throw new IllegalArgumentException("The storage Uri could not be parsed: " + fullUrl);
        }
        return getReference(uri.getPath().substring(rootPath.length()));
    }

    File root() {
        return new File(FirebaseApp.getInstance().getApplicationContext().getFilesDir(), "firebase-storage");
    }
}
