/*
 * Plain JUnit test with no Android setup; assertSame demands the very object back, so returning an
 * equal copy would fail.
 */
package app.util;

import static org.junit.Assert.*;

import org.junit.Test;

public class NullGuardTest {

    // 24: a value passes through unchanged, null is refused
    @Test
    public void requireNonNull() {
        Object value = new Object();
        assertSame(value, NullGuard.requireNonNull(value));
        assertThrows(NullPointerException.class, () -> NullGuard.requireNonNull(null));
    }
}
