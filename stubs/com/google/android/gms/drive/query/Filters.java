// Stand-in for the Google Drive Android API (play-services-drive), which Google shut down and no
// registry serves. A small working replacement under the names the app calls: the "drive" is a
// folder on the device, files/google-drive/<account>/, each file kept as <id>.data with its
// metadata in <id>.meta (title, MIME type, starred, modified time).
package com.google.android.gms.drive.query;

public class Filters {
    public static Filter eq(SearchableField field, Object value) {
        return new Filter(field, value);
    }
}
