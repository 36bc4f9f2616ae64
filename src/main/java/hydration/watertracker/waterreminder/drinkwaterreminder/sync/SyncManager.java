/*
 * Backs up and restores the app's water database, "Water.db", together with three preference sets
 * saved as JSON, packed into one zip archive named "water.dw". A backup builds the archive in the
 * cache directory and then copies it to a folder on external storage or hands it to the Google
 * Drive or Dropbox manager for upload. A restore first stages the archive in the same cache
 * directory. It checks that no entry points outside that directory, unzips it, copies the database
 * back and reapplies the preferences. Work on background threads and Drive results reach the UI
 * through SyncHandler messages, which show toasts, close the shared progress dialog, notify the
 * SyncListener and broadcast refresh intents. Each restore path reads the data version before
 * restoring and writes it back afterwards.
 */
package hydration.watertracker.waterreminder.drinkwaterreminder.sync;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.widget.Toast;

import hydration.watertracker.waterreminder.core.FileShareHelper;
import hydration.watertracker.waterreminder.core.LogUtils;
import hydration.watertracker.waterreminder.core.EventTracker;
import hydration.watertracker.waterreminder.core.ZipUtil;
import hydration.watertracker.waterreminder.analytics.AnalyticsTracker;
import hydration.watertracker.waterreminder.services.drive.DriveResultListener;
import hydration.watertracker.waterreminder.services.drive.GoogleDriveManager;
import hydration.watertracker.waterreminder.drinkwaterreminder.R;
import hydration.watertracker.waterreminder.drinkwaterreminder.database.WaterDbManager;
import hydration.watertracker.waterreminder.drinkwaterreminder.dropbox.DropboxListener;
import hydration.watertracker.waterreminder.drinkwaterreminder.dropbox.DropboxManager;
import hydration.watertracker.waterreminder.drinkwaterreminder.dropbox.DropboxPrefs;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.AppPreferences;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.ReminderScheduler2;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only one progress dialog is tracked at a time, so a backup or restore should finish before the
 * next one starts; all user-driven flows share the same "backup" cache directory.
 */
public class SyncManager {
	/**
	 * Message.what codes that the worker threads and GoogleDriveListener post to SyncHandler; 0 is
	 * kept apart for a plain dismiss of the progress dialog.
	 */
	private final static int LOCAL_BACKUP_SUCCESS = 1;
	private final static int LOCAL_BACKUP_FAIL = 2;
	private final static int LOCAL_RESTORE_SUCCESS = 3;
	private final static int LOCAL_RESTORE_FAIL = 4;

	private final static int GD_BACKUP_SUCCESS = 5;
	private final static int GD_BACKUP_FAIL = 6;
	private final static int GD_RESTORE_SUCCESS = 7;
	private final static int GD_RESTORE_FAIL = 8;

	/**
	 * Request codes passed to GoogleDriveManager.startSync and matched again in
	 * GoogleDriveListener, so each callback acts only on its own kind of operation.
	 */
	private final static int REQUEST_DRIVE_BACKUP = 1001;
	private final static int REQUEST_DRIVE_RESTORE = 1002;

	/**
	 * Archive name used in the cache directory, as the file on external storage and as the remote
	 * name on Drive and Dropbox.
	 */
	private final static String BAK_FILE_NAME = "water.dw";
	private final static String AUTO_BACKUP_FILE = "water.auto";
	private final static String VERSION_FILE_NAME = ".version";

	/**
	 * DB_FILE_NAME is both the database name looked up through getDatabasePath and its entry name
	 * inside the archive; the three ".pre" names hold the JSON preference dumps.
	 */
	private final static String DB_FILE_NAME = "Water.db";
	private final static String CUSTOM_SHAREDPREFS = "custom.pre";
	private final static String DEFAULT_SHAREDPREFS = "default.pre";
	private final static String DROPBOX_SHAREDPREFS = "dropbox.pre";
	/**
	 * Log files that attachLogs adds to a support email.
	 */
	private static final String LOG_FILE_NAME = "water.log";
	private static final String DEBUG_LOG_FILE_NAME = "debug.log";
	private static final String LEVEL_LOG_FILE_NAME = "tracker.log";

	/**
	 * Callbacks for restore results only; backups report through toasts alone.
	 */
	public interface SyncListener {
		public void onLocalRestoreSucceed();

		public void onLocalRestoreFailed();

		public void onDriveRestoreSucceed();

		public void onDriveRestoreFailed();

		public void onDropboxRestoreSucceed();

		public void onDropboxRestoreFailed();
	}

	/**
	 * Static and reassigned by every constructor, so all instances log through the logger of the
	 * most recently constructed activity.
	 */
	private static LogUtils logger;

	/**
	 * Built with the no-argument Handler constructor, so it is bound to the Looper of the thread
	 * that constructs SyncManager; construct on the UI thread so the toasts and dialog calls in
	 * handleMessage run there.
	 */
	private final Handler handler = new SyncHandler(this);
	private SyncListener listener;
	private Activity activity;
	/**
	 * Replaced by each showProgress call; the cancel listener and every dismiss act on whatever
	 * dialog is held here at that moment.
	 */
	private ProgressDialog progressDialog;
	private GoogleDriveManager driveClient;
	private DropboxManager dropboxClient;

