// Stand-in for the Google Drive Android API (play-services-drive), which Google shut down and no
// registry serves. A small working replacement under the names the app calls: the "drive" is a
// folder on the device, files/google-drive/<account>/, each file kept as <id>.data with its
// metadata in <id>.meta (title, MIME type, starred, modified time).
package com.google.android.gms.drive.query;

public class Filter {
    private final SearchableField field;
    private final Object value;

    Filter(SearchableField field, Object value) {
        this.field = field;
        this.value = value;
    }

    /** Whether a file with these metadata values passes (looked up by field key). */
    public boolean matches(java.util.Map<String, String> metadata) {
        return value != null && value.toString().equals(metadata.get(field.key));
    }
}
