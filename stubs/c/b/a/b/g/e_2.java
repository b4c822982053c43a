/*
 * Stand-in for Play services' task success listener (not served here): a(result) receives the
 * result of a task that succeeded.
 */
package c.b.a.b.g;

public interface e_2<T> {

    void a(T result);
}
