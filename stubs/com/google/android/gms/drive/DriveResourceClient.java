// Stand-in for the Google Drive resource client (play-services-drive is not served): the root
// folder is a folder on this machine (see Drive), and createFile writes the contents there under
// the file's title. It answers through the served Tasks.
package com.google.android.gms.drive;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class DriveResourceClient {
    private final File root;

    DriveResourceClient(File root) {
        this.root = root;
    }

    public Task<DriveFolder> getRootFolder() {
        return Tasks.forResult(new DriveFolder(root));
    }

    public Task<DriveContents> createContents() {
        return Tasks.forResult(new DriveContents());
    }

    public Task<DriveFile> createFile(DriveFolder parent, MetadataChangeSet changeSet, DriveContents contents) {
        File file = new File(parent.folder, changeSet.title);
        try {
            parent.folder.mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                contents.bytes.writeTo(out);
            }
            return Tasks.forResult(new DriveFile());
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }
}
