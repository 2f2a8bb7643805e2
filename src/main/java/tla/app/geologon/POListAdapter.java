/*
 * Binds a list of PO objects to po_row rows for POList and opens PODetails for the PO whose row is
 * tapped. Each row shows the customer, product name and creation date, and hides the dsrvalue and
 * fdate views.
 */
package tla.app.geologon;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class POListAdapter extends BaseAdapter 
{
	Context context;
	ArrayList<PO> plist;
	private static LayoutInflater inflater = null;
	public POListAdapter(POList activity, ArrayList<PO> plist) {
		this.plist= plist;
		context = activity;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	public int getCount() {
		return plist.size();
	}

	public Object getItem(int position) {
		// Returns the position rather than the PO, so getItemAtPosition on the list gives an
		// index.
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) 
	{
		Holder holder = new Holder();
		final PO p = plist.get(position);
		View rowView;
		
		// A new row is inflated on every call; convertView is never reused.
		rowView = inflater.inflate(R.layout.po_row, null);
		
		holder.cname = (TextView) rowView.findViewById(R.id.cname);
		holder.notes = (TextView) rowView.findViewById(R.id.pname);
		holder.dsrvalue = (TextView) rowView.findViewById(R.id.dsrvalue);
		holder.fdate = (TextView) rowView.findViewById(R.id.fdate);
		holder.cdate = (TextView) rowView.findViewById(R.id.cdate);					
		holder.llayout = (LinearLayout) rowView.findViewById(R.id.llayout);
		
		holder.cname.setText("Customer: " +p.getCname());		
		holder.notes.setText("Product Name: "+p.getPname());
	System.out.println("pname :" + p.getPname());
		// Shows the first ten characters of cdate, such as the yyyy-MM-dd part of a
		// yyyy-MM-ddTHH:mm:ss value; a cdate shorter than ten characters throws here.
		holder.cdate.setText("Created: " + p.getCdate().substring(0, 10));
		holder.dsrvalue.setVisibility(View.GONE);
		holder.fdate.setVisibility(View.GONE);
		
		holder.llayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) 
			{
				Intent intent =new Intent(context,PODetails.class);
				// p is final, so each listener sends its own row's PO. This putExtra call needs PO
				// to be Serializable or Parcelable.
				intent.putExtra(PODetails.PO_KEY, p);
				context.startActivity(intent);

			}
		});			
		
		return rowView;
	}
	
	public class Holder 
	{
		TextView cname,notes,dsrvalue,fdate,cdate;		
		LinearLayout llayout;		
	}
}
