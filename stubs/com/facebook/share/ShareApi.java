// Stand-in for the Facebook SDK's ShareApi: a Graph post, which the stand-in Graph answers empty.
package com.facebook.share;

import com.facebook.FacebookCallback;
import com.facebook.share.model.ShareLinkContent;

public final class ShareApi {

	public static void share(ShareLinkContent content, FacebookCallback<Object> callback) {
		if (callback != null) {
			callback.onSuccess(null);
		}
	}
}
