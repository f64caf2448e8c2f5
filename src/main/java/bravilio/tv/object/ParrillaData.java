/*
 * Pairs one channel's id, name and logo with its list of ProgramData entries.
 */
package bravilio.tv.object;

import java.util.ArrayList;

public class ParrillaData {

	private String id;
	private String nombre;
	private String imagen;
	private ArrayList<ProgramData> program_list;
	

	public ParrillaData(String id, String nombre, String imagen, ArrayList<ProgramData> program_list) {
		this.id = id;
		this.nombre = nombre;
		this.imagen = imagen;
		// Stores the caller's list reference, so later changes made by the caller, or through
		// getPrograms, show up here too.
		this.program_list = program_list;
	}

	public String getLogo() {
		return this.imagen;
	}

	public ArrayList<ProgramData> getPrograms() {
		return this.program_list;
	}
	
	public String getChannelID() {
		return this.id;
	}

	public String getChannelName() {
		return this.nombre;
	}

}
