/*
 * Turns a file into a content URI through the FileProvider whose authority is the app's package
 * name followed by ".com.pa.modelreleaseapp.provider", so the file can be shared with other apps.
 */
package com.pa.modelreleaseapp.helpers;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;

public class GenericFileProvider extends android.support.v4.content.FileProvider {
    public static Uri getFileUri(Context context, File file){
        Uri pictureUri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".com.pa.modelreleaseapp.provider", file);
        return pictureUri;
    }
}
