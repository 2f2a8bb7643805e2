/*
 * Binds a list of Image objects to the rows of the image list. getView inflates a new camera_row
 * on every call and fills in the customer, employee name and created date, hiding two other
 * fields. It also starts a separate background download for that row's picture, and the bitmap is
 * set on the row's ImageView when it arrives. convertView is never reused, so every row that is
 * drawn starts its own download.
 */
package tla.app.geologon;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.net.URL;
import java.util.ArrayList;

/**
 * One row per Image, showing customer, employee name, created date and the picture from its URL.
 */
public class ImageListAdapter extends BaseAdapter {

	
	ArrayList<Image> plist;
	
	/**
	 * Static, so each new adapter replaces the inflater seen by all instances.
	 */
	private static LayoutInflater inflater=null;
	Context context;
	
	
	
	
	public ImageListAdapter(ImageList activity,
			ArrayList<Image> plist) {
		

		this.plist = plist;
		context = activity;
		inflater=(LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return plist.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the Image; callers must index plist to get the item.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public class Holder
	{
		TextView cname;
		TextView dsrvalue;
		TextView notes;
		TextView fdate,cdate;
		LinearLayout llayout;
		ImageView image;
		
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Holder holder=new Holder();
		final Image image= plist.get(position);
		View rowView;
		
		 		
		rowView = inflater.inflate(R.layout.camera_row, null);
		
		holder.cname=(TextView) rowView.findViewById(R.id.cname);
		holder.notes=(TextView) rowView.findViewById(R.id.pname);
		holder.dsrvalue=(TextView) rowView.findViewById(R.id.dsrvalue);
		holder.fdate=(TextView) rowView.findViewById(R.id.fdate);
		holder.cdate=(TextView) rowView.findViewById(R.id.cdate);
		holder.llayout=(LinearLayout) rowView.findViewById(R.id.llayout);
		holder.image=(ImageView) rowView.findViewById(R.id.image);
		
		// The picture is loaded from its URL off the main thread and shown once it has arrived.
		new AsyncTask<String, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(String... url) {
				try {
					// Any failure opening or decoding the URL returns null, which leaves the row's
					// image as the layout defines it.
					return BitmapFactory.decodeStream(new URL(url[0]).openStream());
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			}

			@Override
			protected void onPostExecute(Bitmap myBitmap) {
				if (myBitmap != null) {
					holder.image.setImageBitmap(myBitmap);
					holder.image.setVisibility(View.VISIBLE);
				}
			}
		}.execute(image.getImage_url());
		holder.cname.setText("Customer: "+image.getCname());
		holder.notes.setText("Employee Name: "+image.getEmpname());
		// Keeps the first ten characters of created_date, so a timestamp in yyyy-MM-dd HH:mm:ss
		// form shows only its date part; a string shorter than ten characters throws.
		holder.cdate.setText("Created: "+image.getCdate().substring(0, 10));
		// The dsr value and the follow-up date are hidden in this list.
		holder.dsrvalue.setVisibility(View.GONE);
		holder.fdate.setVisibility(View.GONE);
		
		
		

		return rowView;

}

	
}
