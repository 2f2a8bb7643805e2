/*
 * Shows the employee's customers in a list that can be narrowed by name, by area (address) and by
 * a customer type picked from a spinner, and opens a detail screen for a tapped row. On each
 * resume, a connectivity check decides whether setUpScreen runs. setUpScreen reads the employee id
 * from the local SQLite database, wires the buttons, posts two requests whose callbacks fill the
 * type spinner and the customer rows, and registers two text watchers and a spinner listener. The
 * customer callback fills index-aligned lists that the three filters read, and refilter()
 * reapplies type, name and area in that order when one changes while another is set. A row tap
 * maps its position through finalCustomerList to a customer id, stores that id as the customer
 * table's only row and starts CustomerDetail.
 */
package tla.app.geologon;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.example.digiagility.NetworkUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cz.msebera.android.httpclient.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import cz.msebera.android.httpclient.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomerList extends Activity{
	ImageView logout,home,imageView2;
	String prod2,url1;
	String prod6[];
	EditText inputSearch,inputarea;
	private static String urlnotetype;
	/**
	 * htCustmerId maps customer name to customer id, so when two customers share a name only the
	 * id parsed last is kept; htSpinnerCode maps a type id to its type name.
	 */
	Hashtable htCustmerId,htSpinnerCode; 
	String prod3[],text[];
	ProgressDialog progressDialog;
	/**
	 * GetSearchResults appends each raw response body here and to results without clearing either
	 * list first.
	 */
	ArrayList<String> Arraydata =new ArrayList<String>();
    String serverUrl,prod5[],prtocustid;
	String phone_no, cust_name,cust_id,full_address,city;
	ArrayList<SearchResults> results = new ArrayList<SearchResults>();
	ArrayList<String> text_sort = new ArrayList<String>();
	ListView lv;
	ArrayList  custId_Array=null;
	Spinner cust_type1;
	/**
	 * arrayCustName and arrayAreaName, with arrListCustomerDec below, hold every loaded customer's
	 * name, address and type at the same index as its display string in strArray.
	 */
	ArrayList customerTypeNames,arrayCustName=new ArrayList(),arrayAreaName=new ArrayList();
	/**
	 * Stays false until the spinner listener has seen its first selection event, which only sets
	 * it.
	 */
	boolean flag = false;
	/**
	 * True only while refilter() runs; it tells the listeners to filter directly instead of
	 * starting another refilter.
	 */
	boolean refiltering = false;
	TextWatcher nameWatcher, areaWatcher;
	/**
	 * One display string per loaded customer, the unfiltered adapter source; null until the first
	 * customer response arrives.
	 */
	String strArray[] = null;	
	int textlength = 0;
	/**
	 * Display strings of the rows kept by the first filter applied (type, or name or area over all
	 * customers), index-aligned with arrayCustomerName, arrayCustomerType and arrayCustomerArea so
	 * later filters can narrow it by index.
	 */
	private ArrayList<String> array_sort=new ArrayList<String>();
	/**
	 * Customer name for each row currently in the ListView, in row order; the row tap reads it by
	 * position, so each branch that sets a new adapter rebuilds it in the same loop.
	 */
	ArrayList finalCustomerList = new ArrayList();
	String customerJsonData = null;
	ArrayList arrListCustomerDec = new ArrayList();
	
	SQLiteDatabase database; 
	int custcityval,custnameval;
	String db_empid,db_email,db_device,deviceid,GPRSstatus,emailid;
	/**
	 * Replaced by a new client in AsyncCustomertype; GetCustomersfromServer uses its own local
	 * client.
	 */
	AsyncHttpClient client = new AsyncHttpClient();
	String prod,prod1[],prod4[];
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only the layout is set here; the views are wired in setUpScreen, which runs from
		// onResume after the connectivity check.
		setContentView(R.layout.customerlist);
		}
	 private void setUpScreen(){
		  // The same private database holds the employee table read by GetConfigDetails and the
		  // customer table that the row tap writes.
		  database=openOrCreateDatabase("Geologon",Context.MODE_PRIVATE, null);
		 try{ 
			 // A failure to create the table is only printed, and setup continues.
			 database.execSQL("Create table if not exists customer (cust_id int, cust_name varchar(300), address1 varchar(300), cust_city varchar(300))");
		  }catch(Exception e){System.err.println("Error"+e.toString());}
		  // This must run before GetCustomersfromServer, which sends db_empid.
		  GetConfigDetails();
		
		 cust_type1 =(Spinner) findViewById(R.id.cust_type1);
		 
		 home=(ImageView)findViewById(R.id.imageView4);
		 // Built from the base URL resource plus the path; it is the endpoint AsyncCustomertype
		 // posts to.
		 urlnotetype = getText(R.string.baseurl)+"customertypelist";

		 home.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent home = new Intent(getApplicationContext(),MainScreen.class);
					startActivity(home);
				}
			});
			logout=(ImageView)findViewById(R.id.imageView3);		
		logout.setOnClickListener(new View.OnClickListener() 
		{
		public void onClick(View v) 
		{
			// Confirms before leaving: Yes starts Logout and No only closes the dialog. Cancelling
			// is turned off after the dialog is shown.
			AlertDialog alertDialog = new AlertDialog.Builder(CustomerList.this).create();
	        alertDialog.setIcon(R.drawable.tick4);
	        alertDialog.setTitle(getString(R.string.information));
	        alertDialog.setMessage(getText(R.string.homeconfirmation));
	        alertDialog.setButton("Yes", new DialogInterface.OnClickListener() 
	        {
		        		public void onClick(DialogInterface dialog, int which) 
		        		{
		        			Intent intent=new Intent(CustomerList.this,Logout.class);
		        			startActivity(intent);
		        		}
	        		});
	        		alertDialog.setButton2("No", new DialogInterface.OnClickListener() 
	        		{
		        		public void onClick(DialogInterface dialog, int which) 
		        		{
		        			dialog.cancel();
		        		}
	        		});
	        		alertDialog.show();	
	        		alertDialog.setCancelable(false);
					alertDialog.setCanceledOnTouchOutside(false);
	        }
		});
		 
		  imageView2 = (ImageView)findViewById(R.id.imageView2);
			imageView2.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The add-customer image opens AddCustomer.
					Intent home = new Intent(getApplicationContext(),AddCustomer.class);
					startActivity(home);
				}
			});
			 lv =(ListView)findViewById(R.id.list);  
			 
			
		// Both requests are asynchronous, and their callbacks come back on this thread. They
		// therefore run only after setUpScreen returns, once the watchers and listeners below are
		// registered.
		AsyncCustomertype();
		GetCustomersfromServer();
		 
		 inputSearch = (EditText)findViewById(R.id.inputSearch);
	  	  // Name filter: it rebuilds the rows from the name typed, from the current type rows, or
	  	  // defers to refilter when another filter must run first.
	  	  inputSearch.addTextChangedListener(nameWatcher = new TextWatcher(){

	    public void afterTextChanged(Editable s) {  }
	    public void beforeTextChanged(CharSequence s, 
	            int start, int count,int after){}
	    @SuppressLint("DefaultLocale")
		public void onTextChanged(CharSequence cs, 
	            int arg1, int arg2, int arg3) {
	        // When user changed the Text
	    	 custnameval=1;
		     Log.i("cs :", ""+cs.length());
		     Log.i("inputSearch ii",":"+inputSearch.length());
		     Log.i("cs text",""+cs);
		     String selectItem = (String)CustomerList.this.cust_type1.getSelectedItem();
		     // no type is selected while the type list is still loading or failed to load
		     if(selectItem == null) selectItem = "Select";
		     // Example: with area "park" set and a name typed, this calls refilter(), which runs
		     // the name step and then the area step. The return keeps this call from filtering a
		     // second time on top of that.
		     if(!refiltering && (inputarea.getText().toString().trim().length() > 0 || !selectItem.equals("Select")))
		     {
		    	 refilter();
		    	 return;
		     }
		     // All filters empty (after trimming): the full strArray is shown again and
		     // finalCustomerList gets every name back in load order.
		     if(inputSearch.getText().toString().trim().length() == 0 && inputarea.getText().toString().trim().length() == 0 && selectItem.equals("Select"))   	 
		     {
		    	 array_sort.clear();
		    	 arrayCustomerAreaNameData.clear();
		    	 displayCustomerList.clear();
		    	 CustomerList.this.adapter = new ArrayAdapter<String>(CustomerList.this, R.layout.new_customer_custom_row_view,R.id.customer_name,strArray);
		    	 adapter.notifyDataSetChanged();
		    	finalCustomerList.clear();
		    	finalCustomerList.addAll(arrayCustName);
		    	lv.setAdapter(adapter);
		    }
		    else
		    {
		     textlength =inputSearch.getText().length();
		    
		       // No type is set, so matching starts from the full lists (an area is applied after).
		       // array_sort, arrayCustomerName, arrayCustomerType and arrayCustomerArea are
		       // rebuilt index-aligned for the type and area filters that refine them.
		       if(selectItem.equalsIgnoreCase("Select"))
		       {
		    	   array_sort.clear();
		    	   finalCustomerList.clear();
		    	   displayCustomerList.clear();
		    	   arrayCustomerName.clear();
		    	   arrayCustomerType.clear();
		    	   arrayCustomerArea.clear();		    	   
		    	   arrayCustomerAreaNameData.clear();
		    	   for (int i = 0; i < strArray.length; i++) {
		    		
		    		   String text =  cs.toString();
		    		   // The lowercase test alone makes the match case-insensitive: "ann" keeps
		    		   // "Joanne" because "joanne" contains "ann". The untrimmed text is matched,
		    		   // so a leading space is part of the search.
		    		   if(arrayCustName.get(i).toString().contains(text) || arrayCustName.get(i).toString().toLowerCase().contains(text.toLowerCase()))
		    		   {
		    			   	array_sort.add(strArray[i]);
		    			   	displayCustomerList.add(strArray[i]);
		    			   	finalCustomerList.add(arrayCustName.get(i));
		    			   	arrayCustomerName.add(arrayCustName.get(i));
		    			   	arrayCustomerType.add(arrListCustomerDec.get(i));
		    			   	arrayCustomerArea.add(arrayAreaName.get(i));		          		    				    				    
		    			   	arrayCustomerAreaNameData.add(arrayAreaName.get(i));
			    		}
		    	   }
		       }
		       else
		       {
		    	   // Reached with a type set, after the type step has rebuilt array_sort and
		    	   // arrayCustomerName. It narrows those rows by name but leaves array_sort itself
		    	   // unchanged.
		    	   displayCustomerList.clear();
		    	   final ArrayList checkCustomerList = new ArrayList();
		    	   // A copy of the names aligned with array_sort, read by the same index i in the
		    	   // loop below.
		    	   checkCustomerList.addAll(arrayCustomerName);
		    	   		Log.i("Length", ":"+checkCustomerList.size());
		    	   		arrayCustomerAreaNameData.clear();
		    	   		finalCustomerList.clear();
		    	   		for (int i = 0; i < array_sort.size(); i++) {
		    	  		
		    	   			String text =  cs.toString();
		    	   			Log.i("Entered Text :", text);
		    	   			Log.i("customerlist",checkCustomerList.get(i).toString());
		    	   			
		    	   			if(checkCustomerList.get(i).toString().contains(text) || 
		    				checkCustomerList.get(i).toString().toLowerCase().contains(text.toLowerCase()))
		    	   				{
		    				   	Log.i("Entered Text 2  :", array_sort.get(i));
		    				   	displayCustomerList.add(array_sort.get(i));
		    				   	finalCustomerList.add(checkCustomerList.get(i).toString());
		    				   	// Stores the area of each kept row at the row's new index, so the
		    				   	// area step that follows can narrow displayCustomerList by index.
		    				   	arrayCustomerAreaNameData.add(arrayCustomerArea.get(i));
		    				   	
		    	   				}
		    	
		       			}
		       }
		       // The adapter's rows and finalCustomerList were filled in the same loop, so a tap
		       // at position p finds the name at p.
		       adapter = new ArrayAdapter<String>(CustomerList.this, R.layout.new_customer_custom_row_view,R.id.customer_name,displayCustomerList);
	        	
				CustomerList.this.adapter.notifyDataSetChanged();
	    	     lv.setAdapter(CustomerList.this.adapter);
	    	     
		    }
	    }
 		});
	  
	  
	  	inputarea = (EditText)findViewById(R.id.inputarea);
	  	  
	  	// Area filter: the same gate as the name filter, then one of three bases depending on
	  	// which other filters are set.
	  	inputarea.addTextChangedListener(areaWatcher = new TextWatcher() {
	         // while the text is about to be changed. 
	        public void beforeTextChanged(CharSequence s, 
	            int start, int count,int after){}
	    @SuppressLint("DefaultLocale")
    	public void onTextChanged(CharSequence cs, 
	            int start, int before, int count) { 	  	
	    		String selectItem = (String)CustomerList.this.cust_type1.getSelectedItem();
	    		if(selectItem == null) selectItem = "Select";
	    	// Defers to refilter when a name or type is also set, so the area is applied after
	    	// them rather than to stale rows.
	    	if(!refiltering && (inputSearch.getText().toString().trim().length() > 0 || !selectItem.equals("Select")))
	    	{
	    		refilter();
	    		return;
	    	}
	    	if(inputSearch.getText().toString().trim().length() == 0 && inputarea.getText().toString().trim().length() == 0 && selectItem.equals("Select")) 
	    	{
	    		 array_sort.clear();
	    		 finalCustomerList.clear();
	    		 arrayCustomerAreaNameData.clear();
	    		 finalCustomerList.addAll(arrayCustName);
	    	     adapter = new ArrayAdapter<String>(CustomerList.this, R.layout.new_customer_custom_row_view,R.id.customer_name,strArray);	    	     
	    	     adapter.notifyDataSetChanged();
	    	     lv.setAdapter(adapter);
	    	 } 
		    
	    	 else
		    {
		    	 // Only the area is set, so all customers are matched and the aligned lists are
		    	 // rebuilt from scratch.
		    	 if(inputSearch.getText().toString().trim().length() == 0  && selectItem.equals("Select"))   
		    	 {	
		    		 textlength =inputarea.getText().length();
		    		 arrayCustomerAreaNameData.clear();
		    		  array_sort.clear();
		    		  finalCustomerList.clear();
		    		  arrayCustomerArea.clear();
		    		  arrayCustomerName.clear();
		    		  arrayCustomerType.clear();
		    		  displayAreaNameList.clear();
		    		  for (int i = 0; i < strArray.length; i++) 
		    		  {
		    		   	String text =  cs.toString();
		    		   	Log.i("text:", ""+text);
		    		   	String m= arrayAreaName.get(i).toString();
		    		   	// the typed text is matched literally, not as a regular expression
		    		   	Pattern p = Pattern.compile(Pattern.quote(text), Pattern.CASE_INSENSITIVE);
		    		   	// CASE_INSENSITIVE alone folds only US-ASCII letters, while the other area
		    		   	// branches compare lowercased strings.
		    		   	Matcher m1=p.matcher(m);
		    		   	if(m1.find())
		    		   	{
		    		   		Log.i("Area Name Inside:", ""+arrayAreaName.get(i));
		    		   		array_sort.add(strArray[i]);
		    				finalCustomerList.add(arrayCustName.get(i).toString());
		    				arrayCustomerArea.add(arrayAreaName.get(i));
		    				displayAreaNameList.add(strArray[i]);
		    				arrayCustomerType.add(arrListCustomerDec.get(i));
		    				arrayCustomerName.add(arrayCustName.get(i));
		    				
		    			}
		    	  }    
		    	  
	    	 }
		  		else if(inputSearch.getText().toString().trim().length() > 0)
		    	{
		    		   // A name is set, so this narrows the rows the name step left in
		    		   // displayCustomerList, reading each row's area from
		    		   // arrayCustomerAreaNameData at the same index.
		    		   displayAreaNameList.clear();
		    		   final ArrayList checkCustomerArea = new ArrayList();
		    		   checkCustomerArea.addAll(arrayCustomerAreaNameData);
		    		   		Log.i("Length", ":"+checkCustomerArea.size());
		    		   		final ArrayList	array_Area_sort = new ArrayList();
		    		   		array_Area_sort.addAll(displayCustomerList);
		    		   		finalCustomerList.clear();
		    		   		for (int i = 0; i < displayCustomerList.size(); i++) {
		    		  		
		    		   		String text =  cs.toString();
		    		   		Log.i("Entered Text :", text);
		    		   		
		    		   		if(checkCustomerArea.get(i).toString().contains(text) || 
		    					checkCustomerArea.get(i).toString().toLowerCase().contains(text.toLowerCase()))
		    					{
		    					   	Log.i("Entered Text 2222  :", ""+displayCustomerList.get(i).toString());
		    					   	displayAreaNameList.add(displayCustomerList.get(i));
		    					   	// The name is recovered from the row's position in strArray.
		    					   	// indexOf returns the first equal string, and equal strings
		    					   	// carry the same name because the name is part of the display
		    					   	// text.
		    					   	finalCustomerList.add(arrayCustName.get(Arrays.asList(strArray).indexOf(displayCustomerList.get(i))));
		    					   
			    	   			}
			    	
		    		   		}
		    	}
		    	else
		    	{
		    		   // A type is set and the name is empty: this narrows the type rows in
		    		   // array_sort by their areas in arrayCustomerArea and takes names from
		    		   // arrayCustomerName at the same index.
		    		   displayAreaNameList.clear();
		    		   final ArrayList checkCustomerArea = new ArrayList();
		    		   checkCustomerArea.addAll(arrayCustomerArea);
		    		   		Log.i("Length", ":"+checkCustomerArea.size());
		    		   		arrayCustomerAreaNameData.clear();
		    		   		finalCustomerList.clear();
		    		   		for (int i = 0; i < array_sort.size(); i++) {
		    		  		
		    		   			String text =  cs.toString();
		    		   			Log.i("Entered Text :", text);
		    		   			
		    		   			if(checkCustomerArea.get(i).toString().contains(text) || 
		    					checkCustomerArea.get(i).toString().toLowerCase().contains(text.toLowerCase()))
		    		   				{
		    						   	Log.i("Entered Text 2  :", array_sort.get(i));
		    						   	displayAreaNameList.add(array_sort.get(i));
		    						   	finalCustomerList.add(arrayCustomerName.get(i));
		    				   		}
		    		
		    		   			}
		    	}
		    	 // displayAreaNameList and finalCustomerList were filled together, keeping row
		    	 // positions aligned for the tap handler.
		    	 adapter = new ArrayAdapter<String>(CustomerList.this, R.layout.new_customer_custom_row_view,R.id.customer_name,displayAreaNameList);	
			        	
					adapter.notifyDataSetChanged();
					lv.setAdapter(adapter);
		    	}
	     }

	    public void afterTextChanged(Editable s) {}
		   
	 });
	  
				
			 // Type filter: "Select" with no text resets the list. Any other change outside
			 // refilter starts refilter, which calls back here with refiltering set.
			 cust_type1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			        @Override
			        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			        	
			        	if (parent.getItemAtPosition(position).toString().equals("Add new category"))
			            {
			            }
			        	
				       String selectItem = (String) cust_type1.getSelectedItem();
				       Log.i("selectItem :", selectItem);
				       // The == test compares references. It holds only because this "Select" and
				       // the first spinner item added in customerTypesResponseHandler are the same
				       // interned literal of this class. While flag is false, a callback only sets
				       // it, so the first selection event after the listener is registered does
				       // not filter the list.
				       if(selectItem == "Select" && flag && inputSearch.getText().toString().trim().length() == 0 && inputarea.getText().toString().trim().length() == 0) 
				       {				       
				    	   // Back to "Select" with no text: shows all of strArray and restores
				    	   // every name to finalCustomerList.
				    	   array_sort.clear();
				    	   finalCustomerList.clear();
				    	   arrayCustomerAreaNameData.clear();
				    	   finalCustomerList.addAll(arrayCustName);
				    	   adapter = new ArrayAdapter<String>(CustomerList.this, R.layout.new_customer_custom_row_view,R.id.customer_name,strArray);		    	     
				    	   adapter.notifyDataSetChanged();
				    	   lv.setAdapter(adapter);
				       }
				      else if(!flag)
				      {
				    	  flag = true;
				      }
				       else if(!refiltering)
				       {
				    	   // "Select" is no type filter; a type picked or set back is applied
				    	   // first, and the name and area after it
				    	   refilter();
				       }
				       else
				       {
				    	   // The type is applied first, so matching starts from the full lists and
				    	   // rebuilds the aligned lists that the text filters refine.
				    	   if(refiltering || inputSearch.getText().toString().trim().length() == 0 && inputarea.getText().toString().trim().length() == 0 ) 
					       {	
				    		   array_sort.clear();
				    		   finalCustomerList.clear();
				    		   displayTypeList.clear();
				    		   displayCustomerList.clear();
				    		   arrayCustomerName.clear();
				    		   arrayCustomerType.clear();
				    		   arrayCustomerArea.clear();
				    		   arrayCustomerAreaNameData.clear();
				    		   for (int i = 0; i < strArray.length; i++) 
				    		   			{
				    			   			String text = selectItem;
				    			   			// Types compare whole and ignoring case, so "retail"
				    			   			// keeps a customer whose cust_type is "Retail".
				    			   			// Customer types come from the customer response, and
				    			   			// the spinner names come from the type response.
				    			   			if(arrListCustomerDec.get(i).toString().equalsIgnoreCase(text))
				    			   			{
				    						   			array_sort.add(strArray[i]);
				    						   			displayTypeList.add(strArray[i]);
				    						   			arrayCustomerType.add(arrListCustomerDec.get(i));
				    						   			arrayCustomerName.add(arrayCustName.get(i));
				    						   			finalCustomerList.add(arrayCustName.get(i));
				    						   			arrayCustomerArea.add(arrayAreaName.get(i));
				    			   				}
				                          }				
					      }
					       else
					       {
					    	   displayTypeList.clear();
					    	   arrayCustomerAreaNameData.clear();
					    	   final ArrayList checkCustomerType = new ArrayList();
				    		   checkCustomerType.addAll(arrayCustomerType);				    		   		
				    		   		Log.i("Length", ":"+checkCustomerType.size());
				    		   		finalCustomerList.clear();
				    		   		for (int i = 0; i < array_sort.size(); i++) 
				    		   		{ 		  		
				    		   			String text = selectItem;
				    		   			if(checkCustomerType.get(i).toString().equalsIgnoreCase(text)) 
				    		   			{
				    		   				displayTypeList.add(array_sort.get(i));	
				    		   				finalCustomerList.add(arrayCustomerName.get(i));
				    		   				arrayCustomerAreaNameData.add(arrayCustomerArea.get(i));
						    				}
	    		   								}
				    		   		// an area typed next narrows these rows
				    		   		displayCustomerList.clear();
				    		   		displayCustomerList.addAll(displayTypeList);
				    		   		}
					    
					       // The type rows become the list, with finalCustomerList filled in the
					       // same order.
					       adapter = new ArrayAdapter<String>(CustomerList.this, R.layout.new_customer_custom_row_view,R.id.customer_name,displayTypeList);		    	     
			    	   	   adapter.notifyDataSetChanged();
					       lv.setAdapter(adapter);
				       }		        		
			        }
			        @Override
			        public void onNothingSelected(AdapterView<?> parent){}
			    });
			
			 // Maps the tapped row to a customer id, stores it in the database and opens the
			 // detail screen.
			 lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					 String namesData=lv.getItemAtPosition(position).toString();
					 String cusName = null,areadata= null,typedata = null;
					 String[] name;
					// Example: "Customer Name : Ann" followed by a newline and "Customer Type : X"
					// loses its first character, and the split on ":" leaves name[1] as " Ann"
					// plus the next line's label. A colon inside a value shifts the later indexes.
					name = namesData.substring(1, namesData.length()).split(":");
					Log.i("name ", ":"+name.length);
					for (int i = 0; i < name.length; i++) 
					{
						Log.i("Names :"+i, ""+name[i]);
						if(i == 1)
						{
							cusName=name[i];
							Log.i("Customer Name :"," :"+cusName);
						}
						if(i == 3)
						{
							areadata=name[i];
						}
						if(i == 5)
						{
							typedata=name[i];
						}
					}							
					
					Log.i("Cus :" ," :"+cusName);					
					// Position p is read from finalCustomerList, not from the row text, so every
					// filter branch keeps that list in step with its adapter.
					String clickedName = finalCustomerList.get(position).toString();
					Log.i("Clicked :", clickedName);
					// Looks up the id by name; a name missing from the map gives null.
					String cust_id =(String) htCustmerId.get(clickedName);
					Log.i("CusId :",""+cust_id);
					try
					{
						// Deleting first leaves the selected id as the customer table's only row;
						// a failure is only printed, and CustomerDetail still starts.
						database.execSQL("delete from customer");
						database.execSQL("insert into customer (cust_id)values (?)", new Object[]{cust_id}); 
						 
					}catch(Exception exception){
							System.err.println("Error in inserting"+exception.toString());
							}			
					
					 Intent home = new Intent(getApplicationContext(),CustomerDetail.class);
					 startActivity(home);
				}
			 });
	 }
			 
	 /**
	  * A filter changed while another one is set: the type, the name and the area that are set
	  * are applied again in that order through their listeners, starting from all customers, so
	  * each narrows the rows of the ones before it and none is lost. The fields keep their text.
	  */
	 private void refilter() {
		 refiltering = true;
		 // Position 0 is the "Select" entry added first in customerTypesResponseHandler, so only a
		 // real type is reapplied. The listener is called directly with a null view, which it does
		 // not read.
		 if (cust_type1.getSelectedItemPosition() > 0) cust_type1.getOnItemSelectedListener().onItemSelected(cust_type1, null, cust_type1.getSelectedItemPosition(), 0);
		 // Both watchers read only the text argument, so the zero positions passed here have no
		 // effect.
		 if (inputSearch.getText().toString().trim().length() > 0) nameWatcher.onTextChanged(inputSearch.getText(), 0, 0, 0);
		 if (inputarea.getText().toString().trim().length() > 0) areaWatcher.onTextChanged(inputarea.getText(), 0, 0, 0);
		 // Cleared again so that the next event from the user passes through the gate and can
		 // start a new refilter.
		 refiltering = false;
	 }

	 /**
	  * Posts an empty parameter set to the type-list endpoint; customerTypesResponseHandler fills
	  * the spinner when the reply arrives.
	  */
	 private void AsyncCustomertype(){
			 try{
				client =new AsyncHttpClient();
				client.addHeader("Content-Type", "application/json");
				final RequestParams user_jsonstring = new RequestParams();
				// Errors raised while building or sending the request are printed and not retried.
				client.post(urlnotetype, user_jsonstring, customerTypesResponseHandler());			
			}
			 catch(Exception ex){System.err.println("Error in adding  values:"+ex.toString());}	
			 }			 
	 
		 /**
		  * On success it replaces the spinner entries with "Select" followed by each type name, in
		  * server order; on failure it only shows a toast.
		  */
		 private ResponseHandlerInterface  customerTypesResponseHandler() {			
		     return new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
			}
			@Override
			public void onFinish() {
			}
		    @Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,Throwable arg3) {
					Toast.makeText(CustomerList.this,"Connection failed  try again", Toast.LENGTH_SHORT).show();
			}
					@Override
					public void onSuccess(int statuscode, Header[] arg1, byte[] respon) {
								// The body is decoded with the platform default charset and must
								// be a JSON array of objects with "name" and "id".
								String response=new String(respon);
							try {
								JSONArray jArray=new JSONArray(response);
								htSpinnerCode = new Hashtable();
								String cust_type_id,notetypedesc;
								customerTypeNames = new ArrayList();
								// Kept at position 0 so "Select" means no type filter and
								// refilter's position > 0 test skips it.
								customerTypeNames.add("Select");
								for(int i=0;i<jArray.length();i++){
									JSONObject json=jArray.getJSONObject(i);
									notetypedesc=json.getString("name");
									customerTypeNames.add(notetypedesc);
									cust_type_id=json.getString("id"); 			    
									// A repeated type id keeps only the last name; the spinner
									// still lists both names.
									htSpinnerCode.put(cust_type_id,notetypedesc);
									}//for loop ends
								ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(getApplicationContext(),R.layout.spinner_row,customerTypeNames);
								// Setting the adapter selects position 0, which produces the first
								// selection event that the flag logic consumes.
								cust_type1.setAdapter(spinnerAdapter);
								} catch (JSONException e) {
									e.printStackTrace();
								}
						}
					};
		}		 
		/**
		 * Shared by all filter branches; each branch replaces it with one over its own display
		 * list and sets it on lv.
		 */
		ArrayAdapter<String> adapter;
		/**
		 * Scratch arrays for GetSearchResults; each holds one field's "key:value" split, of which
		 * index 1 is used.
		 */
		String[] Arraydata1;
		String[] Arraydata2;
		String[] Arraydata3;
		String[] Arraydata4;
		String[] Arraydata5;
		String[] Arraydata6;
		String[] Arraydata7;
		String[] Arraydata8;
		String[] Arraydata9;
		String[] Arraydata10;
		String[] Arraydata11;
		String[] Arraydata12;	
		String[] Arraydata13;	
		String products[];
		/**
		 * Offsets of each field inside one customer's group of 11 comma-separated fields in the
		 * body that GetSearchResults reads.
		 */
		int custIdColumn;
		int custNameColumn;
		int custCodeColumn;
		int custType1Column;
		int custType2Column;
		int subType1Column;
		int subType2Column;
		int creationDateColumn;
		int modifiedDateColumn;
		int extraColumn;
		int remarksColumn;
		int rowIndex;
		int rowOffset;
		
		protected static void filter(String text) {
			
		}
		
		/**
		 * Makes a blocking GET to the "Customer" endpoint, splits the body on commas and reads it
		 * as groups of 11 "key:value" fields per customer. It fills results and builds the text in
		 * prod2, split into prod3 and text.
		 */
		private ArrayList<SearchResults> GetSearchResults(){
	    	HttpClient httpclient = new DefaultHttpClient();
			HttpGet httppost = new HttpGet(getText(R.string.baseurl)+"Customer");
	    		httppost.setHeader("Content-type", "application/json"); 
			HttpResponse response = null;
			try {
				response = httpclient.execute(httppost);
			} catch (IOException e) {
				e.printStackTrace();
			}
			String str=null;
			try {
				str = EntityUtils.toString(response.getEntity());
			} catch (IOException e) {
				e.printStackTrace();
			}
			// The list holds only the single body string, so the loop sets Arraydata1 once.
			List<String> stringList =new ArrayList<String>(Arrays.asList(str));
			Arraydata.addAll(stringList);
		    for(String s :stringList){
				Arraydata1 = s.split(","); //identifier when the values insert of that column
					}
		    	int len1=Arraydata1.length;
				// A trailing partial group is dropped: 25 fields give 2 customers, and the last 3
				// fields are ignored.
				int asize1=len1/11;
		    	for(int i=0;i<asize1;i++){
			        SearchResults sr = new SearchResults(); 
			        //Identifier 
			        custIdColumn=0;
			        custNameColumn=1;
			        custCodeColumn=2; 
			        custType1Column=3;
			        custType2Column=4;
			        subType1Column=5;
			        subType2Column=6;
					creationDateColumn=7;
					modifiedDateColumn=8;
					extraColumn=9;
					remarksColumn=10;
					//Parsing each values from the string array
					int j=i*10;
					String sss = Arraydata1[i+j+custIdColumn];
					Arraydata2 = sss.split(":");
					String s2 = Arraydata1[i+j+custNameColumn];
					Arraydata3 = s2.split(":");
					String s3 = Arraydata1[i+j+custCodeColumn];
					Arraydata4 = s3.split(":");
					String s4 = Arraydata1[i+j+custType1Column];
					Arraydata5 = s4.split(":");
					String s5 = Arraydata1[i+j+custType2Column];
					Arraydata6 = s5.split(":");
					String s6 = Arraydata1[i+j+subType1Column];
					Arraydata7 = s6.split(":");
					String s7 = Arraydata1[i+j+subType2Column];
					Arraydata8 = s7.split(":");
					String s8 = Arraydata1[i+j+creationDateColumn];
					Arraydata9 = s8.split(":");
					String s9 = Arraydata1[i+j+modifiedDateColumn];
					Arraydata10 = s9.split(":");
					String s10 = Arraydata1[i+j+extraColumn];
					Arraydata11 = s10.split(":");
					String s11 = Arraydata1[i+j+remarksColumn];
					Arraydata12 = s11.split(":");
					// Index 1 is the text after the first colon, so a value holding a colon is cut
					// there. For example, "\"id\":\"5\"" gives "\"5\"", which the text built below
					// shows as "5" after replacing quotes and trimming.
					sr.setcust_id("Cust id: "+Arraydata2[1]);
					sr.setcust_name("Cust Name: "+Arraydata3[1]);
					sr.setcust_code("Cust Code: "+Arraydata4[1]);
					sr.setcust_type1("Cust Type1: "+Arraydata5[1]);
					sr.setcust_type2("Cust Type2: "+Arraydata6[1]);
					sr.setcust_subtype1("Cust Sbtype1: "+Arraydata7[1]);
					sr.setcust_subtype2("Cust Subtype2: "+Arraydata8[1]);
					sr.setcreation_date("Creation Date: "+Arraydata9[1]);
					sr.setmodified_date("Modified Date: "+Arraydata10[1]);
					sr.setcustomer_remarks("Cust Remarks: "+Arraydata12[1]);
					
					// The first customer starts prod2, and each later one is appended behind a
					// "--" marker so that the split below separates them.
					if (i==0){
						prod2 = 
								"Cust.Name        :  "+Arraydata3[1].replace("\"", " ").trim()+System.getProperty("line.separator")+
								"Cust.Code         :  "+Arraydata4[1].replace("\"", " ").trim()+System.getProperty("line.separator")+
								"Cust.Type          :   "+Arraydata5[1].replace("\"", " ").trim()+System.getProperty("line.separator")+
								"Cust.Type2        :   "+Arraydata6[1].replace("\"", " ").trim()+System.getProperty("line.separator")+
								"Sub. Type          :   "+Arraydata7[1].replace("\"", " ").trim()+System.getProperty("line.separator")+
								"Sub. Type2        :   "+Arraydata8[1].replace("\"", " ").trim()+System.getProperty("line.separator")+
								"Cre. Date            :   "+Arraydata9[1].replace("\"", " ").trim()+System.getProperty("line.separator")+
								"Mod. Date          :   "+Arraydata10[1].replace("\"", " ").trim()+System.getProperty("line.separator")
								+"Remarks             :  "+Arraydata12[1].replace("\"", " ").replace("}", " ").replace("]", " ").trim();
						// Holds the index and id of the customer just parsed, such as "0-5:", so
						// after the loop only the last customer's remains.
						prtocustid = i+"-"+Arraydata2[1].replace("\"", " ").trim()+":";
					}else{
					prod2 = prod2+
							"--Cust.Name        :  "+Arraydata3[1].replace("\"", " ").trim()+System.getProperty("line.separator")+
							"Cust.Code         :  "+Arraydata4[1].replace("\"", " ").trim()+System.getProperty("line.separator")+
							"Cust.Type          :   "+Arraydata5[1].replace("\"", " ").trim()+System.getProperty("line.separator")+
							"Cust.Type2        :   "+Arraydata6[1].replace("\"", " ").trim()+System.getProperty("line.separator")+
							"Sub. Type          :   "+Arraydata7[1].replace("\"", " ").trim()+System.getProperty("line.separator")+
							"Sub. Type2        :   "+Arraydata8[1].replace("\"", " ").trim()+System.getProperty("line.separator")+
							"Cre. Date            :   "+Arraydata9[1].replace("\"", " ").trim()+System.getProperty("line.separator")+
							"Mod. Date          :   "+Arraydata10[1].replace("\"", " ").trim()+System.getProperty("line.separator")
							+"Remarks             :  "+Arraydata12[1].replace("\"", " ").replace("}", " ").replace("]", " ").trim();
					prtocustid = i+"-"+Arraydata2[1].replace("\"", " ").trim()+":";
					}
					results.add(sr);
					
				}
		    	
				// A "--" inside any value also splits there, giving more entries than customers.
				prod3 = prod2.split("--"); //To separate the multiple customers
				text = prod3;
		    	return results;
		     }
	     	
		/**
		 * Converts each buffer to its string; a null array returns null, and null elements stay
		 * null in the result.
		 */
		public static String[] toStringArr(StringBuffer[] sb) {	 
			String[] str;
			if (sb == null) {
				str = null;
			} else {
				str = new String[sb.length];
		 
				for (int i = 0; i < sb.length; i++) {
					if (sb[i] != null)
					str[i] = sb[i].toString();
				}
			}
				return str;
		}
		ListView listView;
		
		/**
		 * Posts {"empid": db_empid} as JSON to the customerbyempid endpoint, so GetConfigDetails
		 * must have run first.
		 */
		private void GetCustomersfromServer(){
	            	JSONObject jsonParams = new JSONObject();
					StringEntity entity = null;
					 url1 = getText(R.string.baseurl)+"customerbyempid";
					
					AsyncHttpClient client = new AsyncHttpClient();
					client.addHeader("Content-Type", "application/json"); 
					
						try {
								// With org.json, putting a null value removes the key, so a
								// missing employee id sends an empty object.
								jsonParams.put("empid", db_empid);
								entity = new StringEntity(jsonParams.toString());
								} 
						catch (UnsupportedEncodingException | JSONException e) 
						{
								// A failure building the body is only printed, and the post below
								// is still sent.
								System.err.println("error in json parser");
								e.printStackTrace();
							}
										
						client.post(this, url1, entity, "application/json",customersResponseHandler());
			}
		
		 /**
		  * Shows a progress dialog for the request's lifetime, and on success rebuilds every
		  * per-customer list and the unfiltered adapter from the response.
		  */
		 private ResponseHandlerInterface  customersResponseHandler() {			
		     return new AsyncHttpResponseHandler() {
				public void onStart() {
					// Shown when the request starts and dismissed in onFinish, which runs after
					// both success and failure.
					progressDialog = ProgressDialog.show(CustomerList.this, "In progress", "Please wait");
					progressDialog.setIcon(R.drawable.tick4);
				}
				@Override
				public void onFinish() {
					progressDialog.dismiss();
				}				
			    @Override
				public void onFailure(int arg0, Header[] arg1, byte[] arg2,Throwable arg3) {
						Toast.makeText(CustomerList.this,"Connection failed  try again", Toast.LENGTH_SHORT).show();
				}
						@Override
						public void onSuccess(int statuscode, Header[] arg1, byte[] respon) {
									String response=new String(respon);
								try {
									JSONArray jArray=new JSONArray(response);
									custId_Array = new ArrayList();    
									// Cleared before the loop so that a reload replaces the
									// previous customers instead of appending to them.
									arrayCustName.clear();
									arrayAreaName.clear();
									arrListCustomerDec.clear();
									finalCustomerList.clear();
									// Sized to the array before parsing; a JSONException from a
									// missing key ends the loop through the catch, leaving later
									// entries null and the adapter unchanged.
									strArray = new String[jArray.length()];
									htCustmerId = new Hashtable();
									for(int i=0;i<jArray.length();i++){
										
										JSONObject json=jArray.getJSONObject(i);
								
										String cust_id = json.getString("cust_id");       
								   		 custId_Array.add(cust_id);
								   		
								   		cust_name = json.getString("cust_name");
								   		phone_no = json.getString("phoneNo");
								   		// org.json gives the text "null" for a JSON null, so such
								   		// phone numbers and addresses are shown as "--".
								   		if(phone_no.trim().equals("null"))
								   		{
								   			phone_no = "--";
								   		}
										String cust_type = json.getString("cust_type");
								   		arrListCustomerDec.add(cust_type);
								   		
								   		full_address = json.getString("address");
								   		if(full_address.trim().equals("null"))
								   		{
								   			full_address = "--";
								   		}
								   		// arrayCustName, arrayAreaName and arrListCustomerDec grow
								   		// in step with strArray, and every filter reads them at
								   		// the same index i. Each load starts them empty.
								   		arrayCustName.add(cust_name);
								   		arrayAreaName.add(full_address);
								   		finalCustomerList.add(cust_name);
								   		htCustmerId.put(cust_name, cust_id);
								   		Log.i("C :"+cust_name, "cust_id :"+cust_id);
								   		// Example row: "Customer Name : Ann", "Customer Type :
								   		// Retail", "Phone No : --" and "Address    : --" on four
								   		// lines. The tap handler splits this text on ":".
								   		String customerData = "Customer Name : "+
								   								cust_name+System.getProperty("line.separator")+
								   								"Customer Type : "+cust_type+System.getProperty("line.separator")+
								   								"Phone No : "+phone_no +System.getProperty("line.separator")+
								   								"Address    : "+full_address;
								   		
								   		strArray[i] = customerData.trim();								   		
										}//for loop ends
									// After a load, the list shows every customer, even if filter
									// text is still present; the filters apply again on their next
									// change.
									adapter = new ArrayAdapter<String>(CustomerList.this, R.layout.new_customer_custom_row_view,R.id.customer_name ,strArray);
									lv.setAdapter(adapter);
								} catch (JSONException e) {
									e.printStackTrace();
								}
						}
					};
		}

	/**
	 * Reads every employee row, and the values of the last row remain. With no rows, the fields
	 * keep their previous values.
	 */
	private void GetConfigDetails() {
		Cursor c=database.rawQuery("select emp_email,emp_id,device_id from employee",null);
	    if (c != null && c.moveToFirst()) {
	      do{
	     db_email=c.getString(c.getColumnIndex("emp_email"));
	     db_empid = c.getString(c.getColumnIndex("emp_id"));
	     db_device = c.getString(c.getColumnIndex("device_id"));
	      }while (c.moveToNext());}
	    c.close();
	  }
	
	 
		/**
		 * Gets a status string from NetworkUtil and, when it contains "Not", asks whether to open
		 * the device settings.
		 */
		public void onGPRSchecking() {
			GPRSstatus=NetworkUtil.getConnectivityStatusString(getApplicationContext());
			if(GPRSstatus.contains("Not"))
			
			{
				// here i used dialog box to inform the user
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("Your GPRS seems to be disabled, Do you want enable it")
					   .setCancelable(false)
				       .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				                dialog.cancel();
				                // Yes opens the system Settings screen; when the user returns,
				                // onResume runs the check again.
				                startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
				           }
				       })
				       .setNegativeButton("No", new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				                // No goes to MainScreen, leaving this screen without its list set
				                // up.
				                Intent i = new Intent(getApplicationContext(),MainScreen.class);
								startActivity(i);
								
				           }
				       });
				AlertDialog alert = builder.create();
				alert.show();
			}
			
		}
	 @Override
		protected void onResume() {
		 super.onResume();
		 // This must run first because it sets GPRSstatus, which the next line reads. Any status
		 // containing "Not" skips setUpScreen(), so no views are wired and nothing is loaded.
		 onGPRSchecking();	
		if(GPRSstatus.contains("Not")){
		 System.err.println(GPRSstatus);
		}
		 else{
			 // Runs on every resume that passes the check, so both requests are sent again each
			 // time this screen returns.
			 setUpScreen();
		 }
		}
	/**
	 * Rows kept by the name filter, and the base list that the area filter narrows when a name is
	 * set.
	 */
	ArrayList displayCustomerList = new ArrayList();
	/**
	 * Rows produced by the area filter, the adapter source after an area change.
	 */
	ArrayList displayAreaNameList = new ArrayList();
	/**
	 * Rows kept by the type filter, the adapter source after a type change.
	 */
	ArrayList displayTypeList = new ArrayList();
	/**
	 * arrayCustomerName, arrayCustomerType and arrayCustomerArea hold the name, type and address
	 * of each row in array_sort, at the same index.
	 */
	ArrayList arrayCustomerName = new ArrayList();
	ArrayList arrayCustomerType = new ArrayList();
	ArrayList arrayCustomerArea = new ArrayList();
	/**
	 * Address of each row in displayCustomerList, at the same index, so the area filter can narrow
	 * the name results.
	 */
	ArrayList arrayCustomerAreaNameData = new ArrayList();
	}
