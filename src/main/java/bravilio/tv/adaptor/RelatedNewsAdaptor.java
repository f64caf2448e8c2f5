/*
 * Binds related news items to list rows that show each item's title, and makes a tapped row open
 * the item's URL through a view intent. Rows are recycled through a holder kept in the row's tag,
 * so the title view is looked up only once per created row.
 */
package bravilio.tv.adaptor;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import bravilio.tv.MainApplication;
import bravilio.tv.R;
import bravilio.tv.object.RelatedNewsData;

import java.util.List;

public class RelatedNewsAdaptor extends ArrayAdapter<RelatedNewsData> {

	private final Activity context;
	private final List<RelatedNewsData> list;

	
	static class ViewHolder{
		public TextView title;
	
	}


	public RelatedNewsAdaptor(Activity context, List<RelatedNewsData> list) {
		super(context, R.layout.related_list_item, list);
		this.context = context;
		this.list = list;

		MainApplication.getInstance().getImageLoader();
	}
   
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
				
		final RelatedNewsData news_info = list.get(position);
		View rowView = convertView;
		
			// Only a freshly inflated row looks up its title view; a recycled row reuses the
			// holder already stored in its tag.
			if (rowView == null) {
				LayoutInflater inflator = context.getLayoutInflater();
				rowView = inflator.inflate(R.layout.related_list_item, null);
				// configure view holder
				final ViewHolder viewHolder = new ViewHolder();
				viewHolder.title = (TextView) rowView.findViewById(R.id.title);
				rowView.setTag(viewHolder);
			}
			
 
		 // fill data
		final ViewHolder holder = (ViewHolder) rowView.getTag();

		holder.title.setText(news_info.getTitle());
	        
		
		// The listener is replaced on every bind, so a tap always opens the URL of the item the
		// row shows now, not one it showed before recycling.
		rowView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		
				String url = news_info.getUrl();
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				context.startActivity(i);				}
			});

        return rowView;
        
	}
	
}
