package io.a.a.a.a.b;

/**
 * Stand-in for Fabric's device id manager (see io.a.a.a.c): the kits here read no ids.
 */
public class o {
}
