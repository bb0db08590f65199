/*
 * Robolectric tests of the photo viewer screens against a local AppServer that serves an "albums"
 * folder in the cache directory. Before each test the app is started and myapp.BASE_URL is pointed
 * at the server; after each test the server is stopped. Tests write small JPEG files into album
 * subfolders and send page messages such as "photo", "gallery:alb=", "gallery:img=" and
 * "archive:". Each screen is then built from the intent that the app or the previous screen
 * started. The static helpers jpeg, record and waitFor are also used by the other module tests;
 * waitFor is how every test lets background loads and main-looper work finish.
 */
package com.solvimex.android.modules.photoviewer;

import static com.solvimex.android.myappmarlybd.MyappTest.lastUrl;
import static com.solvimex.android.myappmarlybd.MyappTest.pageSends;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import appserver.AppServer;

import com.solvimex.android.modules.database.MyappFileDB;
import com.solvimex.android.myappmarlybd.MyappTest;
import com.solvimex.android.myappmarlybd.R;
import com.solvimex.android.myappmarlybd.RealTabHostShadows;
import com.solvimex.android.myappmarlybd.myapp;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { RealTabHostShadows.RealTabHost.class, RealTabHostShadows.RealTabSpec.class,
		RealTabHostShadows.NoSdkSandbox.class })
public class PhotosTest {

	private myapp app;
	private AppServer server;
	// Root folder given to the server; the tests expect each subfolder written under it to appear
	// as one album.
	private File albums;

	@Before
	public void start() throws Exception {
		app = MyappTest.start();
		albums = new File(app.getCacheDir(), "albums");
		server = new AppServer(albums, 0);
		myapp.BASE_URL = server.url();
	}

	@After
	public void stop() {
		server.stop();
	}

	public static void jpeg(File f) throws Exception {
		// Missing parent folders are created first, so a path like "Vacances/a.jpg" also makes the
		// album folder.
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		// Writes a 40 by 30 ARGB bitmap as a JPEG at quality 90.
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
	}

	/** Records a photo as the camera's result does, with "insert 1" of sqlite.plist. */
	public static void record(android.content.Context c, File photo, String coord, String date) {
		MyappFileDB db = new MyappFileDB(c);
		db.open();
		// Insert query number 1 takes path, coordinates and date in this order; the archive test
		// later expects them back in the page callback as path, date, coordinates.
		db.execQuery(db.retrieveQuery(MyappFileDB.QUERY_TYPE_INSERT, 1), new String[] { photo.getPath(), coord, date });
		db.close();
	}

