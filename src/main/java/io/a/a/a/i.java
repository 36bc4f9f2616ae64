package io.a.a.a;

import android.content.Context;

import io.a.a.a.a.b.o;

import java.io.File;
import java.util.Collection;

public abstract class i<Result> implements Comparable {
    c e_3;
    Context g;
    f<Result> h;
    o i_3;
    h<Result> f = new h<>(this);
    /**
     * Null when the class has no such annotation; u() tests exactly this.
     */
    final io.a.a.a.a.c.d j = getClass().getAnnotation(io.a.a.a.a.c.d.class);

    @Override
    public int compareTo(Object other) {
        // Throws ClassCastException when other is not an i.
        return a((i) other);
    }

    /**
     * Must run before p(), which reads e_3.
     */
    void a(Context context, c fabric, f<Result> callback, o idManager) {
        this.e_3 = fabric;
        // Until this runs, r() returns null.
        this.g = new d(context, b(), t());
        this.h = callback;
        this.i_3 = idManager;
    }

    // Runs the initialization task on the executor supplied by e_3.
    final void p() {
        this.f.a(this.e_3.f(), new Void[]{(Void) null});
    }

    protected o q() {
        return this.i_3;
    }

    public Context r() {
        return this.g;
    }

    public c s() {
        return this.e_3;
    }

    public String t() {
        // When b() returns "x", this is ".Fabric/x" where the separator is "/".
        return ".Fabric" + File.separator + b();
    }

    // Sorts a kit after the kits it depends on, and annotated kits after plain ones.
    public int a(i other) {
        if (b(other)) {
            return 1;
        }
        // With no dependency either way, the two kits compare equal unless only one is annotated.
        if (other.b(this)) {
            return -1;
        }
        if (u() && !other.u()) {
            return 1;
        }
        if (!u() && other.u()) {
            return -1;
        }
        return 0;
    }

    // True when the annotation on this class lists a type that the given kit is an instance of.
    boolean b(i other) {
        if (u()) {
            Class[] dependencies = this.j.a();
            for (Class dependency : dependencies) {
                if (dependency.isAssignableFrom(other.getClass())) {
                    return true;
                }
            }
        }
        return false;
    }

    boolean u() {
        return this.j != null;
    }

    protected Collection<io.a.a.a.a.c.l> v() {
        return this.f.c();
    }

    public abstract String a();

    protected void a(Result result) {
    }

    public abstract String b();

    protected void b(Result result) {
    }

    protected boolean b_() {
        // Defaults to true; subclasses may override.
        return true;
    }

    protected abstract Result f();
}
