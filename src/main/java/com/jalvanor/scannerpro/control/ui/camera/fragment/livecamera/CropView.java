package com.jalvanor.scannerpro.control.ui.camera.fragment.livecamera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.jalvanor.scannerpro.R;

import java.util.ArrayList;

import org.opencv.core.Point;

public class CropView extends View {
    Paint defaultPaint;
    Paint strokePaint;
    ArrayList<Point> points;
    private Rect cropRect;

    public CropView(Context context) {
        super(context);
    }

    public CropView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CropView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void drawEdge(Canvas canvas, Point point1, Point point2) {
        canvas.drawLine((float) point1.x, (float) point1.y, (float) point2.x, (float) point2.y, getStrokePaint());
    }

    private Paint getDefautPaint() {
        if (defaultPaint == null) {
            defaultPaint = new Paint();
            defaultPaint.setColor(ContextCompat.getColor(getContext(), R.color.liveCameraCropView));
            // setAlpha must follow setColor, since setColor also replaces the alpha. 70 of 255 is
            // about 27% opacity.
            defaultPaint.setAlpha(70);
            defaultPaint.setAntiAlias(true);
            defaultPaint.setStrokeWidth(5);
        }

        return defaultPaint;
    }

    private Paint getStrokePaint() {
        if (strokePaint == null) {
            strokePaint = new Paint();
            strokePaint.setColor(ContextCompat.getColor(getContext(), R.color.liveCameraCropView));
            strokePaint.setStrokeWidth(5);
            strokePaint.setAntiAlias(true);
            strokePaint.setStyle(Paint.Style.STROKE);
        }

        return strokePaint;
    }

    /**
     * Stores the rectangle for a single draw and redraws the whole view, instead of limiting the
     * redraw area.
     */
    @Override
    public void invalidate(Rect rect) {
        cropRect = rect;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Log.d("Rowan", "invalidate croppoint size = " + getWidth() + ", " + getHeight());
        // A pending rectangle takes priority over the points and is cleared after one draw, so the
        // next pass shows the outline again.
        if (cropRect != null) {
            canvas.drawRect(cropRect.left, cropRect.top, cropRect.right, cropRect.bottom, getDefautPaint());
            cropRect = null;
        } else if (points != null) {
            // points needs at least four entries. (index + 1) % 4 links corner 3 back to 0,
            // closing the outline.
            for (int index = 0; index < 4; index++) {
                drawEdge(canvas, points.get(index), points.get((index + 1) % 4));
            }
        }


    }
}
