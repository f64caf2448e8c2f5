package bravilio.tv.object;

/**
 * A guide category. The colour is hex text without the leading '#', such as "ebf8a4".
 */
public class CategoryData {

	private String id;
	private String name;
	private String color;
	private boolean is_selected;

	public CategoryData(String id, String name, String color) {
		this.id = id;
		this.name = name;
		this.color = color;
	}

	public String getCategoryID() {
		return this.id;
	}

	public String getCategoryName() {
		return this.name;
	}

	public String getCategoryColor() {
		return this.color;
	}

	public boolean isSelected() {
		return this.is_selected;
	}

	public void setSelected(boolean state) {
		this.is_selected = state;
	}

}
