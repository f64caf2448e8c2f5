/*
 * Triple of title, link and date strings set once by the constructor and never changed; getUrl
 * returns the link as given, with no validation.
 */
package bravilio.tv.object;

/**
 * Holds a news headline and link.
 */
public class RelatedNewsData {

	private String titulo;
	private String enlace;
	private String fecha;

	public RelatedNewsData(String titulo, String enlace, String fecha) {
		this.titulo = titulo;
		this.enlace = enlace;
		this.fecha = fecha;
	}

	public String getTitle() {
		return this.titulo;
	}

	public String getUrl() {
		return this.enlace;
	}

}
