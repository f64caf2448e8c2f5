/*
 * Holds one program slot: event and program names, season and episode, category id and color,
 * start and end strings, container id, and five integer counters. The constructor sets everything,
 * and only setStartDate and setEndDate can later replace the start and end strings that
 * getStartTime and getEndTime return. ParrillaData groups these per channel.
 */
package bravilio.tv.object;

public class ProgramData {

	private String id;
	private String id_cat_padre;
	private String color_categoria;
	private String nombre_evento;
	private String temporada;
	private String episodio;
	private String inicio;
	private String fin;
	private String id_programa;
	private String id_contenedor;
	private String nombre_programa;
	private int recomendacion;
	private int favorito;
	private int checkin;
	private int alerta;
	private int me_gusta;
	
	public ProgramData(String id, String id_cat_padre, String color_categoria, String nombre_evento, String temporada, String episodio, String inicio, String fin, String id_programa, String id_contenedor, String nombre_programa, int recomendacion, int favorito, int checkin, int alerta, int me_gusta) {
		this.id = id;
		this.id_cat_padre = id_cat_padre;
		this.color_categoria = color_categoria;
		this.nombre_evento = nombre_evento;
		this.temporada = temporada;
		this.episodio = episodio;
		this.inicio = inicio;
		this.fin = fin;
		this.id_programa = id_programa;
		this.id_contenedor = id_contenedor;
		this.nombre_programa = nombre_programa;
		this.recomendacion = recomendacion;
		this.favorito = favorito;
		this.checkin = checkin;
		this.alerta = alerta;
		this.me_gusta = me_gusta;
	}

	public String getTitle() {
		return this.nombre_evento;
	}
	
	/**
	 * Returned as the raw string passed in; turning it into a color is left to the caller.
	 */
	public String getColor() {
		return this.color_categoria;
	}
	
	public String getStartTime() {
		return this.inicio;
	}
	
	public String getEndTime() {
		return this.fin;
	}
	
	public String getProgramTitle() {
		return this.nombre_programa;
	}
	
	/**
	 * Overwrites the value that getStartTime reads, not a separate field; the setter and the
	 * getter use different words (Date and Time) for the same string.
	 */
	public void setStartDate(String inicio) {
		this.inicio = inicio;
	}
	
	public void setEndDate(String fin) {
		this.fin = fin;
	}
	
	public String getID() {
		return this.id;
	}
	
	public String getCategoryID() {
		return this.id_cat_padre;
	}
	
	public String getProgramSeason() {
		return this.temporada;
	}
	
	public String getEpisode() {
		return this.episodio;
	}
	
	public String getProgramID() {
		return this.id_programa;
	}
	
	/**
	 * Returns recomendacion as passed in; like the other four int fields it is never changed after
	 * construction.
	 */
	public int geRecommends() {
		return this.recomendacion;
	}
	
	public int getFavorites() {
		return this.favorito;
	}
	
	public int getCheckins() {
		return this.checkin;
	}
	
	public int getAlerts() {
		return this.alerta;
	}
	
	public int getLikes() {
		return this.me_gusta;
	}
	
	public String getProgramContainer() {
		return this.id_contenedor;
	}
	
	
}
