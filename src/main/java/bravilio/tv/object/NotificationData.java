/*
 * Holds one notification row built entirely by its constructor: who acted, an affinity score, and
 * the event with its image, channel and times. Nothing changes after construction. The getters
 * rename fields for display, so getAction returns tipo, getSubTitle returns the timestamp string
 * and getProgress returns the affinity.
 */
package bravilio.tv.object;

public class NotificationData {

	private String tipo;
	private String id_usuario;
	private String nombre;
	private String id_facebook;
	private int afinidad;
	private String id_evento;
	private String titulo;
	private String imagen;
	private String nombre_canal;
	private String hora_inicio;
	private String hora_fin;
	/**
	 * Returned unformatted by getSubTitle, so any date formatting is left to the caller.
	 */
	private String timestamp;

	public NotificationData(String tipo, String id_usuario, String nombre, String id_facebook, int afinidad, String id_evento, String titulo, String imagen, String nombre_canal, String hora_inicio, String hora_fin, String timestamp) {
		this.tipo = tipo;
		this.id_usuario = id_usuario;
		this.nombre = nombre;
		this.id_facebook = id_facebook;
		this.afinidad = afinidad;
		this.id_evento = id_evento;
		this.titulo = titulo;
		this.imagen = imagen;
		this.nombre_canal = nombre_canal;
		this.hora_inicio = hora_inicio;
		this.hora_fin = hora_fin;
		this.timestamp = timestamp;
	}

	public String getTitle() {
		return this.titulo;
	}

	public String getSubTitle() {
		return this.timestamp;
	}

	public String getThumb() {
		return this.imagen;
	}

	public String getFacebookId() {
		return this.id_facebook;
	}
	
	public String getName() {
		return this.nombre;
	}
	
	public String getAction() {
		return this.tipo;
	}
	
	public int getProgress() {
		return this.afinidad;
	}
	
	public String getEventId()
	{
		return this.id_evento;
	}
	
	
}
