// Stand-in for the Google Drive Android API (play-services-drive), which Google shut down and no
// registry serves. A small working replacement under the names the app calls: the "drive" is a
// folder on the device, files/google-drive/<account>/, each file kept as <id>.data with its
// metadata in <id>.meta (title, MIME type, starred, modified time).
package com.google.android.gms.drive;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Contents opened for reading stream the drive file itself; contents opened for writing (or newly
 * created) go to a scratch file that commit or create moves into the drive.
 */
public class DriveContents {
    final DriveFile file;
    final File scratch;

    DriveContents(DriveFile file, File scratch) {
        this.file = file;
        this.scratch = scratch;
    }

    public OutputStream getOutputStream() {
        try {
            return new FileOutputStream(scratch);
        } catch (FileNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Write-only or new contents read back their scratch file here, while the real API allows
     * input streams only on contents opened read-only.
     */
    public InputStream getInputStream() {
        try {
            return new FileInputStream(scratch != null ? scratch : file.dataFile());
        } catch (FileNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
