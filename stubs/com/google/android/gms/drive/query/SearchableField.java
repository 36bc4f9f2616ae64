// Stand-in for the Google Drive Android API (play-services-drive), which Google shut down and no
// registry serves. A small working replacement under the names the app calls: the "drive" is a
// folder on the device, files/google-drive/<account>/, each file kept as <id>.data with its
// metadata in <id>.meta (title, MIME type, starred, modified time).
package com.google.android.gms.drive.query;

public class SearchableField {
    /**
     * Only MIME_TYPE exists here, while the real SearchableField has more fields.
     */
    public static final SearchableField MIME_TYPE = new SearchableField("mimeType");

    final String key;

    private SearchableField(String key) {
        this.key = key;
    }
}
