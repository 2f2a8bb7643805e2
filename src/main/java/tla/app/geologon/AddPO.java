/*
 * Builds a multi-line work order and sends it to the server. The employee id is read from the
 * local SQLite "employee" table, and that id is used to fetch the customer list from the server.
 * Each line combines the chosen customer, a product from the spinner, and the unit, quantity and
 * supplier typed in. Lines collect in the static templist and are shown in the list view, then
 * posted together as one JSON array. A separate camera flow saves a JPEG under the "TLA" folder on
 * external storage. On submit, that file's path is added to the static addlist. GetConfigDetails
 * must run before GetCustomerfromServer because it sets muid.
 */
package tla.app.geologon;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.ResponseHandlerInterface;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddPO extends Activity implements View.OnClickListener {

	/**
	 * Each entry is a map with the single key "imagepath". The list is static, so entries from
	 * earlier instances of this activity remain. In this class entries are only appended, by
	 * SaveLocally.
	 */
	static ArrayList<HashMap<String, String>> addlist = new ArrayList<HashMap<String, String>>();
	Button addpo, badd, bviewpo, btnCamera, btnSubmit;
	Spinner scustomer, sclient, productSpinner;
	/**
	 * The value "0" in mcid means no customer is chosen yet, and the add button checks for it.
	 * mclientid is the team spinner position minus one, so the prompt row gives "-1".
	 */
	String mcid = "0", mclientid = "0";
	private ImageView ivImage;
	String munit, mqty, mcname, product = "", msupplier;
	ListView lproduct;
	ImageView home, logout;
	Button print;
	ArrayList<CustomersPo> customerslist;
	ArrayList<String> custnamelist, client1 = new ArrayList<String>(),
			clientnamelist;
	String memail, mfname, mlname, muid, mstatus;
	EditText epname, eqty, eunit, esupplier;
	SQLiteDatabase database;
	/**
	 * Holds the pending order lines. Because it is static, the lines outlive a recreated activity
	 * in the same process. It is replaced by an empty list only after a successful post.
	 */
	public static ArrayList<PO> templist = new ArrayList<PO>();
	ProgressDialog progressDialog;
	/**
	 * An empty imagepath means no photo has been saved, and submit then shows a toast instead of
	 * recording a path.
	 */
	String imagepath = "", fname, imagename;
	String foldername = "TLA";
	File myDir;
	String mpname, mphoneno, mpassword;
	private ConnectionDetector cd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_po);
		// The database must be open here because GetConfigDetails reads from it on the next line.
		database = openOrCreateDatabase("Geologon", MODE_PRIVATE, null);
		GetConfigDetails();
		scustomer = (Spinner) findViewById(R.id.scustomer);
		sclient = (Spinner) findViewById(R.id.sclient);
		productSpinner = (Spinner) findViewById(R.id.ctype);
		addpo = (Button) findViewById(R.id.badddsr);
		bviewpo = (Button) findViewById(R.id.bviewpo);
		epname = (EditText) findViewById(R.id.epname);
		eunit = (EditText) findViewById(R.id.unit);
		eqty = (EditText) findViewById(R.id.eqty);
		badd = (Button) findViewById(R.id.badd);
		lproduct = (ListView) findViewById(R.id.lproduct);
		esupplier = (EditText) findViewById(R.id.supplier);
		home = (ImageView) findViewById(R.id.imageView1);
		logout = (ImageView) findViewById(R.id.imageView2);
		print = (Button) findViewById(R.id.bprint);
		// The photo folder is the external storage root plus "/TLA". The result of mkdirs is not
		// checked.
		String root = Environment.getExternalStorageDirectory().toString();
		myDir = new File(root + "/" + foldername);
		myDir.mkdirs();
		cd = new ConnectionDetector(this);
		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		btnCamera = (Button) findViewById(R.id.btnCamera);
		ivImage = (ImageView) findViewById(R.id.ivImage);
		// This replaces the detector created a few lines above, so the one built on the
		// application context is what submit uses.
		cd = new ConnectionDetector(getApplicationContext());
		btnSubmit.setOnClickListener(this);
		btnCamera.setOnClickListener(this);
		print.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Toast toast = Toast.makeText(getApplication(),
						"Work Order Printing....", Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);// show centred on screen
				toast.show();
			}
		});
		addpo.setOnClickListener(this);
		bviewpo.setOnClickListener(this);
		badd.setOnClickListener(this);
		// This local list shadows the client1 field, and the team spinner is backed by this local
		// list. Position 0 is the prompt.
		List<String> client1 = new ArrayList<String>();
		client1.add(getText(R.string.select_team).toString());
		client1.add("BEN SLIMANE");
		client1.add("KHEMISSET");
		client1.add("KHENIFRA");
		client1.add("SIDI SLIMANE&MEKNES");
		client1.add("TAZA");
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, client1);
		dataAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sclient.setAdapter(dataAdapter);
		sclient.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int pos, long id) {
				// For example, the prompt at position 0 gives "-1", and "BEN SLIMANE" at position
				// 1 gives "0".
				mclientid = String.valueOf(parent.getSelectedItemPosition() - 1);
				System.out.println("cid :" + mclientid);
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
			}
		});
		List<String> productNames = new ArrayList<String>();
		productNames.add(getText(R.string.select_product).toString());
		productNames.add("Support toit type PUK");
		productNames.add("support toit type EZ SOLAR");
		productNames.add("support mur partie inferieure");
		productNames.add("support mur partie superieure");
		productNames.add("Support tower");
		productNames.add("Support module Mat (inferieur)");
		productNames.add("M\u00e2t (superieur)");
		productNames.add("Fridge ");
		productNames.add("Cable 2x10mm2 ");
		productNames.add("Cable 2x6mm2 ");
		productNames.add("Cable 2x2.5mm2 ");
		productNames.add("Prise ");
		ArrayAdapter<String> productAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, productNames);
		productAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		productSpinner.setAdapter(productAdapter);
		productSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int pos, long id) {
				// The product name sent later is this label text, including any trailing space. The
				// add button refuses a line while the spinner still shows the prompt.
				product = parent.getItemAtPosition(pos).toString();
				System.out.println("tcid :" + product);
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
			}
		});

		scustomer
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// custnamelist has the prompt at index 0, but customerslist does not, so
						// the two lists are offset by one. Position 2 reads customerslist.get(1)
						// and custnamelist.get(2), which are both the second customer. Picking the
						// prompt again keeps the previous mcid.
						if (position > 0) {
							mcid = customerslist.get(position - 1).getCid();
							mcname = custnamelist.get(position);
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
		// The request is asynchronous, so the customer spinner stays empty until the "List"
		// response arrives.
		GetCustomerfromServer();
		home.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(getApplicationContext(), MainScreen.class);
				startActivity(i);
			}
		});
		logout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AlertDialog alertDialog = new AlertDialog.Builder(AddPO.this)
						.create();
				alertDialog.setIcon(R.drawable.tick4);
				alertDialog.setTitle(getString(R.string.information));
				alertDialog.setMessage(getText(R.string.homeconfirmation));
				alertDialog.setButton("Yes",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Intent intent = new Intent(AddPO.this,
										Logout.class);
								startActivity(intent);
							}
						});
				alertDialog.setButton2("No",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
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
	 * Posts {"empid": muid} to the "customerlist" endpoint, and the handler tagged "List"
	 * processes the reply. Errors while building the JSON or the entity are only printed, and no
	 * request is sent.
	 */
	private void GetCustomerfromServer() {
		try {
			JSONObject jsonParams = new JSONObject();
			AsyncHttpClient client = new AsyncHttpClient();
			client.addHeader("Content-Type", "application/json");
			jsonParams.put("empid", muid);
			StringEntity entity = new StringEntity(jsonParams.toString());
			client.post(this, getText(R.string.baseurl) + "customerlist",
					entity, "application/json", getResponseHandler("List"));
		} catch (Exception e) {
			System.err.println("Error in inserting" + e.toString());
		}
	}

	/**
	 * The tag picks the branch in onSuccess: "List" must match exactly, while any tag containing
	 * "Add" takes the second branch. All requests share the single progressDialog field.
	 */
	private ResponseHandlerInterface getResponseHandler(
			final String connectionfor) {
		return new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				progressDialog = ProgressDialog.show(AddPO.this, "In progress",
						"Please wait");
			}

			@Override
			public void onFinish() {
				// Runs after both success and failure, so the dialog opened in onStart is always
				// closed.
				progressDialog.dismiss();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] response) {
				if (connectionfor.equals("List")) {
					String res = new String(response);
					System.out.println("Response from Server Customer2: " + res);
					try {
						// Decode Response String To JSONArray
						JSONArray jsonArray = new JSONArray(res);
						customerslist = new ArrayList<CustomersPo>();
						custnamelist = new ArrayList<String>();
						// The prompt at index 0 creates the one-position offset that the scustomer
						// listener relies on.
						custnamelist
								.add(getText(R.string.select_customer).toString());
						for (int i = 0; i < jsonArray.length(); i++) {
							// Each element is converted to a string and parsed again as an object.
							JSONObject object = new JSONObject(jsonArray
									.getString(i));
							CustomersPo cust = new CustomersPo();
							cust.setCid(object.getString("cust_id"));
							cust.setCname(object.getString("cust_name"));
							cust.setContact_person(object
									.getString("cust_type"));
							cust.setPhoneno(object.getString("phoneNo"));
							cust.setAddress1(object.getString("address"));
							// The single "address" value fills both address fields.
							cust.setAddress2(object.getString("address"));
							cust.setLat(object.getString("lat"));
							cust.setLon(object.getString("lon"));
							cust.setStatus(object.getString("status"));
							cust.setCreated_date(object
									.getString("createddate"));
							custnamelist.add(object.getString("cust_name"));
							customerslist.add(cust);
						}
						ArrayAdapter<String> adapter = new ArrayAdapter<String>(
								AddPO.this,
								android.R.layout.simple_spinner_item,
								custnamelist);
						adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						scustomer.setAdapter(adapter);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (connectionfor.contains("Add")) {
					String res = new String(response);
					// Success is detected by the word "successfully" appearing in the body, not by
					// the status code.
					if (res.contains("successfully")) {
						String message;
						if (munit.length() > 1) {
							message = "Work Order added successfully";
						} else {
							message = "Work Order added successfully";
						}
						AlertDialog alertDialog = new AlertDialog.Builder(
								AddPO.this).create();
						alertDialog.setMessage(message);
						alertDialog.setIcon(R.drawable.tick4);
						alertDialog.setTitle(getString(R.string.information));
						alertDialog.setButton("OK",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialogInterface,
											int i) {
										// Pressing OK resets the screen: the customer spinner is
										// rebuilt and mcid returns to "0", so the next line needs
										// a new customer choice. The text fields are cleared and
										// templist is replaced before the app returns to the main
										// screen.
										ArrayAdapter<String> adapter = new ArrayAdapter<String>(
												AddPO.this,
												android.R.layout.simple_list_item_1,
												custnamelist);
										scustomer.setAdapter(adapter);
										mcid = "0";
										epname.setText("");
										eqty.setText("");
										eunit.setText("");
										esupplier.setText("");
										templist = new ArrayList<PO>();
										adapter.notifyDataSetChanged();
										Intent intent = new Intent(
												getApplication(),
												MainScreen.class);
										startActivity(intent);
									}
								});
						alertDialog.setCancelable(false);
						alertDialog.setCanceledOnTouchOutside(false);
						alertDialog.show();
					} else {
						// Any other body only shows a toast, and templist keeps its lines so the
						// user can post again.
						CommonUtilities.ShowToast(getApplicationContext(),
								getText(R.string.something_went_wrong)
										.toString());
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] errorResponse, Throwable e) {
				// A failed request only shows a toast, and the pending lines stay in templist.
				CommonUtilities.ShowToast(getApplicationContext(),
						getText(R.string.connection_failed).toString());
			}
		};
	}

	/**
	 * Every row is read, and each one overwrites the fields, so the last row's values win. With an
	 * empty table the fields stay null.
	 */
	private void GetConfigDetails() {
		Cursor c = database.rawQuery("select * from employee", null);
		if (c != null) {
			if (c.moveToFirst()) {
				do {
					muid = c.getString(c.getColumnIndex("emp_id"));
					memail = c.getString(c.getColumnIndex("emp_email"));
					mfname = c.getString(c.getColumnIndex("fname"));
					mlname = c.getString(c.getColumnIndex("lname"));
				} while (c.moveToNext());
			}
		}
		c.close();
	}

	/**
	 * Three buttons are matched by identity in separate if blocks, and the camera and submit
	 * buttons are matched by id in the switch below.
	 */
	public void onClick(View v) {
		if (v == badd) {
			// Checks run in this order: customer, product, unit, then quantity. Text fields are
			// read only after both spinners pass.
			if (mcid.equals("0")) {
				CommonUtilities.ShowToast(getApplicationContext(),
						getText(R.string.select_customer).toString());
			} else if (productSpinner.getSelectedItemPosition() == 0) {
				CommonUtilities.ShowToast(getApplicationContext(),
						getText(R.string.select_product).toString());
			} else {
				munit = eunit.getText().toString();
				msupplier = esupplier.getText().toString();
				mqty = eqty.getText().toString();
				if (munit.length() > 0) {
					if (mqty.length() > 0) {
						PO p = new PO();
						p.setPname(product);
						p.setUnit(munit);
						p.setSupplier(msupplier);
						p.setQty(mqty);
						p.setCid(mcid);
						p.setUid(muid);
						// The product name stored is the spinner label text. The unit and quantity
						// are kept as the strings the user typed.
						templist.add(p);
						epname.setText("");
						eqty.setText("");
						esupplier.setText("");
						eunit.setText("");
						// A new adapter over the whole templist is set after each add, which
						// refreshes the list view.
						lproduct
								.setAdapter(new POTempListAdapter(this, templist));
					} else {
						CommonUtilities.ShowToast(getApplicationContext(),
								"Enter Qty");
						eqty.setError("Enter Qty");
					}
				} else {
					CommonUtilities
							.ShowToast(getApplicationContext(), "Enter Unit");
					eunit.setError("Enter Unit");
				}
			}
		}
		if (v == bviewpo) {
			Intent intent = new Intent(this, POList.class);
			startActivity(intent);
		}
		if (v == addpo) {
			// At least one line is required. The add button clears the unit field, so it is
			// usually empty here and the else branch posts directly. If a unit was typed again,
			// posting also requires memail to pass isValidEmailAddress, and otherwise a toast is
			// shown.
			if (templist.size() > 0) {
				munit = eunit.getText().toString();
				if (munit.length() > 0) {
					if (CommonUtilities.isValidEmailAddress(memail)) {
						PosttoServer();
					} else {
						CommonUtilities.ShowToast(getApplicationContext(),
								"Add Uint");
					}
				} else {
					PosttoServer();
				}
			} else {
				CommonUtilities.ShowToast(getApplicationContext(),
						"Add some product");
			}
		}
		// The switch runs on every click, but only the camera and submit ids have cases.
		switch (v.getId()) {
		case R.id.btnCamera:
			Intent cameraintent = new Intent(
					android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
			// Request code 101 is not checked in onActivityResult, so any successful result
			// carrying extras is treated as a photo.
			startActivityForResult(cameraintent, 101);
			break;
		case R.id.btnSubmit:
			// When there is no connection, nothing happens and no message is shown.
			if (cd.isConnectingToInternet()) {
				if (!imagepath.equals("")) {
					// Only the path is recorded in addlist, and nothing is uploaded here.
					SaveLocally(imagepath);
					System.out.println("imagepath1:" + imagepath);
				} else {
					Toast.makeText(this, "Image Not Captured..!",
							Toast.LENGTH_LONG).show();
				}
			}
			break;
		}
	}

	private void SaveLocally(String path) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("imagepath", path);
		addlist.add(map);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// no picture when the camera was cancelled
		if (resultCode != RESULT_OK || data == null || data.getExtras() == null)
			return;
		// Without an output file in the intent, the "data" extra of ACTION_IMAGE_CAPTURE is a
		// small preview bitmap.
		Bitmap photo = (Bitmap) data.getExtras().get("data");
		Random generator = new Random();
		int n = 10000;
		// The random number is 0 to 9999, giving names such as "4821.jpg". A repeated number
		// reuses that name, and the old file is deleted and overwritten.
		n = generator.nextInt(n);
		imagename = n + ".jpg";
		// The path is set before the write and emptied again if the write below fails.
		imagepath = myDir + "/" + imagename;
		System.out.println("imagepath:" + imagepath);
		File file = new File(myDir, imagename);
		ivImage.setVisibility(ImageView.VISIBLE);
		ivImage.setImageBitmap(photo);
		if (file.exists())
			file.delete();
		try {
			FileOutputStream out = new FileOutputStream(file);
			// The bitmap is written as JPEG at quality 90.
			photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
			imagepath = "";
		}
	}

	@Override
	public void onBackPressed() {
		// Back sends the whole task to the background instead of finishing this activity, so
		// templist and the screen state remain.
		moveTaskToBack(true);
	}

	private void PosttoServer() {
		JSONObject jobj;
		JSONArray jarray = new JSONArray();
		try {
			for (int i = 0; i < templist.size(); i++) {
				jobj = new JSONObject();
				jobj.put("empid", templist.get(i).getUid());
				jobj.put("cust_id", templist.get(i).getCid());
				jobj.put("pname", templist.get(i).getPname());
				jobj.put("qty", templist.get(i).getQty());
				jobj.put("unit", templist.get(i).getUnit());
				jobj.put("supplier", templist.get(i).getSupplier());
				jarray.put(jobj);
			}
			try {
				System.out.println("Json: "+jarray.toString());
				AsyncHttpClient client = new AsyncHttpClient();
				client.addHeader("Content-Type", "application/json");
				StringEntity entity = new StringEntity(jarray.toString(), "UTF-8");
				// The "Add" tag sends the reply to the success-dialog branch of the shared
				// handler.
				client.post(this, getText(R.string.baseurl) + "addpo", entity,
						"application/json", getResponseHandler("Add"));
			} catch (Exception e) {
				System.err.println("Error in inserting" + e.toString());
			}
		} catch (Exception e) {
		}
	}
}