	/**
	 * Dropbox results are handled here directly rather than through the handler, and the backup
	 * and restore failure paths in startDropbox* also call it on the caller's thread.
	 */
	private DropboxListener dropboxCallback = new DropboxListener() {

		@Override
		public void onLinked(int requestId) {
			logger.info("SyncManager", "dropbox login success:" + requestId);
			// 10 and 11 are the request ids passed to link() by startDropboxBackup and
			// startDropboxRestore; after a successful link the pending operation is resumed. For
			// backup the archive already built in the cache directory before linking is uploaded
			// as is.
			if (requestId == 10) {
				String msg = activity.getString(R.string.backup_to) + " Dropbox";
				showProgress(msg);
				dropboxClient.uploadFile(
						SyncManager.getWaterDwFile(getBackupCacheDir()), BAK_FILE_NAME);
			} else if (requestId == 11) {
				String msg = activity.getString(R.string.restore_from) + " Dropbox";
				showProgress(msg);
				dropboxClient.downloadFile(
						SyncManager.getWaterDwFile(getBackupCacheDir()), BAK_FILE_NAME);
			}

		}

		// A failed or cancelled link only closes the dialog; the archive built for a backup stays
		// in the cache directory until a later flow clears it.
		@Override
		public void onLinkFailed(int requestId, DropboxError error) {
			logger.warn("SyncManager", "dropbox link failed or  user cancelled.");
			dismissProgress();
		}

		@Override
		public void onUploadSuccess() {
			// Clears the staged archive and its source files once the upload has finished.
			deleteRecursive(getBackupCacheDir());
			logger.info("SyncManager", "backup to dropbox succeed");
			AppPreferences.getInstance(activity).setDropboxLastBackupTime(
					activity, System.currentTimeMillis());
			Toast.makeText(activity, R.string.backupsucceed, Toast.LENGTH_SHORT)
					.show();
			dismissProgress();
		}

		@Override
		public void onDownloadSuccess() {
			// Read before restoring so the version can be put back after the preferences from the
			// archive are applied.
			int oldVersion = AppPreferences.getInstance(activity)
					.getDataVersion();
			if (restoreFromBackupDir(getBackupCacheDir())) {
				// Leaves the data version as it was before the restore, whatever value the
				// preference restore wrote.
				AppPreferences.getInstance(activity)
						.setDataVersion(oldVersion);
				logger.log("Restore", "restore from dropbox succeed");
				AppPreferences.getInstance(activity)
						.setDropboxLastRestoreTime(activity,
								System.currentTimeMillis());
				Toast.makeText(activity, R.string.restoresucceed,
						Toast.LENGTH_SHORT).show();
				refreshWidgets();
				LocalBroadcastManager.getInstance(activity).sendBroadcast(
						new Intent("hydration.watertracker.waterreminder.drinkwaterreminder.action.update_home"));
				LocalBroadcastManager.getInstance(activity).sendBroadcast(
						new Intent("hydration.watertracker.waterreminder.drinkwaterreminder.action.update_chart"));
				if (listener != null) {
					listener.onDropboxRestoreSucceed();
				}
			} else {
				Toast.makeText(activity, R.string.restorefailed,
						Toast.LENGTH_SHORT).show();

				if (listener != null) {
					listener.onDropboxRestoreFailed();
				}
			}
			dismissProgress();
		}

		@Override
		public void onUploadFailed(DropboxError error) {
			logger.log("BACKUP", "backup failed");
			Toast.makeText(activity, R.string.backupfailed, Toast.LENGTH_SHORT)
					.show();
			dismissProgress();
		}

		@Override
		public void onDownloadFailed(DropboxError error) {
			logger.log("Restore", "restore failed");
			Toast.makeText(activity, R.string.restorefailed, Toast.LENGTH_SHORT)
					.show();
			dismissProgress();
		}

	};

	/**
	 * Keeps the activity for resources, database paths, dialogs and toasts; the Drive and Dropbox
	 * clients are created lazily through their getters.
	 */
	public SyncManager(Activity activity) {
		this.activity = activity;
		logger = LogUtils.getInstance(activity);
	}

	public SyncListener getListener() {
		return listener;
	}

	/**
	 * Fills the email intent with up to three attachments: a copy of the auto backup renamed
	 * debug.log, water.log, and tracker.log from the share directory through a content URI.
	 * Nothing is added when external storage is not mounted or when none of the files exist.
	 */
	public static void attachLogs(Intent emailIntent, final Context context) {
		if (!isExternalStorageAvailable()) {
			return;
		}
		ArrayList<Uri> uris = new ArrayList<Uri>();
		File bakFile = new File(getAppDataDir(), AUTO_BACKUP_FILE);

		// The auto backup is attached as a copy under another name rather than as the original
		// file.
		if (bakFile.exists()) {
			File copy = new File(getAppDataDir(), DEBUG_LOG_FILE_NAME);
			boolean success = copyFile(bakFile, copy, context);
			if (success) {
				uris.add(Uri.fromFile(copy));
			}
		}
		File logFile = new File(getAppDataDir(), LOG_FILE_NAME);
		if (logFile.exists()) {
			uris.add(Uri.fromFile(logFile));
		}

		// tracker.log lives in the FileShareHelper directory rather than the app data directory
		// and is shared through the Uri that helper returns; a null Uri skips it.
		File levelLog = new File(FileShareHelper.getShareDirectory(context), LEVEL_LOG_FILE_NAME);
		if (levelLog.exists()) {
			Uri uri = FileShareHelper.getShareUri(context, levelLog);
			if (uri != null) {
				uris.add(uri);
			}
		}

		if (uris.size() > 0) {
			emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
			// On API levels above 23 the receiving app needs an explicit read grant for the
			// attached URIs.
			if (Build.VERSION.SDK_INT > 23) {
				emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			}
		}
	}

	private static File getWaterDwFile(File dir) {
		return new File(dir, BAK_FILE_NAME);
	}

	/**
	 * Resolves a fixed folder under the external storage root and tries to create it. If the first
	 * mkdirs fails and the path is still not a directory, it tries mkdirs once more; the File is
	 * returned whether or not it exists.
	 */
	private static File getAppDataDir() {
		String path = Environment.getExternalStorageDirectory()
				.getAbsolutePath()
				+ "/hydration.watertracker.waterreminder.drinkwaterreminder";
		File dir = new File(path);
		if (!dir.exists() && !dir.mkdirs() && !dir.isDirectory()) {
			dir.mkdirs();
		}
		return dir;
	}

