package io.fabric.sdk.android;

import io.fabric.sdk.android.services.concurrency.Task;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.ExecutorService;

/**
 * Stand-in for Fabric's kit initialisation task (see Fabric): runs the kit's doInBackground() on the executor, then
 * hands the result to the kit and to its callback.
 */
class InitializationTask<Result> {

    private final Kit<Result> kit;
    private final Collection<Task> dependencies = new ArrayList<>();

    InitializationTask(Kit<Result> kit) {
        this.kit = kit;
    }

    void executeOnExecutor(ExecutorService executor, Void[] params) {
        executor.execute(() -> {
            try {
                Result result = kit.doInBackground();
                // Runs on the executor thread here and never calls the kit's onPreExecute;
                // Fabric's task calls onPostExecute and the callback on the main thread.
                kit.onPostExecute(result);
                if (kit.initializationCallback != null) {
                    kit.initializationCallback.success(result);
                }
            } catch (Exception e) {
                if (kit.initializationCallback != null) {
                    kit.initializationCallback.failure(e);
                }
            }
        });
    }

    Collection<Task> getDependencies() {
        return dependencies;
    }
}
