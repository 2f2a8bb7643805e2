/*
 * Shows a map with the signed-in employee's position and markers for that employee's customers,
 * and any marker's info window can start turn-by-turn navigation. onCreate reads the employee's id
 * and name from the local "Geologon" database, wires the home and logout buttons, then calls
 * initilizeMap, which onResume calls again. While googleMap is still null, initilizeMap posts the
 * employee id to the server, fetches the map, centres it on the GPS fix and marks the user. The
 * asynchronous response handler later parses the customer array and adds a marker per customer
 * with usable coordinates. googleMap and the progress dialog are shared with the handler through
 * fields.
 */
package tla.app.geologon;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.ResponseHandlerInterface;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*Ttile - Customer map activity
            *
            * */
        public class CustomerMap extends Activity {
            /**
             * Opened in onCreate before GetConfigDetails reads from it.
             */
            SQLiteDatabase database;
            /**
             * Filled by GetConfigDetails from the employee table and left null when that table has
             * no rows; db_empid is the value sent to the server.
             */
            String db_emp_id, db_email, db_empid, db_device, db_fname, db_lname;

            /**
             * Rebuilt on each successful response with one map of the five customer fields per
             * record whose lat passes the length check. It is filled before the coordinates are
             * parsed, so it can hold customers that end up without a marker.
             */
            ArrayList<HashMap<String, String>> custlist;

            /**
             * Null until initilizeMap gets a map from the fragment; that null test stops
             * initilizeMap from running its body twice and lets the response handler skip drawing.
             */
            private GoogleMap googleMap;
            GPSTracker gps;
            /**
             * Shown in the handler's onStart and dismissed in its onFinish.
             */
            ProgressDialog progressDialog;

            ImageView logout, home;
            /**
             * Location values as strings, set by GettingLocation; initilizeMap reads mlat and mlon
             * to place the user's marker.
             */
            String mlat, mlon, maccuracy, mspeed, mprovider, daccuracy, mdistance, mdbtime, mseconds, mcurrenttime, mclat, mclon, mby;

            /**
             * Order matters: the database must be open before GetConfigDetails, and
             * GetConfigDetails must run before initilizeMap so the request carries db_empid.
             */
            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                setContentView(R.layout.customer_map);

                database = openOrCreateDatabase("Geologon", MODE_PRIVATE, null);

                logout = (ImageView) findViewById(R.id.logout);
                GetConfigDetails();
                home = (ImageView) findViewById(R.id.home);

                // Home opens MainScreen without finishing this activity, so back returns here.
                home.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        Intent i = new Intent(getApplicationContext(), MainScreen.class);
                        startActivity(i);
                    }
                });
                logout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // Logout asks first; Yes opens the Logout activity and No only closes the
                        // dialog.
                        AlertDialog alertDialog = new AlertDialog.Builder(CustomerMap.this).create();
                        alertDialog.setIcon(R.drawable.tick4);
                        alertDialog.setTitle(getString(R.string.information));
                        alertDialog.setMessage(getText(R.string.homeconfirmation));
                        alertDialog.setButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Intent i = new Intent(CustomerMap.this, Logout.class);
                                startActivity(i);
                            }
                        });
                        alertDialog.setButton2("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });

                        alertDialog.show();
                        // setting on touch outside cancel dialog
                        alertDialog.setCancelable(false);
                        // These flags apply to the dialog already on screen, so it closes only
                        // through Yes or No.
                        alertDialog.setCanceledOnTouchOutside(false);
                    }
                });
                // GettingLocation replaces this tracker with a new one, built on the application,
                // each time it runs.
                gps = new GPSTracker(getApplicationContext());
                // If this throws before googleMap is assigned, googleMap stays null and the call
                // from onResume tries again.
                try {
                    initilizeMap();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            /**
             * Copies the tracker's fix into the string fields; when canGetLocation is false the
             * fields keep their previous values, which are null on the first call.
             */
            private void GettingLocation() {
                gps = new GPSTracker(getApplication());
                if (gps.canGetLocation()) {
                  /*GPS Getting Values from GPSTraccker*/
                    mlat = String.valueOf(gps.getLatitude());
                    mlon = String.valueOf(gps.getLongitude());
                    maccuracy = String.valueOf(gps.getAccuracy());
                    mspeed = String.valueOf(gps.getSpeed());
                    mprovider = gps.getProvider();
                    daccuracy = String.valueOf(gps.getAccuracy());
                } else {
                    System.err.println("No GPS");
                }
            }

            /**
             * Runs from both onCreate and onResume. Once googleMap is set, later calls do nothing,
             * so the request and markers happen once per activity instance. If the fragment yields
             * no map, every resume sends the request again and shows the toast.
             */
            private void initilizeMap() {
                if (googleMap == null) {
                    // The request goes out before the map is fetched; its handler runs later, by
                    // which time googleMap holds whatever the next statement returned.
                    GetCustomersfromServer();
                    googleMap = ((MapFragment) getFragmentManager().findFragmentById(
                            R.id.map)).getMap();
                    // Without a map (e.g. no map services) nothing is drawn and the toast below says so.
                    if (googleMap != null) {
                        googleMap.setMyLocationEnabled(true);
                        googleMap.getUiSettings().setZoomControlsEnabled(true);
                        GettingLocation();


                        // String.valueOf of a double always gives at least three characters, e.g.
                        // "0.0", so this passes whenever GettingLocation has set mlat; without a
                        // fix mlat stays null.
                        if (mlat != null && mlat.length() > 2) {

                            // mlon needs no separate check because GettingLocation sets mlat and
                            // mlon together.
                            LatLng myLocation = new LatLng(Double.parseDouble(mlat), Double.parseDouble(mlon));
                            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(myLocation, 15);
                            // animateCamera moves the view gradually, unlike the moveCamera jump
                            // in DraggableMap.
                            googleMap.animateCamera(cameraUpdate);
                            // The title joins first and last name; a null name shows as the text
                            // "null", as Java string concatenation renders null that way.
                            Marker mark = googleMap.addMarker(new MarkerOptions()
                                    .position(myLocation)
                                    .title(db_fname + " " + db_lname)
                                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_account))
                                    .anchor(.5f, 1));

                            // Google Maps shows one info window at a time, so a later
                            // showInfoWindow on a customer marker replaces this one.
                            mark.showInfoWindow();
                        }
                    }

                    // check if map is created successfully or not
                    if (googleMap == null) {
                        Toast.makeText(getApplicationContext(),
                                "Sorry! unable to create maps", Toast.LENGTH_SHORT)
                                .show();
                    }
                }
            }

            @Override
            protected void onResume() {
                super.onResume();
                initilizeMap();
            }

            /*ASYNCHRONOSE TASK TO SEND VALUES TO SERVER*/
            private void GetCustomersfromServer() {
            /* Getting Url from values.xml*/
                String url = getText(R.string.baseurl).toString() + "customerbyempid";
              /* Request Params*/
                JSONObject jsonParams = new JSONObject();
                // Stays null if building the body fails, and the post below still goes out with
                // that entity.
                StringEntity entity = null;

              /* Http post*/
                AsyncHttpClient client = new AsyncHttpClient();
                client.addHeader("Content-Type", "application/json");

              /* Json parser to send json object into server*/
                try {
                    // JSONObject.put with a null value removes the key, so without an employee row
                    // the body is {}; an empid of "E12" gives {"empid":"E12"}.
                    jsonParams.put("empid", db_empid);
                    entity = new StringEntity(jsonParams.toString());
                } catch (UnsupportedEncodingException | JSONException e) {
                    System.err.println("error in json parser");
                    e.printStackTrace();
                }
                // Returns at once; the handler from customersResponseHandler receives the result
                // later.
                client.post(CustomerMap.this, url, entity, "application/json", customersResponseHandler());
            }


            /**
             * Reads every employee row but keeps only the last one's values, since each pass
             * overwrites the fields; with no rows the fields stay null.
             */
            private void GetConfigDetails() {
                Cursor c = database.rawQuery("select emp_email,emp_id,device_id,fname,lname from employee", null);

                if (c != null && c.moveToFirst()) {
                    do {

                        db_email = c.getString(c.getColumnIndex("emp_email"));
                        db_empid = c.getString(c.getColumnIndex("emp_id"));
                        db_device = c.getString(c.getColumnIndex("device_id"));
                        db_fname = c.getString(c.getColumnIndex("fname"));
                        db_lname = c.getString(c.getColumnIndex("lname"));

                    } while (c.moveToNext());
                }
                c.close();
            }

            /**
             * A new handler per request; it works on this activity's fields and returns no data to
             * the caller.
             */
            private ResponseHandlerInterface customersResponseHandler() {
                return new AsyncHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        // called before request is started
                        progressDialog = ProgressDialog.show(CustomerMap.this, "In progress", "Please wait");
                        progressDialog.setIcon(R.drawable.tick4);
                    }

                    @Override
                    public void onFinish() {
                        // The library calls onFinish after onSuccess or onFailure, so the dialog
                        // from onStart is dismissed either way.
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                             byte[] responseBody, Throwable error) {

                        // Only a toast; nothing here retries the request.
                        Toast.makeText(CustomerMap.this, "Connection failed  try again",
                                Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(int statuscode, Header[] headers, byte[] respon) {

                        // Decodes the bytes with the platform's default charset.
                        String response = new String(respon);
                        // initilizeMap got no map, so there is nothing to put markers on
                        if (googleMap == null) return;
                        try {

                            // The body must be a JSON array of objects; anything else throws
                            // JSONException, which the outer catch prints, leaving the map without
                            // customer markers.
                            JSONArray jArray = new JSONArray(response);

                        /*Clear array list values*/
                            custlist = new ArrayList<HashMap<String, String>>();
                        /*Picking String values from jsonarray*/
                            for (int i = 0; i < jArray.length(); i++) {

                                // getString throws if any of the five keys is missing, and the
                                // catch sits outside the loop, so one bad record stops the rest
                                // while markers already added stay.
                                JSONObject json = jArray.getJSONObject(i);
                            /*Picking String values from json*/
                                final String cust_id = json.getString("cust_id");
                                final String cust_name = json.getString("cust_name");
                                final String address = json.getString("address");
                                final String lat = json.getString("lat");
                                final String lon = json.getString("lon");

                                // A filter on text length only: "12.97" (5 chars) passes, while
                                // "", "0" or "0.0" (3 chars) are skipped; "null" has four
                                // characters and passes.
                                if (lat.length() > 3) {

                                    final HashMap<String, String> map = new HashMap<>();

                                    map.put("cust_id", cust_id);
                                    map.put("cust_name", cust_name);
                                    map.put("address", address);
                                    map.put("lat", lat);
                                    map.put("lon", lon);
                                    custlist.add(map);

                                    LatLng custLocation;
                                    try {
                                        custLocation = new LatLng(Double.parseDouble(lat), Double.parseDouble(lon));
                                    } catch (NumberFormatException e) {
                                        // lat "null", or lon empty or no number: no position, so no marker
                                        continue;
                                    }


                                /*Adding marker in maps*/
                                    Marker mark = googleMap.addMarker(new MarkerOptions()
                                            .position(custLocation)
                                            .title(cust_name)
                                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.cus))
                                            .anchor(.5f, 1));

                                /*Displaying info window in customer map*/
                                    mark.showInfoWindow();

                                    // Set once per marker, each time replacing the map's single
                                    // listener with one that behaves the same, so the last one
                                    // serves every marker, including the user's own.
                                    googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

                                        @Override
                                        public void onInfoWindowClick(Marker arg0) {
                                        /*Start navigation to the clicked marker*/
                                            Intent navigation = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + arg0.getPosition().latitude + "," + arg0.getPosition().longitude));
                                            // For a marker at 12.97,77.59 the URI is
                                            // google.navigation:q=12.97,77.59; startActivity
                                            // throws ActivityNotFoundException if no installed app
                                            // handles it.
                                            startActivity(navigation);

                                        }

                                    });

                                }

                            }

                        } catch (JSONException e) {
                            // JSON errors end here without a toast, so the user sees only missing
                            // markers.
                            e.printStackTrace();

                        }


                    }

                };
            }

        }
