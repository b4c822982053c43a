/*
 * Stand-in for the promise library's success callback (not served here): a(value) receives the
 * value a promise resolved with.
 */
package e.a.c;

public interface b_2<T> {

    void a(T value);
}
