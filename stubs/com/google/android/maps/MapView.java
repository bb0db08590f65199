/*
 * Plain stand-in for Google Maps v1 (com.google.android.maps), a map renderer and service that
 * can't be had: draws a plain background and its overlays' markers around a centre point
 * (a flat projection, 256 pixels for 360 degrees at zoom 0); a tap goes to the overlays,
 * last first.
 */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {

	GeoPoint center = new GeoPoint(0, 0);
	int zoom = 1;
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	/**
	 * These three setters do nothing here, while the real view switches satellite tiles, traffic
	 * and zoom controls.
	 */
	public void setSatellite(boolean on) {
	}

	public void setTraffic(boolean on) {
	}

	public void setBuiltInZoomControls(boolean on) {
	}

	public Projection getProjection() {
		return new Projection();
	}

	/** Turns map points into view pixels and back. */
	public class Projection {

		private double pixelsPerE6() {
			return 256.0 * (1 << zoom) / 360E6;
		}

		public Point toPixels(GeoPoint in, Point out) {
			out.x = getWidth() / 2 + (int) Math.round((in.getLongitudeE6() - center.getLongitudeE6()) * pixelsPerE6());
			out.y = getHeight() / 2 - (int) Math.round((in.getLatitudeE6() - center.getLatitudeE6()) * pixelsPerE6());
			return out;
		}

		public GeoPoint fromPixels(int x, int y) {
			return new GeoPoint(center.getLatitudeE6() - (int) Math.round((y - getHeight() / 2) / pixelsPerE6()),
					center.getLongitudeE6() + (int) Math.round((x - getWidth() / 2) / pixelsPerE6()));
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.rgb(0xE8, 0xE4, 0xD8));
		for (Overlay o : new ArrayList<Overlay>(overlays))
			o.draw(canvas, this, false);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() != MotionEvent.ACTION_UP)
			return true;
		GeoPoint p = getProjection().fromPixels((int) event.getX(), (int) event.getY());
		List<Overlay> all = new ArrayList<Overlay>(overlays);
		for (int i = all.size() - 1; i >= 0; i--)
			if (all.get(i).onTap(p, this))
				return true;
		return true;
	}
}
