/*
 * Holds an event's start date and its channel name and logo; for display, getTitle returns the
 * start date string and getThumb returns the channel logo.
 */
package bravilio.tv.object;

public class ScheduleData {

	private String id_evento;
	private String fecha_inicio;

	private String nombre_canal; 
	private String logo_canal; 

	public ScheduleData(String id_evento, String fecha_inicio, String nombre_canal, String logo_canal) {
		this.id_evento = id_evento;
		this.fecha_inicio = fecha_inicio;
		this.nombre_canal = nombre_canal;
		this.logo_canal = logo_canal;
	}

	public String getTitle() {
		return this.fecha_inicio;
	}
	
	public String getThumb() {
		return this.logo_canal;
	}
	

}
