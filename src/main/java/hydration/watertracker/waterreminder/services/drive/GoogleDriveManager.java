/*
 * Synchronizes one local file with a Drive backup that is identified by a fixed MIME type.
 * startSync records the operation, file and title, and when AuthChecker reports a sign-in, connect
 * either builds Drive clients from an account that already holds both the file and the app-folder
 * scope, or launches the sign-in intent, whose result must be passed back through
 * onActivityResult. Once the clients exist, onConnected marks sync as enabled and checkFileExists
 * looks for backups: the newest one is downloaded or overwritten, and if none exists an upload
 * creates one while a download fails. Every outcome reaches the DriveResultListener with the
 * operation code read from the fields, so calling startSync again before the callbacks finish
 * changes the code they report.
 */
package hydration.watertracker.waterreminder.services.drive;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveClient;
import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.DriveResourceClient;
import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.MetadataChangeSet;
import com.google.android.gms.drive.query.Filters;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.drive.query.SearchableField;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import hydration.watertracker.waterreminder.core.LogUtils;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.AppPreferences;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

public class GoogleDriveManager {

    private static String TAG = "GoogleDriveManager";
    private DriveResultListener listener;
    /**
     * Holds the DriveResourceClient from Drive.getDriveResourceClient, and every file, query and
     * contents call goes through it.
     */
    private DriveResourceClient driveClient;
    /**
     * Holds the DriveClient from Drive.getDriveClient.
     */
    private DriveClient driveResourceClient;
    private boolean signedIn;
    private Activity activity;
    // 1001: upload, 1002: download
    private int operation = 0;
    /**
     * Becomes the Drive title only when createDriveFile makes a new file; uploads to an existing
     * file keep that file's title.
     */
    private String fileTitle;
    /**
     * Read by uploads and written by downloads.
     */
    private File localFile;
    private boolean resolving = false;
    private LogUtils logger;

    public GoogleDriveManager(Activity activity, @NonNull DriveResultListener listener) {
        this.activity = activity;
        this.listener = listener;
        logger = LogUtils.getInstance(activity);
    }

    public boolean isSignedIn() {
        return signedIn;
    }

    public void setSignedIn(boolean signedIn) {
        this.signedIn = signedIn;
    }

    /**
     * These fields are set before connect because the asynchronous callbacks read them later. When
     * AuthChecker reports no sign-in, nothing starts and the listener is never called.
     */
    public void startSync(int operation, File localFile, String title) {
        resolving = false;
        this.operation = operation;
        this.localFile = localFile;
        this.fileTitle = title;
        if (hydration.watertracker.waterreminder.services.auth.AuthChecker.isSignedIn(activity)) {
            connect();
        }
    }

    /**
     * Requests the same two scopes as connect so that the client matches the one used for sign-in;
     * the result is only logged, and the Drive clients stay as they are.
     */
    public void signOut() {
        GoogleSignInOptions signInOptions = new GoogleSignInOptions
                .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestScopes(Drive.SCOPE_FILE)
                .requestScopes(Drive.SCOPE_APPFOLDER)
                .build();

        GoogleSignInClient signInClient = GoogleSignIn.getClient(activity, signInOptions);
        signInClient.signOut()
                .addOnCompleteListener(task -> {
                    Log.w(TAG, "google sign out");
                });
    }

    /**
     * Request code 0 must match the check in onActivityResult, and the host Activity has to
     * forward its result there for the sync to go on after sign-in.
     */
    protected void connect() {

        Set<Scope> requiredScopes = new HashSet<>(2);
        requiredScopes.add(Drive.SCOPE_FILE);
        requiredScopes.add(Drive.SCOPE_APPFOLDER);
        GoogleSignInAccount signInAccount = GoogleSignIn.getLastSignedInAccount(activity);
        // containsAll needs both scopes, so an account that is missing either one goes through
        // sign-in again.
        if (signInAccount != null && signInAccount.getGrantedScopes().containsAll(requiredScopes)) {
            initClients(signInAccount);
        } else {
            GoogleSignInOptions signInOptions =
                    new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                            .requestScopes(Drive.SCOPE_FILE)
                            .requestScopes(Drive.SCOPE_APPFOLDER)
                            .build();
            GoogleSignInClient client = GoogleSignIn.getClient(activity, signInOptions);


            activity.startActivityForResult(client.getSignInIntent(), 0);
        }

    }

    /**
     * The clients are stored crosswise to their field names, and onConnected runs at once, so the
     * Drive query starts as soon as an account is available.
     */
    private void initClients(GoogleSignInAccount signInAccount) {
        driveResourceClient =
                Drive.getDriveClient(activity, signInAccount);
        driveClient = Drive.getDriveResourceClient(activity, signInAccount);

        onConnected();
    }

    /**
     * Clears the sync preference right after asking for sign-out, without waiting for the sign-out
     * to complete.
     */
    @TargetApi(Build.VERSION_CODES.ECLAIR)
    public void disconnect() {
        signOut();
        AppPreferences.getInstance(activity).setDriveSyncStatus(false);
    }

