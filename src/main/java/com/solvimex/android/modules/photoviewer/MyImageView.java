/*
 * Image view that draws its bitmap through a matrix and limits drags and zooms. When a bitmap is
 * set, it computes a default matrix that fits the image, centered, into the pager size given
 * earlier by setPagerSize. For that reason the pager size must be set before the bitmap, which is
 * the order MyPagerAdapter.setImageView uses. currentMatrix and savedMatrix start from the
 * default, and resetMatrix returns all three to it. setImageMatrixLimited applies a candidate
 * matrix only while the image stays inside fixed bounds.
 */
package com.solvimex.android.modules.photoviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class MyImageView extends ImageView {
	private static final String TAG = "MyImageView";

	int oldImageWidth = -1;
	int oldImageHeight = -1;
	// This is the base transformation which is used to show the image
	// initially. The current transformation is modified by the user
	// during matrix manipulations.
	public Matrix defaultMatrix = null;
	public Matrix currentMatrix = new Matrix();
	public Matrix savedMatrix = new Matrix(); // Used during user interactions.
	int pagerWidth = 0;
	int pagerHeight = 0;
	public static final int MESSAGE_SIMPLETAP_DETECTED = 10;

	public MyImageView(Context context) {
		super(context);
	}

	public void setPagerSize(int width, int height) {
		pagerWidth = width;
		pagerHeight = height;
		Log.d(TAG, "pagerSize : " + pagerWidth + " " +  pagerHeight);
	}

	public void initDefaultMatrix() {
		Drawable img = getDrawable();
		defaultMatrix = new Matrix();
		// The fit needs a drawable and a nonzero pager size. Example: a 1000x500 image in a
		// 480x800 pager is scaled by min(0.48, 1.6) = 0.48 to 480x240 and shifted down by
		// (800-240)/2 = 280.
		if (img != null && pagerHeight + pagerWidth > 0) {
			Matrix m = getImageMatrix();
			RectF drawableRect = new RectF(0, 0, img.getIntrinsicWidth(),
					img.getIntrinsicHeight());
			RectF viewRect = new RectF(0, 0, pagerWidth, pagerHeight);
			m.setRectToRect(drawableRect, viewRect,
					Matrix.ScaleToFit.CENTER);
			defaultMatrix.set(m);
			setImageMatrix(defaultMatrix);
			currentMatrix.set(defaultMatrix);
			savedMatrix.set(defaultMatrix);
			Log.d(TAG, "initDefMatrix : OK");
		} 
		else {
			// A null default matrix marks that no fit could be computed yet.
			defaultMatrix = null;
			Log.d(TAG, "initDefMatrix : NO IMG");
		}
	}
	
	public void resetMatrix() {
		setImageMatrix(defaultMatrix);
		currentMatrix.set(defaultMatrix);
		savedMatrix.set(defaultMatrix);
	}
	
	/** Applies the matrix only if the resulting drag or zoom stays within limits. */
	public Matrix setImageMatrixLimited(Matrix matrix, int zoomStateIndex, MyViewPager pager, MotionEvent event) {

		// The candidate's x scale is treated as the zoom level, and the scaled image size is
		// derived from the drawable's intrinsic size.
		float[] values = new float[9];
		matrix.getValues(values);
		float actualScale = values[Matrix.MSCALE_X];
		float actualImgPosY = values[Matrix.MTRANS_Y];
		float actualImgHeight = getDrawable().getIntrinsicHeight() * values[Matrix.MSCALE_Y];
		float actualImgWidth = getDrawable().getIntrinsicWidth() * values[Matrix.MSCALE_X];
		Log.d("ZoomTest", "Real size   : " + getDrawable().getIntrinsicWidth() + "x" + getDrawable().getIntrinsicHeight());
		Log.d("ZoomTest", "Actual size : " + actualImgWidth + "x" + actualImgHeight);
		switch(zoomStateIndex) {
		case MyViewPager.DRAG:
			// For an 800 px tall pager the limit is 160 px.
			int limit = (int) (pagerHeight*20f/100f); // 20%
			// Only mostly vertical drags are bounded; mostly horizontal ones are always applied.
			if(Math.abs(pager.start.x - event.getX()) < Math.abs(pager.start.y - event.getY())) {
				// A rejected matrix is simply not applied, so the view keeps its previous matrix.
				// An upward drag is refused once the image bottom is above pagerHeight minus the
				// limit (640 px for an 800 px pager). A downward drag is refused once the image
				// top is below the limit.
				if(actualImgPosY + actualImgHeight < pagerHeight-limit && pager.start.y > event.getY()) { // DRAG UP
					Log.d(TAG, "DRAG LIMITER UP : " + actualImgPosY);
					//USE OLD MATRIX
				}
				else if(actualImgPosY > limit && pager.start.y < event.getY()) { // DRAG DOWN
					Log.d(TAG, "DRAG LIMITER DOWN : " + actualImgPosY);
					//USE OLD MATRIX
				}
				else {
					super.setImageMatrix(matrix);
					Log.d(TAG, "DRAG OK : " + actualImgPosY);
				}
			}
			else {
				super.setImageMatrix(matrix);
				Log.d(TAG, "DRAG OK : " + actualImgPosY);
			}
			break;
		case MyViewPager.ZOOM:
			// The zoom is bounded by the longer side. With a 480 px wide pager, a landscape image
			// must stay between 240 and 960 px wide. A portrait image is bounded the same way by
			// the pager height.
			if(actualImgWidth > actualImgHeight) { // landscape
				if(actualImgWidth > pagerWidth*2f) {
					Log.d(TAG, "ZOOM LIMITER + : " + actualScale);
					//USE OLD MATRIX
				}
				else if(actualImgWidth < pagerWidth*0.5f) {
					Log.d(TAG, "ZOOM LIMITER - : " + actualScale);
					//USE OLD MATRIX
				}
				else {
					super.setImageMatrix(matrix);
					Log.d(TAG, "ZOOM OK : " + actualScale);
				}
			}
			else { // portrait
				if(actualImgHeight > pagerHeight*2f) {
					Log.d(TAG, "ZOOM LIMITER + : " + actualScale);
					//USE OLD MATRIX
				}
				else if(actualImgHeight < pagerHeight*0.5f) {
					Log.d(TAG, "ZOOM LIMITER - : " + actualScale);
					//USE OLD MATRIX
				}
				else {
					super.setImageMatrix(matrix);
					Log.d(TAG, "ZOOM OK : " + actualScale);
				}
			}
			break;
		// Other gesture states apply the matrix unchanged.
		default:
			super.setImageMatrix(matrix);
			break;
		}
		// Returns the matrix actually in effect, which is the old one when the candidate was
		// refused, so the caller can tell which matrix applies.
		return getImageMatrix();
	}
	
	@Override
	public void setImageBitmap(Bitmap bm){
		// Clears the loading animation that DataLoader set as the background. It then switches to
		// MATRIX scaling so the fit matrix takes effect. The default matrix is built only after
		// super.setImageBitmap, because it needs the new drawable.
		setBackgroundResource(0);
		setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
	    setScaleType(ScaleType.MATRIX);
		super.setImageBitmap(bm);
		initDefaultMatrix();
		invalidate();
	}
}
