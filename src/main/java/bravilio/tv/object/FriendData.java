/*
 * Holds a friend's id and name, with optional city and affinity, plus a selection flag that only
 * setChecked changes; getFacebookId and getID return the same id field.
 */
package bravilio.tv.object;

public class FriendData {

	private String id;
	private String name;
	private String ciudad;
	private String afinidad;
	private boolean is_checked;

	public FriendData(String id, String name, String ciudad, String afinidad) {
		this.id = id;
		this.name = name;
		this.ciudad = ciudad;
		this.afinidad = afinidad;
	}
	
	public FriendData(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getName() {
		return this.name;
	}
	
	public String getFacebookId() {
		return this.id;
	}
	
	/**
	 * Parses the stored affinity text on each call, so "85" gives 85; after the two-argument
	 * constructor the text is null and parseInt throws NumberFormatException.
	 */
	public int getProgress() {
		int progress = Integer.parseInt(this.afinidad);
		return progress;
	}
	
	public boolean isChecked() {
		return this.is_checked;
	}
	
	public void setChecked(boolean state) {
		this.is_checked = state;
	}
	
	public String getID() {
		return this.id;
	}

}
