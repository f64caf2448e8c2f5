package bravilio.tv.object;

public class SponsoreData {

	private String tipo;
	private String nombre; 
	private String imagenb; 
	private String url;
	

	public SponsoreData( String tipo, String nombre, String imagenb, String url) {
		this.tipo = tipo;
		this.nombre = nombre;
		this.imagenb = imagenb;
		this.url = url;
	}

	public String getTitle() {
		return this.nombre;
	}

	/**
	 * The logo is the imagenb value given at construction; the url is returned unchanged.
	 */
	public String getLogo() {
		return this.imagenb;
	}

	public String getUrl() {
		return this.url;
	}

}
