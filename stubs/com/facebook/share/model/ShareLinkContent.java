// Stand-in for the Facebook SDK's ShareLinkContent: the link, title and description to share.
package com.facebook.share.model;

import android.net.Uri;

public final class ShareLinkContent {

	public final String title, description;
	public final Uri url;

	private ShareLinkContent(Builder b) {
		title = b.title;
		description = b.description;
		url = b.url;
	}

	public static class Builder {
		private String title, description;
		private Uri url;

		public Builder setContentTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setContentDescription(String description) {
			this.description = description;
			return this;
		}

		public Builder setContentUrl(Uri url) {
			this.url = url;
			return this;
		}

		/**
		 * The image is dropped here, unlike the SDK, which keeps it for the share.
		 */
		public Builder setImageUrl(Uri imageUrl) {
			return this;
		}

		public ShareLinkContent build() {
			return new ShareLinkContent(this);
		}
	}
}
