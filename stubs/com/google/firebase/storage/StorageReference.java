// Stand-in for Cloud Storage for Firebase's object reference (com.google.firebase.storage.StorageReference): a
// path under the FirebaseStorage stand-in's folder; uploads and downloads are file copies.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StorageReference {
    private final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    public StorageReference child(String pathString) {
        StringBuilder joined = new StringBuilder(path);
        for (String segment : pathString.split("/")) {
            if (!segment.isEmpty()) {
                joined.append(joined.length() == 0 ? "" : "/").append(segment);
            }
        }
        return new StorageReference(storage, joined.toString());
    }

    public String getName() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /** Stores the content that the Uri names, read through the app's ContentResolver. */
    public UploadTask putFile(Uri uri) {
        try (InputStream in = FirebaseApp.getInstance().getApplicationContext().getContentResolver().openInputStream(uri)) {
            File file = file();
            file.getParentFile().mkdirs();
            copy(in, file);
            // The copy finishes before putFile returns, so the task is already complete, unlike
            // Firebase, whose upload runs in the background.
            return new UploadTask(Tasks.forResult(new UploadTask.TaskSnapshot()));
        } catch (IOException | RuntimeException e) {
            return new UploadTask(Tasks.forException(e));
        }
    }

    public Task<Uri> getDownloadUrl() {
        File file = file();
        return file.isFile() ? Tasks.forResult(Uri.fromFile(file)) : Tasks.forException(notFound());
    }

    /** Copies the object into the given file. */
    public FileDownloadTask getFile(File destinationFile) {
        File file = file();
        if (!file.isFile()) {
            return new FileDownloadTask(Tasks.forException(notFound()));
        }
        try (InputStream in = new FileInputStream(file)) {
            copy(in, destinationFile);
            return new FileDownloadTask(Tasks.forResult(new FileDownloadTask.TaskSnapshot()));
        } catch (IOException e) {
            return new FileDownloadTask(Tasks.forException(e));
        }
    }

    private File file() {
        return new File(storage.root(), path);
    }

    private FileNotFoundException notFound() {
        // Failures here are FileNotFoundException, not Firebase's StorageException with an
        // object-not-found code.
        return new FileNotFoundException("Object does not exist at location: " + path);
    }

    private static void copy(InputStream in, File to) throws IOException {
        if (in == null) {
            throw new FileNotFoundException("Cannot open the content to upload");
        }
        try (OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        }
    }
}
