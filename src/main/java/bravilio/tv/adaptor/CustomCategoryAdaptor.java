/*
 * Draws spinner rows for categories, each with a colour swatch and a name, and inverts the colours
 * of the selected one. getView reuses a ViewHolder from the row's tag. It falls back to a fixed
 * colour when the stored category colour cannot be parsed.
 */
package bravilio.tv.adaptor;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import bravilio.tv.R;
import bravilio.tv.object.CategoryData;

import java.util.List;

public class CustomCategoryAdaptor extends ArrayAdapter<CategoryData> {

	private Activity context;
	private List<CategoryData> list;
	
	public CustomCategoryAdaptor(Activity context, List<CategoryData> list){
		super(context, R.layout.row_category_spinner, list);
		this.context = context;
		this.list = list;
	}
	
	static class ViewHolder {
		public View color_view;
		public TextView catname_textView;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		View rowView = view;
		final CategoryData cat_info = list.get(position);
		if (rowView == null) {
			LayoutInflater inflater = context.getLayoutInflater();
			rowView = inflater.inflate(R.layout.row_category_spinner, null);
			// configure view holder
			final ViewHolder holder = new ViewHolder();
			holder.color_view = rowView.findViewById(R.id.color_view);
			holder.catname_textView = (TextView) rowView
					.findViewById(R.id.catname_textView);
			rowView.setTag(holder);
		}

		// fill data
		ViewHolder holder = (ViewHolder) rowView.getTag();

		holder.catname_textView.setText(cat_info.getCategoryName());
		// The stored colour has no leading "#", so "00aa00" becomes "#00aa00". A value such as
		// "zz", or a null that gives "#null", throws on the trial parse and is replaced by
		// "#cc0000".
		String color_str = "#"+cat_info.getCategoryColor();
		// fall back to a default colour when the category colour is not parseable
		try {
			Color.parseColor("#" + cat_info.getCategoryColor());
		} catch (IllegalArgumentException exception) {
			color_str = "#cc0000";
		}
		holder.color_view.setBackgroundColor(Color.parseColor(color_str));
		// Both branches set the text and background colours, so a recycled row never keeps the
		// previous item's selection look.
		if (cat_info.isSelected()) {
			holder.catname_textView.setTextColor(Color.WHITE);
			rowView.setBackgroundColor(Color.BLACK);
		} else {
			holder.catname_textView.setTextColor(Color.BLACK);
			rowView.setBackgroundColor(Color.WHITE);
		}

		return rowView;
	}

}
