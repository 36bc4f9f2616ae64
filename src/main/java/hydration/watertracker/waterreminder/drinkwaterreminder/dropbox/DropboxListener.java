/*
 * Callback contract for Dropbox link, upload and download outcomes; DropboxManager delivers these
 * calls, and each failure carries a DropboxError.
 */
package hydration.watertracker.waterreminder.drinkwaterreminder.dropbox;

import hydration.watertracker.waterreminder.drinkwaterreminder.sync.DropboxError;

public interface DropboxListener
{
    void onUploadSuccess();

    void onUploadFailed(DropboxError error);

    void onLinked(int linkType);

    void onLinkFailed(int linkType, DropboxError error);

    void onDownloadSuccess();

    void onDownloadFailed(DropboxError error);
}
