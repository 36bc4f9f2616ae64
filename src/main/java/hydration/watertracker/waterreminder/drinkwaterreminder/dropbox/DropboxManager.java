/*
 * Drives linking a Dropbox account and backing up or restoring one file, keeping the token,
 * account name and pending link type in DropboxPrefs. Linking either starts the Dropbox OAuth
 * flow, after which checkAuthResult must be called to pick up the token, or goes straight to
 * fetching the account. That fetch, the upload and the download each run on a new thread. The
 * threads only post a message with a what code from 0 to 5 and an arg1 error code, and
 * MessageHandler turns each message into a DropboxListener call on its looper thread, then clears
 * the persisted link type.
 */
package hydration.watertracker.waterreminder.drinkwaterreminder.dropbox;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.dropbox.core.DbxException;
import com.dropbox.core.android.Auth;
import com.dropbox.core.v2.DbxFiles;
import com.dropbox.core.v2.DbxUsers;

import hydration.watertracker.waterreminder.core.LogUtils;
import hydration.watertracker.waterreminder.drinkwaterreminder.sync.DropboxError;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;

public class DropboxManager {

    /**
     * Built by initClient only when an access token is stored; the worker threads use it as is.
     */
    private DropboxClient client;
    private Context context;

    private LogUtils logger;

    /**
     * Link type of the current link attempt; 0 means none, and getLinkType then falls back to the
     * persisted value.
     */
    private int linkType;

    /**
     * The upload thread reads this field when it starts, so it holds whatever file the latest
     * uploadFile or downloadFile call stored.
     */
    private File backupFile;

    private DropboxListener listener;

    /**
     * Created with the default Handler constructor, so it is bound to the looper of the thread
     * that constructs the manager, and listener calls land on that thread.
     */
    private final MessageHandler handler = new MessageHandler(this);
    private static class MessageHandler extends Handler {

        /**
         * Weak, so a pending message does not keep the manager reachable.
         */
        private WeakReference<DropboxManager> managerRef;

        private LogUtils logger;

        public MessageHandler(DropboxManager dropboxManager) {
            this.managerRef = new WeakReference<>(dropboxManager);

            logger = LogUtils.getInstance(managerRef.get().context);
        }

        @Override
        public void handleMessage(Message msg) {
            DropboxManager dropboxManager = this.managerRef.get();
            // The manager may already have been collected; in that case the message is ignored.
            if (dropboxManager == null) {
                return;
            }

            // Failure messages carry the exception text in obj, or an empty message when obj is
            // null, and a numeric code in arg1: 10002 from fetchCurrentUser, 10011 from upload or
            // download, 10021 for missing metadata.
            switch (msg.what) {
                case 0: // link success
                    if (dropboxManager.listener != null) {
                        dropboxManager.listener.onLinked(dropboxManager.getLinkType());
                    }
                    break;

                case 1: // link failed
                    String errorMsg = "";
                    if (msg.obj != null) {
                        errorMsg = (String) msg.obj;

                        logger.info("DropboxManager", "Dropbox Link failed:" + (String) msg.obj);
                    }

                    if (dropboxManager.listener != null) {
                        dropboxManager.listener.onLinkFailed(dropboxManager.getLinkType(), new DropboxError(errorMsg, msg.arg1));
                    }
                    break;

                case 2: // upload success
                    if (dropboxManager.listener != null) {
                        dropboxManager.listener.onUploadSuccess();
                    }
                    break;

                case 3: // upload failed
                    errorMsg = "";
                    if (msg.obj != null) {
                        errorMsg = (String) msg.obj;

                        logger.info("DropboxManager", "Dropbox Upload failed:" + (String) msg.obj);
                    }

                    if (dropboxManager.listener != null) {
                        dropboxManager.listener.onUploadFailed(new DropboxError(errorMsg, msg.arg1));
                    }
                    break;

                case 4: // download success
                    if (dropboxManager.listener != null) {
                        dropboxManager.listener.onDownloadSuccess();
                    }
                    break;

                case 5: // download failed
                    errorMsg = "";
                    if (msg.obj != null) {
                        errorMsg = (String) msg.obj;

                        logger.info("DropboxManager", "Dropbox Download failed:" + (String) msg.obj);
                    }

                    if (dropboxManager.listener != null) {
                        dropboxManager.listener.onDownloadFailed(new DropboxError(errorMsg, msg.arg1));
                    }
                    break;

                default:
                    break;
            }

            // Runs after every message, upload and download ones included, and clears only the
            // persisted link type; the linkType field keeps its value, so getLinkType still
            // returns it.
            dropboxManager.resetLinkType();
        }
    }

