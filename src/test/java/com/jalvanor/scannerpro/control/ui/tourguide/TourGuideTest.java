/*
 * Robolectric tests that show a one-step tour guide over a button and check what the dimmed
 * overlay does with taps. setUp places a 200x100 button at the bottom centre of a fresh activity,
 * and show attaches a guide to it and runs the main looper. overlay finds the guide's view among
 * the decor view's children and returns null once the guide is gone. tap sends a down and up pair
 * straight to a view, and the taps list records each view the highlight's listener receives.
 */
package com.jalvanor.scannerpro.control.ui.tourguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TourGuideTest {

    private Activity activity;
    private Button target;
    /**
     * Filled by the highlight's click listener through taps::add; tests check both how many taps
     * arrived and which view each one carried.
     */
    private final List<View> taps = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout content = new FrameLayout(activity);
        target = new Button(activity);
        target.setText("Save");
        // The button sits at the bottom centre, leaving room above it for a step shown with
        // Gravity.TOP; its size of 200x100 lets the test hit its centre at an offset of (100, 50).
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(200, 100, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        content.addView(target, params);
        activity.setContentView(content);
        // Runs layout before any guide is attached, so the target already has a size and position
        // to highlight.
        idle();
    }

    private void idle() {
        // Moves the main looper's clock forward two seconds, running posted tasks and any delayed
        // ones due within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /**
     * Builds the guide in a fixed order: trigger, one step, highlight, then attachTo. The idle
     * afterwards lets the overlay be added and laid out before the test inspects it.
     */
    private TourGuide show(boolean cancelable) {
        TourGuide guide = TourGuide.create(activity);
        guide.setTrigger(TourGuide.TourGuideTrigger.CLICK);
        guide.addStep(new TourGuideStep().setTitle("Save").setDescription("Tap to save").setGravity(Gravity.TOP));
        guide.setHighlight(new TourGuideHighlight().setCancelable(cancelable).setHighlightColor(0xB3000000)
                .setOnClickListener(taps::add));
        guide.attachTo(target);
        idle();
        return guide;
    }

    /**
     * Only the decor view's direct children are searched, so a null result means no overlay is
     * attached at that level.
     */
    private FrameLayoutWithHole overlay() {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof FrameLayoutWithHole) {
                return (FrameLayoutWithHole) decor.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * The coordinates are local to the view that receives the events; tests pass window
     * coordinates, so they assume the overlay starts at the window's origin.
     */
    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The guide dims the window, shows the step above the target, and a tap on the target reaches the listener. */
    @Test
    public void guideShowsStepAndPassesTapOnHighlightedView() {
        show(false);
        FrameLayoutWithHole overlay = overlay();
        assertNotNull(overlay);
        // The container's first child holds the step title and its second holds the description.
        ViewGroup box = overlay.container;
        assertEquals("Save", ((TextView) box.getChildAt(0)).getText().toString());
        assertEquals("Tap to save", ((TextView) box.getChildAt(1)).getText().toString());
        int[] targetAt = new int[2];
        int[] boxAt = new int[2];
        target.getLocationInWindow(targetAt);
        box.getLocationInWindow(boxAt);
        // The step box's bottom edge must be at or above the target's top edge.
        assertTrue("step above the target", boxAt[1] + box.getHeight() <= targetAt[1]);

        // (10, 10) lies near the top-left corner, well away from a button anchored at the bottom
        // centre.
        tap(overlay, 10, 10);
        assertTrue("a tap beside the hole reaches nobody", taps.isEmpty());
        assertNotNull("not cancelable: the guide stays", overlay());

        // Adding (100, 50) to the button's window position hits the centre of the 200x100 button,
        // inside the hole.
        tap(overlay, targetAt[0] + 100, targetAt[1] + 50);
        assertEquals(1, taps.size());
        // The listener receives the highlighted button itself, not the overlay that got the touch.
        assertEquals(target, taps.get(0));
    }

    @Test
    public void cancelableGuideClosesOnTapBesideTheHole() {
        show(true);
        tap(overlay(), 10, 10);
        // Lets any posted or timed removal finish before the overlay is looked up again.
        idle();
        assertNull(overlay());
        assertTrue(taps.isEmpty());
    }

    @Test
    public void dismissRemovesOverlayAndTwiceIsHarmless() {
        TourGuide guide = show(false);
        guide.dismiss();
        // A second dismiss on a guide that is already dismissed must not throw.
        guide.dismiss();
        idle();
        assertNull(overlay());
    }
}
