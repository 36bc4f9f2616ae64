// Stand-in for the Google Drive Android API (play-services-drive), which Google shut down and no
// registry serves. A small working replacement under the names the app calls: the "drive" is a
// folder on the device, files/google-drive/<account>/, each file kept as <id>.data with its
// metadata in <id>.meta (title, MIME type, starred, modified time).
package com.google.android.gms.drive;

import java.io.File;

public class DriveId {
    final File dir;
    final String id;

    DriveId(File dir, String id) {
        this.dir = dir;
        this.id = id;
    }

    public String encodeToString() {
        return "DriveId:" + id;
    }

    public DriveFile asDriveFile() {
        return new DriveFile(this);
    }
}