	public static boolean isExternalStorageAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState());
	}

	/**
	 * Streams the source into the target with a 4 KB buffer and returns true only after the whole
	 * copy has been flushed. Any missing file or I/O error is printed and gives false. The target
	 * is opened with FileOutputStream, so an existing file is overwritten.
	 */
	public static boolean copyFile(File in, File copy, Context context) {
		FileInputStream fileInputStream = null;
		FileOutputStream fileOutputStream = null;
		BufferedInputStream bis = null;
		BufferedOutputStream bos = null;
		try {
			fileInputStream = new FileInputStream(in);
			fileOutputStream = new FileOutputStream(copy);
			bis = new BufferedInputStream(fileInputStream);
			bos = new BufferedOutputStream(fileOutputStream);
			byte[] bs = new byte[1024 * 4];
			int len = 0;
			// Stops when read returns 0 or -1; for a file stream that marks end of file.
			while ((len = bis.read(bs)) > 0) {
				bos.write(bs, 0, len);
			}
			bos.flush();
			return true;
		} catch (FileNotFoundException e1) {
			ThrowableExtension.printStackTrace(e1);
		} catch (IOException e1) {
			ThrowableExtension.printStackTrace(e1);
		} finally {
			if (bis != null) {
				try {
					bis.close();
				} catch (IOException e) {
					ThrowableExtension.printStackTrace(e);
				}
			}
			if (bos != null) {
				try {
					bos.close();
				} catch (IOException e) {
					ThrowableExtension.printStackTrace(e);
				}
			}
			if (fileInputStream != null) {
				try {
					fileInputStream.close();
				} catch (IOException e) {
					ThrowableExtension.printStackTrace(e);
				}
			}
			if (fileOutputStream != null) {
				try {
					fileOutputStream.close();
				} catch (IOException e) {
					ThrowableExtension.printStackTrace(e);
				}
			}
		}
		return false;
	}

	/**
	 * Serialises the map as a single JSON object in the platform default charset and overwrites
	 * the file. Returns true once the text has been written; open or write errors give false.
	 */
	public static boolean writeJsonMap(Map<String, ?> map, File file) {
		boolean ret = false;
		OutputStreamWriter out = null;
		try {
			out = new OutputStreamWriter(new FileOutputStream(file));
			JSONObject json = new JSONObject(map);
			String s = json.toString();
			out.write(s, 0, s.length());
			ret = true;
		} catch (FileNotFoundException e) {
			ThrowableExtension.printStackTrace(e);
		} catch (IOException e) {
			ThrowableExtension.printStackTrace(e);
		} finally {
			if (out != null) {
				try {
					out.flush();
					out.close();
				} catch (IOException e) {
					ThrowableExtension.printStackTrace(e);
				}
			}
		}
		return ret;
	}

	/**
	 * Reads the whole file in 1024-char chunks, parses it as one JSON object and copies its
	 * top-level keys into a HashMap. Nested objects and arrays stay as org.json values. Returns
	 * null on a missing file, I/O error or malformed JSON, and restoreFromBackupDir passes that
	 * result on unchecked.
	 */
	public static Map<String, ?> readJsonMap(File file) {
		char[] buf;
		InputStreamReader fileInputStream = null;
		try {
			fileInputStream = new InputStreamReader(new FileInputStream(file));
			buf = new char[1024];
			StringBuffer sb = new StringBuffer();
			while ((fileInputStream.read(buf)) != -1) {
				sb.append(new String(buf));
			}
			JSONObject json = new JSONObject(sb.toString());

			// Rebuilds a Map because the AppPreferences and DropboxPrefs restore methods take one
			// rather than a JSONObject.
			Iterator<String> keys = json.keys();
			Map<String, Object> map = new HashMap<String, Object>();
			while (keys.hasNext()) {
				String key = keys.next();
				map.put(key, json.get(key));
			}
			return map;
		} catch (FileNotFoundException e) {
			ThrowableExtension.printStackTrace(e);
		} catch (IOException e) {
			ThrowableExtension.printStackTrace(e);
		} catch (JSONException e) {
			ThrowableExtension.printStackTrace(e);
		} finally {
			if (fileInputStream != null) {
				try {
					fileInputStream.close();
				} catch (IOException e) {
					ThrowableExtension.printStackTrace(e);
				}
			}
		}
		return null;
	}

	public void setListener(SyncListener listener) {
		this.listener = listener;
	}

	/**
	 * driveClient stays null below Gingerbread, and every Drive entry point treats a null manager
	 * as a failed operation.
	 */
	private void initGoogleDrive() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			driveClient = new GoogleDriveManager(activity,
					new GoogleDriveListener());
		}
	}

	/**
	 * Any Throwable while building the Dropbox client is swallowed, leaving dropboxClient null;
	 * callers check for that.
	 */
	private void initDropbox() {
		try {
			dropboxClient = new DropboxManager(activity);
			dropboxClient.setListener(dropboxCallback);
		} catch (Throwable ex) {
			ThrowableExtension.printStackTrace(ex);
		}
	}

	/**
	 * Lazy getter; while construction keeps failing, each call tries again and still returns null.
	 */
	public DropboxManager getDropboxManager() {
		if (dropboxClient == null) {
			initDropbox();
		}
		return dropboxClient;
	}

	/**
	 * Lazy getter, also retried on every call while it returns null.
	 */
	public GoogleDriveManager getDriveManager() {
		if (driveClient == null) {
			initGoogleDrive();
		}
		return driveClient;
	}

	/**
	 * Unlinks on a worker thread; message 0 then dismisses the empty progress dialog on the
	 * handler's thread.
	 */
	public void unlinkDropbox() {
		showProgress("");
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				getDropboxManager().unlink();
				handler.sendEmptyMessage(0);
			}
		});
		thread.start();
	}

	/**
	 * Restores synchronously on the calling thread from any archive file. The file is first copied
	 * to cache/backup/water.dw, because restoreFromBackupDir always reads the archive from that
	 * spot.
	 */
	public boolean restoreFromFile(File file) {
		boolean success = copyFile(file, getWaterDwFile(getBackupCacheDir()),
				activity);
		if (!success) {
			logger.log(SyncManager.class.getSimpleName(),
					"load file:copy file from " + file.getAbsolutePath()
							+ " to cache dir failed.");
			return false;
		}
		// Saved so it can be restored after a successful restore; on failure the version is left
		// as the restore attempt set it.
		int oldVersion = AppPreferences.getInstance(activity).getDataVersion();
		success = restoreFromBackupDir(getBackupCacheDir());
		if (!success) {
			logger.log(SyncManager.class.getSimpleName(),
					"load file:restore form bak file failed.");
		} else {
			logger.log(SyncManager.class.getSimpleName(), "Load file:succeed.");
			AppPreferences.getInstance(activity).setDataVersion(oldVersion);
		}
		// Runs on success and on failure alike, so the next flow starts from an empty staging
		// directory.
		deleteRecursive(getBackupCacheDir());
		return success;
	}

	/**
	 * Same as restoreFromFile, but the archive comes from a stream, for example one opened from a
	 * content URI. The stream is read to its end and closed through the buffered wrapper, so the
	 * caller must not reuse it.
	 */
	public boolean restoreFromStream(InputStream inputStream) {
		File target = getWaterDwFile(getBackupCacheDir());
		BufferedInputStream bufferedInputStream = null;
		FileOutputStream fileOutputStream = null;
		boolean success = false;
		BufferedOutputStream bos = null;
		try {
			// Unlike copyFile, this loop stops only on -1, the stream's end marker.
			bufferedInputStream = new BufferedInputStream(inputStream);
			fileOutputStream = new FileOutputStream(target);
			bos = new BufferedOutputStream(fileOutputStream);
			int len = 0;
			byte[] buf = new byte[1024 * 4];
			while ((len = bufferedInputStream.read(buf)) != -1) {
				bos.write(buf, 0, len);
			}
			bos.flush();
			success = true;
		} catch (FileNotFoundException e) {
			ThrowableExtension.printStackTrace(e);
		} catch (IOException e) {
			ThrowableExtension.printStackTrace(e);
		} finally {
			if (bufferedInputStream != null) {
				try {
					bufferedInputStream.close();
				} catch (IOException e) {
					ThrowableExtension.printStackTrace(e);
				}
			}
			if (bos != null) {
				try {
					bos.close();
				} catch (IOException e) {
					ThrowableExtension.printStackTrace(e);
				}
			}
			if (fileOutputStream != null) {
				try {
					fileOutputStream.close();
				} catch (IOException e) {
					ThrowableExtension.printStackTrace(e);
				}
			}
		}
		if (!success) {
			return false;
		}
		int oldVersion = AppPreferences.getInstance(activity).getDataVersion();
		success = restoreFromBackupDir(getBackupCacheDir());
		if (!success) {
			logger.log(SyncManager.class.getSimpleName(),
					"load file:restore form bak file failed.");
		} else {
			logger.log(SyncManager.class.getSimpleName(), "Load file:succeed.");
			AppPreferences.getInstance(activity).setDataVersion(oldVersion);
		}
		deleteRecursive(getBackupCacheDir());
		return success;
	}

	/**
	 * Shows a dialog at once, then builds the archive and copies it to external storage on a new
	 * thread. The result comes back as a LOCAL_BACKUP message. An unmounted card fails straight
	 * away on the calling thread without tracking the event.
	 */
	public void startLocalBackup() {
		if (!isExternalStorageAvailable()) {
			logger.log(SyncManager.class.getSimpleName(),
					"Local Backup:SD card not exits,abort!");
			showToast(activity.getString(R.string.backup_toast_fail));
			return;
		}
		EventTracker.track("Setting/LocalBackup");
		String msg = activity.getString(R.string.backup_record_title) + "...";
		showProgress(msg);
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				// The archive and its source files are written into the cache directory first;
				// only a finished archive is copied onto the card.
				if (!createBackupArchive(getBackupCacheDir())) {
					handler.sendEmptyMessage(LOCAL_BACKUP_FAIL);
					return;
				}
				// Overwrites any earlier water.dw in the app data folder, so only one local backup
				// is kept.
				boolean success = copyFile(getWaterDwFile(getBackupCacheDir()),
						getLocalBackupFile(), activity);
				if (success) {
					handler.sendEmptyMessage(LOCAL_BACKUP_SUCCESS);
				} else {
					logger.log(SyncManager.class.getSimpleName(),
							"Local Backup:copy file failed!");
					handler.sendEmptyMessage(LOCAL_BACKUP_FAIL);
				}
				// Clears the staged files on the copy's success and failure paths; an early return
				// after a failed createBackupArchive leaves what was staged.
				deleteRecursive(getBackupCacheDir());
			}
		});
		thread.start();
	}

	/**
	 * Mirror of startLocalBackup. On a worker thread it stages the card's water.dw in the cache
	 * directory, restores from it and posts LOCAL_RESTORE_SUCCESS or LOCAL_RESTORE_FAIL.
	 */
	public void startLocalRestore() {
		if (!isExternalStorageAvailable()) {
			logger.log("SyncManager", "Local Restore:SD card not exits,abort!");
			showToast(activity.getString(R.string.restore_record_toast_fail));
			return;
		}
		EventTracker.track("Setting/LocalRestore");
		String msg = activity.getString(R.string.restore_record_title) + "...";
		showProgress(msg);
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				// A missing backup and a failed copy both return before the cache directory is
				// cleared.
				File backupFile = getLocalBackupFile();
				if (!backupFile.exists()) {
					logger.error("SyncManager",
							"Local Restore: bak file is not exist.");
					handler.sendEmptyMessage(LOCAL_RESTORE_FAIL);
					return;
				}
				boolean success = copyFile(backupFile,
						getWaterDwFile(getBackupCacheDir()), activity);
				if (!success) {
					logger.warn("SyncManager",
							"Local Restore:copy file from sdcard to cache dir failed.");
					handler.sendEmptyMessage(LOCAL_RESTORE_FAIL);
					return;
				}
				// The data version is read before the restore and put back only on success.
				int oldVersion = AppPreferences.getInstance(activity)
						.getDataVersion();
				success = restoreFromBackupDir(getBackupCacheDir());
				if (!success) {
					handler.sendEmptyMessage(LOCAL_RESTORE_FAIL);
					logger.warn("SyncManager",
							"Local Restore:restore form bak file failed.");
				} else {
					AppPreferences.getInstance(activity).setDataVersion(
							oldVersion);
					handler.sendEmptyMessage(LOCAL_RESTORE_SUCCESS);
					logger.info("SyncManager", "Local Restore:succeed.");
				}
				deleteRecursive(getBackupCacheDir());
			}
		});
		thread.start();
	}

	/**
	 * Shared restore step for every flow. It expects the archive at backupCacheDir/water.dw. It
	 * unzips into that directory, copies Water.db over the live database and then reapplies the
	 * custom, default and Dropbox preferences. Returns false if the archive is unsafe or cannot be
	 * unzipped, or if no database copy succeeds. Preferences are touched only after the database
	 * copy succeeds.
	 */
	private boolean restoreFromBackupDir(File backupCacheDir) {
		File dbFile = activity.getDatabasePath(DB_FILE_NAME);
		File backupDb = new File(backupCacheDir, DB_FILE_NAME);
		WaterDbManager.openWithRecovery(activity);
		// Before unzipping, the current database is copied into the staging directory under the
		// same name the archive uses for its database entry.
		if (dbFile.exists()) {
			boolean copyOk = copyFile(dbFile, backupDb, activity);
			if (!copyOk) {
				logger.log(SyncManager.class.getSimpleName(),
						"Restore:generate temp backup file failed.");
			}
		}
		boolean success = true;
		try {
			// Every entry is checked before anything is extracted, so an archive with one escaping
			// entry writes no file at all.
			File archive = getWaterDwFile(backupCacheDir);
			if (hasEntryOutsideDir(archive, backupCacheDir)) {
				success = false;
			} else {
				ZipUtil.unzip(archive, backupCacheDir.getAbsolutePath());
			}
		} catch (ZipException e1) {
			success = false;
			ThrowableExtension.printStackTrace(e1);
		} catch (IOException e1) {
			success = false;
			ThrowableExtension.printStackTrace(e1);
		}
		if (!success) {
			logger.log(SyncManager.class.getSimpleName(),
					"Restore:unzip failed");
			return false;
		}
		// From here success means the database was copied; it stays false when no Water.db is
		// present in the staging directory.
		success = false;
		File oldDbFile = new File(backupCacheDir, DB_FILE_NAME);
		if (oldDbFile.exists()) {
			success = copyFile(oldDbFile, dbFile, activity);
			// A failed first copy is retried once from backupDb when that file exists.
			if (!success && backupDb.exists()) {
				success = copyFile(backupDb, dbFile, activity);
			}
		} else {
			logger.log(SyncManager.class.getSimpleName(),
					"Restore:no data file found in bak file.");
		}
		// Preference files are optional: a pref file missing from the archive leaves that
		// preference set as it is.
		if (success) {
			AppPreferences appPre = AppPreferences.getInstance(activity);
			File customPrefs = new File(backupCacheDir, CUSTOM_SHAREDPREFS);
			if (customPrefs.exists()) {
				Map<String, ?> map = readJsonMap(customPrefs);
				appPre.restoreFromBackup(map);
			}
			File defaultPrefs = new File(backupCacheDir, DEFAULT_SHAREDPREFS);
			if (defaultPrefs.exists()) {
				Map<String, ?> map = readJsonMap(defaultPrefs);
				appPre.restoreDefaultPreferences(map);
			}
			File dropboxPrefs = new File(backupCacheDir, DROPBOX_SHAREDPREFS);
			if (dropboxPrefs.exists()) {
				Map<String, ?> map = readJsonMap(dropboxPrefs);
				DropboxPrefs.getInstance().restore(activity, map);
			}
		}
		return success;
	}

	/**
	 * Returns true if any zip entry, resolved against dir and canonicalised, lands outside dir.
	 * Example: with dir /c/backup, an entry "../x" becomes /c/x, which does not start with
	 * "/c/backup/", so the result is true. A read error on the archive is thrown to the caller,
	 * which treats it as a failed unzip.
	 */
	private static boolean hasEntryOutsideDir(File archive, File dir)
			throws IOException {
		String dirPath = dir.getCanonicalPath();
		// The trailing separator keeps a sibling such as /c/backup2 from passing as inside
		// /c/backup.
		String base = dirPath.endsWith(File.separator) ? dirPath : dirPath
				+ File.separator;
		ZipFile zipFile = new ZipFile(archive);
		try {
			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			while (entries.hasMoreElements()) {
				String path = new File(dir, entries.nextElement().getName())
						.getCanonicalPath();
				// An entry that resolves to dir itself is allowed; every other path must lie below
				// base.
				if (!path.equals(dirPath) && !path.startsWith(base)) {
					return true;
				}
			}
		} finally {
			zipFile.close();
		}
		return false;
	}

	/**
	 * Deletes every plain file under the given path; the else branch is the only one that deletes,
	 * so the directories themselves are left in place, and the cache directory still exists for
	 * the next flow.
	 */
	private void deleteRecursive(File file) {
		if (file.isDirectory()) {
			File[] listFiles = file.listFiles();
			for (File child : listFiles) {
				deleteRecursive(child);
			}
		} else {
			file.delete();
		}
	}

	private void showToast(String string) {
		Toast.makeText(activity, string, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Stages the live database and three JSON preference dumps in backupCacheDir and zips them
	 * into backupCacheDir/water.dw. Returns false only when the database is missing, cannot be
	 * copied or the zip fails.
	 */
	private boolean createBackupArchive(File backupCacheDir) {
		File dbFile = activity.getDatabasePath(DB_FILE_NAME);
		if (!dbFile.exists()) {
			logger.log(SyncManager.class.getSimpleName(),
					"Backup:no file found to backup,abort!");
			return false;
		}
		File bakDbFile = new File(backupCacheDir, DB_FILE_NAME);
		boolean success = copyFile(dbFile, bakDbFile, activity);
		if (!success) {
			logger.log(SyncManager.class.getSimpleName(),
					"Backup:copy file to cache dir failed,abort!");
			return false;
		}
		// The database is required; each preference dump is added only if it was written, so an
		// archive may hold fewer than four files.
		List<File> files = new ArrayList<File>();
		files.add(bakDbFile);
		File customPrefs = new File(backupCacheDir, CUSTOM_SHAREDPREFS);
		AppPreferences appPre = AppPreferences.getInstance(activity);
		success = writeJsonMap(appPre.getAllFilePreferences(), customPrefs);
		if (success) {
			files.add(customPrefs);
		}
		File defaultPrefs = new File(backupCacheDir, DEFAULT_SHAREDPREFS);
		success = writeJsonMap(appPre.getAllDefaultPreferences(),
				defaultPrefs);
		if (success) {
			files.add(defaultPrefs);
		}
		File dropboxPrefs = new File(backupCacheDir, DROPBOX_SHAREDPREFS);
		success = writeJsonMap(
				DropboxPrefs.getInstance().getAll(activity),
				dropboxPrefs);
		if (success) {
			files.add(dropboxPrefs);
		}
		try {
			// The archive is written into the same directory as its inputs, overwriting any
			// earlier water.dw there.
			ZipUtil.zipFiles(files, getWaterDwFile(backupCacheDir));
			success = true;
		} catch (IOException e) {
			success = false;
			LogUtils.reportThrowable(activity, e, false);
			ThrowableExtension.printStackTrace(e);
		}
		if (!success) {
			logger.log(SyncManager.class.getSimpleName(),
					"Backup:generate compress file failed");
			return false;
		}
		return true;
	}

	/**
	 * Writes the given version as a 4-byte big-endian int, through DataOutputStream, into .version
	 * in the app data folder, replacing earlier contents. Any failure is ignored and skipped
	 * silently when storage is not mounted.
	 */
	private void writeVersion(int previousVersion) {
		if (!isExternalStorageAvailable()) {
			return;
		}
		File versionFile = new File(getAppDataDir(), VERSION_FILE_NAME);
		FileOutputStream fileOutputStream = null;
		DataOutputStream dataOutputStream = null;
		try {
			if (!versionFile.exists()) {
				versionFile.createNewFile();
			}
			if (versionFile.exists()) {
				fileOutputStream = new FileOutputStream(versionFile);
				dataOutputStream = new DataOutputStream(fileOutputStream);
				// DataOutputStream is not buffered here, so the int reaches the file stream as
				// soon as writeInt returns.
				dataOutputStream.writeInt(previousVersion);
			}
		} catch (Exception e) {
		} finally {
			if (fileOutputStream != null) {
				try {
					fileOutputStream.close();
				} catch (IOException e) {
					ThrowableExtension.printStackTrace(e);
				}
			}
			if (dataOutputStream != null) {
				try {
					dataOutputStream.close();
				} catch (IOException e) {
					ThrowableExtension.printStackTrace(e);
				}
			}
		}
	}

	/**
	 * Rebuilds the database from water.auto on external storage, staging it in a separate "auto"
	 * cache directory so it never mixes with a user backup or restore. The live database file is
	 * deleted first, before any check, so each false return below leaves no Water.db in place.
	 */
	public boolean restoreAutoBackup() {
		File oldFile = activity.getDatabasePath(DB_FILE_NAME);
		if (oldFile.exists()) {
			oldFile.delete();
		}
		if (!isExternalStorageAvailable()) {
			return false;
		}
		File bakFile = new File(getAppDataDir(), AUTO_BACKUP_FILE);
		if (!bakFile.exists()) {
			return false;
		}
		boolean success = copyFile(bakFile,
				getWaterDwFile(getAutoCacheDir()), activity);
		if (!success) {
			return false;
		}
		success = restoreFromBackupDir(getAutoCacheDir());

		if (!success) {
			logger.log(SyncManager.class.getSimpleName(),
					"auto Restore:restore form bak file failed.");
		} else {
			logger.log(SyncManager.class.getSimpleName(),
					"auto Restore:succeed.");
			AppPreferences appPre = AppPreferences.getInstance(activity);
			// On success the old data version goes to .version and the preference moves up by one,
			// e.g. version 3 writes 3 to the file and stores 4.
			writeVersion(appPre.getDataVersion());
			appPre.setDataVersion(appPre.getDataVersion() + 1);
		}
		deleteRecursive(getAutoCacheDir());
		return success;
	}

	/**
	 * Unlike the local backup, the archive is built on the calling thread before the upload
	 * starts. The result arrives through GoogleDriveListener as GD_BACKUP_SUCCESS or
	 * GD_BACKUP_FAIL. A null manager posts the failure message without showing a dialog.
	 */
	public void startGoogleDriveBackup() {
		GoogleDriveManager manager = getDriveManager();
		if (manager == null) {
			handler.sendEmptyMessage(GD_BACKUP_FAIL);
			return;
		}
		String msg = activity.getString(R.string.backup_to) + " Google drive";
		showProgress(msg);
		logger.log("SyncManager", "Google Drive backup begain...");
		try {
			boolean created = createBackupArchive(getBackupCacheDir());
			if (!created) {
				logger.warn("SyncManager",
						"generate compressed bak file failed");
				handler.sendEmptyMessage(GD_BACKUP_FAIL);
				return;
			}
			// Must follow showProgress, since the key listener is attached to the dialog just
			// created.
			attachCancelListener();
			getDriveManager().startSync(
					REQUEST_DRIVE_BACKUP,
					getWaterDwFile(getBackupCacheDir()), BAK_FILE_NAME);
		} catch (Exception e) {
			LogUtils.reportThrowable(activity, e, false);
			handler.sendEmptyMessage(GD_BACKUP_FAIL);
		}
	}

	/**
	 * No archive is built here; the cache water.dw path is handed to the Drive manager, and
	 * onDownloadDone restores from the cache directory.
	 */
	public void startGoogleDriveRestore() {
		if (getDriveManager() == null) {
			handler.sendEmptyMessage(GD_RESTORE_FAIL);
			return;
		}
		String msg = activity.getString(R.string.restore_from) + " Google drive";
		showProgress(msg);
		attachCancelListener();
		logger.log("SyncManager", "Google drive restore begain...");
		try {
			// Any exception thrown while starting the sync is reported and turned into
			// GD_RESTORE_FAIL, which also closes the dialog.
			getDriveManager().startSync(
					REQUEST_DRIVE_RESTORE,
					getWaterDwFile(getBackupCacheDir()), BAK_FILE_NAME);
		} catch (Exception e) {
			LogUtils.reportThrowable(activity, e, false);
			handler.sendEmptyMessage(GD_RESTORE_FAIL);
		}
	}

	/**
	 * Builds the archive, then uploads it if Dropbox is linked or starts a link with request id
	 * 10, whose success callback performs the same upload. Failures before the upload go straight
	 * to onUploadFailed on the calling thread.
	 */
	public void startDropboxBackup() {
		if (getDropboxManager() == null) {
			dropboxCallback.onUploadFailed(new DropboxError());
			return;
		}
		String msg = activity.getString(R.string.backup_to) + " Dropbox";
		showProgress(msg);
		logger.log("SyncManager", "Dropbox backup begain...");
		boolean created = createBackupArchive(getBackupCacheDir());
		if (!created) {
			logger.error("BACKUP", "generate compressed bak file failed");
			dropboxCallback.onUploadFailed(new DropboxError());
			return;
		}
		// dropboxClient is non-null here because getDropboxManager returned it above.
		if (dropboxClient.isLinked()) {
			dropboxClient.uploadFile(getWaterDwFile(getBackupCacheDir()),
					BAK_FILE_NAME);
		} else {
			dropboxClient.link(10);
		}
	}

	/**
	 * Downloads into the cache archive path if linked, otherwise links with id 11 and downloads
	 * from onLinked. The restore itself runs in onDownloadSuccess.
	 */
	public void startDropboxRestore() {
		if (getDropboxManager() == null) {
			dropboxCallback.onDownloadFailed(new DropboxError());
			return;
		}
		String msg = activity.getString(R.string.restore_from) + " Dropbox";
		showProgress(msg);
		logger.log("SyncManager", "Dropbox restore begain...");
		if (dropboxClient.isLinked()) {
			dropboxClient.downloadFile(
					getWaterDwFile(getBackupCacheDir()), BAK_FILE_NAME);
		} else {
			dropboxClient.link(11);
		}
	}

	/**
	 * Closes the database before deleting its file, then deletes the auto backup on external
	 * storage. Returns true when a file is absent or deleted; a failed database delete returns
	 * false and keeps the auto backup.
	 */
	public boolean clearLocalData() {
		EventTracker.track("Setting/ClearData");
		WaterDbManager.getInstance().close();
		File dbFile = activity.getDatabasePath(DB_FILE_NAME);
		boolean success = true;
		if (dbFile.exists()) {
			success = dbFile.delete();
		}
		if (!success) {
			return false;
		}
		// With storage unmounted the auto backup is left alone and the result reflects only the
		// database delete.
		if (isExternalStorageAvailable()) {
			File bakFile = new File(getAppDataDir(), AUTO_BACKUP_FILE);
			if (bakFile.exists()) {
				success = bakFile.delete();
			}
		}
		return success;
	}

	/**
	 * Staging directory for restoreAutoBackup, created on demand; java.io.File treats "/auto" as a
	 * child name, not an absolute path.
	 */
	private File getAutoCacheDir() {
		File cache = new File(activity.getCacheDir(), "/auto");
		if (!cache.exists()) {
			cache.mkdirs();
		}
		return cache;
	}

	/**
	 * Staging directory shared by all user backups and restores, created on demand.
	 */
	private File getBackupCacheDir() {
		File cache = new File(activity.getCacheDir(), "/backup");
		if (!cache.exists()) {
			cache.mkdirs();
		}
		return cache;
	}

	private File getLocalBackupFile() {
		return new File(getAppDataDir(), BAK_FILE_NAME);
	}

	public boolean hasLocalBackup() {
		return getLocalBackupFile().exists();
	}

	/**
	 * Restores from the archive on the SD card on the calling thread; false when it is missing or
	 * cannot be restored.
	 */
	public boolean restoreLocalBackup() {
		return isExternalStorageAvailable() && hasLocalBackup() && restoreFromFile(getLocalBackupFile());
	}

	/**
	 * A backup can be restored from Google Drive once Drive has been connected.
	 */
	public boolean hasCloudBackup() {
		return AppPreferences.getInstance(activity).isDriveSyncStatus();
	}

	public boolean hasAutoBackup() {
		File file = new File(getAppDataDir(), AUTO_BACKUP_FILE);
		return file.exists();
	}

	/**
	 * Closes any dialog still held before opening a new, non-cancelable one. If show throws,
	 * progressDialog keeps its previous reference.
	 */
	private void showProgress(String msg) {
		dismissProgress();
		try {
			progressDialog = ProgressDialog.show(activity, null, msg);
			progressDialog.setCancelable(false);
		} catch (Exception e) {
		}
	}

	/**
	 * Lets a key press during a Drive operation ask the manager to stop while it is not signed in.
	 * The key is consumed and the dialog shows a cancelling message. Once isSignedIn is true, keys
	 * pass on; the dialog stays non-cancelable, so Back does not close it.
	 */
	private void attachCancelListener() {
		if (progressDialog == null) {
			return;
		}
		progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				GoogleDriveManager manager = getDriveManager();
				if (manager == null)
					return false;

				if (manager.isSignedIn())
					return false;

				progressDialog.setMessage(activity.getString(R.string.cancelling));
				manager.setSignedIn(true);
				return true;
			}
		});
	}

	/**
	 * Safe to call repeatedly: a dialog that is null or already hidden is skipped, and errors from
	 * dismiss are printed instead of thrown.
	 */
	private void dismissProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			try {
				progressDialog.dismiss();
			} catch (Throwable t) {
				ThrowableExtension.printStackTrace(t);
			}
		}
	}

	private void refreshWidgets() {
		ReminderScheduler2.rescheduleNotifications(activity);
	}

	/**
	 * Receives Drive results for both request codes and forwards them to SyncHandler as messages.
	 * A restore is carried out inside onDownloadDone on the thread that delivers the callback.
	 * Each branch clears the cache directory after it has finished.
	 */
	private class GoogleDriveListener implements DriveResultListener {

		@Override
		public void onOperationDone(int resId) {
			if (resId == REQUEST_DRIVE_BACKUP) {
				handler.sendEmptyMessage(GD_BACKUP_SUCCESS);
				logger.warn("SyncManager",
						"backup to google drive succeed");
				deleteRecursive(getBackupCacheDir());
			}
		}

		@Override
		public void onOperationFailed(int resId, int errCode) {
			if (resId == REQUEST_DRIVE_BACKUP) {
				AnalyticsTracker.trackEventWithValue(activity,
						"Google drive", "Push", "error:" + errCode, 0L);
				handler.sendEmptyMessage(GD_BACKUP_FAIL);
				logger.warn("SyncManager",
						"backup to google drive failed.errorcode:"
								+ errCode);
				deleteRecursive(getBackupCacheDir());
			}
		}

		/**
		 * Restores only for REQUEST_DRIVE_RESTORE, keeping the data version read before the
		 * restore, and reports success or failure through the handler.
		 */
		@Override
		public void onDownloadDone(int resId) {
			if (resId == REQUEST_DRIVE_RESTORE) {
				int oldVersion = AppPreferences.getInstance(activity)
						.getDataVersion();
				boolean success = restoreFromBackupDir(getBackupCacheDir());
				if (!success) {
					handler.sendEmptyMessage(GD_RESTORE_FAIL);
					logger.log(
							SyncManager.class.getSimpleName(),
							"Google drive Restore:restore form bak file failed.");
				} else {
					AppPreferences.getInstance(activity).setDataVersion(
							oldVersion);
					handler.sendEmptyMessage(GD_RESTORE_SUCCESS);
					logger.log(SyncManager.class.getSimpleName(),
							"Google drive Restore:succeed.");
				}
				deleteRecursive(getBackupCacheDir());
			}
		}

		@Override
		public void onDownloadFailed(int resId, int errorCode) {
			if (resId == REQUEST_DRIVE_RESTORE) {
				AnalyticsTracker.trackEventWithValue(activity,
						"Google drive", "Auto Pull", "error:" + errorCode, 0L);
				handler.sendEmptyMessage(GD_RESTORE_FAIL);
				logger.warn("SyncManager",
						"auto restore from google drive failed.errorcode:"
								+ errorCode);
				deleteRecursive(getBackupCacheDir());
			}
		}
	}

	/**
	 * Static with a weak reference, so pending messages do not keep a SyncManager or its activity
	 * alive; messages that arrive after it has been collected are dropped.
	 */
	private static class SyncHandler extends Handler {

		private WeakReference<SyncManager> syncRef;

		public SyncHandler(SyncManager sync) {
			super();
			syncRef = new WeakReference<SyncManager>(sync);
		}

		@Override
		public void handleMessage(Message msg) {
			// Every case below touches the activity and dialog, so a collected manager means the
			// message is ignored.
			SyncManager sync = syncRef.get();
			if (sync == null) {
				return;
			}
			switch (msg.what) {
				// Sent by unlinkDropbox, which only needs its dialog closed.
				case 0:
					sync.dismissProgress();
					break;
				case LOCAL_BACKUP_SUCCESS:
					sync.showToast(sync.activity
							.getString(R.string.backup_toast));
					sync.dismissProgress();
					AnalyticsTracker.trackEventWithValue(sync.activity,
							"DataSync", "LocalBackup", "Success", 0L);
					break;
				case LOCAL_RESTORE_SUCCESS:
					sync.showToast(sync.activity
							.getString(R.string.restore_record_toast));
					sync.dismissProgress();
					sync.refreshWidgets();
					if (sync.getListener() != null) {
						sync.getListener()
								.onLocalRestoreSucceed();
					}
					LocalBroadcastManager.getInstance(sync.activity)
							.sendBroadcast(
									new Intent(
											"hydration.watertracker.waterreminder.drinkwaterreminder.action.update_chart"));
					LocalBroadcastManager.getInstance(sync.activity)
							.sendBroadcast(
									new Intent(
											"hydration.watertracker.waterreminder.drinkwaterreminder.action.update_home"));
					AnalyticsTracker.trackEventWithValue(sync.activity,
							"DataSync", "LocalRestore", "Success", 0L);
					break;
				case GD_BACKUP_SUCCESS:
					sync.dismissProgress();
					sync.showToast(sync.activity
							.getString(R.string.gd_backup_success));
					AnalyticsTracker.trackEventWithValue(sync.activity,
							"DataSync", "GoogleDriveBackup", "Success", 0L);
					break;
				case GD_RESTORE_SUCCESS:
					AppPreferences appPrefs = AppPreferences.getInstance(sync.activity);
					// After a Drive restore, existing cup entries are converted to the water unit
					// from the restored preferences before widgets and screens refresh.
					WaterDbManager.getInstance().convertCupUnits(sync.activity, appPrefs.getWaterUnit());
					sync.showToast(sync.activity
							.getString(R.string.gd_restore_successs));
					sync.dismissProgress();
					sync.refreshWidgets();
					if (sync.getListener() != null) {
						sync.getListener().onDriveRestoreSucceed();
					}
					LocalBroadcastManager.getInstance(sync.activity)
							.sendBroadcast(
									new Intent(
											"hydration.watertracker.waterreminder.drinkwaterreminder.action.update_chart"));
					LocalBroadcastManager.getInstance(sync.activity)
							.sendBroadcast(
									new Intent(
											"hydration.watertracker.waterreminder.drinkwaterreminder.action.update_home"));
					AnalyticsTracker.trackEventWithValue(sync.activity,
							"DataSync", "GoogleDriveRestore", "Success", 0L);
					break;
				case LOCAL_BACKUP_FAIL:
					sync.showToast(sync.activity
							.getString(R.string.backup_toast_fail));
					sync.dismissProgress();
					AnalyticsTracker.trackEventWithValue(sync.activity,
							"DataSync", "LocalBackup", "Fail", 0L);
					break;
				case LOCAL_RESTORE_FAIL:
					sync.showToast(sync.activity
							.getString(R.string.restore_record_toast_fail));
					sync.dismissProgress();
					if (sync.getListener() != null) {
						sync.getListener().onLocalRestoreFailed();
					}
					AnalyticsTracker.trackEventWithValue(sync.activity,
							"DataSync", "LocalRestore", "Fail", 0L);
					break;
				case GD_BACKUP_FAIL:
					sync.dismissProgress();
					sync.showToast(sync.activity
							.getString(R.string.gd_backup_failed));
					AnalyticsTracker.trackEventWithValue(sync.activity,
							"DataSync", "GoogleDriveBackup", "Fail", 0L);
					break;
				case GD_RESTORE_FAIL:
					sync.dismissProgress();
					sync.showToast(sync.activity
							.getString(R.string.gd_restore_failed));
					if (sync.getListener() != null) {
						sync.getListener().onDriveRestoreFailed();
					}
					AnalyticsTracker.trackEventWithValue(sync.activity,
							"DataSync", "GoogleDriveRestore", "Fail", 0L);
					break;
			}
			super.handleMessage(msg);
		}

	}
}
