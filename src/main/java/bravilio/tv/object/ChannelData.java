package bravilio.tv.object;

/**
 * A channel in the ordered list. last_update is millisecond text, and may be null for channels
 * built from the server list or seeded from the guide.
 */
public class ChannelData {

	private String id;
	private String name;
	private String logo;
	private String last_update;

	public ChannelData(String id, String name, String logo, String last_update) {
		this.id = id;
		this.name = name;
		this.logo = logo;
		this.last_update = last_update;
	}

	public String getChannelId() {
		return this.id;
	}

	public String getChannelName() {
		return this.name;
	}

	public String getLogo() {
		return this.logo;
	}

	public String getChannelLastUpdate() {
		return this.last_update;
	}

}
