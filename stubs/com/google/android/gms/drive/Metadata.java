// Stand-in for the Google Drive Android API (play-services-drive), which Google shut down and no
// registry serves. A small working replacement under the names the app calls: the "drive" is a
// folder on the device, files/google-drive/<account>/, each file kept as <id>.data with its
// metadata in <id>.meta (title, MIME type, starred, modified time).
package com.google.android.gms.drive;

import java.util.Date;

/**
 * The starred flag is stored but not exposed here, while the real Metadata has isStarred.
 */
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

    public String getTitle() {
        return title;
    }

    public String getMimeType() {
        return mimeType;
    }

    public Date getModifiedDate() {
        return modified;
    }

    public DriveId getDriveId() {
        return driveId;
    }
}
