/*
 * Stand-in for the page indicator library's fill animation (not served here): the selected dot
 * empties to a ring of the stroke width and the selecting dot fills up to its radius, while the
 * colours swap. Values: selected dot's colour, selecting dot's colour, selected dot's stroke,
 * selecting dot's stroke.
 */
package com.rd.b.d;

import android.animation.PropertyValuesHolder;

public class e_2 extends b_2 {

    private int selectedColor;
    private int unselectedColor;
    private int radius;
    private int stroke;

    public e_2(com.rd.b.b.b_2.a_2 listener) {
        super(listener);
    }

    public void a(int selectedColor, int unselectedColor, int radius, int stroke) {
        this.selectedColor = selectedColor;
        this.unselectedColor = unselectedColor;
        this.radius = radius;
        this.stroke = stroke;
    }

    @Override
    protected PropertyValuesHolder[] d() {
        return new PropertyValuesHolder[] {
                color("selected", this.selectedColor, this.unselectedColor),
                color("selecting", this.unselectedColor, this.selectedColor),
                number("selectedStroke", this.radius, this.stroke),
                number("selectingStroke", this.stroke, this.radius)
        };
    }
}
