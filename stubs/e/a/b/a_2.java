/*
 * Stand-in for the promise library's promise (not served here). a(value) resolves it and
 * a(exception) rejects it, once; a later settle is ignored. a(success callback) runs on success,
 * a(failure callback) runs on failure, each returning this promise; b(function) chains to the
 * promise the function returns. Callbacks run on the thread that settles the promise, or at once
 * on the adding thread when it is already settled.
 */
package e.a.b;

import java.util.ArrayList;
import java.util.List;

import e.a.c.b_2;
import e.a.c.c_2;

public class a_2<T> {

    // settled yet, and how
    private boolean settled;
    private boolean failed;
    private T value;
    private Exception error;

    // callbacks waiting for the outcome
    private final List<b_2<T>> successCallbacks = new ArrayList<>();
    private final List<c_2<Throwable, Void>> failureCallbacks = new ArrayList<>();

    public void a(T value) {
        List<b_2<T>> toRun;
        synchronized (this) {
            if (this.settled) {
                return;
            }
            this.settled = true;
            this.value = value;
            toRun = new ArrayList<>(this.successCallbacks);
            this.successCallbacks.clear();
            this.failureCallbacks.clear();
        }
        for (b_2<T> callback : toRun) {
            callback.a(value);
        }
    }

    public void a(Exception error) {
        List<c_2<Throwable, Void>> toRun;
        synchronized (this) {
            if (this.settled) {
                return;
            }
            this.settled = true;
            this.failed = true;
            this.error = error;
            toRun = new ArrayList<>(this.failureCallbacks);
            this.successCallbacks.clear();
            this.failureCallbacks.clear();
        }
        for (c_2<Throwable, Void> callback : toRun) {
            callback.a(error);
        }
    }

    public a_2<T> a(b_2<T> callback) {
        synchronized (this) {
            if (!this.settled) {
                this.successCallbacks.add(callback);
                return this;
            }
        }
        if (!this.failed) {
            callback.a(this.value);
        }
        return this;
    }

    public a_2<T> a(c_2<Throwable, Void> callback) {
        synchronized (this) {
            if (!this.settled) {
                this.failureCallbacks.add(callback);
                return this;
            }
        }
        if (this.failed) {
            callback.a(this.error);
        }
        return this;
    }

    public <R> a_2<R> b(final c_2<T, a_2<R>> function) {
        final a_2<R> next = new a_2<>();
        a(new b_2<T>() {
            @Override
            public void a(T value) {
                a_2<R> inner = function.a(value);
                inner.a(new b_2<R>() {
                    @Override
                    public void a(R result) {
                        next.a(result);
                    }
                });
                inner.a(new c_2<Throwable, Void>() {
                    @Override
                    public Void a(Throwable throwable) {
                        next.a((Exception) throwable);
                        return null;
                    }
                });
            }
        });
        a(new c_2<Throwable, Void>() {
            @Override
            public Void a(Throwable throwable) {
                next.a((Exception) throwable);
                return null;
            }
        });
        return next;
    }
}
