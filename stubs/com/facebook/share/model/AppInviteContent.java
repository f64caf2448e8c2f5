// Stand-in for the Facebook SDK's AppInviteContent: the app link an invite carries.
package com.facebook.share.model;

public final class AppInviteContent {

	public final String applinkUrl;

	private AppInviteContent(String applinkUrl) {
		this.applinkUrl = applinkUrl;
	}

	public static class Builder {
		private String applinkUrl;

		public Builder setApplinkUrl(String applinkUrl) {
			this.applinkUrl = applinkUrl;
			return this;
		}

		public Builder setPreviewImageUrl(String previewImageUrl) {
			return this;
		}

		public AppInviteContent build() {
			return new AppInviteContent(applinkUrl);
		}
	}
}
