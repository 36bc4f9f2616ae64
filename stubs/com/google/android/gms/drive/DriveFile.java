// Stand-in for the Google Drive Android API (play-services-drive), which Google shut down and no
// registry serves. A small working replacement under the names the app calls: the "drive" is a
// folder on the device, files/google-drive/<account>/, each file kept as <id>.data with its
// metadata in <id>.meta (title, MIME type, starred, modified time).
package com.google.android.gms.drive;

import java.io.File;

public class DriveFile {
    public static final int MODE_READ_ONLY = 268435456;
    public static final int MODE_WRITE_ONLY = 536870912;

    private final DriveId driveId;

    DriveFile(DriveId driveId) {
        this.driveId = driveId;
    }

    public DriveId getDriveId() {
        return driveId;
    }

    File dataFile() {
        return new File(driveId.dir, driveId.id + ".data");
    }
}
