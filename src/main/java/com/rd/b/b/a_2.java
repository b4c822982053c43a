/*
 * Builds one animation at a time from values held by d. c() switches on the type returned by d.b()
 * and calls the matching builder. Each builder takes an object from the factory a_5, configures it
 * from d, and stores it in c. Then, depending on f, it either hands the object e through a(float)
 * or calls its c(). The public a(float) and a() set or clear f and e before rebuilding, and b()
 * calls b() on the object built last.
 */
package com.rd.b.b;

import com.rd.b.d.c_2;
import com.rd.b.d.d_2;
import com.rd.b.d.e_2;
import com.rd.b.d.f_2;
import com.rd.b.d.g_2;
import com.rd.b.d.h;
import com.rd.b.d.i;
import com.rd.b.d.j;
import com.rd.b.d.k;

public class a_2 {

    // animation factory
    private b_2 a_5;
    // animation currently running
    private com.rd.b.d.b_2 c;
    // true while the progress is driven from outside
    private boolean f;
    /**
     * Holds the value given to a(float). Builders use it only while f is true, and a() resets it
     * to 0.
     */
    private float e;

    /**
     * The same listener is given to the factory in the constructor. c() also calls its a(null) for
     * NONE, without building anything.
     */
    private b_2.a_2 b;
    private com.rd.c.c.a_2 d;

    public a_2(com.rd.c.c.a_2 valueController, b_2.a_2 listener) {
        this.a_5 = new b_2(listener);
        this.b = listener;
        this.d = valueController;
    }

    // starts the animation matching the configured animation type
    private void c() {
        // NONE leaves the c field untouched, so the object from an earlier build stays the one b()
        // acts on.
        com.rd.b.d.a_2 animationType = this.d.b();
        switch (animationType) {
            case NONE:
                this.b.a(null);
                break;
            case COLOR:
                d();
                break;
            case SCALE:
                g();
                break;
            case WORM:
                l();
                break;
            case FILL:
                f();
                break;
            case SLIDE:
                i();
                break;
            case THIN_WORM:
                k();
                break;
            case DROP:
                e();
                break;
            case SWAP:
                j();
                break;
            case SCALE_DOWN:
                h();
                break;
        }
    }

    /**
     * Passes d.t() before d.p(), then the duration from d.a(). Every builder ends with the same
     * choice between a(e) and c().
     */
    private void d() {
        int unselectedColor = this.d.p();
        int selectedColor = this.d.t();
        long duration = this.d.a();

        c_2 colorAnimation = this.a_5.a();
        colorAnimation.a(selectedColor, unselectedColor);
        colorAnimation.a(duration);

        if (this.f) {
            colorAnimation.a(this.e);
        } else {
            colorAnimation.c();
        }

        // Overwritten on each rebuild; only the latest object is reachable by b().
        this.c = colorAnimation;
    }

    private void e() {
        // When d.z() is true the pair is (d.q(), d.r()), otherwise (d.f(), d.q()). Both positions
        // go through com.rd.e.a_2.a to become coordinates, and the slide, swap and worm builders
        // repeat the same steps.
        int selectedPosition = this.d.z() ? this.d.q() : this.d.f();
        int selectingPosition = this.d.z() ? this.d.r() : this.d.q();

        int selectedCoordinate = com.rd.e.a_2.a(this.d, selectedPosition);
        int selectingCoordinate = com.rd.e.a_2.a(this.d, selectingPosition);

        int width = this.d.l();
        int height = this.d.j();
        int radius = this.d.m();
        long duration = this.d.a();

        // For any orientation other than HORIZONTAL, width takes the height value, so both sizes
        // below come from one dimension.
        if (this.d.g() != com.rd.c.c.b_2.HORIZONTAL) {
            width = height;
        }

        // With width 20 and radius 6 this gives dotWidth 38 and dotHeight 26.
        int dotWidth = width + (radius * 3);
        int dotHeight = width + radius;

        d_2 dropAnimation = this.a_5.b();
        dropAnimation.a_7(duration);
        dropAnimation.a(selectedCoordinate, selectingCoordinate, dotWidth, dotHeight, radius);

        if (this.f) {
            dropAnimation.a(this.e);
        } else {
            dropAnimation.c();
        }

        this.c = dropAnimation;
    }

    private void f() {
        int unselectedColor = this.d.p();
        int selectedColor = this.d.t();
        int radius = this.d.m();
        int stroke = this.d.s();
        long duration = this.d.a();

        e_2 fillAnimation = this.a_5.c();
        fillAnimation.a(selectedColor, unselectedColor, radius, stroke);
        fillAnimation.a(duration);

        if (this.f) {
            fillAnimation.a(this.e);
        } else {
            fillAnimation.c();
        }

        this.c = fillAnimation;
    }

