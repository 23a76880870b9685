/*
 * Backs up a list of ReleaseFile entries to the user's Google Drive root folder under a
 * non-cancelable progress dialog. startBackup shows the dialog and launches Google sign-in through
 * the fragment with request code 1; the fragment must then pass the sign-in task to
 * onSignInResult, which builds the Drive clients and calls uploadFiles. Each existing file is
 * uploaded through its own asynchronous task chain, and savedCount counts every file that ends,
 * whether uploaded, failed or missing. When that count reaches files.size(), finishBackup signs
 * out, dismisses the dialog and finishes the host activity.
 */
package com.pa.modelreleaseapp.helpers;

import android.app.ProgressDialog;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveClient;
import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.DriveResourceClient;
import com.google.android.gms.drive.MetadataChangeSet;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.pa.modelreleaseapp.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class DriveBackupHelper{
    private static final String TAG = "DriveBackupHelper";
    private Fragment fragment;
    private DriveClient driveClient;
    private DriveResourceClient resourceClient;
    private ArrayList<ReleaseFile> files;
    private GoogleSignInClient signInClient;
    private ProgressDialog progressDialog;
    /**
     * Counts finished files in any outcome; the last one to finish, in whatever order, triggers
     * finishBackup. For three files with two uploads and one failure, the count reaches 3 and the
     * backup ends.
     */
    private int savedCount = 0;

    public DriveBackupHelper(Fragment fragment, ArrayList<ReleaseFile> files){
        this.fragment = fragment;
        this.files = files;
        // Built from fragment.getActivity() here, so the fragment must already be attached when
        // the helper is constructed.
        this.progressDialog = new ProgressDialog(fragment.getActivity(), R.style.DialogStyle);
    }

    public void startBackup(){
        progressDialog.setMessage(fragment.getActivity().getString(R.string.saving_file_drive_message));
        // Not cancelable: only finishBackup or a sign-in failure dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.show();
        signInClient = buildSignInClient();
        startSignInIntent();
    }

    private GoogleSignInClient buildSignInClient() {
        // Drive.SCOPE_FILE is requested on top of the default sign-in so the account can create
        // files in the user's Drive.
        GoogleSignInOptions signInOptions =
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestScopes(Drive.SCOPE_FILE)
                        .build();
        return GoogleSignIn.getClient(fragment.getActivity(), signInOptions);
    }

    private void startSignInIntent() {
        Intent intent = signInClient.getSignInIntent();
        // Started from the fragment, so the result arrives in the fragment's onActivityResult with
        // request code 1 and must be forwarded to onSignInResult.
        fragment.startActivityForResult(intent, 1);
    }

    /**
     * On failure only the dialog is dismissed: nothing is uploaded and the host activity stays
     * open.
     */
    public void onSignInResult(Task<GoogleSignInAccount> completedTask) {
        Log.i(TAG, "Update view with sign in account task");

        completedTask.addOnSuccessListener(new OnSuccessListener<GoogleSignInAccount>() {
            @Override
            public void onSuccess(GoogleSignInAccount object) {
                onAccountReady(object);
            }
            public void onAccountReady(GoogleSignInAccount account) {
                Log.i(TAG, "Sign in success");
                driveClient = Drive.getDriveClient(fragment.getActivity(), account);
                // resourceClient must be set before uploadFiles runs, since every upload goes
                // through it.
                resourceClient = Drive.getDriveResourceClient(fragment.getActivity(), account);
                uploadFiles();
            }
        })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.w(TAG, "Sign in failed", e);
                        progressDialog.dismiss();
                    }
                });
    }

    private void uploadFiles(){
        for(int i = 0; i < files.size(); i++) {
            final File file = new File(files.get(i).getPath());
            Log.d("FILENAME", file.getName());
            String mimeType = (files.get(i).getType() == 0 ? "application/pdf" : "image/*");
            if (file.exists()) {
                // The root folder and new contents are requested in parallel; whenAll waits for
                // both before the continuation reads their results.
                final Task<DriveFolder> rootTask = resourceClient.getRootFolder();
                final Task<DriveContents> contentsTask = resourceClient.createContents();
                Tasks.whenAll(rootTask, contentsTask).continueWithTask(new Continuation<Void, Task<DriveFile>>() {
                    @Override
                    public Task<DriveFile> then(@NonNull Task<Void> task) {
                        DriveFolder parent = rootTask.getResult();
                        DriveContents contents = contentsTask.getResult();
                        OutputStream outputStream = null;
                        FileInputStream inputStream = null;
                        try {
                            inputStream = new FileInputStream(file);
                            outputStream = contents.getOutputStream();

                            int data;
                            // Copies one byte per call until read returns -1 at the end of the
                            // file.
                            while ((data = inputStream.read()) != -1) {
                                outputStream.write(data);
                            }
                            outputStream.close();
                            inputStream.close();
                        } catch (IOException e) {
                            try {
                                if (outputStream != null) {
                                    outputStream.close();
                                }
                                if (inputStream != null) {
                                    inputStream.close();
                                }
                                fragment.getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showToast(fragment.getString(R.string.save_file_to_drive_failed));
                                    }
                                });
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            // A partly read file is not uploaded: the task fails and the failure
                            // listener counts the file.
                            return Tasks.forException(e);
                        }

                        SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd-yyyy");
                        // The date goes before the extension: "release.pdf" becomes
                        // "release_MM-dd-yyyy.pdf". The extension is the part after the last dot.
                        // A name without a dot throws here, which fails the task.
                        String name = file.getName();
                        // The file is created in the root folder, starred and labelled with the
                        // MIME type chosen above.
                        MetadataChangeSet changeSet = new MetadataChangeSet.Builder().setTitle(name.substring(0, name.lastIndexOf('.')) + "_" + dateFormat.format(new Date()) + name.substring(name.lastIndexOf('.'))).setMimeType(mimeType).setStarred(true).build();
                        return resourceClient.createFile(parent, changeSet, contents);
                    }
                }).addOnSuccessListener(fragment.getActivity(), new OnSuccessListener<DriveFile>() {
                    @Override
                    public void onSuccess(DriveFile object) {
                        onFileCreated(object);
                    }
                    public void onFileCreated(DriveFile driveFile) {
                        savedCount++;
                        showToast(fragment.getString(R.string.save_file_to_drive_success));
                        if (savedCount == files.size()) {
                            finishBackup();
                        }
                    }
                }).addOnFailureListener(fragment.getActivity(), new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.e(TAG, "Unable to create file" + e.getMessage() + "_" + e);
                        savedCount++;
                        showToast(fragment.getString(R.string.save_file_to_drive_failed));
                        if (savedCount == files.size()) {
                            finishBackup();
                        }
                    }
                });
            }else{
                // A missing file is counted at once, so it cannot keep the backup from finishing.
                Log.e(TAG, fragment.getString(R.string.save_file_to_drive_doesnot_exists) + file.getAbsolutePath());
                showToast(fragment.getString(R.string.save_file_to_drive_doesnot_exists));
                savedCount++;
                if (savedCount == files.size()) {
                    finishBackup();
                }
            }
        }
    }

    /**
     * Posts the toast to the UI thread; any exception, such as a detached fragment returning no
     * activity, is swallowed.
     */
    private void showToast(final String message){
        try {
            fragment.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(fragment.getActivity(), message, Toast.LENGTH_SHORT).show();
                }
            });
        }catch(Exception e){}
    }

    /**
     * Runs once every file is counted, so the backup screen closes whether or not all uploads
     * succeeded.
     */
    private void finishBackup(){
        if(signInClient != null) signInClient.signOut();
        progressDialog.dismiss();
        fragment.getActivity().finish();
    }
}
