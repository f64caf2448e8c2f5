// Stand-in for the Facebook SDK's ShareDialog: hands the link on as an ACTION_SEND intent.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.share.model.ShareLinkContent;

public final class ShareDialog {

	public static void show(Activity activity, ShareLinkContent content) {
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
				.putExtra(Intent.EXTRA_SUBJECT, content.title)
				.putExtra(Intent.EXTRA_TEXT, content.description + " " + content.url);
		activity.startActivity(send);
	}
}
