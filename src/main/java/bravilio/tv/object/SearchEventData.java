/*
 * Holds one search result: event text fields, three integer scores and a remaining-time value, all
 * set by the constructor, plus alert and check-in state that starts false, null and 0 and is
 * changed only by the setters. The score getters use names that differ from the fields:
 * getInspProgress returns afinidad, getCheckProgress returns audiencia and getBravilioProgress
 * returns buaalacitos.
 */
package bravilio.tv.object;

public class SearchEventData {
	
	private String id_evento;
	private String titulo;
	private String imagen;
	private String nombre_canal; 
	private String fecha_inicio;
	private String fecha_fin;
	private String alerta; 
	private int afinidad;
	private int audiencia;
	private int buaalacitos;
	private int tiempo_restante;
	private boolean have_alert; 
	private String tipo_elemento;
	private String antelacion;
	private int check_in;
		

	public SearchEventData( String id_evento, String titulo, String imagen, 
			String nombre_canal, String fecha_inicio, String fecha_fin,
			int afinidad, int audiencia, int buaalacitos, int tiempo_restante, String alerta) {
		
		this.id_evento = id_evento;
		this.titulo = titulo;
		this.imagen = imagen;
		this.nombre_canal = nombre_canal;
		this.fecha_inicio = fecha_inicio;
		this.fecha_fin = fecha_fin;
		this.afinidad = afinidad;
		this.audiencia = audiencia;
		this.buaalacitos = buaalacitos;
		this.tiempo_restante = tiempo_restante;
		this.alerta = alerta;
	}
	
	public String getThumb() {
		return this.imagen;
	}

	public String getTitle() {
		return this.titulo;
	}
	
	/**
	 * Widens the stored int to float, so 40 comes back as 40.0; no scaling happens here.
	 */
	public float getBravilioProgress() {
		return this.buaalacitos;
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
	
	public String getEventId()
	{
		return this.id_evento;
	}
	
	public int getInspProgress()
	{
		return this.afinidad;
	}
	
	public int getCheckProgress()
	{
		return this.audiencia;
	}
	
	public void setAlert(boolean have_alert) {
		this.have_alert = have_alert;
	}
	
	public void setAlertTipo(String tipo_elemento) {
		this.tipo_elemento = tipo_elemento;
	}
	
	public void setAlertValue(String antelacion) {
		this.antelacion = antelacion;
	}
	
	/**
	 * Reflects only setAlert; the alerta argument given to the constructor is stored separately
	 * and does not change this result.
	 */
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
