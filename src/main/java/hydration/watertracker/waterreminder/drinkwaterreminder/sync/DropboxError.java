/*
 * Value holder whose final fields are set once in a constructor; the no-argument form delegates
 * with an empty message and code 0.
 */
package hydration.watertracker.waterreminder.drinkwaterreminder.sync;

/**
 * Why a Dropbox link, upload or download failed: the message and code reported by DropboxManager
 * (10001 no token, 10002 account check, 10011 transfer, 10021 no backup on Dropbox); both are
 * empty when the failure happened before Dropbox was reached.
 */
public class DropboxError {
    private final String message;
    private final int code;

    public DropboxError() {
        this("", 0);
    }

    public DropboxError(String message, int code) {
        this.message = message;
        this.code = code;
    }
}
