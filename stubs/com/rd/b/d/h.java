/*
 * Stand-in for the page indicator library's slide animation (not served here): the selection
 * slides from one coordinate to the other. Values: coordinate.
 */
package com.rd.b.d;

import android.animation.PropertyValuesHolder;

public class h extends b_2 {

    protected int fromCoordinate;
    protected int toCoordinate;

    public h(com.rd.b.b.b_2.a_2 listener) {
        super(listener);
    }

    public void a(int fromCoordinate, int toCoordinate) {
        this.fromCoordinate = fromCoordinate;
        this.toCoordinate = toCoordinate;
    }

    @Override
    protected PropertyValuesHolder[] d() {
        return new PropertyValuesHolder[] {
                number("coordinate", this.fromCoordinate, this.toCoordinate)
        };
    }
}
