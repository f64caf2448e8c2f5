package bravilio.tv.object;

import java.util.ArrayList;

/**
 * A channel profile: its id, title, image and the ids of the channels in it. The "all channels"
 * entry is built with a null image and a null channel list.
 */
public class ChannelProfileData {

	private String id;
	private String title;
	private String image;
	private ArrayList<String> channels;
	private boolean is_selected;

	public ChannelProfileData(String id, String title, String image, ArrayList<String> channels) {
		this.id = id;
		this.title = title;
		this.image = image;
		this.channels = channels;
	}

	public String getId() {
		return this.id;
	}

	public String getTitle() {
		return this.title;
	}

	/**
	 * Returns the very list passed to the constructor, which may be null.
	 */
	public ArrayList<String> getChannelsList() {
		return this.channels;
	}

	/**
	 * Number of channels in the profile; 0 when the list is null.
	 */
	public int getCount() {
		if (this.channels == null)
			return 0;
		return this.channels.size();
	}

	/**
	 * Returns the image given at construction, which may be null.
	 */
	public String getChannelLogo() {
		return this.image;
	}

	/**
	 * Sets the same flag that isSelected returns.
	 */
	public void setChecked(boolean state) {
		this.is_selected = state;
	}

	public boolean isSelected() {
		return this.is_selected;
	}

}
