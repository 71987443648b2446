/*
 * Starts the main screen as a test, lets its server calls complete, then prints every visible text
 * and renders the window into a PNG file.
 */
package az.myapps.monde;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start (README): runs MainActivity under Robolectric against the stand-in server,
 * prints the texts it shows and saves a screenshot to target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		// Touching TestSupport here runs its static block, which points the monde.server property
		// at this port before the activity is built.
		System.out.println("Stand-in server at http://127.0.0.1:" + TestSupport.server.port + "/");
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Idles the main looper 15 times with 20 ms pauses, about 300 ms, so replies to calls
		// started during setup are shown before the screen is read.
		TestSupport.settle();
		View root = activity.getWindow().getDecorView();
		System.out.println("Screen texts:\n" + TestSupport.texts(root));
		// The bitmap is sized from the decor view after setup() has laid it out; createBitmap
		// rejects a zero width or height.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The target directory must already exist, or the stream fails to open.
		try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/screenshot.png");
	}
}
