/*
 * Draws an editable four-corner outline over a centred page image and lets the user drag each
 * corner. The corner list is kept in the order top-left, top-right, bottom-right, bottom-left, and
 * every draw helper reads it by those indexes. A touch-down picks a corner within reach, and moves
 * then rewrite that same Point clamped to the boundary. Each change invalidates the view, so
 * onDraw repaints the fill, edges, handles and a circular magnifier. setPoints keeps a copy so
 * restorePoints can undo edits.
 */
package com.jalvanor.scannerpro.control.ui.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.jalvanor.scannerpro.R;

import java.util.ArrayList;

import org.opencv.core.Point;

public class CropView extends View {
	Path path = new Path();
	/**
	 * Live corner list shared with callers of getPoints; indexes 0 to 3 are top-left, top-right,
	 * bottom-right, bottom-left.
	 */
	ArrayList<Point> points;
	ArrayList<Point> tempPoints;
	ArrayList<Point> originPoints;
	/**
	 * The same scaled bitmap that InitCropRunnable sets as the display view's background; the
	 * magnifier samples from it and initDefaultPoints sizes the corners from it.
	 */
	Bitmap displayBitmap;

	Paint strokePaint;
	Paint fillPaint;
	Paint defaultPaint;
	Paint alphaPaint;
	Paint maskPaint;

	Canvas magnifierCanvas;
	Bitmap magnifierBitmap;
	/**
	 * Refers to one element of points while a drag is in progress, so writing its x and y moves
	 * that corner directly; null between gestures.
	 */
	protected Point selectedPoint;

	int magnifierRadius;
	Boundary boundary;

	/**
	 * Handle radius in pixels, recomputed on each draw; touches count as hits up to five times
	 * this distance.
	 */
	float touchRadius;

	public CropView(Context context) {
		super(context);
	}

	public CropView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CropView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	private double distance(Point p1, Point p2) {
		return Math.sqrt((p1.x - p2.x) * (p1.x - p2.x) + (p1.y - p2.y) * (p1.y - p2.y));
	}

	/**
	 * One shared paint whose alpha is overwritten on every call, so a returned paint holds only
	 * the latest alpha.
	 */
	private Paint getAlphaPaint(int alpha) {
		if (alphaPaint == null) {
			alphaPaint = new Paint();
			alphaPaint.setColor(ContextCompat.getColor(getContext(), R.color.cropview));
			alphaPaint.setStrokeWidth(3);
			alphaPaint.setAntiAlias(true);
		}
		alphaPaint.setAlpha(alpha);
		return alphaPaint;
	}

	/**
	 * Closes the path back at the top-left corner and fills it with the translucent fill paint.
	 */
	private void drawQuad(Canvas canvas) {
		Point tl = getTopLeft();
		Point tr = getTopRight();
		Point br = getBotRight();
		Point bl = getBotLeft();

		path.reset();
		path.moveTo((float) tl.x, (float) tl.y);
		path.lineTo((float) tr.x, (float) tr.y);
		path.lineTo((float) br.x, (float) br.y);
		path.lineTo((float) bl.x, (float) bl.y);
		path.lineTo((float) tl.x, (float) tl.y);

		canvas.drawPath(path, getFillPaint());
	}

