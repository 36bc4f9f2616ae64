// Stand-in for the Google Drive Android API (play-services-drive), which Google shut down and no
// registry serves. A small working replacement under the names the app calls: the "drive" is a
// folder on the device, files/google-drive/<account>/, each file kept as <id>.data with its
// metadata in <id>.meta (title, MIME type, starred, modified time).
package com.google.android.gms.drive;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.drive.query.Filter;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

/**
 * The file operations the app calls. Each runs at once on the calling thread and returns a
 * finished task: a result, or an exception when the folder cannot be read or written.
 */
public class DriveResourceClient {
    private final File root;
    private final File scratchDir;

    DriveResourceClient(Context context, GoogleSignInAccount account) {
        String name = account != null && account.getEmail() != null ? account.getEmail() : "default";
        root = new File(new File(context.getApplicationContext().getFilesDir(), "google-drive"),
                name.replaceAll("[^A-Za-z0-9._@-]", "_"));
        scratchDir = new File(context.getApplicationContext().getCacheDir(), "google-drive-scratch");
    }

    public Task<DriveFolder> getRootFolder() {
        if (!root.isDirectory() && !root.mkdirs()) {
            return Tasks.forException(new IOException("cannot create " + root));
        }
        return Tasks.forResult(new DriveFolder(root));
    }

    public Task<DriveContents> createContents() {
        try {
            return Tasks.forResult(new DriveContents(null, newScratch()));
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }

    public Task<DriveFile> createFile(DriveFolder parent, MetadataChangeSet changeSet, DriveContents contents) {
        try {
            DriveFile file = new DriveFile(new DriveId(parent.dir, UUID.randomUUID().toString()));
            Properties meta = new Properties();
            apply(meta, changeSet);
            moveInto(contents.scratch, file);
            writeMeta(file, meta);
            return Tasks.forResult(file);
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }

    public Task<DriveContents> openFile(DriveFile file, int mode) {
        if (!file.dataFile().isFile()) {
            return Tasks.forException(new IOException("no such drive file: " + file.getDriveId().encodeToString()));
        }
        try {
            return Tasks.forResult(new DriveContents(file, mode == DriveFile.MODE_WRITE_ONLY ? newScratch() : null));
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }

    public Task<Void> commitContents(DriveContents contents, MetadataChangeSet changeSet) {
        try {
            Properties meta = readMeta(contents.file);
            apply(meta, changeSet);
            if (contents.scratch != null) {
                moveInto(contents.scratch, contents.file);
            }
            writeMeta(contents.file, meta);
            return Tasks.forResult(null);
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }

    public Task<Void> discardContents(DriveContents contents) {
        // Only the scratch file is removed here, so read-only contents stay readable afterwards,
        // whereas the real API closes discarded contents for good.
        if (contents.scratch != null) {
            contents.scratch.delete();
        }
        return Tasks.forResult(null);
    }

    public Task<MetadataBuffer> query(Query query) {
        // Searches only the .meta files directly under the account root, unlike Drive, whose
        // queries are not limited to one folder, and a single unreadable or malformed entry fails
        // the whole query.
        List<Metadata> found = new ArrayList<>();
        File[] files = root.listFiles();
        if (files != null) {
            for (File f : files) {
                if (!f.getName().endsWith(".meta")) {
                    continue;
                }
                String id = f.getName().substring(0, f.getName().length() - 5);
                DriveFile file = new DriveFile(new DriveId(root, id));
                try {
                    Properties meta = readMeta(file);
                    Map<String, String> values = new HashMap<>();
                    for (String key : meta.stringPropertyNames()) {
                        values.put(key, meta.getProperty(key));
                    }
                    boolean matches = true;
                    for (Filter filter : query.getFilters()) {
                        matches &= filter.matches(values);
                    }
                    if (matches) {
                        found.add(new Metadata(file.getDriveId(), meta.getProperty("title"),
                                meta.getProperty("mimeType"),
                                new Date(Long.parseLong(meta.getProperty("modified", "0")))));
                    }
                } catch (IOException | NumberFormatException e) {
                    return Tasks.forException(e instanceof IOException ? (IOException) e : new IOException(e));
                }
            }
        }
        return Tasks.forResult(new MetadataBuffer(found));
    }

    private File newScratch() throws IOException {
        if (!scratchDir.isDirectory() && !scratchDir.mkdirs()) {
            throw new IOException("cannot create " + scratchDir);
        }
        return File.createTempFile("contents", ".tmp", scratchDir);
    }

    private static void apply(Properties meta, MetadataChangeSet changeSet) {
        if (changeSet != null) {
            if (changeSet.title != null) meta.setProperty("title", changeSet.title);
            if (changeSet.mimeType != null) meta.setProperty("mimeType", changeSet.mimeType);
            if (changeSet.starred != null) meta.setProperty("starred", changeSet.starred.toString());
        }
        // The modified time is the device clock at each create or commit, set even when the change
        // set is null, whereas real Drive sets modified dates on its servers.
        meta.setProperty("modified", Long.toString(System.currentTimeMillis()));
    }

    private static void moveInto(File scratch, DriveFile file) throws IOException {
        File target = file.dataFile();
        if (!scratch.renameTo(target)) {
            try (InputStream in = new FileInputStream(scratch); OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
            scratch.delete();
        }
    }

    private static File metaFile(DriveFile file) {
        return new File(file.getDriveId().dir, file.getDriveId().id + ".meta");
    }

    private static Properties readMeta(DriveFile file) throws IOException {
        Properties meta = new Properties();
        File f = metaFile(file);
        if (f.isFile()) {
            try (InputStream in = new FileInputStream(f)) {
                meta.load(in);
            }
        }
        return meta;
    }

    private static void writeMeta(DriveFile file, Properties meta) throws IOException {
        try (OutputStream out = new FileOutputStream(metaFile(file))) {
            meta.store(out, null);
        }
    }
}
