package com.jalvanor.scannerpro.control.ui.tourguide;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One step of a tour guide over an activity: dims the window around the highlighted view and shows
 * the step's title and description beside it, until {@link #dismiss()}.
 */
public class TourGuide {

    /** What makes the guide advance: a tap on the highlighted view. */
    public enum TourGuideTrigger {
        CLICK
    }

    final Activity activity;
    /** The window's content frame the overlay is added to. */
    ViewGroup rootLayout;
    View highlightedView;
    /** The step's text box once shown: the view HoleMarginListener measures and places. */
    View stepBox;
    TourGuideStep step;
    TourGuideHighlight highlight;
    TourGuideTrigger trigger;
    FrameLayoutWithHole overlay;

    private TourGuide(Activity activity) {
        this.activity = activity;
        // The decor view is used, so the overlay spans the whole window and window coordinates
        // start at its top left.
        this.rootLayout = (ViewGroup) activity.getWindow().getDecorView();
    }

    public static TourGuide create(Activity activity) {
        return new TourGuide(activity);
    }

    public TourGuide setTrigger(TourGuideTrigger trigger) {
        this.trigger = trigger;
        return this;
    }

    public TourGuide addStep(TourGuideStep step) {
        // Only one step is kept; a second addStep replaces the first.
        this.step = step;
        return this;
    }

    public TourGuide setHighlight(TourGuideHighlight highlight) {
        this.highlight = highlight;
        return this;
    }

    /** Highlights the view; waits for the window's layout when the view has no size yet. */
    public TourGuide attachTo(View view) {
        this.highlightedView = view;
        if (step == null) {
            step = new TourGuideStep();
        }
        if (highlight == null) {
            highlight = new TourGuideHighlight();
        }
        // A view with zero width or height has not been laid out yet; HoleLayoutListener waits for
        // the layout.
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new HoleLayoutListener(this));
        } else {
            show();
        }
        return this;
    }

    void show() {
        // Prevents a second overlay when show is reached more than once, and adds nothing to a
        // finishing activity.
        if (activity.isFinishing() || overlay != null) {
            return;
        }
        overlay = new FrameLayoutWithHole(activity, this, highlightedView, highlight);
        rootLayout.addView(overlay, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        float scale = activity.getResources().getDisplayMetrics().density;
        int[] location = new int[2];
        // The position is taken once, so the box does not follow later moves of the view, though
        // the hole does.
        highlightedView.getLocationInWindow(location);

        LinearLayout box = new LinearLayout(activity);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setBackgroundColor(step.backgroundColor);
        int padding = (int) (12 * scale);
        box.setPadding(padding, padding, padding, padding);
        box.addView(stepText(step.title, 18, Typeface.BOLD));
        box.addView(stepText(step.description, 14, Typeface.NORMAL));
        box.setOnClickListener(new HoleClickListener(this));
        step.container = box;
        stepBox = box;

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // centred on the highlighted view, kept inside the window
        box.measure(View.MeasureSpec.makeMeasureSpec(rootLayout.getWidth(), View.MeasureSpec.AT_MOST), View.MeasureSpec.UNSPECIFIED);
        // Example: a view at x 100 and 200 wide, with a box 300 wide in a 1080-wide window, gives
        // 100 + (200 - 300) / 2 = 50, clamped to 0..780.
        params.leftMargin = Math.max(0, Math.min(location[0] + (highlightedView.getWidth() - box.getMeasuredWidth()) / 2,
                rootLayout.getWidth() - box.getMeasuredWidth()));
        overlay.setContainer(box, params);
        // The box's height is known only after layout, so HoleMarginListener sets the top margin
        // then.
        stepBox.getViewTreeObserver().addOnGlobalLayoutListener(
                new HoleMarginListener(this, location[1], scale, params));
        box.startAnimation(step.animation);
    }

    private TextView stepText(String text, int sizeSp, int style) {
        TextView view = new TextView(activity);
        view.setText(text);
        view.setTextColor(step.textColor);
        // setTextSize takes sp, so the sizes scale with the user's font setting.
        view.setTextSize(sizeSp);
        // A null family keeps the default typeface and changes only its style.
        view.setTypeface(null, style);
        return view;
    }

    /**
     * Top margin of the step's text box (boxHeight high) in the window: above the highlighted view
     * for {@link Gravity#TOP}, below it for {@link Gravity#BOTTOM}, else centred on it; kept inside
     * the window. Asks for a new layout pass, since the caller changes the box's margins.
     */
    int computeMarginTop(int gravity, int boxHeight, int anchorY, float scale) {
        int gap = (int) (10 * scale);
        int targetHeight = highlightedView.getHeight();
        int marginTop;
        // The mask keeps horizontal bits such as LEFT in TOP|LEFT from breaking the comparison.
        if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.TOP) {
            // Example at density 3: the gap is 30 px, and anchorY 600 with a box 150 high gives
            // 600 - 150 - 30 = 420.
            marginTop = anchorY - boxHeight - gap;
        } else if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM) {
            marginTop = anchorY + targetHeight + gap;
        } else {
            // Example: anchorY 400, a view 100 high and a box 60 high give 400 + (100 - 60) / 2 =
            // 420.
            marginTop = anchorY + (targetHeight - boxHeight) / 2;
        }
        // Clamped to 0..window height - boxHeight; a box taller than the window gets 0.
        marginTop = Math.max(0, Math.min(marginTop, rootLayout.getHeight() - boxHeight));
        step.container.requestLayout();
        return marginTop;
    }

    /** Closes the guide; the overlay fades out and leaves the window. */
    public void dismiss() {
        if (overlay != null) {
            overlay.cleanUp();
            // Cleared at once, so a second dismiss does nothing and a later show can add a new
            // overlay.
            overlay = null;
        }
    }
}