    /**
     * The sync preference is set to true before the query, so it stays true even if the operation
     * that follows fails.
     */
    public void onConnected() {
        Log.e(TAG, "Connection Succeed!");
        AppPreferences.getInstance(activity).setDriveSyncStatus(true);

        checkFileExists();

    }

    /**
     * Other request codes are ignored. A cancelled or failed sign-in reports error -1 to the
     * callback that matches the operation, and operation 0 (no sync started) reports nothing.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == 0) {
            if (resultCode != Activity.RESULT_OK) {
                Log.e(TAG, "Sign-in failed.");
                if (operation == 1002) {
                    listener.onDownloadFailed(operation, -1);
                } else if (operation == 1001) {
                    listener.onOperationFailed(operation, -1);
                }
                return;
            }

            Task<GoogleSignInAccount> getAccountTask =
                    GoogleSignIn.getSignedInAccountFromIntent(intent);
            if (getAccountTask.isSuccessful()) {
                initClients(getAccountTask.getResult());
            } else {
                Log.e(TAG, "Sign-in failed.");
                if (operation == 1002) {
                    listener.onDownloadFailed(operation, -1);
                } else if (operation == 1001) {
                    listener.onOperationFailed(operation, -1);
                }
                return;
            }
        }
    }

    /**
     * Closes the given FileInputStream but not outs, which the caller closes. IOExceptions are
     * rethrown unchecked, so the calling task fails instead of committing a partial copy.
     */
    private void copyStream(FileInputStream in, OutputStream outs) {
        InputStream ins = null;
        try {
            ins = new BufferedInputStream(in);
            byte[] buffer = new byte[4096];
            int readBytes;
            while ((readBytes = ins.read(buffer)) != -1) {
                outs.write(buffer, 0, readBytes);
            }

            outs.flush();

            if (ins != null)
                try {
                    ins.close();
                } catch (java.io.IOException e) {
                    e.printStackTrace();
                }
            if (in != null)
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        } catch (java.io.IOException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }


    /**
     * The root folder and empty contents are requested in parallel; whenAll only signals that both
     * have completed, so their results are read through the original task references. The contents
     * are filled before createFile, and the MIME type set here is the one checkFileExists searches
     * for, so later syncs find this file. Any failure, including an IOException that copyStream
     * rethrows, reports 1005.
     */
    private void createDriveFile(final File localFile) {
        final Task<DriveFolder> rootFolderTask = driveClient.getRootFolder();
        final Task<DriveContents> createContentsTask = driveClient.createContents();
        Tasks.whenAll(rootFolderTask, createContentsTask)
                .continueWithTask((Continuation) task -> {
                    DriveFolder parent = rootFolderTask.getResult();
                    DriveContents contents = createContentsTask.getResult();
                    // try-with-resources closes the contents stream before createFile commits
                    // those contents.
                    try (OutputStream outs = contents.getOutputStream()) {
                        copyStream(new FileInputStream(localFile), outs);
                    }

                    MetadataChangeSet changeSet = new MetadataChangeSet.Builder()
                            .setTitle(fileTitle)
                            .setMimeType("application/vnd.example.waterpet")
                            .setStarred(true)
                            .build();
                    return driveClient.createFile(parent, changeSet, contents);
                }).addOnSuccessListener((OnSuccessListener<DriveFile>) driveFile -> {
            Log.i(TAG, "create file:" + driveFile.getDriveId().encodeToString());
            listener.onOperationDone(operation);
        }).addOnFailureListener(e -> {
            Log.e(TAG, "Unable to create file", e);
            listener.onOperationFailed(operation, 1005);
        });
    }

    /**
     * Opening write-only replaces the whole file body. The stream is closed before commitContents,
     * whose null change set leaves the title and MIME type unchanged; a failure at the open, the
     * copy or the commit reports 1006.
     */
    private void uploadFile(File localFile, DriveFile driveFile) {
        logger.info(TAG, "open drive file to sync");
        driveClient.openFile(driveFile, DriveFile.MODE_WRITE_ONLY)
                .continueWithTask((Continuation<DriveContents, Task<Void>>) task -> {
                    DriveContents contents = task.getResult();
                    try (OutputStream outs = contents.getOutputStream()) {
                        copyStream(new FileInputStream(localFile), outs);
                    }
                    logger.info(TAG, "commit file change");
                    return driveClient.commitContents(contents, null);
                })
                .addOnSuccessListener(nothing -> {
                    listener.onOperationDone(operation);
                })
                .addOnFailureListener(e -> {
                    logger.error(TAG, "Error while trying to commit file change.");
                    listener.onOperationFailed(operation, 1006);
                });
    }

    /**
     * Copies the Drive contents into localFile's path plus ".tmp" (for example "backup.zip.tmp")
     * and then renames it over localFile, so localFile changes only after a complete copy. Copy
     * errors are reported inside the continuation (1004 for FileNotFoundException, 1005 for other
     * IOExceptions), and a failed continuation, such as the open failing, reports 1003.
     */
    private void downloadFile(File localFile, DriveFile driveFile) {
        Log.e(TAG, "open drive file to download");
        driveClient.openFile(driveFile, DriveFile.MODE_READ_ONLY)
                .continueWithTask((Continuation) task -> {
                    DriveContents contents = (DriveContents) task.getResult();
                    InputStream ins = null;
                    OutputStream outs = null;
                    FileOutputStream fo = null;
                    try {
                        ins = new BufferedInputStream(contents.getInputStream());
                        File tmpFile = new File(localFile.getPath() + ".tmp");
                        fo = new FileOutputStream(tmpFile);
                        outs = new BufferedOutputStream(fo);

                        byte[] buffer = new byte[4096];
                        int readBytes;
                        while ((readBytes = ins.read(buffer)) != -1) {
                            outs.write(buffer, 0, readBytes);
                        }

                        outs.flush();
                        // Closing before renameTo makes sure every buffered byte is in the temp
                        // file before it replaces localFile.
                        outs.close();
                        // renameTo reports failure by returning false, so the false result is
                        // turned into an IOException and reported as 1005.
                        if (!tmpFile.renameTo(localFile)) {
                            throw new IOException("Unable to replace local file");
                        }

                        if (listener != null) {
                            listener.onDownloadDone(operation);
                        }

                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        logger.error(TAG, "Error while trying to open file to download.");
                        if (listener != null) {
                            listener.onDownloadFailed(operation, 1004);
                        }
                    } catch (java.io.IOException e) {
                        e.printStackTrace();
                        logger.error(TAG, "Error while trying to download data from drive file.");
                        if (listener != null) {
                            listener.onDownloadFailed(operation, 1005);
                        }
                    } finally {
                        if (ins != null)
                            try {
                                ins.close();
                            } catch (java.io.IOException e) {
                                e.printStackTrace();
                            }
                        if (outs != null)
                            try {
                                outs.close();
                            } catch (java.io.IOException e) {
                                e.printStackTrace();
                            }
                        if (fo != null)
                            try {
                                fo.close();
                            } catch (java.io.IOException e) {
                                e.printStackTrace();
                            }
                    }
                    // Discards the read-only contents without committing, both after a success and
                    // after a handled IOException.
                    return driveClient.discardContents(contents);
                }).addOnFailureListener(e -> {
            Log.e(TAG, "Unable to read contents", e);
            listener.onDownloadFailed(operation, 1003);
        });
    }

    /**
     * Matches on MIME type only, not on title, so any file with this type that the granted scopes
     * can see is a candidate. A failed query is treated as not found, which creates a new file for
     * an upload and reports 1010 for a download.
     */
    private void checkFileExists() {
        Query query = new Query.Builder()
                .addFilter(Filters.eq(SearchableField.MIME_TYPE, "application/vnd.example.waterpet"))
                .build();
        Log.e(TAG, "check if file exists on drive?");
        driveClient.query(query).addOnSuccessListener(metadataBuffer -> {
            Iterator<Metadata> iterator = metadataBuffer.iterator();
            Log.d(TAG, "cout:" + metadataBuffer.getCount());
            if (iterator.hasNext()) {
                // The baseline is the current moment with only its year set to 1970. The
                // comparison is strictly after, so when two backups share a modification time the
                // first one seen is kept.
                Calendar calendar = Calendar.getInstance(Locale.getDefault());
                calendar.set(Calendar.YEAR, 1970);
                Date lastModify = calendar.getTime();
                Metadata file = null;
                // pick the most recently modified backup
                while (iterator.hasNext()) {
                    Metadata m = iterator.next();
                    Log.d(TAG, "file title:" + m.getTitle() + ",mime:" + m.getMimeType());
                    Date date = m.getModifiedDate();
                    Log.d(TAG, "file modify date:" + date.toString());
                    if (date.after(lastModify)) {
                        lastModify = date;
                        file = m;
                    }
                }
                onDriveFileFound(file.getDriveId().asDriveFile());
                // The buffer is released only after the DriveFile has been taken from the chosen
                // metadata.
                metadataBuffer.release();
            } else {
                onFileNotFound();
            }
        }).addOnFailureListener(e -> {
            Log.e(TAG, "Error retrieving files", e);
            onFileNotFound();
        });
    }

    /**
     * Any operation code other than 1001 or 1002 leaves the found file alone.
     */
    private void onDriveFileFound(DriveFile driveFile) {
        Log.i(TAG, "file exist:" + driveFile.getDriveId().encodeToString());
        if (operation == 1002) {
            downloadFile(localFile, driveFile);
        } else if (operation == 1001) {
            uploadFile(localFile, driveFile);
        }
    }

    /**
     * A download has nothing to fetch and reports 1010, while an upload creates the Drive file
     * from localFile.
     */
    private void onFileNotFound() {
        if (operation == 1002) {
            listener.onDownloadFailed(1002, 1010);
        } else if (operation == 1001) {
            createDriveFile(localFile);
        }
    }

}
