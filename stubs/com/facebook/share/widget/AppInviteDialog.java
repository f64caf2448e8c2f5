// Stand-in for the Facebook SDK's AppInviteDialog: hands the app link on as an ACTION_SEND intent.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.facebook.share.model.AppInviteContent;

public final class AppInviteDialog {

	public static boolean canShow() {
		return true;
	}

	public static void show(Activity activity, AppInviteContent content) {
		activity.startActivity(intent(content));
	}

	public static void show(Fragment fragment, AppInviteContent content) {
		fragment.startActivity(intent(content));
	}

	private static Intent intent(AppInviteContent content) {
		return new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, content.applinkUrl);
	}
}
