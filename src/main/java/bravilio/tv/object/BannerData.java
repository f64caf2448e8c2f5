package bravilio.tv.object;

/**
 * One home-screen banner. empresa and producto are kept as received but have no getter.
 */
public class BannerData {

	private String empresa;
	private String producto;
	private String imagen;
	private String tipo;
	private String url;

	public BannerData(String empresa, String producto, String imagen, String tipo, String url) {
		this.empresa = empresa;
		this.producto = producto;
		this.imagen = imagen;
		this.tipo = tipo;
		this.url = url;
	}

	/**
	 * Returns the banner image URL given as imagen at construction.
	 */
	public String getLogo() {
		return this.imagen;
	}

	public String getTipo() {
		return this.tipo;
	}

	public String getUrl() {
		return this.url;
	}

}
