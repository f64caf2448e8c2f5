/*
 * Gathers one event's details for display, filled piecemeal by callers: text fields for title,
 * times, ids, images and ratings, int fields for progress values and activity counters, and the
 * alert settings. Each setter overwrites one field and its getter returns it unchanged, with no
 * checks, so fields can be set in any order and read at any time.
 */
package bravilio.tv.object;

/**
 * Event details filled field by field through setters. Until set, text fields are null, the int
 * fields are 0 and have_alert is false.
 */
public class EventInfo {

	private String titulo;
	private String fecha_inicio;
	private String fecha_fin;
	private String id_programa;
	private String temporada;
	private String episodio;
	private String logo_canal;
	private String descripcion;
	private String imagen;
	private String puntuacion_media;
	private String puntuacion_usuario;
	/**
	 * The three progress values below are plain ints with no range enforced; they are read back
	 * through getAudienceProgress, getAfinidaProgress and getBravilioProgress.
	 */
	private int audiencia;
	private int afinidad;
	private int buaalacitos;
	/**
	 * Set through setChecked, which takes this int; unlike the setChecked of DateInfo or
	 * ChannelProfileData it is not a selection flag.
	 */
	private int check_in;
	/**
	 * The alert flag, element type and lead time are set by three separate calls, so haveAlert can
	 * be true while getAlertType or getAlertValue still return null.
	 */
	private boolean have_alert;
	private String tipo_elemento;
	private String antelacion;
	/**
	 * Activity counters for comments, dislikes, favourites and likes, each set whole by its setter
	 * rather than incremented.
	 */
	private int comentarios;
	private int dislike;
	private int favorito;
	private int me_gusta;

	public void setTitle(String titulo) {
		this.titulo = titulo;
	}

	public String getTitle() {
		return this.titulo;
	}

	public void setStartDate(String fecha_inicio) {
		this.fecha_inicio = fecha_inicio;
	}

	public String getStartDate() {
		return this.fecha_inicio;
	}

	public void setEndDate(String fecha_fin) {
		this.fecha_fin = fecha_fin;
	}

	public String getEndDate() {
		return this.fecha_fin;
	}

	public void setProgramId(String id_programa) {
		this.id_programa = id_programa;
	}

	public String getProgramId() {
		return this.id_programa;
	}

	public void setSeason(String temporada) {
		this.temporada = temporada;
	}

	public String getSeason() {
		return this.temporada;
	}

	public void setEpisode(String episodio) {
		this.episodio = episodio;
	}

	public String getEpisode() {
		return this.episodio;
	}

	public void setChannelLogo(String logo_canal) {
		this.logo_canal = logo_canal;
	}

	public String getChannelLogo() {
		return this.logo_canal;
	}

	public void setDescription(String descripcion) {
		this.descripcion = descripcion;
	}

	public String getDescription() {
		return this.descripcion;
	}

	/**
	 * Stores the event image; no caller reads it back yet.
	 */
	public void setEventLogo(String imagen) {
		this.imagen = imagen;
	}

	public void setOverallRating(String puntuacion_media) {
		this.puntuacion_media = puntuacion_media;
	}

	public String getOverallRating() {
		return this.puntuacion_media;
	}

	public void setUserRating(String puntuacion_usuario) {
		this.puntuacion_usuario = puntuacion_usuario;
	}

	public String getUserRating() {
		return this.puntuacion_usuario;
	}

	public void setAudienceProgress(int audiencia) {
		this.audiencia = audiencia;
	}

	public int getAudienceProgress() {
		return this.audiencia;
	}

	public void setAfinidaProgress(int afinidad) {
		this.afinidad = afinidad;
	}

	public int getAfinidaProgress() {
		return this.afinidad;
	}

	public void setBravilioProgress(int buaalacitos) {
		this.buaalacitos = buaalacitos;
	}

	public int getBravilioProgress() {
		return this.buaalacitos;
	}

	public void setChecked(int check_in) {
		this.check_in = check_in;
	}

	public int getChecked() {
		return this.check_in;
	}

	// Metodos para el tema de los recordatorios
	public void setAlert(boolean have_alert) {
		// Only the flag changes; clearing it leaves the stored type and lead time as they were.
		this.have_alert = have_alert;
	}

	public void setAlertTipo(String tipo_elemento) {
		this.tipo_elemento = tipo_elemento;
	}

	public void setAlertValue(String antelacion) {
		// Kept as text without parsing, so a value such as "10" is returned exactly as given.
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

	public void setCommented(int comentarios) {
		this.comentarios = comentarios;
	}

	public int getCommented() {
		return this.comentarios;
	}

	public void setDislike(int dislike) {
		this.dislike = dislike;
	}

	public int getDislike() {
		return this.dislike;
	}

	public void setFavorite(int favorito) {
		this.favorito = favorito;
	}

	public int getFavorite() {
		return this.favorito;
	}

	public void setLiked(int me_gusta) {
		this.me_gusta = me_gusta;
	}

	public int getLiked() {
		return this.me_gusta;
	}

}