    /**
     * Creates the client only when a token is already stored, so an unlinked manager has no client
     * until checkAuthResult succeeds.
     */
    public DropboxManager(Context context) {
        this.context = context;

        logger = LogUtils.getInstance(context);

        logger.info("DropboxManager", "init dropbox sync manager");

        if (isLinked()) {
            initClient();
        }
    }

    private void initClient() {
        logger.info("DropboxManager", "init dropbox whith access token");
        client = new DropboxClient(context, DropboxPrefs.getInstance().getAccessToken(context));
    }

    public void setListener(DropboxListener listener) {
        this.listener = listener;
    }

    /**
     * Stores the link type both in the field and in prefs, so that getLinkType can recover it from
     * prefs if a manager whose field is 0 handles the result.
     */
    public void link(int linkType) {
        this.linkType = linkType;

        DropboxPrefs.getInstance().setLinkType(context, this.linkType);

        logger.info("DropboxManager", "Start dropbox oauth");

        // With no stored token, OAuth starts and its result must be collected later through
        // checkAuthResult; with a token, only the account is fetched again.
        if (TextUtils.isEmpty(DropboxPrefs.getInstance().getAccessToken(context))) {
            Auth.startOAuth2Authentication(context, "YOUR_DROPBOX_APP_KEY");
        } else {
            fetchCurrentUser();
        }
    }

    /**
     * Example: a new manager whose field is still 0 reads, say, 2 from prefs and caches it here.
     */
    public int getLinkType() {
        if (linkType == 0) {
            linkType = DropboxPrefs.getInstance().getLinkType(context);
        }

        return linkType;
    }

    public void resetLinkType() {
        DropboxPrefs.getInstance().setLinkType(context, 0);
    }

    /**
     * Sets the token to an empty string rather than removing it, which hasAccessToken treats as
     * missing; the client object is kept.
     */
    public void unlink() {
        logger.info("DropboxManager", "Unlink dropbox account");
        DropboxPrefs.getInstance().setAccessToken(context, "");
        DropboxPrefs.getInstance().setCurrentUser(context, "");
        DropboxPrefs.getInstance().setLinkType(context, 0);
    }

    public boolean isLinked() {
        return hasAccessToken();
    }

    public boolean hasAccessToken() {
        return !TextUtils.isEmpty(DropboxPrefs.getInstance().getAccessToken(context));
    }

    public String getCurrentUser() {
        return DropboxPrefs.getInstance().getCurrentUser(context);
    }

    /**
     * Returns at once when a token is already stored, so calling it repeatedly does nothing once
     * the account is linked.
     */
    public void checkAuthResult() {
        if (hasAccessToken()) {
            return;
        }

        logger.info("DropboxManager", "Check dropbox auth result");
        // Null when no OAuth result is available.
        String accessToken = Auth.getOAuth2Token();
        if (accessToken != null) {
            logger.info("DropboxManager", "Get access token");
            DropboxPrefs.getInstance().setAccessToken(context, accessToken);
            onAuthSuccess();
        } else if (listener != null) {
            logger.info("DropboxManager", "dropbox auth failed");
            listener.onLinkFailed(linkType, new DropboxError("Get access token failed.", 10001));
        }
    }

    private void onAuthSuccess() {
        // initClient has to come first, because the fetch thread uses the client built from the
        // token just saved.
        initClient();
        fetchCurrentUser();
    }

