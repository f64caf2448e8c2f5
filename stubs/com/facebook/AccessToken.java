// Stand-in for the Facebook SDK's AccessToken: the stand-in account's token, set by LoginManager.
package com.facebook;

import java.util.HashSet;
import java.util.Set;

public final class AccessToken {

	private static AccessToken current;
	private final Set<String> permissions;

	public AccessToken(Set<String> permissions) {
		this.permissions = new HashSet<String>(permissions);
	}

	public static AccessToken getCurrentAccessToken() {
		return current;
	}

	public static void setCurrentAccessToken(AccessToken token) {
		current = token;
	}

	public boolean isExpired() {
		return false;
	}

	public Set<String> getPermissions() {
		return permissions;
	}
}
