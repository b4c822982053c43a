/*
 * A manual runner rather than a check: it asserts nothing and only prints. It creates the launcher
 * activity and, if that one finished while starting another, creates the next one instead. Only
 * one such hand-off is followed. The views are then walked depth first from the window's root.
 */
package com.bravaria.missedcall;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The README's start command: launches the app through its launcher intent, follows the activity it
 * hands on to and prints the texts and buttons that screen shows. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = launch(launch);
        Intent next = shadowOf(activity).getNextStartedActivity();
        // An activity that starts another but keeps running is printed itself; the hand-off is
        // followed only when the first one finishes.
        if (next != null && activity.isFinishing()) activity = launch(next);
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + activity.getTitle());
        print(activity.getWindow().getDecorView());
    }

    /** Creates the activity and, as Android does, goes on to show it only when it isn't finishing. */
    private static Activity launch(Intent intent) throws Exception {
        // The class is loaded by name from the intent's component, so any activity the launcher
        // hands on to can be built.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).create();
        // postCreate(null) stands for a fresh start with no saved state.
        if (!controller.get().isFinishing()) controller.start().postCreate(null).resume().visible();
        // Idling lets posted work, such as fragment transactions, run before the views are read.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private static void print(View view) {
        // Pages beside the current one are laid out too, off the screen: only what is on it prints.
        if (!view.isShown() || !view.getGlobalVisibleRect(new android.graphics.Rect())) return;
        // Buttons are tested first because a Button is also a TextView; the brackets set them
        // apart from plain text.
        if (view instanceof Button) System.out.println("[" + ((Button) view).getText() + "]");
        else if (view instanceof TextView && ((TextView) view).getText().length() > 0) System.out.println(((TextView) view).getText());
        // Children are visited in their layout order, so the output follows the screen from top to
        // bottom of the view tree.
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
    }
}
