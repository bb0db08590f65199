/*
 * Follows the takepicture event from the page through the in-app camera screen and its preview,
 * then back to the page. shoot feeds the camera screen a fake surface, a click, a successful
 * autofocus and a generated JPEG, and returns the preview intent it started. choice builds the
 * answer the preview would give. Retry must delete the shot and keep the camera open. Validate
 * must return the path to the page and record it in the photo database. Cancel must delete the
 * file and return RESULT_CANCELED. With a third field in the event, capture goes to the system
 * camera app instead.
 */
package com.solvimex.android.modules.camera;

import static com.solvimex.android.myappmarlybd.MyappTest.lastUrl;
import static com.solvimex.android.myappmarlybd.MyappTest.pageSends;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.solvimex.android.modules.Features;
import com.solvimex.android.modules.database.MyappFileDB;
import com.solvimex.android.myappmarlybd.MyappTest;
import com.solvimex.android.myappmarlybd.R;
import com.solvimex.android.myappmarlybd.RealTabHostShadows;
import com.solvimex.android.myappmarlybd.myapp;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { RealTabHostShadows.RealTabHost.class, RealTabHostShadows.RealTabSpec.class,
		RealTabHostShadows.NoSdkSandbox.class })
public class TakePictureTest {

	private myapp app;

	@Before
	public void start() {
		// A freshly started app is needed before the page can send events.
		app = MyappTest.start();
	}

	/** Opens the camera as the surface comes up, shoots, and gives back the preview screen's intent. */
	private static Intent shoot(AndroidCamera camera) {
		SurfaceView preview = (SurfaceView) camera.findViewById(R.id.camerapreview);
		SurfaceHolder holder = preview.getHolder();
		// The fake holder calls no callbacks by itself. Each registered callback is therefore told
		// the surface was created, then changed to 320x480, in the order a real surface reports
		// them.
		for (SurfaceHolder.Callback c : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			c.surfaceCreated(holder);
			c.surfaceChanged(holder, 0, 320, 480);
		}
		camera.findViewById(R.id.takepicture).performClick();
		// The click asks for autofocus; reporting success lets the screen go on to take the
		// picture.
		shadowOf(camera.camera).invokeAutoFocusCallback(true, camera.camera);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		// Robolectric's camera hands no picture: the one it would take is given to the callback.
		camera.myPictureCallback_JPG.onPictureTaken(jpeg.toByteArray(), camera.camera);
		// The preview was started for a result, and its intent carries the ImagePath of the saved
		// shot.
		return shadowOf(camera).getNextStartedActivityForResult().intent;
	}

	private static Intent choice(Intent preview, int button) {
		// Copies the preview's intent so the ImagePath extra stays, then adds the chosen button as
		// Result.
		return new Intent(preview).putExtra("Result", button);
	}

	@Test
	public void aValidatedPictureIsRecordedAndSentToThePage() {
		pageSends("takepicture:shot");
		Intent started = shadowOf(app).getNextStartedActivityForResult().intent;
		AndroidCamera camera = Robolectric.buildActivity(AndroidCamera.class, started).setup().get();
		Intent preview = shoot(camera);
		String path = preview.getStringExtra("ImagePath");
		// The JPEG bytes must already be on disk when the preview opens.
		assertTrue(new File(path).length() > 0);

		shadowOf(camera).receiveResult(preview, Activity.RESULT_OK, choice(preview, Priview.SELECT_BUTTON_RETRY));
		assertFalse(new File(path).exists());
		assertFalse(camera.isFinishing());

		// After a retry the same camera screen shoots again, into a new path.
		preview = shoot(camera);
		path = preview.getStringExtra("ImagePath");
		shadowOf(camera).receiveResult(preview, Activity.RESULT_OK, choice(preview, Priview.SELECT_BUTTON_VALIDATE));
		assertTrue(camera.isFinishing());
		// The camera's result is handed to the app as the answer to the activity the app started,
		// which then calls the page's callback with the path.
		shadowOf(app).receiveResult(started, Activity.RESULT_OK, shadowOf(camera).getResultIntent());
		assertEquals("javascript:shot('" + path + "')", lastUrl());
		MyappFileDB db = new MyappFileDB(app);
		db.open();
		// Select query 2 looks a photo up by path, so a row proves the validated shot was
		// recorded.
		Cursor c = db.execQueryResult(db.retrieveQuery(MyappFileDB.QUERY_TYPE_SELECT, 2), new String[] { path });
		assertTrue(c.moveToFirst());
		c.close();
		db.close();
	}

	@Test
	public void aCancelledPictureIsDeletedAndNothingIsSent() {
		pageSends("takepicture:shot");
		Intent started = shadowOf(app).getNextStartedActivityForResult().intent;
		AndroidCamera camera = Robolectric.buildActivity(AndroidCamera.class, started).setup().get();
		Intent preview = shoot(camera);
		shadowOf(camera).receiveResult(preview, Activity.RESULT_OK, choice(preview, Priview.SELECT_BUTTON_CANCEL));
		assertTrue(camera.isFinishing());
		assertFalse(new File(preview.getStringExtra("ImagePath")).exists());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(camera).getResultCode());
	}

	@Test
	public void theCameraAppWritesWhereTheCallbackLooks() {
		// The third field 1 makes the app start a chooser wrapping the system capture intent,
		// rather than the in-app camera.
		pageSends("takepicture:shot:1");
		Intent chooser = shadowOf(app).getNextStartedActivityForResult().intent;
		Intent capture = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		// The capture must write to the same fixed temporary name that the result handling later
		// reports to the page.
		assertEquals(Features.IMAGE_CHOOSER_cameraTempImgName, ((android.net.Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// An empty result intent is enough, because the path comes from the fixed name and not
		// from the answer.
		shadowOf(app).receiveResult(chooser, Activity.RESULT_OK, new Intent());
		assertEquals("javascript:shot('" + Features.IMAGE_CHOOSER_cameraTempImgName + "')", lastUrl());
	}
}
