package bravilio.tv.object;

/**
 * A saved alert. tipo_elemento is what the alert is on ("evento", "programa" or "episodio") and
 * antelacion the lead time in minutes as text, such as "10".
 */
public class AlertData {

	private String tipo_elemento;
	private String id_evento;
	private String antelacion;
	private String id_programa;
	private String temporada;
	private String episodio;
	private String titulo;
	private String fecha_inicio;
	private String imagen;

	public AlertData(String tipo_elemento, String id_evento, String antelacion, String id_programa, String temporada, String episodio, String titulo, String fecha_inicio, String imagen) {
		this.tipo_elemento = tipo_elemento;
		this.id_evento = id_evento;
		this.antelacion = antelacion;
		this.id_programa = id_programa;
		this.temporada = temporada;
		this.episodio = episodio;
		this.titulo = titulo;
		this.fecha_inicio = fecha_inicio;
		this.imagen = imagen;
	}

	public String getEventId() {
		return this.id_evento;
	}

	public String getTipo() {
		return this.tipo_elemento;
	}

	public String getTitle() {
		return this.titulo;
	}

	public String getSeason() {
		return this.temporada;
	}

	public String getEpisode() {
		return this.episodio;
	}

	public String getStartDate() {
		return this.fecha_inicio;
	}

	/**
	 * Returns the lead time, antelacion, as given.
	 */
	public String getAlertValue() {
		return this.antelacion;
	}

	public String getThumb() {
		return this.imagen;
	}

}
