/*
 * Keeps two layers aligned by one matrix. onDraw paints the start bitmap with the stored matrix
 * and then lets ImageView draw the editable top copy, and setImageMatrix hands the same matrix to
 * both. fit() centres the start bitmap at the largest scale that shows all of it, and runs
 * whenever the bitmap or the view size changes. Touches either paint into the top copy or replace
 * the matrix, and getResultBitmap flattens both layers in bitmap coordinates.
 */
package com.km.blur.touch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Shows a start bitmap underneath and an image on top, both through the image matrix. In blur mode
 * (isZoomLocked) a touch erases the top with the remove paint, uncovering the start bitmap there;
 * otherwise a pinch zooms, up to the max zoom times the fitted size, and a drag pans.
 */
public class BlurPhotoView extends ImageView {
	/** The brush radius in screen pixels, so zooming in blurs more finely. */
	public static int radius = 24;
	/**
	 * This flag is public and read on every event, so a mode switch takes effect on the next
	 * touch; the matrix is kept across switches.
	 */
	public boolean isZoomLocked = true;
	private Bitmap startBitmap;
	private Bitmap topBitmap;
	private Canvas topCanvas;
	private Paint removePaint;
	/**
	 * This is the view's own copy of the image matrix. onDraw and the touch mapping read it.
	 */
	private Matrix matrix = new Matrix();
	/**
	 * With the default of 1, the upper and lower zoom bounds are equal, so a pinch cannot scale
	 * past the fitted size.
	 */
	private float maxZoom = 1f;
	/**
	 * This is the scale fit() chose; pinching never goes below it.
	 */
	private float fitScale = 1f;
	/**
	 * Midpoint and finger distance of the previous event. A lastSpan of 0 means one finger, so the
	 * next move only pans.
	 */
	private float lastX, lastY, lastSpan;

	public BlurPhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMaxZoom(float maxZoom) {
		this.maxZoom = maxZoom;
	}

	public void setStartBitmap(Bitmap bitmap) {
		startBitmap = bitmap;
		fit();
	}

	@Override
	public void setImageBitmap(Bitmap bitmap) {
		// The copy is mutable, so topCanvas can draw into it while the caller's bitmap stays
		// untouched. A null bitmap throws here.
		topBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		topCanvas = new Canvas(topBitmap);
		super.setImageBitmap(topBitmap);
	}

	public void setRemovePaint(Paint paint) {
		removePaint = paint;
	}

	@Override
	public void setImageMatrix(Matrix m) {
		// The matrix is copied rather than kept, so later changes to m do not move the layers.
		matrix.set(m);
		super.setImageMatrix(m);
	}

	public Bitmap getResultBitmap() {
		// The top is drawn at 0,0 over a copy of the start bitmap, so the layers line up only when
		// both bitmaps have one size. A null start bitmap throws here.
		Bitmap result = startBitmap.copy(Bitmap.Config.ARGB_8888, true);
		if (topBitmap != null)
			new Canvas(result).drawBitmap(topBitmap, 0, 0, null);
		return result;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fit();
	}

	private void fit() {
		// There is nothing to fit without a bitmap or before layout (width 0); onSizeChanged or
		// setStartBitmap calls again later.
		if (startBitmap == null || getWidth() == 0)
			return;
		// For a 320x480 view and a 60x40 bitmap, the scale is min(5.33, 12) = 5.33, which gives x
		// offset 0 and y offset (480-213.3)/2 = 133.3.
		fitScale = Math.min((float) getWidth() / startBitmap.getWidth(), (float) getHeight() / startBitmap.getHeight());
		Matrix m = new Matrix();
		m.setScale(fitScale, fitScale);
		m.postTranslate((getWidth() - fitScale * startBitmap.getWidth()) / 2, (getHeight() - fitScale * startBitmap.getHeight()) / 2);
		setImageMatrix(m);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The start bitmap is drawn first, so the top copy drawn by super covers it except where
		// the remove paint has cleared it.
		if (startBitmap != null)
			canvas.drawBitmap(startBitmap, matrix, null);
		super.onDraw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		if (isZoomLocked) {
			if (topBitmap != null && (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE)) {
				// The touch point goes from screen to top-bitmap coordinates through the inverse
				// matrix, and the radius shrinks with the zoom: at scale 4, a radius of 24 becomes
				// a 6-pixel circle in the bitmap.
				Matrix inverse = new Matrix();
				matrix.invert(inverse);
				float[] point = { event.getX(), event.getY() };
				inverse.mapPoints(point);
				topCanvas.drawCircle(point[0], point[1], inverse.mapRadius(radius), removePaint);
				invalidate();
			}
			// In blur mode every event is consumed, so the view keeps receiving the gesture's
			// moves, and the pan state is not touched.
			return true;
		}
		// Example: if finger 0 lifts (action index 0), getX(1) keeps the remaining finger. span
		// stays 0 in that case, so the next move pans without zooming.
		float x = event.getX(), y = event.getY(), span = 0;
		if (action == MotionEvent.ACTION_POINTER_UP && event.getPointerCount() == 2) {
			// The finger that stays goes on panning from where it is.
			x = event.getX(1 - event.getActionIndex());
			y = event.getY(1 - event.getActionIndex());
		} else if (event.getPointerCount() > 1) {
			// With two or more fingers, only the first two count: their midpoint is the pan point
			// and their distance is the span.
			x = (x + event.getX(1)) / 2;
			y = (y + event.getY(1)) / 2;
			span = (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
		}
		// Only moves change the matrix; down and pointer-down events just record the reference
		// point and span below.
		if (action == MotionEvent.ACTION_MOVE) {
			Matrix m = new Matrix(matrix);
			m.postTranslate(x - lastX, y - lastY);
			if (span > 0 && lastSpan > 0) {
				// The current scale, read as the length that a unit radius maps to.
				float scale = m.mapRadius(1f);
				// The wanted scale, scale*span/lastSpan, is clamped to the range fitScale to
				// fitScale*maxZoom and then turned back into a factor. For example, fingers moving
				// from 150,170 to 0,320 change the span from 20 to 320 and ask for 16x, but with
				// maxZoom 4 the scale stops at 4*fitScale.
				float zoom = Math.max(fitScale, Math.min(fitScale * maxZoom, scale * span / lastSpan)) / scale;
				// Scaling about the midpoint keeps the content under the fingers in place.
				m.postScale(zoom, zoom, x, y);
			}
			setImageMatrix(m);
		}
		// These values are stored after every event, so the first move pans only by its own delta
		// from the down event.
		lastX = x;
		lastY = y;
		lastSpan = span;
		return true;
	}
}
