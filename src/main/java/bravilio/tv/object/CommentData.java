package bravilio.tv.object;

/**
 * One activity entry on an event: tipo is the action code ("me_gusta", "comentario", "favorito")
 * and texto the comment, which may be "" or the literal "null".
 */
public class CommentData {

	private String tipo;
	private String id;
	private String id_facebook;
	private String nombre;
	private String apellidos;
	private String texto;

	public CommentData(String tipo, String id, String id_facebook, String nombre, String apellidos, String texto) {
		this.tipo = tipo;
		this.id = id;
		this.id_facebook = id_facebook;
		this.nombre = nombre;
		this.apellidos = apellidos;
		this.texto = texto;
	}

	/**
	 * The title is the user's full name. Example: nombre "Ana", apellidos "Ruiz" gives "Ana Ruiz".
	 */
	public String getTitle() {
		return this.nombre + " " + this.apellidos;
	}

	public String getTipo() {
		return this.tipo;
	}

	public String getComment() {
		return this.texto;
	}

	public String getFacebookId() {
		return this.id_facebook;
	}

}
