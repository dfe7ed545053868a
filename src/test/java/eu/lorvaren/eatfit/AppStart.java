/*
 * Starts a local HTTP server on a free port and puts its base URL in the eatfit.api system
 * property. It then launches MainActivity with a launcher intent. If that activity started another
 * one, such as the wizard when no diet is stored, the new one is built from the recorded intent
 * and becomes the screen inspected. After the main looper is idled, the visible texts are printed
 * depth first and the decor view is drawn into a PNG.
 */
package eu.lorvaren.eatfit;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import eu.lorvaren.eatfit.server.BackendServer;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start under Robolectric (mvn -q test -Dtest=AppStart): the backend stand-in, then the
 * launcher as Android starts it, then the screen that opens, printed and written to
 * target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

	@Test
	public void start() throws Exception {
		// Port 0 lets the system pick any free port.
		BackendServer server = BackendServer.start(0);
		System.setProperty("eatfit.api", server.baseUrl());
		System.out.println("Backend stand-in at " + server.baseUrl());

		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("net.pridalin.eatfit.free", MainActivity.class.getName());
		// setup drives the activity through create, start and resume, as a launch would.
		Activity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
		Intent next = shadowOf(activity).getNextStartedActivity();
		if (next != null)
			activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		// Runs the queued main-looper work so the screen has settled before it is read.
		shadowOf(Looper.getMainLooper()).idle();

		System.out.println("Screen: " + activity.getClass().getSimpleName());
		View root = activity.getWindow().getDecorView();
		printTexts(root);

		// Uses the decor view's laid-out size. The NATIVE graphics mode set on the class makes the
		// drawing produce real pixels.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Written to target/screen.png");
		server.stop();
	}

	private static void printTexts(View view) {
		// A hidden or off-screen view is skipped together with all its children.
		if (!view.isShown() || !view.getGlobalVisibleRect(new Rect()))
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("  " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printTexts(((ViewGroup) view).getChildAt(i));
	}
}
