package com.solvimex.android.modules.dynamicmap;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;

import org.json.JSONException;

/**
 * The dynamic map with the car's place (the shape id of the "carposition" extra) selected and
 * centred, and the user's place (the shape of "userposition") marked with a dot where given.
 */
public class ParkingViewActivity extends dynamicMapView {

	@Override
	protected MapSurfaceView createSurface() {
		final String user = getIntent().getStringExtra("userposition");
		MapSurfaceView s = new MapSurfaceView(this) {
			@Override
			public void onDraw(Canvas canvas) {
				// Without a legend the map transform is still on the canvas here.
				super.onDraw(canvas);
				if (user == null || __dbItems == null || !__dbItems.has(user))
					return;
				try {
					PointF centre = shape_center(__dbItems.getJSONObject(user).getJSONArray("points"));
					Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
					paint.setColor(Color.RED);
					canvas.drawCircle(centre.x, centre.y, 12 / saveScale, paint);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		s.id_sel_shape = getIntent().getStringExtra("carposition");
		return s;
	}
}
