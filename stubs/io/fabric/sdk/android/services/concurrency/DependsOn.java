package io.fabric.sdk.android.services.concurrency;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Stand-in for Fabric's "depends on" kit annotation (see io.fabric.sdk.android.Fabric): value() lists the kit types a
 * kit starts after.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface DependsOn {
    Class[] value();
}
