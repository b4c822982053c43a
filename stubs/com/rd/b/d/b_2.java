/*
 * Stand-in for the page indicator library's animation base (not served here). Each animation runs
 * an android.animation.ValueAnimator between the values it was given and hands every step's
 * values, in the order d() lists them, to the listener. c() starts it, b() stops it, a(fraction)
 * sets it at that fraction (0 to 1) without running.
 */
package com.rd.b.d;

import android.animation.ArgbEvaluator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;

public abstract class b_2 {

    private final com.rd.b.b.b_2.a_2 listener;
    // duration in ms
    protected long duration = 350;
    // the animator last built
    private ValueAnimator animator;

    protected b_2(com.rd.b.b.b_2.a_2 listener) {
        this.listener = listener;
    }

    public void a(long duration) {
        this.duration = duration;
    }

    // the values to animate, one holder each, built from what the setters were given
    protected abstract PropertyValuesHolder[] d();

    public void c() {
        e().start();
    }

    public void b() {
        if (this.animator != null && this.animator.isStarted()) {
            this.animator.cancel();
        }
    }

    public void a(float fraction) {
        e().setCurrentFraction(fraction);
    }

    // stops the animator before, and builds one from the current values
    private ValueAnimator e() {
        b();
        final PropertyValuesHolder[] holders = d();
        ValueAnimator built = ValueAnimator.ofPropertyValuesHolder(holders);
        built.setDuration(this.duration);
        built.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int[] value = new int[holders.length];
                for (int n = 0; n < holders.length; n++) {
                    value[n] = ((Number) animation.getAnimatedValue(holders[n].getPropertyName())).intValue();
                }
                listener.a(value);
            }
        });
        this.animator = built;
        return built;
    }

    // a number running through the given values
    protected static PropertyValuesHolder number(String name, int... values) {
        return PropertyValuesHolder.ofInt(name, values);
    }

    // a colour running from one to the other
    protected static PropertyValuesHolder color(String name, int from, int to) {
        PropertyValuesHolder holder = PropertyValuesHolder.ofInt(name, from, to);
        holder.setEvaluator(new ArgbEvaluator());
        return holder;
    }
}
