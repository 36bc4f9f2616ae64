package io.fabric.sdk.android.services.common;

/**
 * Stand-in for Fabric's device id manager (see io.fabric.sdk.android.Fabric): the kits here read no ids.
 */
public class IdManager {
}