	private void drawMagnifier(Canvas canvas, float x, float y) {
		if (selectedPoint == null || displayBitmap == null) return;

		// The margins convert the selected corner from view to bitmap coordinates, using the same
		// centring as DisplayCropView; a bitmap 1080 wide in a view 1080 wide gives marginLeft 0.
		int marginLeft = (getWidth() - displayBitmap.getWidth()) / 2;
		int marginTop = (getHeight() - displayBitmap.getHeight()) / 2;

		int cropBitmapx = (int) (selectedPoint.x - marginLeft);
		int cropBitmapy = (int) (selectedPoint.y - marginTop);
		Rect bitmapRect = new Rect(cropBitmapx - magnifierRadius, cropBitmapy - magnifierRadius, cropBitmapx + magnifierRadius, cropBitmapy + magnifierRadius);

		Rect magnifierBitmapRect = new Rect(0, 0, magnifierRadius * 2, magnifierRadius * 2);

		// when the sampled area reaches past the bitmap edge, reset the magnifier to its empty mask
		if (bitmapRect.left < 0 || bitmapRect.top < 0 || bitmapRect.right >= displayBitmap.getWidth() || bitmapRect.bottom >= displayBitmap.getHeight()) {
			magnifierCanvas.drawARGB(0, 0, 0, 0);
			magnifierCanvas.drawCircle(magnifierRadius, magnifierRadius, magnifierRadius, maskPaint);
		}

		// maskPaint carries SRC_IN, so the sample lands only where the circle from initMagnifier
		// is opaque, giving a round lens.
		magnifierCanvas.drawBitmap(displayBitmap, bitmapRect, magnifierBitmapRect, maskPaint);

		// The default lens centre sits magnifierRadius plus 4 pixels in from (x, y); onDraw passes
		// (0, 0), which places it near the top-left.
		Point position = new Point(magnifierRadius + x + 4, magnifierRadius + y + 4);
		// move the magnifier to the opposite side when it would cover the selected point
		if (isNear(selectedPoint, position, magnifierRadius * 3 / 2)) {
			canvas.drawBitmap(magnifierBitmap, canvas.getWidth() - x - magnifierRadius * 2 - 1 - 4, y + 4, getDefautPaint());
			position.x = canvas.getWidth() - x - magnifierRadius - 4;
		} else {
			canvas.drawBitmap(magnifierBitmap, x + 4, y + 4, getDefautPaint());
		}

		drawHandle(canvas, position, magnifierRadius, false);
		double length = magnifierRadius / 3;
		canvas.drawLine((float) position.x, (float) (position.y - length), (float) position.x, (float) (position.y + length), getStrokePaint());
		canvas.drawLine((float) (position.x - length), (float) position.y, (float) (position.x + length), (float) position.y, getStrokePaint());
	}

	private void drawHandleWithAlpha(Canvas canvas, Point position, float radius, int alpha) {
		canvas.drawCircle((float) position.x, (float) position.y, radius, getAlphaPaint(alpha));
	}

	private void drawHandle(Canvas canvas, Point position, float radius, boolean isFilled) {
		canvas.drawCircle((float) position.x, (float) position.y, radius, isFilled ? getDefautPaint() : getStrokePaint());
	}

	private void drawEdge(Canvas canvas, Point p1, Point p2) {
		canvas.drawLine((float) p1.x, (float) p1.y, (float) p2.x, (float) p2.y, getStrokePaint());
	}

	private boolean isNear(Point p1, Point p2, float radius) {
		return distance(p1, p2) <= radius;
	}

	/**
	 * Runs once, from the first onDraw, because the lens size depends on the canvas width; for
	 * example, width 1080 gives radius 135 and a 270 by 270 lens bitmap.
	 */
	private void initMagnifier(Canvas canvas) {
		magnifierRadius = canvas.getWidth() / 8;
		magnifierBitmap = Bitmap.createBitmap(magnifierRadius * 2, magnifierRadius * 2, Bitmap.Config.ARGB_8888);

		magnifierCanvas = new Canvas(magnifierBitmap);
		maskPaint = new Paint();
		maskPaint.setAntiAlias(true);
		magnifierCanvas.drawARGB(0, 0, 0, 0);
		maskPaint.setColor(0xff424242);
		magnifierCanvas.drawCircle(magnifierRadius, magnifierRadius, magnifierRadius, maskPaint);
		maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
	}

	private Point getBotLeft() {
		return points.get(3);
	}

	private Point getBotRight() {
		return points.get(2);
	}

	/**
	 * Before setBoundary is called, drags are confined to the whole view; this fallback is rebuilt
	 * on every call.
	 */
	private Boundary getBoundary() {
		if (boundary == null) {
			return new Boundary(0, getHeight(), 0, getWidth());
		}
		return boundary;
	}

	private Paint getDefautPaint() {
		if (defaultPaint == null) {
			defaultPaint = new Paint();
				defaultPaint.setColor(ContextCompat.getColor(getContext(), R.color.cropview));
			defaultPaint.setAntiAlias(true);
			defaultPaint.setStrokeWidth(3f);
		}
		return defaultPaint;
	}

