package com.solvimex.mapviewballons;

import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

/**
 * An ItemizedOverlay whose tapped item opens a balloon above it on the map, with the item's
 * title and snippet; a tap on the balloon calls onBalloonTap.
 */
public abstract class BalloonItemizedOverlay<Item extends OverlayItem> extends ItemizedOverlay<Item> {

	private final MapView mapView;
	private BalloonOverlayView balloonView;
	private int bottomOffset;
	private int currentIndex;

	public BalloonItemizedOverlay(Drawable defaultMarker, MapView mapView) {
		super(defaultMarker);
		this.mapView = mapView;
	}

	public void setBalloonBottomOffset(int pixels) {
		bottomOffset = pixels;
	}

	/** Called on a tap on the balloon of item index; true when it was handled. */
	protected boolean onBalloonTap(int index, Item item) {
		return false;
	}

	@Override
	protected final boolean onTap(int index) {
		// The click listener reads this field when it fires, so it reports the item tapped last.
		currentIndex = index;
		// Closes the balloons of every balloon overlay first, so at most one balloon is open on
		// the map.
		hideAllBalloons();
		// One balloon view is made on the first tap and reused for every later tap.
		if (balloonView == null)
			balloonView = new BalloonOverlayView(mapView.getContext());
		balloonView.setData(getItem(index));
		balloonView.getInnerLayout().setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBalloonTap(currentIndex, getItem(currentIndex));
			}
		});
		// The balloon is measured before it is placed, so it can be centred on the item with its
		// bottom bottomOffset pixels above the point. For example, width 200 at x = 300 gives a
		// left margin of 200.
		balloonView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		Point p = mapView.getProjection().toPixels(getItem(index).getPoint(), new Point());
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.leftMargin = p.x - balloonView.getMeasuredWidth() / 2;
		params.topMargin = p.y - bottomOffset - balloonView.getMeasuredHeight();
		// The balloon is added to the map on the first show only; later taps just move it.
		if (balloonView.getParent() == null)
			mapView.addView(balloonView, params);
		else
			balloonView.setLayoutParams(params);
		balloonView.setVisibility(View.VISIBLE);
		return true;
	}

	public void hideBalloon() {
		if (balloonView != null)
			balloonView.setVisibility(View.GONE);
	}

	/** Hides the balloons of every balloon overlay of the map. */
	public void hideAllBalloons() {
		for (Overlay o : mapView.getOverlays())
			if (o instanceof BalloonItemizedOverlay)
				((BalloonItemizedOverlay<?>) o).hideBalloon();
		hideBalloon();
	}

	public BalloonOverlayView getBallonView() {
		return balloonView;
	}

	public void setBallonView(BalloonOverlayView view) {
		balloonView = view;
	}
}
