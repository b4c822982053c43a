/*
 * Stand-in for the promise library's function callback (not served here): a(value) maps one
 * value to another, such as an error to nothing or a value to the next promise.
 */
package e.a.c;

public interface c_2<A, B> {

    B a(A value);
}
