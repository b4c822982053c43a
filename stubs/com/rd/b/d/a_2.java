/*
 * Stand-in for the page indicator library's animation types (not served here).
 */
package com.rd.b.d;

public enum a_2 {
    NONE,
    COLOR,
    SCALE,
    WORM,
    FILL,
    SLIDE,
    THIN_WORM,
    DROP,
    SWAP,
    SCALE_DOWN
}
