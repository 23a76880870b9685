// Stand-in for the contents of a new Google Drive file (play-services-drive is not served): the
// bytes written, kept until the file is created.
package com.google.android.gms.drive;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

public class DriveContents {
    final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

    public OutputStream getOutputStream() {
        return bytes;
    }
}
