/*
 * Callback interface; GoogleFitManager checks for null before each call, so setting a listener is
 * optional.
 */
package hydration.watertracker.waterreminder.fitness;

/**
 * Results of the Google Fit connection and sync, reported by GoogleFitManager.
 */
public interface FitSyncListener {
    void onConnected();

    /**
     * The connection failed; error is the status code shown by FitnessHelper.showErrorDialog.
     */
    void onResult(int error);

    void onUploaded(int count);

    void onWeightSynced(int entries);

    void onSyncState(int state);
}
