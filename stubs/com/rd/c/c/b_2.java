/*
 * Stand-in for the page indicator library's orientation (not served here).
 */
package com.rd.c.c;

public enum b_2 {
    HORIZONTAL,
    VERTICAL
}
