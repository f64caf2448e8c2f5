/*
 * Holds one recent-activity row: the acting user, an affinity score, the program and event ids,
 * title, timestamp and image. There are two constructors; the shorter leaves the channel name and
 * the start and end times null, and the longer fills them too. The getters map fields to display
 * roles, so getAction returns tipo and getSubTitle returns the timestamp.
 */
package bravilio.tv.object;

public class RecentData {

	private String tipo;
	private String id_usuario;
	private String nombre;
	private String id_facebook;
	private int afinidad;
	private String id_programa;
	private String id_evento;
	private String titulo;
	private String timestamp;
	private String imagen;
	private String nombre_canal;
	private String hora_inicio;
	private String hora_fin;


	/**
	 * Use this form when the channel and times are not known; those three fields stay null.
	 */
	public RecentData(String tipo, String id_usuario, String nombre, String id_facebook, int afinidad, String id_programa, String id_evento, String titulo, String timestamp, String imagen) {
		this.tipo = tipo;
		this.id_usuario = id_usuario;
		this.nombre = nombre;
		this.id_facebook = id_facebook;
		this.afinidad = afinidad;
		this.id_programa = id_programa;
		this.id_evento = id_evento;
		this.titulo = titulo;
		this.timestamp = timestamp;
		this.imagen = imagen;
	}
	
	public RecentData(String tipo, String id_usuario, String nombre, String id_facebook, int afinidad, String id_programa, String id_evento, String titulo, String timestamp, String imagen, String nombre_canal, String hora_inicio, String hora_fin) {
		this.tipo = tipo;
		this.id_usuario = id_usuario;
		this.nombre = nombre;
		this.id_facebook = id_facebook;
		this.afinidad = afinidad;
		this.id_programa = id_programa;
		this.id_evento = id_evento;
		this.titulo = titulo;
		this.timestamp = timestamp;
		this.imagen = imagen;
		this.nombre_canal = nombre_canal;
		this.hora_inicio = hora_inicio;
		this.hora_fin = hora_fin;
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

	/**
	 * Returns id_facebook, not id_usuario; the two ids are stored separately.
	 */
	public String getFacebookId() {
		return this.id_facebook;
	}
	
	public String getName() {
		return this.nombre;
	}
	
	public String getAction() {
		return this.tipo;
	}
	
	/**
	 * Returns the affinity integer as given, with no range check or scaling.
	 */
	public int getProgress() {
		return this.afinidad;
	}
	
	public String getEventId()
	{
		return this.id_evento;
	}
	
	
}
