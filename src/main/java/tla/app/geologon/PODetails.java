/*
 * Shows one purchase order and its line items. The PO passed in the starting Intent fills a
 * header, then the order's line items are fetched from the server's podetails endpoint and listed
 * through PODetailAdapter. onCreate fills the header, starts the request and wires the home and
 * logout images. The reply arrives later in the handler from getResponseHandler, which builds
 * polist and sets the adapter. The progress dialog field is shared between that handler's onStart
 * and onFinish.
 */
package tla.app.geologon;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.ResponseHandlerInterface;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PODetails extends Activity {
	/**
	 * Extra key under which callers put the PO as a Serializable; onCreate reads it back with the
	 * same key.
	 */
	public static String PO_KEY="com.geologon.PO";
	PO po;
	TextView total,cname,unit,qty,supplier;
	ListView lpodetails;
	ImageView home,logout;
	ProgressDialog progressDialog;
	ArrayList<PO> polist;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_podetails);
		// The cast expects the extra to be a PO; with no extra, po is null and the header lines
		// below throw.
		po=(PO) getIntent().getSerializableExtra(PODetails.PO_KEY);
		total=(TextView)findViewById(R.id.total);
		cname=(TextView)findViewById(R.id.cname);
		unit=(TextView)findViewById(R.id.unit);
		qty=(TextView)findViewById(R.id.qty);
		supplier=(TextView)findViewById(R.id.supplier);
		lpodetails=(ListView)findViewById(R.id.list);
		
		cname.setText("Name: "+po.getCname());
		// substring(0, 10) keeps the first ten characters of the creation date, so cdate must be
		// at least ten characters long or StringIndexOutOfBoundsException is thrown.
		total.setText("Product Name: "+po.getPname()+"\t\t\t\tDate: "+po.getCdate().substring(0, 10));
		unit.setText("Unit:"+po.getUnit());
		qty.setText("Qty:"+po.getQty());
		supplier.setText("Supplier:"+po.getSupplier());
		
		// The request is asynchronous, so the listeners below are attached before any reply
		// arrives.
		GetDetailsfromServer();
		
		home=(ImageView) findViewById(R.id.imageView1);//id is assigned 
		home.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v) {
				Intent i=new Intent(getApplicationContext(),MainScreen.class);
				startActivity(i);
			}
		});
		logout=(ImageView) findViewById(R.id.imageView2);//id is assigned
		logout.setOnClickListener(new View.OnClickListener()
		{
			
			public void onClick(View v) {
				AlertDialog alertDialog = new AlertDialog.Builder(PODetails.this).create();
				alertDialog.setIcon(R.drawable.tick4);
				// Setting Dialog Title
				alertDialog.setTitle(getString(R.string.information));
				alertDialog.setMessage(getText(R.string.homeconfirmation));
				alertDialog.setButton("Yes", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent=new Intent(PODetails.this,Logout.class);
						startActivity(intent);
					}
				});
				alertDialog.setButton2("No", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
				alertDialog.show();
				alertDialog.setCancelable(false);
				alertDialog.setCanceledOnTouchOutside(false);
			}
		});
	}

	/**
	 * Posts {"id": po.getId()} as JSON; any failure while building or sending the request is
	 * caught and only printed, leaving the list without an adapter.
	 */
	private void GetDetailsfromServer() {
		try
		{
			JSONObject jsonParams = new JSONObject();
			AsyncHttpClient client = new AsyncHttpClient();
			client.addHeader("Content-Type", "application/json");

			jsonParams.put("id", po.getId());

			StringEntity entity = new StringEntity(jsonParams.toString());
			client.post(
					this,
					getText(R.string.baseurl)+"podetails",
					entity,
					"application/json",
					getResponseHandler("Details"));
		}
		catch(Exception e)
		{
			System.err.println("Error in inserting"+e.toString());
		}
	
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating any items, so the options menu is empty.
		return true;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The action bar home button behaves like back.
		case android.R.id.home:
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * The connectionfor tag selects how onSuccess reads the reply; only "Details" is handled, and
	 * any other tag ignores the body.
	 */
	private ResponseHandlerInterface getResponseHandler(final String connectionfor) 
	{	 
		return new AsyncHttpResponseHandler() 
		{

			@Override
			public void onStart() 
			{
				progressDialog = ProgressDialog.show(PODetails.this, "In progress", "Please wait");
			}

			@Override
			public void onFinish() 
			{
				progressDialog.dismiss();
			}


			@Override           
			public void onSuccess(int statusCode, Header[] headers, byte[] resp) 
			{
				if(connectionfor.equals("Details"))
				{
					String response = new String(resp);

					try 
					{	
						JSONArray jsonArray = new JSONArray(response);
						// polist is replaced, not appended to, on each successful reply.
						polist=new ArrayList<PO>();
						
						for(int i=0;i<jsonArray.length();i++)//PO line items
						{
							// Each element is read as a string and parsed again into a JSONObject.
							JSONObject jobj = new JSONObject( jsonArray.getString(i));
							// This local po shadows the field, so the header's PO stays unchanged.
							PO po=new PO();
							
							po.setId(String.valueOf(jobj.getString("id")));
							po.setUid(String.valueOf(jobj.getString("uid")));
							po.setCid(String.valueOf(jobj.getString("cust_id")));
							po.setTotal(String.valueOf(jobj.getString("total")));
							po.setCdate(String.valueOf(jobj.getString("cdate")));
							po.setCname(String.valueOf(jobj.getString("cust_name")));
							// get plus String.valueOf turns numbers into text, e.g. qty 3 becomes
							// "3", and turns a JSON null into "null"; the adapter later parses qty
							// and price as doubles.
							po.setPname(String.valueOf(jobj.get("pname")));
							po.setQty(String.valueOf(jobj.get("qty")));
							po.setPrice(String.valueOf(jobj.get("price")));
							
							polist.add(po);
						}
						lpodetails.setAdapter(new PODetailAdapter(PODetails.this, polist));
					}
					catch(Exception e)
					{
						// Any error while parsing, including a missing key, drops the whole reply,
						// and no adapter is set.
						e.printStackTrace();
					}
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) 
			{
				// Failure only shows a toast; onFinish still dismisses the progress dialog.
				CommonUtilities.ShowToast(PODetails.this.getApplicationContext(), getText(R.string.connection_failed).toString());
			}
		};
	}

}
