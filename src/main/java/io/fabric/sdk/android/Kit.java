/*
 * Base for a unit that a Fabric instance starts. injectParameters must come first, then initialize
 * hands the kit's own InitializationTask to the Fabric executor. The hook methods at the end are
 * for subclasses: onPreExecute defaults to going on, and the post and cancel hooks do nothing.
 * Kits are ordered by their DependsOn annotation so that a kit sorts after every kit whose type it
 * lists, and the raw Comparable method forwards to the typed compareTo.
 */
package io.fabric.sdk.android;

import android.content.Context;

import io.fabric.sdk.android.services.common.IdManager;
import io.fabric.sdk.android.services.concurrency.DependsOn;
import io.fabric.sdk.android.services.concurrency.Task;

import java.io.File;
import java.util.Collection;

public abstract class Kit<Result> implements Comparable {
    Fabric fabric;
    Context context;
    InitializationCallback<Result> initializationCallback;
    IdManager idManager;
    /**
     * Created together with the kit, so each kit owns exactly one task, and getDependencies reads
     * from that task.
     */
    InitializationTask<Result> initializationTask = new InitializationTask<>(this);
    /**
     * Null when the class has no such annotation; hasAnnotatedDependency() tests exactly this.
     */
    final DependsOn dependsOnAnnotation = getClass().getAnnotation(DependsOn.class);

    @Override
    public int compareTo(Object other) {
        // Throws ClassCastException when other is not a Kit.
        return compareTo((Kit) other);
    }

    /**
     * Must run before initialize(), which reads fabric.
     */
    void injectParameters(Context context, Fabric fabric, InitializationCallback<Result> callback, IdManager idManager) {
        this.fabric = fabric;
        // Until this runs, getContext() returns null.
        this.context = new FabricContext(context, getIdentifier(), getPath());
        this.initializationCallback = callback;
        this.idManager = idManager;
    }

    // Runs the initialization task on the executor supplied by fabric.
    final void initialize() {
        this.initializationTask.executeOnExecutor(this.fabric.getExecutorService(), new Void[]{null});
    }

    protected IdManager getIdManager() {
        return this.idManager;
    }

    public Context getContext() {
        return this.context;
    }

    public Fabric getFabric() {
        return this.fabric;
    }

    public String getPath() {
        // When getIdentifier() returns "x", this is ".Fabric/x" where the separator is "/".
        return ".Fabric" + File.separator + getIdentifier();
    }

    // Sorts a kit after the kits it depends on, and annotated kits after plain ones.
    public int compareTo(Kit other) {
        // Example: a kit B annotated with DependsOn(A.class), compared with an A instance, returns
        // 1 here, so B sorts after A; comparing A with B returns -1 at the next check.
        if (containsAnnotatedDependency(other)) {
            return 1;
        }
        // With no dependency either way, the two kits compare equal unless only one is annotated.
        if (other.containsAnnotatedDependency(this)) {
            return -1;
        }
        if (hasAnnotatedDependency() && !other.hasAnnotatedDependency()) {
            return 1;
        }
        if (!hasAnnotatedDependency() && other.hasAnnotatedDependency()) {
            return -1;
        }
        return 0;
    }

    // True when the annotation on this class lists a type that the given kit is an instance of.
    boolean containsAnnotatedDependency(Kit other) {
        if (hasAnnotatedDependency()) {
            Class[] dependencies = this.dependsOnAnnotation.value();
            for (Class dependency : dependencies) {
                // isAssignableFrom also matches subclasses, so listing a base type covers every
                // kit derived from it.
                if (dependency.isAssignableFrom(other.getClass())) {
                    return true;
                }
            }
        }
        return false;
    }

    boolean hasAnnotatedDependency() {
        return this.dependsOnAnnotation != null;
    }

    /**
     * Dependencies are kept on the task, not on the kit; this only passes them through.
     */
    protected Collection<Task> getDependencies() {
        return this.initializationTask.getDependencies();
    }

    public abstract String getVersion();

    protected void onPostExecute(Result result) {
    }

    public abstract String getIdentifier();

    protected void onCancelled(Result result) {
    }

    protected boolean onPreExecute() {
        // Defaults to true; subclasses may override.
        return true;
    }

    protected abstract Result doInBackground();
}
