package bravilio.tv.object;

/**
 * Account data from the social login. For a Twitter login only id and first_name (the user name)
 * are set; the rest are null and timezone is 0. type is "facebook" or "twitter".
 */
public class FbDataInfo {

	private String id;
	private String first_name;
	private String last_name;
	private String gender;
	private String email;
	private String locale;
	private long timezone;
	private String type;

	public FbDataInfo(String id, String first_name, String last_name, String gender, String email, String locale, long timezone, String type) {
		this.id = id;
		this.first_name = first_name;
		this.last_name = last_name;
		this.gender = gender;
		this.email = email;
		this.locale = locale;
		this.timezone = timezone;
		this.type = type;
	}

	public String getId() {
		return this.id;
	}

	public String getFirstName() {
		return this.first_name;
	}

	public String getLastName() {
		return this.last_name;
	}

	public String getGender() {
		return this.gender;
	}

	public String getEmail() {
		return this.email;
	}

	public String getLocale() {
		return this.locale;
	}

	public long getTimeZone() {
		return this.timezone;
	}

	/**
	 * Not collected, so always null.
	 */
	public String getLocation() {
		return null;
	}

	/**
	 * Not collected, so always null.
	 */
	public String getBirthday() {
		return null;
	}

	/**
	 * Not collected, so always null.
	 */
	public String getBio() {
		return null;
	}

}
