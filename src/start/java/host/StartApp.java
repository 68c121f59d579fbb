/*
 * The servers are started once per class and their URLs are placed in system properties before the
 * app boots in run. run then walks the app screen by screen, capturing each one, and ends by
 * printing what the push and image servers received.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.valtelin.geotez.SplashScreen;
import com.valtelin.geotez.ui.LiveStream;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubs.AdServer;
import stubs.AnalyticsServer;
import stubs.ImageServer;
import stubs.MetadataServer;
import stubs.PushServer;

/**
 * The host's part of a run (the Android system's role, nothing of the app's own): starts the
 * stand-in servers of stubs/ on this machine and points the app's settings at them, boots the real
 * AppData and the launcher activity SplashScreen under Robolectric, lets the main looper run, starts
 * each activity the app asks for, and saves a PNG of every screen reached until the Live screen.
 * Run: mvn test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	private static PushServer push;
	private static ImageServer images;
	private static MetadataServer metadata;
	private static AdServer ads;
	private static AnalyticsServer analytics;

	@BeforeClass
	public static void startServers() throws Exception {
		push = PushServer.start();
		images = ImageServer.start();
		ads = AdServer.start();
		// The ad server starts first because the metadata server is given its URL.
		metadata = MetadataServer.start(ads.url());
		analytics = AnalyticsServer.start();
		// The app reads these properties when it boots inside run, so they must be set before any
		// test method starts.
		System.setProperty("geotez.push.url", push.url());
		System.setProperty("geotez.image.base", images.url());
		System.setProperty("fenvarix.metadata.url", metadata.url());
		System.setProperty("fenvarix.analytics.url", analytics.url());
	}

	@AfterClass
	public static void stopServers() {
		push.stop();
		images.stop();
		metadata.stop();
		ads.stop();
		analytics.stop();
	}

	@Test
	public void run() throws Exception {
		// The output folder comes from the screens.dir property and defaults to target/screens.
		// mkdirs leaves an existing folder as it is.
		File dir = new File(System.getProperty("screens.dir", "target/screens"));
		dir.mkdirs();
		Activity activity = Robolectric.buildActivity(SplashScreen.class).setup().get();
		// At most five screens are visited, even if the app keeps starting activities.
		for (int screen = 1; screen <= 5; screen++) {
			// Each step advances main-looper time by 100 ms and also sleeps 20 ms of real time for
			// threads outside the looper. Other screens get up to 50 steps (5 s) or stop once they
			// are finishing; LiveStream always gets exactly 20 steps (2 s), since it ends the
			// walk.
			for (int i = 0; i < 50 && (activity instanceof LiveStream ? i < 20 : !activity.isFinishing()); i++) {
				shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
				Thread.sleep(20);
			}
			// The file name is the screen number and simple class name, for example
			// "1-SplashScreen.png".
			File png = new File(dir, screen + "-" + activity.getClass().getSimpleName() + ".png");
			save(activity.getWindow().getDecorView(), png);
			System.out.println("screen " + screen + ": " + activity.getClass().getName() + " -> " + png.getAbsolutePath());
			// This takes the intent the activity asked the system to start. Without one, there is
			// no next screen to build.
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (activity instanceof LiveStream || next == null) {
				break;
			}
			// The next activity is built from the intent's component class, and the intent itself
			// is passed so its extras reach it.
			Class<? extends Activity> nextClass = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			activity = Robolectric.buildActivity(nextClass, next).setup().get();
		}
		System.out.println("push tokens: " + push.posts.size() + ", images served: " + images.paths());
	}

	private static void save(View root, File png) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality argument 100 has no effect on the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
