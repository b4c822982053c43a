/*
 * Stand-in for the page indicator library's colour animation (not served here): the selected dot
 * turns from the selected to the unselected colour and the selecting dot the other way. Values:
 * selected dot's colour, selecting dot's colour.
 */
package com.rd.b.d;

import android.animation.PropertyValuesHolder;

public class c_2 extends b_2 {

    private int selectedColor;
    private int unselectedColor;

    public c_2(com.rd.b.b.b_2.a_2 listener) {
        super(listener);
    }

    public void a(int selectedColor, int unselectedColor) {
        this.selectedColor = selectedColor;
        this.unselectedColor = unselectedColor;
    }

    @Override
    protected PropertyValuesHolder[] d() {
        return new PropertyValuesHolder[] {
                color("selected", this.selectedColor, this.unselectedColor),
                color("selecting", this.unselectedColor, this.selectedColor)
        };
    }
}
