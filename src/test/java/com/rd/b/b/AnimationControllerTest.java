/*
 * Drives com.rd.b.b.a_2 for each animation type with a fixed geometry and fixed colours, and
 * collects every int array handed to the seen::add callback. Tests either call a with a progress,
 * or call a() and then idle the main looper for 500 ms. Each assertion compares only the last
 * array seen.
 */
package com.rd.b.b;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import android.os.Looper;
import com.rd.b.d.a_2;
import com.rd.c.c.b_2;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import java.time.Duration;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class AnimationControllerTest {
    private static final int S = 0xffff0000, U = 0xff0000ff;
    private final List<int[]> seen = new ArrayList<>();

    // Dots at 6, 24, 42 (radius 6), 12 wide, 30 high; dot 0 to 2, interactive 2 to 1.
    private com.rd.b.b.a_2 controller(a_2 type, boolean interactive, b_2 o) {
        return new com.rd.b.b.a_2(new com.rd.c.c.a_2() {{
            animationType = type;
            interactiveAnimation = interactive;
            orientation = o;
            selectedColor = S;
            unselectedColor = U;
            height = 30;
            selectedPosition = 2;
            selectingPosition = 1;
        }}, seen::add);
    }

    private int[] last() {
        return seen.get(seen.size() - 1);
    }

    // 23: each type's end values, set to progress 1 or run freely
    @Test
    public void eachTypeReachesItsEndValues() {
        // End values trace the geometry: SLIDE ends at 42, the centre of dot 2, WORM spans 36 to
        // 48 around it (42 - 6, 42 + 6), and SWAP ends at 42 and 6, the centres of dots 2 and 0.
        Object[][] cases = {
                {a_2.COLOR, new int[]{U, S}}, {a_2.SCALE, new int[]{U, S, 4, 6}},
                {a_2.SCALE_DOWN, new int[]{U, S, 6, 4}}, {a_2.FILL, new int[]{U, S, 1, 6}},
                {a_2.SLIDE, new int[]{42}}, {a_2.SWAP, new int[]{42, 6}}, {a_2.WORM, new int[]{36, 48}},
                {a_2.THIN_WORM, new int[]{36, 48, 12}}, {a_2.DROP, new int[]{42, 18, 6}}};
        for (Object[] c : cases) {
            var controller = controller((a_2) c[0], false, b_2.HORIZONTAL);
            controller.a(1f);
            assertArrayEquals(c[0] + " progress", (int[]) c[1], last());
            controller.a();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            assertArrayEquals(c[0] + " run", (int[]) c[1], last());
        }
        controller(a_2.NONE, false, b_2.HORIZONTAL).a(0.5f);
        // The NONE controller must pass null to the callback; if it passed nothing, last() would
        // still return the DROP case's array.
        assertNull(last());
    }

    // 23: halfway: drop height by size and orientation, worm direction
    @Test
    public void halfwayFollowsSizeOrientationAndDirection() {
        // Halfway between dot 0 (6) and dot 2 (42), the drop sits at 24; only the second value
        // changes with orientation.
        controller(a_2.DROP, false, b_2.HORIZONTAL).a(0.5f);
        assertArrayEquals(new int[]{24, 30, 6}, last());
        controller(a_2.DROP, false, b_2.VERTICAL).a(0.5f);
        assertArrayEquals(new int[]{24, 48, 6}, last());
        // Halfway, the worm covers both dots: 0 is 6 - 6 and 48 is 42 + 6.
        controller(a_2.WORM, false, b_2.HORIZONTAL).a(0.5f);
        assertArrayEquals(new int[]{0, 48}, last());
        // In interactive mode the movement runs from dot 2 to dot 1, so the worm starts at 24 - 6
        // = 18.
        controller(a_2.THIN_WORM, true, b_2.HORIZONTAL).a(0.5f);
        assertArrayEquals(new int[]{18, 48, 6}, last());
    }

    // 23: stop halts a started animation, and is harmless before one
    @Test
    public void stopHaltsTheRunningAnimation() {
        var controller = controller(a_2.SLIDE, false, b_2.HORIZONTAL);
        // A stop before any start must not throw.
        controller.b();
        controller.a();
        int count = seen.size();
        controller.b();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(count, seen.size());
        // No value arrives after the stop, and the slide rests at 6, the centre of dot 0.
        assertEquals(6, last()[0]);
    }
}
