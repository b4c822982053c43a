/*
 * Stand-in for the page indicator library's indicator values (not served here): the settings and
 * positions the animation builder reads. The fields hold the defaults; a subclass may set them.
 */
package com.rd.c.c;

public class a_2 {

    // animation duration in ms
    protected long duration = 350;
    protected com.rd.b.d.a_2 animationType = com.rd.b.d.a_2.NONE;
    protected b_2 orientation = b_2.HORIZONTAL;
    protected int unselectedColor = 0x33ffffff;
    protected int selectedColor = 0xffffffff;
    // dot radius and stroke in px
    protected int radius = 6;
    protected int stroke = 1;
    // indicator width and height in px
    protected int width = 12;
    protected int height = 12;
    // radius of an unselected dot relative to a selected one, in the scale animations
    protected float scaleFactor = 0.7f;
    // true while the pager is being dragged, so the animation follows the drag
    protected boolean interactiveAnimation;
    protected int lastSelectedPosition;
    protected int selectedPosition;
    protected int selectingPosition;

    public long a() {
        return this.duration;
    }

    public com.rd.b.d.a_2 b() {
        return this.animationType;
    }

    public int f() {
        return this.lastSelectedPosition;
    }

    public b_2 g() {
        return this.orientation;
    }

    public int j() {
        return this.height;
    }

    public int l() {
        return this.width;
    }

    public int m() {
        return this.radius;
    }

    public float o() {
        return this.scaleFactor;
    }

    public int p() {
        return this.unselectedColor;
    }

    public int q() {
        return this.selectedPosition;
    }

    public int r() {
        return this.selectingPosition;
    }

    public int s() {
        return this.stroke;
    }

    public int t() {
        return this.selectedColor;
    }

    public boolean z() {
        return this.interactiveAnimation;
    }
}
