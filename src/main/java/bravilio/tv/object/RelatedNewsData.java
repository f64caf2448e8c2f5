package bravilio.tv.object;

/**
 * Holds a news headline and link; tituloa is the headline getTitle returns.
 */
public class RelatedNewsData {

	private String tituloa;
	private String enlace;
	private String fecha;

	public RelatedNewsData(String tituloa, String enlace, String fecha) {
		this.tituloa = tituloa;
		this.enlace = enlace;
		this.fecha = fecha;
	}

	public String getTitle() {
		return this.tituloa;
	}

	public String getUrl() {
		return this.enlace;
	}

}
