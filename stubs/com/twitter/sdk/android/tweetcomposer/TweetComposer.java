// Stand-in for Twitter Kit's TweetComposer: hands the tweet's text and link on as an ACTION_SEND intent.
package com.twitter.sdk.android.tweetcomposer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.net.URL;

public class TweetComposer {

	public static class Builder {
		private final Context context;
		private String text = "";
		private URL url;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder text(String text) {
			this.text = text;
			return this;
		}

		public Builder url(URL url) {
			this.url = url;
			return this;
		}

		public Builder image(Uri image) {
			return this;
		}

		public void show() {
			context.startActivity(new Intent(Intent.ACTION_SEND).setType("text/plain")
					.putExtra(Intent.EXTRA_TEXT, url == null ? text : text + " " + url));
		}
	}
}
