// Stand-in for the Google Drive Android API (play-services-drive), which Google shut down and no
// registry serves. A small working replacement under the names the app calls (obfuscated members
// included): the "drive" is a folder on the device, files/google-drive/<account>/, each file kept
// as <id>.data with its metadata in <id>.meta (title, MIME type, starred, modified time).
package com.google.android.gms.drive;

import java.util.Date;

public class Metadata {
    private final DriveId driveId;
    private final String title;
    private final String mimeType;
    private final Date modified;

    Metadata(DriveId driveId, String title, String mimeType, Date modified) {
        this.driveId = driveId;
        this.title = title;
        this.mimeType = mimeType;
        this.modified = modified;
    }

    /** getTitle() */
    public String d() {
        return title;
    }

    /** getMimeType() */
    public String b() {
        return mimeType;
    }

    /** getModifiedDate() */
    public Date c() {
        return modified;
    }

    /** getDriveId() */
    public DriveId a() {
        return driveId;
    }
}
