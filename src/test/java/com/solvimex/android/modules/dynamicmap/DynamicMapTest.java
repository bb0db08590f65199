/*
 * Drives the dynamic map screen opened by the dynamicmap event and the parking screen opened by
 * the parking event. tapMap turns map coordinates into screen points for a map centred at scale 1.
 * draw renders the surface into a bitmap under native graphics, so the drawing code runs and its
 * pixels can be read. The tests cover selecting shapes by tap, the bubble whose tap hands the
 * shape to the page, the close button, and the parking view's centring and user mark.
 */
package com.solvimex.android.modules.dynamicmap;

import static com.solvimex.android.myappmarlybd.MyappTest.lastUrl;
import static com.solvimex.android.myappmarlybd.MyappTest.pageSends;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.content.Intent;
import android.view.MotionEvent;

import com.solvimex.android.myappmarlybd.MyappTest;
import com.solvimex.android.myappmarlybd.R;
import com.solvimex.android.myappmarlybd.RealTabHostShadows;
import com.solvimex.android.myappmarlybd.myapp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = { RealTabHostShadows.RealTabHost.class, RealTabHostShadows.RealTabSpec.class,
		RealTabHostShadows.NoSdkSandbox.class })
public class DynamicMapTest {

	private myapp app;

	@Before
	public void start() {
		app = MyappTest.start();
	}

	/** A tap on the map point (x, y), the map being centred on (cx, cy) at scale 1. */
	private static void tapMap(MapSurfaceView s, float x, float y, float cx, float cy) {
		// Example: on a 480x800 view centred on (150, 50), the map point (150, 80) lands at (240 +
		// 0, 400 + 30) = (240, 430).
		float sx = s.getWidth() / 2f + x - cx, sy = s.getHeight() / 2f + y - cy;
		s.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, sx, sy, 0));
		s.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, sx, sy, 0));
	}

	private static Bitmap draw(MapSurfaceView s) {
		Bitmap b = Bitmap.createBitmap(s.getWidth(), s.getHeight(), Bitmap.Config.ARGB_8888);
		s.draw(new Canvas(b));
		return b;
	}

	@Test
	public void aTappedShapeShowsItsBubbleWhichSendsItToThePage() {
		pageSends("dynamicmap:map");
		Intent started = shadowOf(app).getNextStartedActivityForResult().intent;
		dynamicMapView screen = Robolectric.buildActivity(dynamicMapView.class, started).setup().get();
		MapSurfaceView map = screen.surface;
		assertTrue(map.getWidth() > 0);

		// After a shape is selected, the next tap passes the tapped point as the centre. A tap on
		// empty ground, as at (150, 250), leaves the centre where it was.
		tapMap(map, 150, 80, 150, 50);
		assertEquals("2", map.id_sel_shape);
		assertEquals("A", map.univers_selected);
		draw(map);

		tapMap(map, 150, 250, 150, 80);
		assertNull(map.id_sel_shape);
		draw(map);
		// univers_selected is checked only after drawing, which is where the test expects it to be
		// cleared.
		assertNull(map.univers_selected);

		tapMap(map, 50, 50, 150, 80);
		assertEquals("1", map.id_sel_shape);
		draw(map);
		// 70 units above the selected point falls on its bubble. Tapping it finishes the screen
		// with the shape's id and univers for the page.
		tapMap(map, 50, -20, 50, 50);
		assertTrue(screen.isFinishing());
		shadowOf(app).receiveResult(started, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
		assertEquals("javascript:$.mobile.changePage(\"#_88\", \"none\", false, null, {id:'1', univers:'A'});", lastUrl());

		// A new screen from the same intent checks that the close button ends it with
		// RESULT_CANCELED.
		screen = Robolectric.buildActivity(dynamicMapView.class, started).setup().get();
		screen.findViewById(R.id.mapClose).performClick();
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
	}

	@Test
	public void parkingCentresTheCarAndMarksTheUser() {
		pageSends("parking:3:2");
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(ParkingViewActivity.class.getName(), started.getComponent().getClassName());
		ParkingViewActivity screen = Robolectric.buildActivity(ParkingViewActivity.class, started).setup().get();
		MapSurfaceView map = screen.surface;
		assertEquals("3", map.id_sel_shape);
		assertEquals("B", map.univers_selected);
		Bitmap b = draw(map);
		// The car is centred, so the user's mark is expected in red 100 pixels left of the view's
		// centre.
		assertEquals(Color.RED, b.getPixel(map.getWidth() / 2 - 100, map.getHeight() / 2));
	}
}
