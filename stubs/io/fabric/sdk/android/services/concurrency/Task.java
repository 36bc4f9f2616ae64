package io.fabric.sdk.android.services.concurrency;

/**
 * Stand-in for a Fabric start-up task that a kit waits for (see io.fabric.sdk.android.Fabric).
 */
public interface Task {
}
