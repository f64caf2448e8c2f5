/*
 * Holds an upcoming event's descriptive strings, including season, episode and channel logo, with
 * two numeric values kept as text and parsed to float on each read. Alert and check-in state are
 * not constructor arguments; they start false, null and 0 and change only through the setters.
 * getProgress reads afinidad and getRectProgress reads buaalacitos, and each one treats null as 0.
 */
package bravilio.tv.object;

public class NextEventData {
	
	private String id_evento;
	private String titulo;
	private String imagen;
	
	private String fecha_inicio;
	private String fecha_fin;
	private String temporada;
	private String episodio; 
	
	private String nombre_canal; 
	private String logo_canal; 
	
	/**
	 * Kept as a string so a missing value can arrive as null; getRectProgress turns it into a
	 * float.
	 */
	private String buaalacitos; 
	private String afinidad; 
	
	private boolean have_alert; 
	private String tipo_elemento;
	private String antelacion;
	private int check_in;
	private String alerta; 
	

	public NextEventData( String id_evento, String titulo, String imagen, 
			String fecha_inicio,  String fecha_fin,  String temporada,  String episodio,  
			String nombre_canal,  String logo_canal,  String buaalacitos,  String afinidad) {
		
		this.id_evento = id_evento;
		this.titulo = titulo;
		this.imagen = imagen;
		
		this.fecha_inicio = fecha_inicio;
		this.fecha_fin = fecha_fin;
		this.temporada = temporada;
		this.episodio = episodio;
		
		this.nombre_canal = nombre_canal;
		this.logo_canal = logo_canal;
		
		this.buaalacitos = buaalacitos;
		this.afinidad = afinidad;
	}
	
	public String getThumb() {
		return this.imagen;
	}

	public String getChannelLogo() {
		return this.logo_canal;
	}
	
	public String getTitle() {
		return this.titulo;
	}
	
	/**
	 * A null afinidad yields 0; any other text must parse as a float, so "72.5" gives 72.5, while
	 * "" or "n/a" throws NumberFormatException.
	 */
	public float getProgress() {
		float  progress = 0;
		if(afinidad != null)
		{
			progress = Float.parseFloat(this.afinidad);
		}
		return progress;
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
	
	/**
	 * Follows the same rule as getProgress but reads buaalacitos: null gives 0, and text that is
	 * not a number throws.
	 */
	public float getRectProgress() {
		float progress = 0;
		if(buaalacitos != null)
			progress = Float.parseFloat(this.buaalacitos); 
		
		return progress;
	}
	

}
