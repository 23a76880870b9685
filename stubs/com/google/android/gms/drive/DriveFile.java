// Stand-in for a Google Drive file (play-services-drive is not served): a file on this machine.
package com.google.android.gms.drive;

public class DriveFile {
}
