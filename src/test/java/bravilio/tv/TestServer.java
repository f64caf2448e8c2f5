package bravilio.tv;

import static org.robolectric.Shadows.shadowOf;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.concurrent.Callable;

import android.os.Looper;
import backend.BackendServer;

/**
 * Starts the backend replacement in-process on a free loopback port and points the app at it;
 * runs the main looper while the app's requests are answered.
 */
public final class TestServer {

	private static BackendServer server;

	public static synchronized BackendServer start() {
		if (server == null) {
			try {
				server = BackendServer.start(0);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			System.setProperty("bravilio.server", server.getUrl());
		}
		return server;
	}

	/** Runs the main looper until the condition holds; fails after thirty seconds. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for the app");
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
