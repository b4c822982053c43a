/*
 * Stand-in for the page indicator library's drop animation (not served here): the dot travels
 * from one coordinate to the other while it rises from the dot height to the dot width and falls
 * back. Values: coordinate, height, radius.
 */
package com.rd.b.d;

import android.animation.PropertyValuesHolder;

public class d_2 extends b_2 {

    private int fromCoordinate;
    private int toCoordinate;
    private int dotWidth;
    private int dotHeight;
    private int radius;

    public d_2(com.rd.b.b.b_2.a_2 listener) {
        super(listener);
    }

    public void a_7(long duration) {
        this.duration = duration;
    }

    public void a(int fromCoordinate, int toCoordinate, int dotWidth, int dotHeight, int radius) {
        this.fromCoordinate = fromCoordinate;
        this.toCoordinate = toCoordinate;
        this.dotWidth = dotWidth;
        this.dotHeight = dotHeight;
        this.radius = radius;
    }

    @Override
    protected PropertyValuesHolder[] d() {
        return new PropertyValuesHolder[] {
                number("coordinate", this.fromCoordinate, this.toCoordinate),
                number("height", this.dotHeight, this.dotWidth, this.dotHeight),
                number("radius", this.radius, this.radius)
        };
    }
}
