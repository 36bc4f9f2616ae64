package io.a.a.a;

import io.a.a.a.a.c.l;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.ExecutorService;

/**
 * Stand-in for Fabric's kit initialisation task (see c): runs the kit's f() on the executor, then
 * hands the result to the kit and to its callback.
 */
class h<Result> {

    private final i<Result> kit;
    private final Collection<l> dependencies = new ArrayList<>();

    h(i<Result> kit) {
        this.kit = kit;
    }

    void a(ExecutorService executor, Void[] params) {
        executor.execute(() -> {
            try {
                Result result = kit.f();
                kit.a(result);
                if (kit.h != null) {
                    kit.h.a(result);
                }
            } catch (Exception e) {
                if (kit.h != null) {
                    kit.h.a(e);
                }
            }
        });
    }

    Collection<l> c() {
        return dependencies;
    }
}
