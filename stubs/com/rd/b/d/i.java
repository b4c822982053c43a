/*
 * Stand-in for the page indicator library's swap animation (not served here): the selected dot
 * moves to the other coordinate while the dot there moves the other way. Values: selected dot's
 * coordinate, other dot's coordinate.
 */
package com.rd.b.d;

import android.animation.PropertyValuesHolder;

public class i extends h {

    public i(com.rd.b.b.b_2.a_2 listener) {
        super(listener);
    }

    @Override
    protected PropertyValuesHolder[] d() {
        return new PropertyValuesHolder[] {
                number("coordinate", this.fromCoordinate, this.toCoordinate),
                number("otherCoordinate", this.toCoordinate, this.fromCoordinate)
        };
    }
}
