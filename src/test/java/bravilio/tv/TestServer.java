package bravilio.tv;

import static org.robolectric.Shadows.shadowOf;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;
import android.os.Looper;
import backend.BackendServer;
import com.android.volley.RequestQueue;
import bravilio.tv.constants.AppConstants;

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
		}
		System.setProperty("bravilio.server", server.getUrl());
		return server;
	}

	/** Points the app at a loopback port where nothing listens, so its requests fail, until the next start() (ask() starts too). */
	public static void down() {
		System.setProperty("bravilio.server", "http://127.0.0.1:1");
	}

	/** The URLs, as the app's code writes them, of the requests it queues from now on. */
	public static List<String> requestedUrls() {
		List<String> urls = new CopyOnWriteArrayList<String>();
		MainApplication.getInstance().getRequestQueue().addRequestEventListener((request, event) -> {
			if (event == RequestQueue.RequestEvent.REQUEST_QUEUED)
				urls.add(request.getUrl());
		});
		return urls;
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

	/** Writes the prefs that ProfileActivity leaves after a Facebook sign-in. */
	public static void signIn(String facebook_id) {
		RuntimeEnvironment.getApplication().getSharedPreferences("bravilio.tv", Context.MODE_PRIVATE).edit()
				.putBoolean("is_login", true).putInt("login_type", 20).putString("facebook_id", facebook_id)
				.putString("facebook_name", "Ana Prueba").commit();
	}

	public static Object ask(String op) throws Exception {
		return ask(op, null);
	}

	/** The answer the replacement gives the app's own peticion, for the signed-in user if any. */
	public static Object ask(String op, JSONObject params) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(start().getUrl() + "/1.2/operacion.php").openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(("peticion=" + URLEncoder.encode(new AppConstants().getFeilds(op, params), "UTF-8")).getBytes("UTF-8"));
		InputStream in = c.getInputStream();
		String body = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		in.close();
		return new JSONObject(body).getJSONArray("resultados").getJSONObject(0).get("respuesta");
	}
}
