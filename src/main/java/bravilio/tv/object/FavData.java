/*
 * Holds one favourite program as received: program id, title, image, message and a list of
 * ScheduleData, each returned unchanged by its getter.
 */
package bravilio.tv.object;

import java.util.ArrayList;

public class FavData {

	private String id_usuario;
	private String id_programa;
	private String titulo;
	private String imagen;
	private String mensaje;
	private ArrayList<ScheduleData> schedule_list;

	public FavData(String id_usuario, String id_programa, String titulo, String imagen, String mensaje, ArrayList<ScheduleData> schedule_list) {
		this.id_usuario = id_usuario;
		this.id_programa = id_programa;
		this.titulo = titulo;
		this.imagen = imagen;
		this.mensaje = mensaje;
		// The list is kept by reference with no null check, so later changes to it by the caller
		// show through getScheduleList.
		this.schedule_list = schedule_list;
	}

	public String getProgramId() {
		return this.id_programa;
	}

	public String getTitle() {
		return this.titulo;
	}

	public String getThumb() {
		return this.imagen;
	}

	/**
	 * Returns the very list passed to the constructor, the program's other air times.
	 */
	public ArrayList<ScheduleData> getScheduleList() {
		return this.schedule_list;
	}

}
