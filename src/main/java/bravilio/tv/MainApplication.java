/*
 * Keeps one Volley request queue and one image loader for the whole process, each created on first
 * request and reused after that; screens reach them through the static instance that onCreate
 * stores. Every outgoing URL passes through a rewriter, and requests carry a tag so a group can be
 * cancelled together.
 */
package bravilio.tv;

import android.app.Application;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

public class MainApplication extends Application {

	public static final String TAG = MainApplication.class.getSimpleName();

	private static MainApplication mInstance;

	private RequestQueue mRequestQueue;
	private ImageLoader mImageLoader;

	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;
	}

	public static synchronized MainApplication getInstance() {
		return mInstance;
	}

	/**
	 * With the system property bravilio.server set (e.g. http://127.0.0.1:8080), every request
	 * goes to that scheme and host; unset, the URLs stay as written.
	 */
	public RequestQueue getRequestQueue() {
		if (mRequestQueue == null) {
			// The property is read again for every request, so setting or clearing it takes effect
			// without rebuilding the queue.
			mRequestQueue = Volley.newRequestQueue(getApplicationContext(), new HurlStack(new HurlStack.UrlRewriter() {
				@Override
				public String rewriteUrl(String url) {
					String server = System.getProperty("bravilio.server");
					if (server == null)
						return url;
					Uri base = Uri.parse(server);
					// Only scheme and authority (host, port, any user info) are swapped; path,
					// query and fragment of the request URL are kept.
					return Uri.parse(url).buildUpon().scheme(base.getScheme())
							.encodedAuthority(base.getEncodedAuthority()).build().toString();
				}
			}));
		}
		return mRequestQueue;
	}

	public ImageLoader getImageLoader() {
		if (mImageLoader == null) {
			mImageLoader = new ImageLoader(getRequestQueue(), new ImageLoader.ImageCache() {
				// sizeOf is not overridden, so LruCache counts entries: at most 20 bitmaps, the
				// least recently used dropped when a 21st is put.
				private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(20);

				@Override
				public Bitmap getBitmap(String url) {
					return cache.get(url);
				}

				@Override
				public void putBitmap(String url, Bitmap bitmap) {
					cache.put(url, bitmap);
				}
			});
		}
		return mImageLoader;
	}

	public <T> void addToRequestQueue(Request<T> req, String tag) {
		// TextUtils.isEmpty is true for null as well as for an empty tag, so both get TAG.
		req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
		getRequestQueue().add(req);
	}

	public void cancelPendingRequests(Object tag) {
		// Without a queue nothing was ever added, so there is nothing to cancel and none is built
		// just for this.
		if (mRequestQueue != null) {
			mRequestQueue.cancelAll(tag);
		}
	}
}
