/*
 * Stand-in for Play services' task (not served here): a(listener) adds a success listener and
 * returns the task; b(result) completes it. Listeners run on the main looper, also those added
 * after completion.
 */
package c.b.a.b.g;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Only success is modelled: there is no failure, cancellation or exception state, unlike the Play
 * services Task.
 */
public class h<T> {

    private boolean done;
    private T result;
    private final List<e_2<T>> listeners = new ArrayList<>();

    public h<T> a(e_2<T> listener) {
        synchronized (this) {
            if (!this.done) {
                this.listeners.add(listener);
                return this;
            }
        }
        c(listener, this.result);
        return this;
    }

    public void b(T result) {
        List<e_2<T>> toRun;
        synchronized (this) {
            if (this.done) {
                return;
            }
            this.done = true;
            this.result = result;
            toRun = new ArrayList<>(this.listeners);
            this.listeners.clear();
        }
        for (e_2<T> listener : toRun) {
            c(listener, result);
        }
    }

    private static <T> void c(final e_2<T> listener, final T result) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.a(result);
            }
        });
    }
}