	/** Runs the main looper, as the background loads finish, until the condition holds. */
	public static void waitFor(Callable<Boolean> done) throws Exception {
		// The condition is checked before each round, so a condition that already holds returns at
		// once. Otherwise the loop runs the main looper and sleeps 25 ms, up to 200 times, about 5
		// seconds in all. The final assertTrue fails the test if the condition never held.
		for (int i = 0; i < 200 && !done.call(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(25);
		}
		assertTrue(done.call());
	}

	@Test
	public void theServersAlbumsAndPicturesAreShownAndSaved() throws Exception {
		// Two pictures in one album, so the image grid below must count 2.
		jpeg(new File(albums, "Vacances/a.jpg"));
		jpeg(new File(albums, "Vacances/b.jpg"));
		pageSends("photo");
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(GalleryList.class.getName(), started.getComponent().getClassName());
		final GalleryList list = Robolectric.buildActivity(GalleryList.class, started).setup().get();
		final ListView albumList = (ListView) list.findViewById(R.id.list);
		// The album list's adapter is set only after the background load, hence the wait before
		// reading it.
		waitFor(() -> albumList.getAdapter() != null);
		assertEquals("Vacances", albumList.getAdapter().getItem(0).toString());

		shadowOf(albumList).performItemClick(0);
		Intent album = shadowOf(list).getNextStartedActivity();
		final GalleryImages images = Robolectric.buildActivity(GalleryImages.class, album).setup().get();
		final GridView grid = (GridView) images.findViewById(R.id.grid);
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
		// The first cell's thumbnail starts as R.drawable.stub; the wait ends once the downloaded
		// picture has replaced it.
		final ImageView thumb = (ImageView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.galleryImageThumb);
		waitFor(() -> shadowOf(thumb.getDrawable()).getCreatedFromResId() != R.drawable.stub);

		grid.performItemClick(thumb, 0, 0);
		Intent picture = shadowOf(images).getNextStartedActivity();
		assertEquals(GalleryImage.class.getName(), picture.getComponent().getClassName());
		// The tapped picture is passed to the viewer by its id "1", not by its file name.
		assertEquals("1", picture.getStringExtra("ImageId"));
		GalleryImage viewer = Robolectric.buildActivity(GalleryImage.class, picture).setup().get();
		viewer.findViewById(R.id.shareImageButton).performClick();
		Intent share = shadowOf(viewer).getNextStartedActivityForResult().intent;
		// The share screen's result is fed back with "Share action button" set to "album". That
		// must save a.jpg in the public Pictures folder and show the saved-in-album toast; the
		// save runs in the background, hence the wait.
		shadowOf(viewer).receiveResult(share, Activity.RESULT_OK, new Intent(share).putExtra("Share action button", "album"));
		final File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "a.jpg");
		waitFor(() -> saved.length() > 0 && app.getString(R.string.pvImageSavedInAlbum).equals(ShadowToast.getTextOfLatestToast()));

		// Clearing earlier started activities makes sure the peek below sees the screen opened by
		// the gallery message.
		shadowOf(app).clearNextStartedActivities();
		// "gallery:alb=" opens an album's grid by the encoded album name; "gallery:img=" opens one
		// picture by its file name.
		pageSends("gallery:alb=" + Uri.encode("Vacances"));
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		final GridView named = (GridView) Robolectric.buildActivity(GalleryImages.class, shadowOf(app).getNextStartedActivity())
				.setup().get().findViewById(R.id.grid);
		waitFor(() -> named.getAdapter() != null && named.getAdapter().getCount() == 2);
		pageSends("gallery:img=a.jpg");
		final GalleryImage one = Robolectric.buildActivity(GalleryImage.class, shadowOf(app).getNextStartedActivity()).setup().get();
		final MyPagerAdapter pages = (MyPagerAdapter) ((MyViewPager) one.findViewById(R.id.viewpager)).getAdapter();
		// The viewer's first page must end up with a loaded drawable in its image view.
		waitFor(() -> pages.getImageView(0) != null && pages.getImageView(0).getDrawable() != null);
	}

