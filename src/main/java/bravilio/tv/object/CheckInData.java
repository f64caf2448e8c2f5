/*
 * Carries one check-in as received: who checked in, the event and its title, image, season and
 * episode, the channel name, start and end times and the message, all as text. The constructor
 * stores each argument and each getter returns its field unchanged.
 */
package bravilio.tv.object;

public class CheckInData {

	private String id_usuario;
	private String id_evento;
	private String titulo;
	private String imagen;
	private String temporada;
	private String episodio;
	private String nombre_canal;
	private String fecha_inicio;
	private String fecha_fin;
	private String mensaje;

	/**
	 * Nothing is checked or parsed here, so a null or badly formed argument comes back out of its
	 * getter exactly as passed.
	 */
	public CheckInData(String id_usuario, String id_evento, String titulo, String imagen, String temporada, String episodio, String nombre_canal, String fecha_inicio, String fecha_fin, String mensaje) {
		this.id_usuario = id_usuario;
		this.id_evento = id_evento;
		this.titulo = titulo;
		this.imagen = imagen;
		this.temporada = temporada;
		this.episodio = episodio;
		this.nombre_canal = nombre_canal;
		this.fecha_inicio = fecha_inicio;
		this.fecha_fin = fecha_fin;
		this.mensaje = mensaje;
	}

	public String getEventId() {
		return this.id_evento;
	}

	public String getTitle() {
		return this.titulo;
	}

	public String getChannelName() {
		return this.nombre_canal;
	}

	/**
	 * Returns the check-in message, mensaje.
	 */
	public String getComment() {
		return this.mensaje;
	}

	public String getThumb() {
		return this.imagen;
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

	public String getEndDate() {
		return this.fecha_fin;
	}

}
