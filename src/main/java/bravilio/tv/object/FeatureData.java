/*
 * Holds one event's display data (title, image, channel, start and end strings and three integer
 * scores), all fixed by the constructor, plus reminder and check-in state that starts empty and is
 * set afterwards. The constructor leaves have_alert false, the alert type and value null and
 * check_in 0, so callers should read those only after the matching setter has run. Each getter
 * returns its field unchanged, with no parsing or formatting of the date strings.
 */
package bravilio.tv.object;

public class FeatureData {

	private String id_evento;
	private String titulo;
	private String imagen;
	private String nombre_canal;
	private String fecha_inicio;
	private String fecha_fin;
	private int afinidad;
	private int audiencia;
	private int buaalacitos;
	/**
	 * Reminder flag that stays false until setAlert is called; it is stored apart from
	 * tipo_elemento and antelacion, which can be set without it.
	 */
	private boolean have_alert;
	private String tipo_elemento;
	private String antelacion;
	private int check_in;


	public FeatureData(String id_evento, String titulo, String imagen, String nombre_canal, String fecha_inicio, String fecha_fin, int afinidad, int audiencia, int buaalacitos) {
		this.id_evento = id_evento;
		this.titulo = titulo;
		this.imagen = imagen;
		this.nombre_canal = nombre_canal;
		this.fecha_inicio = fecha_inicio;
		this.fecha_fin = fecha_fin;
		this.afinidad = afinidad;
		this.audiencia = audiencia;
		this.buaalacitos = buaalacitos;
	}
	
	public String getThumb() {
		return this.imagen;
	}
	
	public String getID() {
		return this.id_evento;
	}

	public String getTitle() {
		return this.titulo;
	}

	public String getChannelName() {
		return this.nombre_canal;
	}

	public String getStartDate() {
		return this.fecha_inicio;
	}

	public String getEndDate() {
		return this.fecha_fin;
	}

	public int getAffinity() {
		return this.afinidad;
	}

	public int getAudience() {
		return this.audiencia;
	}

	public int getBuaalacitos() {
		return this.buaalacitos;
	}
	
	// Metodos para el tema de los recordatorios
	public void setAlert(boolean have_alert) {
		this.have_alert = have_alert;
	}
	
	public void setAlertTipo(String tipo_elemento) {
		this.tipo_elemento = tipo_elemento;
	}
	
	public void setAlertValue(String antelacion) {
		this.antelacion = antelacion;
	}
	
	public boolean haveAlert() {
		return this.have_alert;
	}
	
	public String getAlertType() {
		return this.tipo_elemento;
	}
	
	public String getAlertValue() {
		return this.antelacion;
	}
	
	public void setChecked(int check_in) {
		this.check_in = check_in;
	}
	
	public int getChecked() {
		return this.check_in;
	}

}
