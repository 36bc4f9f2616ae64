/*
 * Callbacks reporting Drive upload and download results, with the operation code and, on failure,
 * an error code.
 */
package hydration.watertracker.waterreminder.services.drive;

public interface DriveResultListener {
    void onOperationDone(int requestCMD);

    void onOperationFailed(int requestCMD, int error);

    void onDownloadDone(int requestCMD);

    void onDownloadFailed(int requestCMD, int error);

}
