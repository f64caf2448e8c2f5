package bravilio.tv.object;

/**
 * A guide date: formated_name is the label shown (such as today or tomorrow), formated_value the
 * yyyy-MM-dd date used for fetching.
 */
public class DateInfo {

	private String formated_name;
	private String formated_value;
	private boolean is_selected;

	public DateInfo(String formated_name, String formated_value) {
		this.formated_name = formated_name;
		this.formated_value = formated_value;
	}

	public String getFormatedName() {
		return this.formated_name;
	}

	public String getFormatedValue() {
		return this.formated_value;
	}

	/**
	 * Sets the same flag that isSelected returns.
	 */
	public void setChecked(boolean state) {
		this.is_selected = state;
	}

	public boolean isSelected() {
		return this.is_selected;
	}

}
