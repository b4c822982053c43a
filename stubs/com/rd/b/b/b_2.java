/*
 * Stand-in for the page indicator library's animation factory (not served here): each method
 * gives the one animation of its kind, made on first use, reporting to the listener.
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

public class b_2 {

    /**
     * Receives each value of a running animation: the animated numbers in the order the
     * animation lists them, or null when there is no animation.
     */
    public interface a_2 {
        void a(int[] value);
    }

    private final a_2 listener;

    private c_2 color;
    private d_2 drop;
    private e_2 fill;
    private f_2 scale;
    private g_2 scaleDown;
    private h slide;
    private i swap;
    private j thinWorm;
    private k worm;

    public b_2(a_2 listener) {
        this.listener = listener;
    }

    public c_2 a() {
        if (this.color == null) {
            this.color = new c_2(this.listener);
        }
        return this.color;
    }

    public d_2 b() {
        if (this.drop == null) {
            this.drop = new d_2(this.listener);
        }
        return this.drop;
    }

    public e_2 c() {
        if (this.fill == null) {
            this.fill = new e_2(this.listener);
        }
        return this.fill;
    }

    public f_2 d() {
        if (this.scale == null) {
            this.scale = new f_2(this.listener);
        }
        return this.scale;
    }

    public g_2 e() {
        if (this.scaleDown == null) {
            this.scaleDown = new g_2(this.listener);
        }
        return this.scaleDown;
    }

    public h f() {
        if (this.slide == null) {
            this.slide = new h(this.listener);
        }
        return this.slide;
    }

    public i g() {
        if (this.swap == null) {
            this.swap = new i(this.listener);
        }
        return this.swap;
    }

    public j h() {
        if (this.thinWorm == null) {
            this.thinWorm = new j(this.listener);
        }
        return this.thinWorm;
    }

    public k i() {
        if (this.worm == null) {
            this.worm = new k(this.listener);
        }
        return this.worm;
    }
}
