package bravilio.tv.object;

/**
 * An event image: link is the image URL and fuente its credited source.
 */
public class EventImageData {

	private String link;
	private String fuente;

	public EventImageData(String link, String fuente) {
		this.link = link;
		this.fuente = fuente;
	}

	public String getUrl() {
		return this.link;
	}

	public String getSource() {
		return this.fuente;
	}

}
