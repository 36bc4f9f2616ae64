package io.a.a.a.a.c;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Stand-in for Fabric's "depends on" kit annotation (see io.a.a.a.c): a() lists the kit types a
 * kit starts after.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface d {
    Class[] a();
}
