/*
 * Drives the photo preview screen on a tiny JPEG and checks each way out of it. Save, retry,
 * cancel and Back each finish the screen with RESULT_OK and an integer Result extra naming the
 * choice. The image path also comes back unchanged each time.
 */
package com.solvimex.android.modules.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import com.solvimex.android.myappmarlybd.R;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PriviewTest {

	/**
	 * Writes a 4x4 JPEG to a temp file and opens the screen on it through the ImagePath and
	 * PrivateFolder extras. setup takes the screen through create, start and resume, so its
	 * buttons are live.
	 */
	private Priview start() throws Exception {
		File jpeg = File.createTempFile("shot", ".jpg");
		FileOutputStream out = new FileOutputStream(jpeg);
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		Intent intent = new Intent().putExtra("ImagePath", jpeg.getPath()).putExtra("PrivateFolder", true);
		ActivityController<Priview> c = Robolectric.buildActivity(Priview.class, intent);
		return c.setup().get();
	}

	/**
	 * Checks shared by every button: the screen is finishing, reports RESULT_OK and echoes the
	 * path it was given. It returns the Result extra, or 0 if none was set.
	 */
	private int resultOf(Priview p) {
		ShadowActivity s = shadowOf(p);
		assertTrue(p.isFinishing());
		assertEquals(Activity.RESULT_OK, s.getResultCode());
		assertEquals(p.getIntent().getStringExtra("ImagePath"), s.getResultIntent().getStringExtra("ImagePath"));
		return s.getResultIntent().getIntExtra("Result", 0);
	}

	@Test
	public void saveValidatesThePhoto() throws Exception {
		Priview p = start();
		p.findViewById(R.id.imageview_button_save).performClick();
		assertEquals(Priview.SELECT_BUTTON_VALIDATE, resultOf(p));
	}

	@Test
	public void retryCancelAndBackReturnTheirCodes() throws Exception {
		Priview p = start();
		p.findViewById(R.id.imageview_button_retry).performClick();
		assertEquals(Priview.SELECT_BUTTON_RETRY, resultOf(p));
		// Each button needs a fresh screen, because the previous one has already finished.
		p = start();
		p.findViewById(R.id.imageview_button_cancel).performClick();
		assertEquals(Priview.SELECT_BUTTON_CANCEL, resultOf(p));
		p = start();
		// Back is expected to give the same code as the cancel button.
		p.onBackPressed();
		assertEquals(Priview.SELECT_BUTTON_CANCEL, resultOf(p));
	}
}
