/*
 * Draws either a single rectangle or a four-corner crop quadrilateral over the live camera view.
 * Passing a Rect to invalidate(Rect) stores it and requests a redraw. The next onDraw paints that
 * rectangle and then clears it, so later draws fall back to the quadrilateral held in points. The
 * quadrilateral is filled with a translucent paint and outlined edge by edge. Each paint is
 * created on first use and reused after that.
 */
package com.jalvanor.scannerpro.control.ui.camera.fragment.livecamera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.jalvanor.scannerpro.R;

import java.util.ArrayList;

import org.opencv.core.Point;

public class LiveCameraCropView extends View {
    Paint defaultPaint;
    Paint fillPaint;
    Paint strokePaint;
    /**
     * Read as corners 0 top-left, 1 top-right, 2 bottom-right, 3 bottom-left; at least four
     * entries are needed. When null, only a pending rectangle is drawn.
     */
    ArrayList<Point> points;
    Path cropPath = new Path();
    /**
     * Pending rectangle, used by exactly one onDraw and then cleared.
     */
    private Rect cropRect;

    public LiveCameraCropView(Context context) {
        super(context);
    }

    public LiveCameraCropView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public LiveCameraCropView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Fills the closed quadrilateral; the opaque outline is drawn separately by drawEdge.
     */
    private void drawCropArea(Canvas canvas) {
        Point topLeft = getTopLeft();
        Point topRight = getTopRight();
        Point botRight = getBotRight();
        Point botLeft = getBotLeft();
        // Clears the previous frame's path so that old outlines don't pile up in the fill.
        cropPath.reset();
        cropPath.moveTo((float) topLeft.x, (float) topLeft.y);
        cropPath.lineTo((float) topRight.x, (float) topRight.y);
        cropPath.lineTo((float) botRight.x, (float) botRight.y);
        cropPath.lineTo((float) botLeft.x, (float) botLeft.y);
        cropPath.lineTo((float) topLeft.x, (float) topLeft.y);
        canvas.drawPath(cropPath, getFillPaint());
    }

    private void drawEdge(Canvas canvas, Point point1, Point point2) {
        canvas.drawLine((float) point1.x, (float) point1.y, (float) point2.x, (float) point2.y, getStrokePaint());
    }

    private Point getBotLeft() {
        return points.get(3);
    }

    private Point getBotRight() {
        return points.get(2);
    }

    private Paint getDefautPaint() {
        if (defaultPaint == null) {
            defaultPaint = new Paint();
            defaultPaint.setColor(ContextCompat.getColor(getContext(), R.color.liveCameraCropView));
            // Set after setColor because setColor replaces the alpha as well; 70 out of 255 is
            // about 27% opacity.
            defaultPaint.setAlpha(70);
            defaultPaint.setAntiAlias(true);
            defaultPaint.setStrokeWidth(5);
        }

        return defaultPaint;
    }

    private Paint getFillPaint() {
        if (fillPaint == null) {
            fillPaint = new Paint();
            fillPaint.setColor(ContextCompat.getColor(getContext(), R.color.colorCropFill));
            // Same ordering as the default paint: the alpha must follow setColor, or the colour
            // resource's alpha would win.
            fillPaint.setAlpha(70);
            fillPaint.setStyle(Paint.Style.FILL);
        }

        return fillPaint;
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

    private Point getTopLeft() {
        return points.get(0);
    }

    private Point getTopRight() {
        return points.get(1);
    }

    /**
     * Here the Rect isn't a dirty region but the shape to draw; the whole view is invalidated.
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
        // A pending rectangle takes priority over the quadrilateral, and clearing it means the
        // next redraw shows the quadrilateral again.
        if (cropRect != null) {
            canvas.drawRect(cropRect.left, cropRect.top, cropRect.right, cropRect.bottom, getDefautPaint());
            cropRect = null;
        } else if (points != null) {
            drawCropArea(canvas);
            for (int index = 0; index < 4; index++) {
                // The modulo closes the loop: at index 3 the edge runs from bottom-left (3) back
                // to top-left (0).
                drawEdge(canvas, points.get(index), points.get((index + 1) % 4));
            }
        }


    }
}
