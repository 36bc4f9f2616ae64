/*
 * Receives a single yes-or-no answer; InitChecker calls it on the caller's thread.
 */
package initcheck;

public interface InitCallback {
    void onResult(boolean ret);
}
