/*
 * Stand-in for the page indicator library's scale animation (not served here): the selected dot
 * shrinks from its radius to radius times the scale factor and the selecting dot grows back,
 * while the colours swap. Values: selected dot's colour, selecting dot's colour, selected dot's
 * radius, selecting dot's radius.
 */
package com.rd.b.d;

import android.animation.PropertyValuesHolder;

public class f_2 extends b_2 {

    protected int selectedColor;
    protected int unselectedColor;
    protected int radius;
    protected float scaleFactor;

    public f_2(com.rd.b.b.b_2.a_2 listener) {
        super(listener);
    }

    public void a(int selectedColor, int unselectedColor, int radius, float scaleFactor) {
        this.selectedColor = selectedColor;
        this.unselectedColor = unselectedColor;
        this.radius = radius;
        this.scaleFactor = scaleFactor;
    }

    @Override
    protected PropertyValuesHolder[] d() {
        int scaled = (int) (this.radius * this.scaleFactor);
        return new PropertyValuesHolder[] {
                color("selected", this.selectedColor, this.unselectedColor),
                color("selecting", this.unselectedColor, this.selectedColor),
                number("selectedRadius", this.radius, scaled),
                number("selectingRadius", scaled, this.radius)
        };
    }
}
