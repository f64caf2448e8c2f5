/*
 * Draws date choices as rows of text and shows the selected one as white text on black. getView
 * reuses a ViewHolder kept in the row's tag and sets both colours on every bind.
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
import bravilio.tv.object.DateInfo;

import java.util.List;

public class DateSelectionAdaptor extends ArrayAdapter<DateInfo> {

	private Activity context;
	private List<DateInfo> list;
	
	public DateSelectionAdaptor(Activity context, List<DateInfo> list) {
		super(context, R.layout.row_date_selection, list);
		this.context = context;
		this.list = list;
	}
	
	static class ViewHolder {
		public TextView title_textView;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		View rowView = view;
		final DateInfo date_info = list.get(position);
		if (rowView == null) {
			LayoutInflater inflater = context.getLayoutInflater();
			rowView = inflater.inflate(R.layout.row_date_selection, null);
			// configure view holder
			final ViewHolder holder = new ViewHolder();
			holder.title_textView = (TextView) rowView.findViewById(R.id.title_textView);
			rowView.setTag(holder);
		}

		// fill data
		ViewHolder holder = (ViewHolder) rowView.getTag();

		// getFormatedName supplies the text as it is, and this adapter does no date formatting of
		// its own.
		holder.title_textView.setText(date_info.getFormatedName());
		// Setting both colours in each branch keeps a recycled row from carrying an old
		// selection's look.
		if (date_info.isSelected()) {
			holder.title_textView.setTextColor(Color.WHITE);
			rowView.setBackgroundColor(Color.BLACK);
		} else {
			holder.title_textView.setTextColor(Color.BLACK);
			rowView.setBackgroundColor(Color.WHITE);
		}

		return rowView;
	}
}
