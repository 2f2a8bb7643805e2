/*
 * Binds POs to dsr_row rows, setting only the cname view to each PO's product name under a
 * ProjectName label.
 */
package tla.app.geologon;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class PlistAdapter extends BaseAdapter {
	public class ViewHolder {
		TextView cname,notes;

	}

	private static LayoutInflater inflater = null;
	ArrayList<PO> plist;
	Activity context;
	private Activity activity;

	public PlistAdapter(Activity activity, ArrayList<PO> polist) 
	{
	plist = polist;
	this.activity = activity;
	inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return plist.size();
	}

	@Override
	public Object getItem(int i) {
		// Returns the index, not the PO.
		return i;
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View convertView, ViewGroup viewGroup) {
		View vi = convertView;
		ViewHolder holder;

		// Rows are recycled. A row is inflated and its holder stored as the tag only when
		// convertView is null; otherwise the tag from that earlier inflation is reused, which
		// assumes recycled views came from this adapter.
		if (convertView == null) {
			// inflate the layout
			vi = inflater.inflate(R.layout.dsr_row, null);
			holder = new ViewHolder();

			holder.cname = (TextView) vi.findViewById(R.id.cname);

			// set the view holder as tag;
			vi.setTag(holder);
		} else {
			holder = (ViewHolder) vi.getTag();
		}
		
		// The row text comes from getPname.
		String name = plist.get(i).getPname();
		System.out.print("Name:"+name);		
		holder.cname.setText("ProjectName: "+ name);
		
		
		return vi;
	}
}
