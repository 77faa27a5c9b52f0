/*
 * A view that draws a set of graphics over a camera preview. setCameraInfo records the preview
 * size and facing, and add registers a graphic; both then request a redraw through postInvalidate,
 * which may be called from any thread. onDraw turns the canvas-to-preview size ratio into scale
 * factors and asks each graphic to draw itself. One lock guards all of this shared state, so
 * setters running on other threads can't change it while a draw is in progress.
 */
package com.jalvanor.scannerpro.control.ui.camera.camerasource;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashSet;
import java.util.Set;

public class GraphicOverlay<T extends GraphicOverlay.Graphic> extends View {
    private final Object lock = new Object();
    private int previewWidth;
    /**
     * Canvas pixels per preview pixel; for example, a 1080-wide canvas over a 720-wide preview
     * gives 1.5.
     */
    private float widthScale = 1.0f;
    private int previewHeight;
    private float heightScale = 1.0f;
    private int facing = 0;
    private Set<T> graphics = new HashSet<>();

    public GraphicOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        synchronized (lock) {
            // Guards against dividing by zero; until a nonzero preview size is set, both scales
            // stay at 1.0.
            if ((previewWidth != 0) && (previewHeight != 0)) {
                widthScale = canvas.getWidth() / (float) previewWidth;
                heightScale = canvas.getHeight() / (float) previewHeight;
            }

            // HashSet iteration order is unspecified, so the order in which overlapping graphics
            // are drawn isn't fixed.
            for (Graphic graphic : graphics) {
                graphic.draw(canvas);
            }
        }
    }

    /**
     * The set keeps one copy of graphics that are equal, so adding the same graphic twice has no
     * effect.
     */
    public void add(T graphic) {
        synchronized (lock) {
            graphics.add(graphic);
        }
        postInvalidate();
    }

    public void setCameraInfo(int previewWidth, int previewHeight, int facing) {
        synchronized (lock) {
            this.previewWidth = previewWidth;
            this.previewHeight = previewHeight;
            this.facing = facing;
        }
        postInvalidate();
    }

    public abstract static class Graphic {
        public abstract void draw(Canvas canvas);
    }
}
