/*
 * Feeds a ListView with one row per Customer, showing name, address and phone. Every getView call
 * inflates a new customer_row view rather than reusing convertView. Tapping a row opens
 * AddCheckinNotes with that Customer passed as an extra.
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

public class CheckinAdapter extends BaseAdapter {
	ArrayList<Customer> customerlist;
	Context context;
	/**
	 * Static, so each new adapter replaces the inflater every instance uses.
	 */
	private static LayoutInflater inflater = null;

	public CheckinAdapter(CheckinCustomerList mainActivity, ArrayList<Customer> clist) {
		customerlist = clist;
		context = mainActivity;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return customerlist.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the Customer; callers have to index customerlist
		// themselves.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public class Holder {
		TextView tname, taddress, tcontact;
		LinearLayout lyt_parent;
}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Holder holder = new Holder();
		// c is final so that the click listener captures this row's own customer.
		final Customer c = customerlist.get(position);
		View rowView = inflater.inflate(R.layout.customer_row, null);
		holder.tname = (TextView) rowView.findViewById(R.id.name);
		holder.taddress = (TextView) rowView.findViewById(R.id.address);
		holder.tcontact = (TextView) rowView.findViewById(R.id.phone);
		holder.lyt_parent = (LinearLayout)rowView.findViewById(R.id.llayout); 


		holder.tname.setText(c.getCust_name());
		holder.taddress.setText(c.getAddress());
		holder.tcontact.setText(c.getPhone_no());
		System.out.println("cname :" + c.getCust_name());
		holder.lyt_parent.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
					Intent intent = new Intent(context, AddCheckinNotes.class);
						// Putting the Customer into the Intent requires it to be Serializable or
						// Parcelable.
						intent.putExtra(AddCheckinNotes.Customer_KEY , c);
						context.startActivity(intent);
			}
		});
		return rowView;
	}

}
