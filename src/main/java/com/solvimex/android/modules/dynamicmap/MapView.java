package com.solvimex.android.modules.dynamicmap;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Shows a map picture that can be dragged and pinch-zoomed; a tap sets __map_x and __map_y to
 * the tapped point in map coordinates and calls onClick(). onDraw draws the picture under the
 * current drag and zoom and leaves that transform saved on the canvas, so that subclasses draw
 * on top in map coordinates and restore it.
 */
public class MapView extends View {

	protected Activity context;
	protected int __map_x, __map_y;
	protected float maxScale = 3f;
	protected float minScale = 0.25f;
	protected float saveScale = 1f;
	protected boolean __scroll, __zoom;

	private Bitmap picture;
	private final Matrix matrix = new Matrix();
	private final ScaleGestureDetector scaleDetector;
	private final int touchSlop;
	private float lastX, lastY, downX, downY;
	private boolean moved;

	public MapView(Activity context) {
		super(context);
		this.context = context;
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float scale = Math.max(minScale, Math.min(maxScale, saveScale * detector.getScaleFactor()));
				float f = scale / saveScale;
				saveScale = scale;
				matrix.postScale(f, f, detector.getFocusX(), detector.getFocusY());
				__zoom = true;
				invalidate();
				return true;
			}
		});
	}

	public void setImageBitmap(Bitmap bitmap) {
		picture = bitmap;
		invalidate();
	}

	protected void onClick() {
	}

	public void setMaxZoom(float x) {
		maxScale = x;
	}

	/** Moves the map so that the map point p is at the centre of the view. */
	public void centerToPoint(PointF p) {
		matrix.setScale(saveScale, saveScale);
		matrix.postTranslate(getWidth() / 2f - p.x * saveScale, getHeight() / 2f - p.y * saveScale);
		invalidate();
	}

	/** Puts the centre of the picture at the centre of the view. */
	public void setCenterMap() {
		if (picture != null)
			centerToPoint(new PointF(picture.getWidth() / 2f, picture.getHeight() / 2f));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.save();
		canvas.concat(matrix);
		if (picture != null)
			canvas.drawBitmap(picture, 0, 0, null);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = event.getX();
			downY = lastY = event.getY();
			moved = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(event.getX() - downX) > touchSlop || Math.abs(event.getY() - downY) > touchSlop)
				moved = true;
			if (moved && !scaleDetector.isInProgress()) {
				matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
				__scroll = true;
				invalidate();
			}
			lastX = event.getX();
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
			if (!moved && !__zoom) {
				Matrix inverse = new Matrix();
				matrix.invert(inverse);
				float[] pt = { event.getX(), event.getY() };
				inverse.mapPoints(pt);
				__map_x = (int) pt[0];
				__map_y = (int) pt[1];
				onClick();
			}
			break;
		}
		return true;
	}
}
