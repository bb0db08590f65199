package com.solvimex.android.myappmarlybd;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as a phone would (mvn -B test -Dtest=StartApp): writes a picture of the first
 * screen to target/screens/start.png and prints the URL the web view loaded.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp", shadows = { RealTabHostShadows.RealTabHost.class,
		RealTabHostShadows.RealTabSpec.class, RealTabHostShadows.NoSdkSandbox.class })
public class StartApp {

	@Test
	public void start() throws Exception {
		myapp app = MyappTest.start();
		MyappTest.pageSends("endsplash");
		View v = app.getWindow().getDecorView();
		Bitmap b = Bitmap.createBitmap(v.getWidth() > 0 ? v.getWidth() : 360, v.getHeight() > 0 ? v.getHeight() : 640,
				Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		new File("target/screens").mkdirs();
		FileOutputStream out = new FileOutputStream("target/screens/start.png");
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("START " + shadowOf(myapp.mWebView).getLastLoadedUrl() + " -> target/screens/start.png");
	}
}
