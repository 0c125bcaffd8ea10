package com.sellara.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sellara.SplashActivity;
import com.sellara.stub.StandInServer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start, as the host (not a test): runs the stand-in server, launches SplashActivity as Android
 * would, follows each screen it starts (a few at most), prints each one (its class and the texts on
 * it) and draws it into target/screens/NN-Name.png.
 * Run: mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class AppStart {

	@Test
	public void start() throws Exception {
		StandInServer server = StandInServer.start();
		try {
			File dir = new File("target/screens");
			dir.mkdirs();
			Intent next = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class);
			for (int n = 1; next != null && n <= 4; n++) {
				@SuppressWarnings("unchecked")
				Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
				Activity a = Robolectric.buildActivity(c, next).setup().get();
				// a screen is shown until it starts the next one, or for 3 s
				next = null;
				for (int i = 0; i < 100 && next == null; i++) {
					shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
					Thread.sleep(30);
					next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				}
				String name = String.format("%02d-%s", n, c.getSimpleName());
				System.out.println(name);
				print(a.getWindow().getDecorView());
				draw(a.getWindow().getDecorView(), new File(dir, name + ".png"));
				if (next != null && next.getComponent() == null)
					next = null;
			}
		} finally {
			server.stop();
		}
	}

	private static void print(View v) {
		if (!v.isShown())
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			System.out.println("  " + v.getClass().getSimpleName() + ": " + ((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				print(((ViewGroup) v).getChildAt(i));
	}

	private static void draw(View root, File png) throws Exception {
		Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		try (FileOutputStream o = new FileOutputStream(png)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
		System.out.println("  -> " + png);
	}
}
