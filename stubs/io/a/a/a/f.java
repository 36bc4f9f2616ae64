package io.a.a.a;

/**
 * Stand-in for Fabric's kit initialisation callback (see c).
 */
public interface f<Result> {
    void a(Result result);

    void a(Exception exception);
}
