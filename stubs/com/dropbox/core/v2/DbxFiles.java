// Stand-in for the Dropbox Core SDK (2.0-beta API: DbxFiles, DbxUsers, client.files), which no
// registry serves, and for the Dropbox server, which cannot be reached here. A small working
// replacement of the classes the app calls: "Dropbox" is a folder on the device,
// files/dropbox/<account>/, holding each uploaded file and its revision; sign-in (android.Auth)
// completes the sign-in the user starts and registers a token for the local account.
package com.dropbox.core.v2;

import com.dropbox.core.DbxException;
import com.dropbox.core.LocalDropbox;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Upload, metadata and download of one path in the account's folder; each upload gives the file
 * a new revision, kept beside it as <name>.rev.
 */
public class DbxFiles {
    private final String accessToken;

    DbxFiles(String accessToken) {
        this.accessToken = accessToken;
    }

    public UploadBuilder uploadBuilder(String path) {
        return new UploadBuilder(path);
    }

    public Metadata getMetadata(String path) throws DbxException {
        File file = file(path);
        if (!file.isFile()) {
            throw new DbxException("path/not_found/ " + path);
        }
        // A folder path fails here as not found, where the real call returns folder metadata;
        // pathLower keeps the path as passed, not lowercased.
        return new FileMetadata(file.getName(), path, file.length(), readRev(file));
    }

    public DownloadBuilder downloadBuilder(String path) {
        return new DownloadBuilder(path);
    }

    private File file(String path) throws DbxException {
        // Paths resolve case-sensitively under the account folder here, while Dropbox treats paths
        // without regard to case.
        return new File(LocalDropbox.accountDir(accessToken), path.startsWith("/") ? path.substring(1) : path);
    }

    private static File revFile(File file) {
        return new File(file.getParentFile(), file.getName() + ".rev");
    }

    private static String readRev(File file) throws DbxException {
        try (InputStream in = new FileInputStream(revFile(file))) {
            java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
            copy(in, bytes);
            return new String(bytes.toByteArray(), "UTF-8");
        } catch (IOException e) {
            throw new DbxException("rev of " + file.getName() + " unreadable", e);
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        out.flush();
    }

    public static class WriteMode {
        public static final WriteMode overwrite = new WriteMode();
        public static final WriteMode add = new WriteMode();

        private WriteMode() {
        }
    }

    public static class Metadata {
        public final String name;
        public final String pathLower;

        Metadata(String name, String pathLower) {
            this.name = name;
            this.pathLower = pathLower;
        }
    }

    public static class FileMetadata extends Metadata {
        public final long size;
        public final String rev;

        FileMetadata(String name, String pathLower, long size, String rev) {
            super(name, pathLower);
            this.size = size;
            this.rev = rev;
        }
    }

    public class UploadBuilder {
        private final String path;
        private WriteMode mode = WriteMode.add;

        UploadBuilder(String path) {
            this.path = path;
        }

        public UploadBuilder mode(WriteMode mode) {
            this.mode = mode;
            return this;
        }

        public FileMetadata run(InputStream in) throws DbxException, IOException {
            File target = file(path);
            if (target.exists() && mode != WriteMode.overwrite) {
                throw new DbxException("path/conflict/file " + path);
            }
            File dir = target.getParentFile();
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("cannot create " + dir);
            }
            File part = new File(dir, target.getName() + ".part");
            try (OutputStream out = new FileOutputStream(part)) {
                copy(in, out);
            }
            if (!part.renameTo(target)) {
                target.delete();
                if (!part.renameTo(target)) {
                    throw new IOException("cannot store " + path);
                }
            }
            // The rev is sixteen hex digits of a random UUID; only the latest is kept, beside the
            // file, so older revisions are gone.
            String rev = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
            try (OutputStream revOut = new FileOutputStream(revFile(target))) {
                revOut.write(rev.getBytes("UTF-8"));
            }
            return new FileMetadata(target.getName(), path, target.length(), rev);
        }
    }

    public class DownloadBuilder {
        private final String path;
        private String rev;

        DownloadBuilder(String path) {
            this.path = path;
        }

        public DownloadBuilder rev(String rev) {
            this.rev = rev;
            return this;
        }

        public FileMetadata run(OutputStream out) throws DbxException, IOException {
            File file = file(path);
            if (!file.isFile()) {
                throw new DbxException("path/not_found/ " + path);
            }
            String current = readRev(file);
            // Only the current revision downloads here; naming an older rev fails as not found,
            // while the server keeps past revisions.
            if (rev != null && !rev.equals(current)) {
                throw new DbxException("path/not_found/ revision " + rev + " of " + path);
            }
            try (InputStream in = new FileInputStream(file)) {
                copy(in, out);
            }
            return new FileMetadata(file.getName(), path, file.length(), current);
        }
    }
}
