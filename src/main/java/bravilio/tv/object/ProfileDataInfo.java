/*
 * Holds a user's profile, filled field by field through setters, and returns it in display form.
 * The text getters turn the literal string "null" into an empty string, the three privacy getters
 * turn the stored code into a list position through checkPosition, and the link getters return
 * their fields unchanged. There is only the default constructor, so every field starts null.
 */
package bravilio.tv.object;

public class ProfileDataInfo {

	private String profile_pic;
	private String first_name;
	private String last_name;
	private String email_id;
	private String hobbies;
	private String bio;
	private String date_of_birth;
	private String city;
	private String country;
	private String privacy_checkins;
	private String privacy_profile;
	private String privacy_favorites;
	private String yt_channel;
	private String linkedin_profile; 
	private String vimeo_profile; 
	private String flickr_profile; 
	
	public void setFirstName(String first_name) {
		this.first_name = first_name;
	}
	
	public void setLastName(String last_name) {
		this.last_name = last_name;
	}
	
	public void setEmailID(String email_id) {
		this.email_id = email_id;
	}
	
	public void setCountry(String country) {
		this.country = country;
	}
	
	public void setBirthDate(String date_of_birth) {
		this.date_of_birth = date_of_birth;
	}
	
	public void setCity(String city) {
		this.city = city;
	}
	
	public void setProfilePicture(String profile_pic) {
		this.profile_pic = profile_pic;
	}
	
	public void setBio(String bio) {
		this.bio = bio;
	}
	
	public void setHobbies(String hobbies) {
		this.hobbies = hobbies;
	}
	
	public void setPrivacyCheckIns(String privacy_checkins) {
		this.privacy_checkins = privacy_checkins;
	}
	
	public void setPrivacyFavorites(String privacy_favorites) {
		this.privacy_favorites = privacy_favorites;
	}
	
	public void setPrivacyProfile(String privacy_profile) {
		this.privacy_profile = privacy_profile;
	}
	
	/**
	 * Compares against the word "null", not the null reference: a field that was never set throws
	 * NullPointerException here, so setEmailID must run before this call, and the same holds for
	 * the other text getters below.
	 */
	public String getEmailID() {
		return this.email_id.equals("null") ? "" : this.email_id;
	}
	
	public String getFirstName() {
		return this.first_name.equals("null") ? "" : this.first_name;
	}
	
	public String getLastName() {
		return this.last_name.equals("null") ? "" : this.last_name;
	}
	
	public String getCountry() {
		return this.country.equals("null") ? "" : this.country;
	}
	
	public String getCity() {
		return this.city.equals("null") ? "" : this.city;
	}
	
	public String getHobbies() {
		return this.hobbies.equals("null") ? "" : this.hobbies;
	}
	
	public String getBio() {
		return this.bio.equals("null") ? "" : this.bio;
	}
	
	/**
	 * All three privacy getters share checkPosition, so a change there alters the profile,
	 * check-in and favorites positions together.
	 */
	public int getPrivacyProfile() {
		int position = checkPosition(this.privacy_profile);
		return position;
	}
	
	public int getPrivacyCheckins() {
		int position = checkPosition(this.privacy_checkins);
		return position;
	}
	
	public int getPrivacyFavorites() {
		int position = checkPosition(this.privacy_favorites);
		return position;
	}
	
	public void setYoutubeChannel(String yt_channel) {
		this.yt_channel = yt_channel;
	}
	
	public void setLinkedinProfile(String linkedin_profile) {
		this.linkedin_profile = linkedin_profile;
	}
	
	public void setFlickrProfile(String flickr_profile) {
		this.flickr_profile = flickr_profile;
	}
	
	public void setVimeoProfile(String vimeo_profile) {
		this.vimeo_profile = vimeo_profile;
	}
	
	/**
	 * Unlike the text getters, the four link getters do no "null" filtering and can return null.
	 */
	public String getYoutubeChannel() {
		return this.yt_channel;
	}
	
	public String getLinkedinProfile() {
		return this.linkedin_profile;
	}
	
	public String getFlickrProfile() {
		return this.flickr_profile;
	}
	
	public String getVimeoProfile() {
		return this.vimeo_profile;
	}
	
	// Maps the privacy value "0".."3" to a list position
	private int checkPosition(String privacy) {
		// Starts at 0, so an unmatched code such as "7" maps to position 0; "0" and "1" both give
		// 0, "2" gives 1, "3" gives 2, and a null argument throws NullPointerException.
		int position = 0;
		if (privacy.equals("0")) {
			position = 0;
		} else if (privacy.equals("1")) {
			position = 0;
		} else if (privacy.equals("2")) {
			position = 1;
		} else if (privacy.equals("3")) {
			position = 2;
		}
		
		return position;
	}

}
