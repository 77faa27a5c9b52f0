/*
 * Layout that paints one background bitmap centred in its own bounds. It uses the same (view size
 * − bitmap size) / 2 offsets that InitCropRunnable stores on the activity, so the crop outline and
 * the image line up.
 */
package com.jalvanor.scannerpro.control.ui.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import app.scanner.util.DebugLog;

public class DisplayCropView extends LinearLayout {
    private Bitmap background;

    public DisplayCropView(Context context) {
        super(context);
    }

    public DisplayCropView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DisplayCropView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public Bitmap getBackGround() {
        return background;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // For example, a 1080×1440 bitmap in a 1080×1600 view is drawn at (0, 80).
        if (background != null) {
            DebugLog.log("background: " + background.getWidth() + ", " + background.getHeight());
            int d_left = (getWidth() - background.getWidth()) / 2;
            int d_top = (getHeight() - background.getHeight()) / 2;
            DebugLog.log("background d: " + d_left + ", " + d_top);
            canvas.drawBitmap(background, d_left, d_top, new Paint());
        }
    }

    /**
     * A null bitmap is ignored, so the previous background stays in place.
     */
    public void setBackground(Bitmap bitmap) {
        if (bitmap == null) return;
        this.background = bitmap;
        this.invalidate();
    }
}
