/*
 * Stand-in for the page indicator library's worm animation (not served here): the selection
 * stretches towards the other dot in the first half and its tail follows in the second. Values:
 * start and end of the worm along the indicator.
 */
package com.rd.b.d;

import android.animation.PropertyValuesHolder;

public class k extends b_2 {

    protected int fromCoordinate;
    protected int toCoordinate;
    protected int radius;
    protected boolean isRightSide;

    public k(com.rd.b.b.b_2.a_2 listener) {
        super(listener);
    }

    public void b(int fromCoordinate, int toCoordinate, int radius, boolean isRightSide) {
        this.fromCoordinate = fromCoordinate;
        this.toCoordinate = toCoordinate;
        this.radius = radius;
        this.isRightSide = isRightSide;
    }

    public void a_6(long duration) {
        this.duration = duration;
    }

    @Override
    protected PropertyValuesHolder[] d() {
        int fromStart = this.fromCoordinate - this.radius;
        int fromEnd = this.fromCoordinate + this.radius;
        int toStart = this.toCoordinate - this.radius;
        int toEnd = this.toCoordinate + this.radius;
        // the leading edge moves in the first half, the trailing edge in the second
        if (this.isRightSide) {
            return new PropertyValuesHolder[] {
                    number("start", fromStart, fromStart, toStart),
                    number("end", fromEnd, toEnd, toEnd)
            };
        }
        return new PropertyValuesHolder[] {
                number("start", fromStart, toStart, toStart),
                number("end", fromEnd, fromEnd, toEnd)
        };
    }
}
