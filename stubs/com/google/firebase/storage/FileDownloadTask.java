// Stand-in for Cloud Storage for Firebase's download to a file (com.google.firebase.storage.FileDownloadTask):
// the result of StorageReference.getFile, done as a file copy.
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;

public class FileDownloadTask extends StorageTask<FileDownloadTask.TaskSnapshot> {
    FileDownloadTask(Task<TaskSnapshot> task) {
        super(task);
    }

    public static class TaskSnapshot {
        TaskSnapshot() {
        }
    }
}
