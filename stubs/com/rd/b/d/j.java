/*
 * Stand-in for the page indicator library's thin worm animation (not served here): the worm
 * animation whose height also thins from the dot's diameter to its radius at the middle and back.
 * Values: start and end of the worm, its height.
 */
package com.rd.b.d;

import android.animation.PropertyValuesHolder;

public class j extends k {

    public j(com.rd.b.b.b_2.a_2 listener) {
        super(listener);
    }

    @Override
    protected PropertyValuesHolder[] d() {
        PropertyValuesHolder[] worm = super.d();
        int diameter = this.radius * 2;
        return new PropertyValuesHolder[] {
                worm[0],
                worm[1],
                number("height", diameter, this.radius, diameter)
        };
    }
}