	@Test
	public void aZoomedOutPictureWhoseRightEdgeIsInTheViewLetsThePageTurn() throws Exception {
		File wide = new File(albums, "Vacances/wide.jpg");
		wide.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(wide);
		// A 1000 by 30 picture, much wider than it is tall, so the zoomed-out matrix below still
		// leaves it 250 px wide.
		Bitmap.createBitmap(1000, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		pageSends("gallery:img=wide.jpg");
		GalleryImage one = Robolectric.buildActivity(GalleryImage.class, shadowOf(app).getNextStartedActivity()).setup().get();
		MyViewPager pager = (MyViewPager) one.findViewById(R.id.viewpager);
		MyPagerAdapter pages = (MyPagerAdapter) pager.getAdapter();
		waitFor(() -> pages.getImageView(0) != null && pages.getImageView(0).defaultMatrix != null);
		// At a quarter of its size, 250 px wide, and 10 px past the view's left edge
		MyImageView image = pages.getImageView(0);
		android.graphics.Matrix zoomedOut = new android.graphics.Matrix();
		zoomedOut.setScale(0.25f, 0.25f);
		zoomedOut.postTranslate(-10, 0);
		image.setImageMatrix(zoomedOut);
		// The drawn matrix and the currentMatrix field are set to the same value, so the two
		// agree.
		image.currentMatrix.set(zoomedOut);
		pager.lastPage = pager.getCurrentItem();
		// A press at x 200 and a move to x 150 drag 50 px to the left. With the scale at 0.25 and
		// a 10 px shift, the right edge lies at 1000 × 0.25 − 10 = 240 px, inside the view, and
		// the pager must switch to SLIDE mode.
		pager.onTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 200, 10, 0));
		pager.onTouchEvent(android.view.MotionEvent.obtain(0, 10, android.view.MotionEvent.ACTION_MOVE, 150, 10, 0));
		assertEquals(MyViewPager.SLIDE, pager.mode);
	}

	@Test
	public void thePagersAlbumsEachOpenTheirOwnPictures() throws Exception {
		// Six albums, A0 to A5, each holding one picture, p0 to p5.
		for (int i = 0; i < 6; i++)
			jpeg(new File(albums, "A" + i + "/p" + i + ".jpg"));
		// These Params statics are set before the page message so the screens built from it read
		// them; with this theme, "photo" opens GalleryImages directly.
		com.solvimex.android.modules.params.Params.galleryTheme = 2;
		com.solvimex.android.modules.params.Params.menuBarSeletedColor = "#FF0000";
		pageSends("photo");
		final GalleryImages images = Robolectric.buildActivity(GalleryImages.class, shadowOf(app).getNextStartedActivity()).setup().get();
		final GridView grid = (GridView) images.findViewById(R.id.grid);
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
		grid.performItemClick(null, 0, 0);
		// The first album's picture is handed to the viewer as a JSON array holding its id "1".
		assertEquals("[\"1\"]", shadowOf(images).getNextStartedActivity().getStringExtra("JSONimagesNames"));

		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) images.findViewById(R.id.galleryPager);
		// Jumps to the sixth album without animation; idling lets the pager build that page before
		// it is looked up by its tag 5.
		pager.setCurrentItem(5, false);
		ShadowLooper.idleMainLooper();
		pager.findViewWithTag(5).performClick();
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
		grid.performItemClick(null, 0, 0);
		// The sixth album's picture has id "6", which shows that each album loads its own pictures
		// rather than the first album's.
		assertEquals("[\"6\"]", shadowOf(images).getNextStartedActivity().getStringExtra("JSONimagesNames"));
	}

	@Test
	public void aPicturesAddressNamesItsAlbumItselfAndTheApp() {
		AlbumItem album = new AlbumItem("2", "Vacances");
		ImageItem image = new ImageItem("7", "a.jpg");
		// A picture address is BASE_URL, "/", the media_url string, then app, album and image
		// query values; album "2" and image "7" end it with "&album=2&image=7". DataSource and
		// Images must build the same string.
		String url = myapp.BASE_URL + "/" + app.getString(R.string.media_url) + "?app=" + myapp.APP_ID + "&album=2&image=7";
		assertEquals(url, new DataSource(app, myapp.APP_ID).getAlbumImageUrl(album, image));
		assertEquals(url, new Images(app, null, album, image).getImageURL());
	}

	@Test
	public void anUnansweredAlbumListSaysThereIsNoAlbum() throws Exception {
		// The server is stopped before the list loads, so the album request goes unanswered and
		// the no-galleries toast must appear. The After method stops the server a second time.
		server.stop();
		pageSends("photo");
		Robolectric.buildActivity(GalleryList.class, shadowOf(app).getNextStartedActivity()).setup();
		waitFor(() -> app.getString(R.string.pvNoGalleries).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void theArchiveListsTheSavedPhotosAndSendsTheTappedOne() throws Exception {
		// With no recorded photo, "archive:cb" shows the no-image toast and opens no screen.
		pageSends("archive:cb");
		assertEquals(app.getString(R.string.pvNoImage), ShadowToast.getTextOfLatestToast());

		File photo = new File(app.getFilesDir(), "p1.jpg");
		jpeg(photo);
		record(app, photo, "49.1,6.2", "2024-03-05 10:00:00");
		pageSends("archive:cb");
		// Once one photo is recorded, the same message starts GalleryIDP for a result.
		Intent started = shadowOf(app).getNextStartedActivityForResult().intent;
		GalleryIDP archive = Robolectric.buildActivity(GalleryIDP.class, started).setup().get();
		GridView grid = (GridView) archive.findViewById(R.id.grid);
		assertEquals(1, grid.getAdapter().getCount());
		grid.performItemClick(null, 0, 0);
		assertTrue(archive.isFinishing());
		// The archive's result is handed back to the app, which must call the page callback cb
		// with the path, date and coordinates as quoted arguments.
		shadowOf(app).receiveResult(started, Activity.RESULT_OK, shadowOf(archive).getResultIntent());
		assertEquals("javascript:cb('" + photo.getPath() + "','2024-03-05 10:00:00','49.1,6.2')", lastUrl());
	}
}
