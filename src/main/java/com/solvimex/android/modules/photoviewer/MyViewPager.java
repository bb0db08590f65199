/*
 * Lets a paged image gallery share one touch stream between page swiping and panning or
 * pinch-zooming the image on the current page. onTouchEvent takes the current MyImageView from the
 * adapter. The gesture detector handles double taps by resetting the matrix and confirmed single
 * taps by messaging the gallery's handler; every other event moves a mode field between NONE,
 * DRAG, ZOOM and SLIDE. In SLIDE the event goes to ViewPager; in the other modes the image's
 * currentMatrix is rebuilt from savedMatrix and passed through setImageMatrixLimited. The
 * page-change listener records scroll state, resets the matrices of the selected page and its
 * neighbours, and calls setImage on the gallery given to setGalleryImage.
 */
package com.solvimex.android.modules.photoviewer;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class MyViewPager extends ViewPager{

	private static final String TAG = "MyViewPager"; 

	static final int NONE = 0;
	static final int DRAG = 1;
	static final int ZOOM = 2;
	static final int SLIDE = 3;
	/**
	 * Current gesture mode. SLIDE survives ACTION_UP and ACTION_POINTER_UP and is only replaced at
	 * the next ACTION_DOWN, so the pager receives the rest of the swipe.
	 */
	int mode = NONE;

	/**
	 * First-finger position at ACTION_DOWN; drag offsets and swipe direction are both measured
	 * from it.
	 */
	PointF start = new PointF();
	PointF mid = new PointF();
	/**
	 * Finger spacing when the pinch started; the zoom factor is the current spacing divided by
	 * this.
	 */
	float oldDist = 1f;
	
	/**
	 * Page on which the last ACTION_DOWN landed; starting at -1 makes the very first touch count
	 * as a new page.
	 */
	int lastPage = -1;
	int lastWidth = -1;
	float lastPageScrolledPositionOffset = -1; 
	MyOnPageChangeListener mopcl = new MyOnPageChangeListener();
	/**
	 * Last ViewPager scroll state, written by MyOnPageChangeListener and read to block pinch-zoom
	 * while the pager is being dragged.
	 */
	int slidingState;
	
	GestureDetector gestureDetector;
	
	GalleryImage myGalleryImage = null;


	public void setGalleryImage(GalleryImage gi)
	{
		this.myGalleryImage = gi;		
	}


	public MyViewPager(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setOnPageChangeListener(mopcl);
		gestureDetector = new GestureDetector(new MyDoubleTapDetector());
	}

	/**
	 * Decides whether the gesture should page instead of moving the image: true when the image
	 * edge on the side the finger moves away from is already inside the view. Example with a 480
	 * px wide view: an image at translate x 0 and 480 px wide passes both edge tests, so a swipe
	 * either way pages; at translate x -100 and 800 px wide it overhangs both sides and the result
	 * stays false.
	 */
	private boolean slideMode(MyImageView iv, MotionEvent event)
	{		
		boolean resp = false;
		float[] values = new float[9];
		iv.getImageMatrix().getValues(values);
		//left-limit
		float imgLeftLimitX = values[Matrix.MTRANS_X];
		//current image width
		float imgCurrentWidth = values[Matrix.MSCALE_X] * iv.getDrawable().getIntrinsicWidth();
		//current image height
		float imgCurrentHeight = values[Matrix.MSCALE_Y] * iv.getDrawable().getIntrinsicHeight();

		// The image can still pan horizontally, or it is taller than the view and the motion is
		// more vertical than horizontal, so the image keeps the gesture.
		if ((imgLeftLimitX < 0 && (imgLeftLimitX + imgCurrentWidth > this.getWidth())) ||
				(imgCurrentHeight > this.getHeight() && Math.abs(start.x - event.getX()) < Math.abs(start.y - event.getY()) ))
		{
			resp = false;
		}
		else
		{
			// Left edge showing and finger moving right, or right edge showing and finger moving
			// left.
			if (imgLeftLimitX >= 0 && start.x < event.getX())
			{
				resp = true;
			}
			else if (imgLeftLimitX + imgCurrentWidth <=this.getWidth() && start.x > event.getX())
			{
				resp = true;
			}
		}

		return resp;
	}


	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		boolean resp = true;
		
		int currentItem = getCurrentItem();
		MyPagerAdapter pagerAdapter = (MyPagerAdapter) this.getAdapter();
		MyImageView iv = pagerAdapter.getImageView(currentItem);
		
		// Without a drawable or default matrix there is nothing to transform, so the event goes
		// straight to ViewPager in the else branch.
		if ((iv.getDrawable() != null) && (iv.defaultMatrix != null))
		{
			// currentMatrix is created lazily from defaultMatrix on the first handled touch.
			if (iv.currentMatrix == null)
			{
				iv.currentMatrix = new Matrix();
				iv.currentMatrix.set(iv.defaultMatrix);
			}

			// The listener's only method that returns true is onDoubleTap, so this branch resets
			// the image on a double tap.
			if (gestureDetector.onTouchEvent(event))
			{
				iv.resetMatrix();
				iv.postInvalidate();
			}
			else
			{
				switch (event.getAction() & MotionEvent.ACTION_MASK)
				{
	
				case MotionEvent.ACTION_DOWN:
					// savedMatrix snapshots the matrix so DRAG and ZOOM moves are applied relative
					// to the state at gesture start, not accumulated.
					if (iv.savedMatrix == null) iv.savedMatrix = new Matrix();
					iv.savedMatrix.set(iv.currentMatrix);
					start.set(event.getX(), event.getY());
					// The first touch after a page change always starts in SLIDE.
					if (currentItem != lastPage)
					{
						lastPage = currentItem;
						mode = SLIDE;
					}
					else if (slideMode(iv, event))
					{
						mode = SLIDE;
					}
					else
					{
						// we set the mode to DRAG
						mode = DRAG;
					}
					break;
					
				case MotionEvent.ACTION_UP:
					if (mode != SLIDE) mode = NONE;
					break;
	
				case MotionEvent.ACTION_POINTER_DOWN:
					// Pinch-zoom starts only when the pager is not mid-drag and the first finger
					// went down on the image itself.
					if (slidingState != ViewPager.SCROLL_STATE_DRAGGING && inside(start.x, start.y, iv))
					{
						oldDist = spacing(event);
						Log.d(TAG, "oldDist=" + oldDist);
						// Spacings of 5 px or less are ignored, which keeps the later division
						// newDist / oldDist from using a near-zero divisor.
						if (oldDist > 5f)
						{
							iv.savedMatrix.set(iv.currentMatrix);
							midPoint(mid, event);
							mode = ZOOM;
						}
					}
					break;
	
				case MotionEvent.ACTION_POINTER_UP:
					if (mode != SLIDE) mode = NONE;
					break;
	
				case MotionEvent.ACTION_MOVE:
					// A move that reaches a page edge switches to SLIDE unless a pinch is in
					// progress.
					if (slideMode(iv, event) && (mode != ZOOM))
					{
						mode = SLIDE;
					}
					else if (mode == DRAG)
					{
						// ...we have to subtract the "down" coordinate that where
						// saved on MotionEvent.ACTION_DOWN since the returned event
						// coordinated are relational to the view itself.
						iv.currentMatrix.set(iv.savedMatrix);
						iv.currentMatrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
					}
					else if (mode == ZOOM)
					{
						float newDist = spacing(event);
						if (newDist > 10f)
						{
							iv.currentMatrix.set(iv.savedMatrix);
							// Scale is relative to the pinch start: fingers 100 px apart at
							// POINTER_DOWN and 150 px now give 1.5, applied around mid to the
							// saved matrix. Moves with the fingers 10 px apart or less are
							// skipped.
							float scale = (newDist / oldDist);
							iv.currentMatrix.postScale(scale, scale, mid.x, mid.y);
						}
					}
					break;
				}
	
				if (mode == SLIDE)
				{
					try
					{
						// An exception from the pager is discarded and resp stays true, so the
						// event still counts as consumed.
						resp = super.onTouchEvent(event);
					}
					catch(Exception e)
					{						
					}
				}
				else
				{
					// In NONE, DRAG and ZOOM the matrix built above is passed to
					// setImageMatrixLimited with the mode, this pager and the event, and its
					// result becomes currentMatrix.
					iv.currentMatrix.set(iv.setImageMatrixLimited(iv.currentMatrix, mode, this, event));
				}
			}			
		}
		else
		{
			resp = super.onTouchEvent(event);
		}
		return resp;
	}

	/**
	 * Tests a point against the image's on-screen rectangle, taken from the matrix translation and
	 * the intrinsic size times the matrix scale.
	 */
	private boolean inside(float x, float y, MyImageView iv)
	{
		float[] values = new float[9];
		iv.getImageMatrix().getValues(values);
		//left-limit
		float imgLeftLimitX = values[Matrix.MTRANS_X];
		// top-limit
		float imgLeftLimitY = values[Matrix.MTRANS_Y];
		//current image width
		float imgCurrentWidth = values[Matrix.MSCALE_X] * iv.getDrawable().getIntrinsicWidth();
		//current image height
		float imgCurrentHeight = values[Matrix.MSCALE_Y] * iv.getDrawable().getIntrinsicHeight();

		return x>=imgLeftLimitX && x <=imgLeftLimitX + imgCurrentWidth &&
				y >= imgLeftLimitY && y <= imgLeftLimitY + imgCurrentHeight;
	}

	/**
	 * Determine the space between the first two fingers
	 */
	private float spacing(MotionEvent event)
	{
		float x = 0; 
		float y = 0;
		if (event.getPointerCount() > 1)
		{
			x = event.getX(0) - event.getX(1);
			y = event.getY(0) - event.getY(1);
		}
		else
		{
			Log.d(TAG, "SpacingError");
		}
		// With fewer than two pointers the result is 0, which the caller's 5 px threshold turns
		// away.
		return FloatMath.sqrt(x * x + y * y);
	}


	/**
	 * Calculate the mid point of the first two fingers
	 */
	private void midPoint(PointF point, MotionEvent event)
	{
		if (event.getPointerCount() > 1)
		{
			float x = event.getX(0) + event.getX(1);
			float y = event.getY(0) + event.getY(1);
			point.set(x / 2, y / 2);
		}
		else
		{
			point.set(0, 0);
		}
	}


	/**
	 * Only double taps and confirmed single taps are acted on.
	 */
	class MyDoubleTapDetector extends GestureDetector.SimpleOnGestureListener
	{
		public boolean onDoubleTap(MotionEvent e)
		{

			return true;
		}

		public boolean onSingleTapConfirmed(MotionEvent e)
		{
			MyPagerAdapter pagerAdapter = (MyPagerAdapter) MyViewPager.this.getAdapter();
			GalleryImage context = (GalleryImage) pagerAdapter.myContext;
			Handler h = context.mHandler;
			// A single confirmed tap sends its message to the gallery's handler, if one is set.
			if (h != null) h.sendEmptyMessage(MyImageView.MESSAGE_SIMPLETAP_DETECTED);

			return false;
		}

	}

	class MyOnPageChangeListener implements OnPageChangeListener
	{

		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
		{
		}

		public void onPageScrollStateChanged(int state)
		{
			slidingState = state;
		}

		public void onPageSelected(int index)
		{
			MyPagerAdapter pagerAdapter = (MyPagerAdapter) MyViewPager.this.getAdapter();
			myGalleryImage.setImage(index);
			// Resetting the selected page and both neighbours puts a zoomed or panned image back
			// at its default matrix when it is swiped into view again; pages without a view or
			// drawable are skipped.
			if (pagerAdapter.getImageView(index) != null && pagerAdapter.getImageView(index).getDrawable() != null) pagerAdapter.getImageView(index).resetMatrix();
			if (pagerAdapter.getImageView(index + 1) != null && pagerAdapter.getImageView(index + 1).getDrawable() != null) pagerAdapter.getImageView(index + 1).resetMatrix();
			if (pagerAdapter.getImageView(index - 1) != null && pagerAdapter.getImageView(index - 1).getDrawable() != null) pagerAdapter.getImageView(index - 1).resetMatrix();
			Log.d("Debugging", "onPageSelected : " + index);

		}

	}
}