    private void g() {
        int unselectedColor = this.d.p();
        int selectedColor = this.d.t();
        int radius = this.d.m();
        float scaleFactor = this.d.o();
        long duration = this.d.a();

        f_2 scaleAnimation = this.a_5.d();
        scaleAnimation.a(selectedColor, unselectedColor, radius, scaleFactor);
        scaleAnimation.a(duration);

        if (this.f) {
            scaleAnimation.a(this.e);
        } else {
            scaleAnimation.c();
        }

        this.c = scaleAnimation;
    }

    private void h() {
        int unselectedColor = this.d.p();
        int selectedColor = this.d.t();
        int radius = this.d.m();
        float scaleFactor = this.d.o();
        long duration = this.d.a();

        g_2 scaleDownAnimation = this.a_5.e();
        scaleDownAnimation.a(selectedColor, unselectedColor, radius, scaleFactor);
        scaleDownAnimation.a(duration);

        if (this.f) {
            scaleDownAnimation.a(this.e);
        } else {
            scaleDownAnimation.c();
        }

        this.c = scaleDownAnimation;
    }


    private void i() {
        int selectedPosition = this.d.z() ? this.d.q() : this.d.f();
        int selectingPosition = this.d.z() ? this.d.r() : this.d.q();

        int selectedCoordinate = com.rd.e.a_2.a(this.d, selectedPosition);
        int selectingCoordinate = com.rd.e.a_2.a(this.d, selectingPosition);
        long duration = this.d.a();

        h slideAnimation = this.a_5.f();
        slideAnimation.a(selectedCoordinate, selectingCoordinate);
        slideAnimation.a(duration);

        if (this.f) {
            slideAnimation.a(this.e);
        } else {
            slideAnimation.c();
        }

        this.c = slideAnimation;
    }

    private void j() {
        int selectedPosition = this.d.z() ? this.d.q() : this.d.f();
        int selectingPosition = this.d.z() ? this.d.r() : this.d.q();

        int selectedCoordinate = com.rd.e.a_2.a(this.d, selectedPosition);
        int selectingCoordinate = com.rd.e.a_2.a(this.d, selectingPosition);

        long duration = this.d.a();

        i swapAnimation = this.a_5.g();
        swapAnimation.a(selectedCoordinate, selectingCoordinate);
        swapAnimation.a(duration);

        if (this.f) {
            swapAnimation.a(this.e);
        } else {
            swapAnimation.c();
        }

        this.c = swapAnimation;
    }

    private void k() {
        int selectedPosition = this.d.z() ? this.d.q() : this.d.f();
        int selectingPosition = this.d.z() ? this.d.r() : this.d.q();

        int selectedCoordinate = com.rd.e.a_2.a(this.d, selectedPosition);
        int selectingCoordinate = com.rd.e.a_2.a(this.d, selectingPosition);

        // Only a larger target position gives true: 2 to 4 gives true, while 4 to 2 or equal
        // positions give false.
        boolean isRightSide = selectingPosition > selectedPosition;
        int radius = this.d.m();
        long duration = this.d.a();

        j thinWormAnimation = this.a_5.h();
        thinWormAnimation.b(selectedCoordinate, selectingCoordinate, radius, isRightSide);
        // The worm builders set the duration through a_6, while the others use a.
        thinWormAnimation.a_6(duration);

        if (this.f) {
            thinWormAnimation.a(this.e);
        } else {
            thinWormAnimation.c();
        }

        this.c = thinWormAnimation;
    }

    private void l() {
        int selectedPosition = this.d.z() ? this.d.q() : this.d.f();
        int selectingPosition = this.d.z() ? this.d.r() : this.d.q();

        int selectedCoordinate = com.rd.e.a_2.a(this.d, selectedPosition);
        int selectingCoordinate = com.rd.e.a_2.a(this.d, selectingPosition);

        boolean isRightSide = selectingPosition > selectedPosition;
        int radius = this.d.m();
        long duration = this.d.a();

        k wormAnimation = this.a_5.i();
        wormAnimation.b(selectedCoordinate, selectingCoordinate, radius, isRightSide);
        wormAnimation.a_6(duration);

        if (this.f) {
            wormAnimation.a(this.e);
        } else {
            wormAnimation.c();
        }

        this.c = wormAnimation;
    }

    // sets the progress from outside and restarts the animation
    public void a(float progress) {
        // f is set before rebuilding so the new object receives this value instead of having c()
        // called on it.
        this.f = true;
        this.e = progress;

        c();
    }

    // stops the running animation, if any
    public void b() {
        // c is null until a builder other than NONE has run, so nothing happens before then.
        if (this.c != null) {
            this.c.b();
        }
    }

    // leaves the interactive mode and restarts the animation
    public void a() {
        // Clears the value mode before rebuilding, so the new object gets c() and the old value is
        // dropped.
        this.f = false;
        this.e = 0;

        c();
    }
}
