// Stand-in for the Facebook SDK's Profile: the stand-in account (system properties
// bravilio.facebook.id and bravilio.facebook.name), current while signed in.
package com.facebook;

public final class Profile {

	private static Profile current;
	private final String id;
	private final String name;

	public Profile(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public static Profile account() {
		return new Profile(System.getProperty("bravilio.facebook.id", "10150000000000001"),
				System.getProperty("bravilio.facebook.name", "Ana Prueba"));
	}

	public static Profile getCurrentProfile() {
		return current;
	}

	public static void setCurrentProfile(Profile profile) {
		current = profile;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
