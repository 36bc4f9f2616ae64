package io.a.a.a.a.c;

/**
 * Stand-in for a Fabric start-up task that a kit waits for (see io.a.a.a.c).
 */
public interface l {
}
