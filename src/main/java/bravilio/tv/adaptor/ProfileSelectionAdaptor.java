/*
 * Shows ChannelProfileData titles, one text row each, and marks selected entries by inverting
 * colours: white text on black when selected, black on white otherwise. Recycled rows keep their
 * TextView in a ViewHolder stored as the row tag.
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
import bravilio.tv.object.ChannelProfileData;

import java.util.List;

public class ProfileSelectionAdaptor extends ArrayAdapter<ChannelProfileData>{
	private Activity context;
	private List<ChannelProfileData> list;

	public ProfileSelectionAdaptor(Activity context, List<ChannelProfileData> list)
	{
		super(context, R.layout.row_profile_selection, list);
		this.context = context;
		this.list = list;	
		
	}
	/**
	 * Both colour branches set the text colour and the background, so a recycled row never carries
	 * the previous item's highlight.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) 
	{
		final ChannelProfileData profile_info=list.get(position);
				
		View rowView = convertView;
		ViewHolder viewHolder = null;
		// Only a newly inflated row looks up its TextView; a recycled row supplies it through the
		// holder in its tag.
		if (rowView == null) {
			LayoutInflater inflater = context.getLayoutInflater();
			rowView = inflater.inflate(R.layout.row_profile_selection, null);
			viewHolder=new ViewHolder();

			viewHolder.title_textView = (TextView)rowView.findViewById(R.id.title_textView);
			rowView.setTag(viewHolder);
		} else {
			viewHolder=(ViewHolder)convertView.getTag();
		}
		final ViewHolder holder=(ViewHolder) rowView.getTag();
		holder.title_textView.setText(profile_info.getTitle());
		if(profile_info.isSelected()){

			holder.title_textView.setTextColor(Color.WHITE);
			rowView.setBackgroundColor(Color.BLACK);
		}
		else{
			holder.title_textView.setTextColor(Color.BLACK);
			rowView.setBackgroundColor(Color.WHITE);
		}
		return rowView ;
	}
	static class ViewHolder {
	    public TextView title_textView;
	    
	    
	  }

}
