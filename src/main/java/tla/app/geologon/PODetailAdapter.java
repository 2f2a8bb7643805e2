/*
 * Lists the line items of a purchase order. Each PO in the list becomes one row built from the
 * dsr_row layout, showing the product name and a line with quantity, price and total, while the
 * customer-name, value and follow-up views are hidden. PODetails creates it with the items parsed
 * from the server reply.
 */
package tla.app.geologon;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class PODetailAdapter extends BaseAdapter{

	ArrayList<PO> plist;
	Context context;
	/**
	 * Static, so each new adapter replaces the inflater used by all instances.
	 */
	private static LayoutInflater inflater=null;
	
	public PODetailAdapter(PODetails podetails,ArrayList<PO> polist) {
		plist=polist;
		context=podetails;
		inflater = ( LayoutInflater )context.
				getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return plist.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the PO at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder=new Holder();
		final PO p = plist.get(position);
		View rowView = null;
		// A new row is inflated on every call; convertView is not reused and the Holder is not
		// kept with the row.
		rowView = inflater.inflate(R.layout.dsr_row, null);
		holder.cname = (TextView) rowView.findViewById(R.id.cname);
		holder.notes = (TextView) rowView.findViewById(R.id.notes);
		holder.dsrvalue = (TextView) rowView.findViewById(R.id.dsrvalue);
		holder.fdate = (TextView) rowView.findViewById(R.id.fdate);
		holder.cdate = (TextView) rowView.findViewById(R.id.cdate);
		holder.llayout = (LinearLayout) rowView.findViewById(R.id.llayout);
		holder.notes.setText("Product Name: "+p.getPname());
		
		// Price and quantity are text; both are parsed as doubles and multiplied, e.g. price "2.5"
		// and qty "4" give 10.0. Text that is not a number, including "null", makes parseDouble
		// throw NumberFormatException.
		Double total=Double.parseDouble(p.getPrice())*Double.parseDouble(p.getQty());
		holder.cdate.setText("Qty: "+p.getQty()+"\t\tPrice: "+p.getPrice()+"\t\tTotal: "+total);
		holder.cname.setVisibility(View.GONE);
		holder.dsrvalue.setVisibility(View.GONE);
		holder.fdate.setVisibility(View.GONE);
		
		return rowView;
	}

	public class Holder
	{
		TextView cname,notes,dsrvalue,fdate,cdate;
		LinearLayout llayout;
	}
}