    private void fetchCurrentUser() {
        // The network call runs off the calling thread, and its result comes back as handler
        // message 0 or 1.
        new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            logger.info("DropboxManager", "Get dropbox current user...");
                            DbxUsers.FullAccount account = client.getUsers().getCurrentAccount();

                            // The display name is saved before message 0 is sent, so onLinked can
                            // read it through getCurrentUser.
                            DropboxPrefs.getInstance().setCurrentUser(context, account.name.displayName);

                            logger.info("DropboxManager", "link type:" + linkType);

                            handler.sendEmptyMessage(0);
                            logger.info("DropboxManager", "Get dropbox current user success:" + account.name.displayName);
                        } catch (DbxException ex) {
                            ex.printStackTrace();
                            Message message = Message.obtain();
                            message.what = 1;
                            message.arg1 = 10002;
                            message.obj = ex.getMessage();

                            handler.sendMessage(message);

                            // An invalid token is wiped, so isLinked turns false and the next link
                            // call starts OAuth again; other errors keep the token.
                            if (ex.getMessage().contains("invalid_access_token")) {
                                DropboxPrefs.getInstance().setAccessToken(context, "");
                                DropboxPrefs.getInstance().setCurrentUser(context, "");
                            }
                        }
                    }
                }
        ).start();
    }

    /**
     * Uploads to the remote path "/" + fileName, so "backup.db" becomes "/backup.db", and
     * overwrites any file already there.
     */
    public void uploadFile(File file, String fileName) {
        // The thread reads this field when it runs, not the parameter.
        backupFile = file;

        new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        FileInputStream  stream = null;
                        try {
                            logger.info("DropboxManager", "backup file to  dropbox");
                            stream = new FileInputStream(backupFile);
                            // Upload the stream to dropbox.
                            client.getFiles().uploadBuilder("/" + fileName)
                                    .mode(DbxFiles.WriteMode.overwrite)
                                    .run(stream);


                            handler.sendEmptyMessage(2);
                            logger.info("DropboxManager", "backup file to  dropbox success.");
                        } catch (DbxException | IOException ex) {
                            ex.printStackTrace();
                            Message message = Message.obtain();
                            message.what = 3;
                            message.obj = ex.getMessage();
                            message.arg1 = 10011;

                            handler.sendMessage(message);

                            logger.info("DropboxManager", "backup file to  dropbox failed");
                        } finally {
                            if (stream != null) {
                                try {
                                    stream.close();
                                } catch (IOException ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                    }
                }
        ).start();
    }

    /**
     * Pins the download to the revision in the fetched metadata, then fills file path + ".tmp" and
     * renames it over the target; for example, /x/backup.db is written through /x/backup.db.tmp.
     */
    public void downloadFile(File file, String remoteFileName) {
        backupFile = file;
        new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        OutputStream out  = null;
                        File tmpFile = new File(file.getPath() + ".tmp");

                        try {
                            // The download goes to a temporary file that replaces the local file
                            // only on success, so a failed download leaves it untouched.
                            // Throws if the path is missing or is a folder (ClassCastException);
                            // both fall into the generic catch with code 10011.
                            DbxFiles.FileMetadata metadata = (DbxFiles.FileMetadata) client.getFiles().getMetadata("/" + remoteFileName);
                            // Code 10021 is sent only when getMetadata returns null; thrown errors
                            // go to the catch below.
                            if (metadata != null) {
                                out = new FileOutputStream(tmpFile);
                                client.getFiles().downloadBuilder("/" + remoteFileName).rev(metadata.rev).run(out);
                                // Closed before the rename so that all bytes are written out; the
                                // finally block closes it again, which FileOutputStream allows.
                                out.close();
                                // A false result from renameTo is turned into an IOException, so
                                // it is reported like any other failure, with code 10011.
                                if (!tmpFile.renameTo(file)) {
                                    throw new IOException("Failed to replace local file");
                                }
                                handler.sendEmptyMessage(4);
                            } else {
                                Message message = Message.obtain();
                                message.what = 5;
                                message.obj = "File not exist on dropbox";
                                message.arg1 = 10021;
                                handler.sendMessage(message);
                            }
                        } catch (Exception e) {
                            // Catches every exception, the cast failure included, and reports code
                            // 10011 through message 5; the tmp file is not deleted here.
                            e.printStackTrace();

                            Message message = Message.obtain();
                            message.what = 5;
                            message.obj = e.getMessage();
                            message.arg1 = 10011;

                            handler.sendMessage(message);
                        } finally {
                            if (out != null) {
                                try {
                                    out.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
        ).start();
    }
}
