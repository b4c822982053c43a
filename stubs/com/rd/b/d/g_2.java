/*
 * Stand-in for the page indicator library's scale-down animation (not served here): the scale
 * animation the other way round, the selected dot being the small one; it grows from radius times
 * the scale factor to its radius and the selecting dot shrinks. Values as in the scale animation.
 */
package com.rd.b.d;

import android.animation.PropertyValuesHolder;

public class g_2 extends f_2 {

    public g_2(com.rd.b.b.b_2.a_2 listener) {
        super(listener);
    }

    @Override
    protected PropertyValuesHolder[] d() {
        int scaled = (int) (this.radius * this.scaleFactor);
        return new PropertyValuesHolder[] {
                color("selected", this.selectedColor, this.unselectedColor),
                color("selecting", this.unselectedColor, this.selectedColor),
                number("selectedRadius", scaled, this.radius),
                number("selectingRadius", this.radius, scaled)
        };
    }
}
