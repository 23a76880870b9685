// Stand-in for a Google Drive file (play-services-drive is not served): a file on this machine.
package com.google.android.gms.drive;

import java.io.File;

public class DriveFile {
    final File file;

    DriveFile(File file) {
        this.file = file;
    }
}