	private Paint getFillPaint() {
		if (fillPaint == null) {
			fillPaint = new Paint();
			fillPaint.setColor(ContextCompat.getColor(getContext(), R.color.cropview));
			fillPaint.setAlpha(70);
			fillPaint.setStyle(Paint.Style.FILL);
		}
		return fillPaint;
	}

	private Paint getStrokePaint() {
		if (strokePaint == null) {
			strokePaint = new Paint();
			strokePaint.setColor(ContextCompat.getColor(getContext(), R.color.cropview));
			strokePaint.setStrokeWidth(3);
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
	 * Places the corners on the edges of the display bitmap, centred in this view.
	 */
	public void initDefaultPoints() {
		// The display bitmap is needed for its size; without it the corners are left unchanged.
		if (displayBitmap == null) return;

		int marginLeft = (getWidth() - displayBitmap.getWidth()) / 2;
		int marginTop = (getHeight() - displayBitmap.getHeight()) / 2;

		points = new ArrayList<>();
		points.add(new Point(0, 0));
		points.add(new Point(displayBitmap.getWidth(), 0));
		points.add(new Point(displayBitmap.getWidth(), displayBitmap.getHeight()));
		points.add(new Point(0, displayBitmap.getHeight()));
		// Shifts the bitmap-space corners by the centring margins into view space; a 1080×1440
		// bitmap in a 1080×1600 view gives corners from (0, 80) to (1080, 1520).
		for (Point p : points) {
			p.x += marginLeft;
			p.y += marginTop;
		}
		this.invalidate();
	}

	/**
	 * Centres a width by height rectangle in the view and clips it to the view's bounds; 1080×1440
	 * in a 1080×1600 view yields top 80, bottom 1520, left 0, right 1080.
	 */
	public void setBoundary(int width, int height) {
		int top = (getHeight() - height) / 2;
		top = top < 0 ? 0 : top;
		int bottom = top + height;
		bottom = bottom > getHeight() ? getHeight() : bottom;

		int left = (getWidth() - width) / 2;
		left = left < 0 ? 0 : left;
		int right = left + width;
		right = right > getWidth() ? getWidth() : right;

		this.boundary = new Boundary(top, bottom, left, right);
	}

	public void updatePoints(ArrayList<Point> points) {
		setPoints(points);
		this.invalidate();
	}

	/**
	 * Copies each saved corner into a new Point so later drags leave originPoints untouched; does
	 * nothing before setPoints has run.
	 */
	public void restorePoints() {
		if (originPoints == null) return;
		this.points = new ArrayList<>();
		for (Point p : originPoints) {
			this.points.add(new Point(p.x, p.y));
		}
		this.invalidate();
	}

	/**
	 * Returns the live list, not a copy; CropBorderTask shifts these same points in place.
	 */
	public ArrayList<Point> getPoints() {
		return points;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (magnifierBitmap == null) {
			initMagnifier(canvas);
		}
		if (tempPoints == null) {
			tempPoints = new ArrayList<>();
		}
		if (this.points == null || this.points.isEmpty()) {
			return;
		}
		drawQuad(canvas);
		// Handle size scales with the canvas: 1080×1920 gives 2073600 / 1400 = 1481 by integer
		// division, and its square root is about 38.5 pixels.
		int area = canvas.getWidth() * canvas.getHeight();
		touchRadius = area / 1400;
		touchRadius = (float) Math.sqrt(touchRadius);

		drawEdge(canvas, getTopLeft(), getTopRight());
		drawEdge(canvas, getTopLeft(), getBotLeft());
		drawEdge(canvas, getTopRight(), getBotRight());
		drawEdge(canvas, getBotLeft(), getBotRight());

		Point tl = getTopLeft(), tr = getTopRight(), bl = getBotLeft(), br = getBotRight();
		drawHandleWithAlpha(canvas, tl, touchRadius, 70);
		drawHandleWithAlpha(canvas, tr, touchRadius, 70);
		drawHandleWithAlpha(canvas, bl, touchRadius, 70);
		drawHandleWithAlpha(canvas, br, touchRadius, 70);
		drawHandle(canvas, tl, touchRadius, false);
		drawHandle(canvas, tr, touchRadius, false);
		drawHandle(canvas, bl, touchRadius, false);
		drawHandle(canvas, br, touchRadius, false);

		drawMagnifier(canvas, 0, 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		int x = (int) event.getX();
		int y = (int) event.getY();
		Point currentPoint = new Point(x, y);
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (this.points == null || this.points.isEmpty()) {
					break;
				}
				// Corners are tested in the order top-left, top-right, bottom-left, bottom-right,
				// so overlapping hit areas go to the first match; a touch outside all four leaves
				// selectedPoint as it was.
				if (isNear(currentPoint, getTopLeft(), touchRadius * 5)) {
					selectedPoint = getTopLeft();
				} else if (isNear(currentPoint, getTopRight(), touchRadius * 5)) {
					selectedPoint = getTopRight();
				} else if (isNear(currentPoint, getBotLeft(), touchRadius * 5)) {
					selectedPoint = getBotLeft();
				} else if (isNear(currentPoint, getBotRight(), touchRadius * 5)) {
					selectedPoint = getBotRight();
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (selectedPoint != null) {
					Boundary boundary = getBoundary();
					// keep the dragged corner inside the boundary
					if (!boundary.contains(currentPoint)) {
						// A diagonal overshoot pins the corner to the matching boundary corner
						// first; a single-side overshoot clamps only that axis, so boundary left 0
						// with a touch at (-20, 500) gives (0, 500).
						if (currentPoint.x < boundary.left && currentPoint.y < boundary.top) {
							selectedPoint.x = boundary.left;
							selectedPoint.y = boundary.top;
						} else if (currentPoint.x > boundary.right && currentPoint.y < boundary.top) {
							selectedPoint.x = boundary.right;
							selectedPoint.y = boundary.top;
						} else if (currentPoint.x > boundary.right && currentPoint.y > boundary.bottom) {
							selectedPoint.x = boundary.right;
							selectedPoint.y = boundary.bottom;
						} else if (currentPoint.x < boundary.left && currentPoint.y > boundary.bottom) {
							selectedPoint.x = boundary.left;
							selectedPoint.y = boundary.bottom;
						} else if (currentPoint.x < boundary.left) {
							selectedPoint.x = boundary.left;
							selectedPoint.y = currentPoint.y;
						} else if (currentPoint.y < boundary.top) {
							selectedPoint.x = currentPoint.x;
							selectedPoint.y = boundary.top;
						} else if (currentPoint.x > boundary.right) {
							selectedPoint.x = boundary.right;
							selectedPoint.y = currentPoint.y;
						} else if (currentPoint.y > boundary.bottom) {
							selectedPoint.x = currentPoint.x;
							selectedPoint.y = boundary.bottom;
						}
					} else {
						selectedPoint.x = currentPoint.x;
						selectedPoint.y = currentPoint.y;
					}
					this.invalidate();
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				selectedPoint = null;
				this.invalidate();
				break;
		}
		// Returning true claims the whole gesture, so move and up events keep arriving after the
		// down.
		return true;
	}

	public void setDisplayBitmap(Bitmap displayBitmap) {
		this.displayBitmap = displayBitmap;
	}

	/**
	 * Keeps the caller's list itself as the live corners and a deep copy as the restore point.
	 */
	public void setPoints(ArrayList<Point> points) {
		this.points = points;
		this.originPoints = new ArrayList<>();
		for (Point p : this.points) {
			this.originPoints.add(new Point(p.x, p.y));
		}
	}

	private class Boundary {
		public int top;
		public int bottom;
		public int left;
		public int right;

		Boundary(int top, int bottom, int left, int right) {
			this.top = top;
			this.bottom = bottom;
			this.left = left;
			this.right = right;
		}

		boolean contains(Point p) {
			return p.y >= top && p.y <= bottom && p.x >= left && p.x <= right;
		}
	}
}
