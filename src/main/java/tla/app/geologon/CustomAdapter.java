/*
 * Builds employee rows from maps that hold the keys fname, lname and empid. Each row asks DBHelper
 * for that employee's message count and shows it on a badge button when it is positive. Tapping a
 * row resets that count and opens ChatScreen with the employee's name and id.
 */
package tla.app.geologon;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class CustomAdapter extends BaseAdapter {
	ArrayList<HashMap<String, String>> emplist;
	Context context;
	/**
	 * Static, so each new adapter replaces the inflater that earlier instances use.
	 */
	private static LayoutInflater inflater = null;
	DBHelper mydb;


	/**
	 * The EmployeeList activity is kept as the context, so startActivity in the row click runs
	 * from an activity.
	 */
	public CustomAdapter(EmployeeList employeeList,ArrayList<HashMap<String, String>> emplist) {
		   this.emplist=emplist;
		   context = employeeList;

		   inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		 }

		@Override
		public int getCount() {
			return emplist.size();
		}

		/**
		 * Returns the position, not the employee map.
		 */
		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			 // A new row is inflated on every call and convertView is ignored; the Holder only
			 // groups that row's views.
			 final Holder holder = new Holder();
			 final View rowView;
			 rowView = inflater.inflate(R.layout.employee_item, null);
			 
			 holder.tv=(TextView) rowView.findViewById(R.id.textView1);
			 holder.bmcount = (Button) rowView.findViewById(R.id.msgcount);
			 
			 final String fname = emplist.get(position).get("fname");
			 final String lname = emplist.get(position).get("lname");
			 final String empid = emplist.get(position).get("empid");
			 
			 // Concatenation turns a missing name into the text "null", for example "null Smith".
			 final String fullname = fname +" "+ lname ;
			 holder.tv.setText(fullname);
			 mydb = new DBHelper(context);
		int msg_count = mydb.getmcount(empid);
		 // A count of zero or less leaves the badge as the layout defines it.
		 if(msg_count >0){
			 holder.bmcount.setVisibility(View.VISIBLE);
			 holder.bmcount.setText(String.valueOf(msg_count));

			  }

			 rowView.setOnClickListener(new View.OnClickListener() {

			   @Override
			   public void onClick(View arg0) {
				   // Resetting before opening the chat means the row shows no new count the next
				   // time it is drawn.
				   mydb = new DBHelper(context);
				   mydb.resetmcount(empid);

			       Intent msg_intent = new Intent(context,ChatScreen.class);
			       msg_intent.putExtra("name", fullname);
			       msg_intent.putExtra("empid", empid);
			       context.startActivity(msg_intent);
			   }
			 });
			 return rowView;
		 }

			public class Holder {
				TextView tv;
				Button bmcount;

			}

}
