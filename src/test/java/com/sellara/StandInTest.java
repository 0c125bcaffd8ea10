package com.sellara;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.sellara.loaddata.ConfigReceiver;
import com.sellara.loaddata.ContentData;
import com.sellara.loaddata.ContentDataReceiver;
import com.sellara.loaddata.LoaddataBackground;
import com.sellara.stub.StandInServer;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs the stand-in server for each test and clears the app's static state that would otherwise
 * outlive a test in the same Robolectric sandbox.
 */
public abstract class StandInTest {
	protected StandInServer server;
	protected Application app;

	@Before
	public void startServer() throws Exception {
		app = RuntimeEnvironment.getApplication();
		Field f = LoaddataBackground.class.getDeclaredField("sInstants");
		f.setAccessible(true);
		f.set(null, null);
		for (Class<?> c : new Class<?>[] { Config.ConfigOnServer.class, Config.ConfigLocal.class, Config.ChannelID.class, Config.User.class })
			for (Field s : c.getFields())
				if (s.getType() == String.class && Modifier.isStatic(s.getModifiers()))
					s.set(null, "");
		server = StandInServer.start();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** runs the main looper until cond holds (10 s at most) */
	protected static void waitFor(BooleanSupplier cond) throws InterruptedException {
		for (int i = 0; i < 500 && !cond.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(cond.getAsBoolean());
	}

	/** what a ConfigLoader reported */
	protected static class Receiver implements ConfigReceiver {
		public boolean complete;
		public Exception error;

		@Override
		public void ConfigLoadComplete() {
			complete = true;
		}

		@Override
		public void ReceiveConfigError(Exception exp) {
			error = exp;
		}
	}

	/** the last complete data or the error a loader reported */
	protected static class Got implements ContentDataReceiver {
		public ContentData data;
		public Exception error;

		@Override
		public void ReceiveData(ContentData d, int id) {
			if (d.pageNum == d.totalPage)
				data = d;
		}

		@Override
		public void ReceiveError(Exception exp, int id) {
			error = exp;
		}
	}

	/** the start-up config load as SplashActivity runs it, to its end */
	protected Receiver loadConfig() throws InterruptedException {
		final Receiver r = new Receiver();
		LoaddataBackground.Instance().StartLoadConfig(app);
		LoaddataBackground.Instance().getConfigLoader().requestconfig(r);
		waitFor(() -> r.complete || r.error != null);
		return r;
	}
}
