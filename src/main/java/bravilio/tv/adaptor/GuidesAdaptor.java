package bravilio.tv.adaptor;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import bravilio.tv.MainApplication;
import bravilio.tv.R;
import bravilio.tv.object.ParrillaData;
import bravilio.tv.object.ProgramData;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Row adapter for channel guides: a logo plus a container that receives program layouts.
 */
public class GuidesAdaptor extends ArrayAdapter<ParrillaData>{
	private final Activity context;
	private final List<ParrillaData> list;
	private ImageLoader imageLoader;
	private LayoutInflater inflator;

	public GuidesAdaptor(Activity context, List<ParrillaData> list) {
		super(context, R.layout.row_guides_layout, list);
		this.context = context;
		this.list = list;
		this.imageLoader = MainApplication.getInstance().getImageLoader();
		inflator = context.getLayoutInflater();

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		 ParrillaData guide_info = list.get(position);
		 
		 View rowView = convertView;
		 if (rowView == null) {
			
			 rowView = inflator.inflate(R.layout.row_guides_layout, null);

			 final ViewHolder viewHolder = new ViewHolder();
			 viewHolder.channelicon_imageView = (ImageView) rowView.findViewById(R.id.channelicon_imageView);
			 viewHolder.content_tableRow = (LinearLayout) rowView.findViewById(R.id.content_tableRow);
			 rowView.setTag(viewHolder);
		 }
		 final ViewHolder holder = (ViewHolder) rowView.getTag();
		 

		 String thumb_url = guide_info.getLogo();
		 // A recycled row drops the last channel's logo, and the view keeps the URL it now waits
		 // for, so a late answer for another URL leaves it alone.
		 holder.channelicon_imageView.setImageResource(R.drawable.placeholder_small);
		 holder.channelicon_imageView.setTag(thumb_url);
		 if(thumb_url!=null){
			 imageLoader.get(thumb_url, new ImageLoader.ImageListener() {
				 @Override
				 public void onErrorResponse(VolleyError error) {
					 if(thumb_url.equals(holder.channelicon_imageView.getTag()))
						 holder.channelicon_imageView.setImageResource(R.drawable.placeholder_small);
				 }
				 @Override
				 public void onResponse(ImageLoader.ImageContainer response, boolean arg1) {
					 // The first callback carries a null bitmap when the image is not cached yet.
					 // Skipping it keeps the placeholder.
					 if( response.getBitmap() != null && thumb_url.equals(holder.channelicon_imageView.getTag())){
						 holder.channelicon_imageView.setImageBitmap(response.getBitmap());
					 }
				 }
			 });
		 }
		 
		 // A new program layout is inflated and added to content_tableRow on each bind, in place
		 // of the one a recycled row still holds.
		 View childView = inflator.inflate(R.layout.row_program_layout, null);
		 // getPrograms must not return null, because size() is called on it.
		 ArrayList<ProgramData> program_list = guide_info.getPrograms();
		 for(int i=0;i<program_list.size();i++){
		 }
		 holder.content_tableRow.removeAllViews();
		 holder.content_tableRow.addView(childView);
		 
		 return rowView;
	}

	static class ViewHolder {
		public ImageView channelicon_imageView;
		public LinearLayout content_tableRow;
		public TextView profilename_textView;
		public TextView count_textView;
	}


}
