/*
 * Holds a sponsor's type, name, image and link, all set by the constructor; getTitle returns the
 * name and getLogo returns the image string.
 */
package bravilio.tv.object;

public class SponsoreData {

	private String tipo;
	private String nombre; 
	private String imagen; 
	private String url;
	

	public SponsoreData( String tipo, String nombre, String imagen, String url) {
		this.tipo = tipo;
		this.nombre = nombre;
		this.imagen = imagen;
		this.url = url;
	}

	public String getTitle() {
		return this.nombre;
	}

	public String getLogo() {
		return this.imagen;
	}

	public String getUrl() {
		return this.url;
	}

}
