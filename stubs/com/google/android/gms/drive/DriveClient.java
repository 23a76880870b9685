// Stand-in for the Google Drive client (play-services-drive is not served); see Drive.
package com.google.android.gms.drive;

public class DriveClient {
}
