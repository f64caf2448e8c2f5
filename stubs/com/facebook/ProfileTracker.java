// Stand-in for the Facebook SDK's ProfileTracker: the stand-in profile never changes while tracked.
package com.facebook;

public abstract class ProfileTracker {

	protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);

	public void startTracking() {
	}

	public void stopTracking() {
	}
}
