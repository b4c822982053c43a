/*
 * Spinner whose setEnabled also spreads the enabled state to its children and grandchildren,
 * fading image views to 60% opacity instead of disabling them.
 */
package com.bravaria.missedcall.setup;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatSpinner;

import java.util.ArrayList;
import java.util.List;

public class NumeroCountrySpinner extends AppCompatSpinner {

    public NumeroCountrySpinner(Context context) {
        super(context);
    }

    public NumeroCountrySpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void applyEnabledState(View child, boolean enabled) {
        if (child instanceof ImageView) {
            child.setAlpha(enabled ? 1.0f : 0.6f);
        } else {
            child.setEnabled(enabled);
        }
    }

    /**
     * Walks two levels only: direct children first, then the children of any direct child that is
     * a ViewGroup. Deeper views are left unchanged.
     */
    private void setEnableView(boolean enabled) {
        List<ViewGroup> children = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof ViewGroup) {
                children.add((ViewGroup)child);
            }
            applyEnabledState(child, enabled);
        }
        for (int i = 0; i < children.size(); i++) {
            ViewGroup view = children.get(i);
            for (int j = 0; j < view.getChildCount(); j++) {
                applyEnabledState(view.getChildAt(j), enabled);
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Posting defers the call until queued UI work has run, so children added after inflation
        // also receive the current enabled state.
        post(new Runnable() {
            @Override
            public void run() {
                setEnabled(isEnabled());
            }
        });
    }

    @Override
    public void setEnabled(boolean enabled) {
        // super.setEnabled runs first so the view's own state is updated before its children are
        // changed to match.
        super.setEnabled(enabled);
        setEnableView(enabled);
    }
}
