// Stand-in for Cloud Storage for Firebase's upload (com.google.firebase.storage.UploadTask): the result of
// StorageReference.putFile, done as a file copy.
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;

public class UploadTask extends StorageTask<UploadTask.TaskSnapshot> {
    UploadTask(Task<TaskSnapshot> task) {
        super(task);
    }

    public static class TaskSnapshot {
        TaskSnapshot() {
        }
    }
}
