/*
 * Shows the POs gathered in AddPO as temppo_row rows with name, unit, quantity and supplier. Each
 * row's delete icon removes its entry from AddPO.templist and redraws the list.
 */
package tla.app.geologon;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class POTempListAdapter extends BaseAdapter {

	Context context;
	ArrayList<PO> polist;
	private static LayoutInflater inflater = null;
	
	public POTempListAdapter(AddPO activity, ArrayList<PO> polist) {

		this.polist = polist;
		this.context = activity;		
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	public int getCount() {
		return polist.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder = new Holder();
		PO po = polist.get(position);
		View rowView;
		rowView = inflater.inflate(R.layout.temppo_row, null);
		holder.pname = (TextView) rowView.findViewById(R.id.pname);		
		holder.pdetails = (TextView) rowView.findViewById(R.id.pdetails);
		holder.delete = (ImageView) rowView.findViewById(R.id.delete);
		holder.lyt_parent = (LinearLayout) rowView.findViewById(R.id.llayout);
		
		holder.pname.setText("Name: " + po.getPname() );
		String details = "unit: " + po.getUnit() + "\t\tQty: " + po.getQty()+ "\t\tSupplier: " + po.getSupplier();
		holder.pdetails.setText(details);		

		holder.delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AddPO.templist.remove(position);
				// The removal goes through the static AddPO.templist while getCount reads polist,
				// so a row disappears only when both name the same list. The redraw rebinds every
				// row: after deleting row 0 of three, the other two become rows 0 and 1 with
				// matching listeners.
				notifyDataSetChanged();
			}
		});
		return rowView;
	}

	public class Holder {

		ImageView delete;
		LinearLayout lyt_parent;
		TextView pname,pdetails;

	}
}
