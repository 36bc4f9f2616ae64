package io.fabric.sdk.android;

/**
 * Stand-in for Fabric's kit initialisation callback (see Fabric).
 */
public interface InitializationCallback<Result> {
    void success(Result result);

    void failure(Exception exception);
}
