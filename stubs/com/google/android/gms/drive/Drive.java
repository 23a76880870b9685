// Stand-in for the Google Drive API (play-services-drive is not served and Drive can't be had
// here). Its clients store each created file, under its title, in a folder on this machine: the
// system property "drive.standin.folder", by default "drive" in the temporary folder.
package com.google.android.gms.drive;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Scope;

import java.io.File;

public final class Drive {
    public static final Scope SCOPE_FILE = new Scope("https://www.googleapis.com/auth/drive.file");

    private Drive() {
    }

    static File folder() {
        return new File(System.getProperty("drive.standin.folder",
                new File(System.getProperty("java.io.tmpdir"), "drive").getPath()));
    }

    public static DriveClient getDriveClient(Context context, GoogleSignInAccount account) {
        return new DriveClient();
    }

    public static DriveResourceClient getDriveResourceClient(Context context, GoogleSignInAccount account) {
        return new DriveResourceClient(folder());
    }
}
