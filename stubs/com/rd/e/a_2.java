/*
 * Stand-in for the page indicator library's coordinate helper (not served here): a(values,
 * position) is the coordinate of that dot's centre along the indicator, the dots being a radius
 * apart.
 */
package com.rd.e;

public class a_2 {

    public static int a(com.rd.c.c.a_2 indicator, int position) {
        int radius = indicator.m();
        return radius + position * (radius * 3);
    }
}
