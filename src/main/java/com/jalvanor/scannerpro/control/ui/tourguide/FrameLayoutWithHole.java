package com.jalvanor.scannerpro.control.ui.tourguide;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;

/**
 * Full-window overlay of a tour guide: dims everything but a hole over the highlighted view and
 * holds the step's text box ({@link #container}). It takes every tap: one inside the hole goes to
 * the highlight's listener, one elsewhere closes the guide only when the highlight is cancelable.
 */
@SuppressLint("ViewConstructor")
public class FrameLayoutWithHole extends FrameLayout {
    final TourGuide tourGuide;
    final View targetView;
    final TourGuideHighlight highlight;
    /** The step's text box, added to this overlay. */
    ViewGroup container;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int holePadding;

    public FrameLayoutWithHole(Activity activity, TourGuide tourGuide, View targetView, TourGuideHighlight highlight) {
        super(activity);
        this.tourGuide = tourGuide;
        this.targetView = targetView;
        this.highlight = highlight;
        // The hole has 6 dp of padding; at density 2.0 that is 12 px on each side.
        holePadding = (int) (6 * activity.getResources().getDisplayMetrics().density);
        paint.setColor(highlight.highlightColor);
        // A FrameLayout skips onDraw by default; without this call the dim layer and hole are
        // never drawn.
        setWillNotDraw(false);
        // Together with onTouchEvent returning true, this keeps taps from reaching the views
        // beneath.
        setClickable(true);
    }

    /** The hole: the target's bounds plus a small padding, in this overlay's coordinates. */
    RectF getHole() {
        int[] target = new int[2];
        int[] self = new int[2];
        targetView.getLocationInWindow(target);
        getLocationInWindow(self);
        // Both locations are window coordinates, so the difference is the target's place in this
        // overlay. For example, a target at (200, 500) and the overlay at (0, 75) give (200, 425).
        float left = target[0] - self[0];
        float top = target[1] - self[1];
        return new RectF(left - holePadding, top - holePadding,
                left + targetView.getWidth() + holePadding, top + targetView.getHeight() + holePadding);
    }

    void setContainer(ViewGroup container, LayoutParams params) {
        this.container = container;
        container.setOnTouchListener(new HoleTouchListener(this));
        addView(container, params);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Path path = new Path();
        // EVEN_ODD leaves the area covered by both rectangles unfilled, which cuts the hole out of
        // the full-size dim rectangle.
        path.setFillType(Path.FillType.EVEN_ODD);
        path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        path.addRect(getHole(), Path.Direction.CW);
        canvas.drawPath(path, paint);
        super.onDraw(canvas);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // A tap is judged where the finger lifts, not where it went down.
            if (getHole().contains(event.getX(), event.getY())) {
                if (highlight.clickListener != null) {
                    highlight.clickListener.onClick(targetView);
                }
            } else if (highlight.cancelable) {
                tourGuide.dismiss();
            }
        }
        return true;
    }

    /** Fades the overlay out; HoleAnimationListener takes it off the window at the end. */
    void cleanUp() {
        AlphaAnimation fadeOut = new AlphaAnimation(1f, 0f);
        fadeOut.setDuration(300);
        fadeOut.setFillAfter(true);
        fadeOut.setAnimationListener(new HoleAnimationListener(this, this));
        startAnimation(fadeOut);
    }
}
