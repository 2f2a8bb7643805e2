/*
 * Lets the user place a draggable marker, starting at the GPS position, and pass its coordinates
 * on. onCreate takes the map synchronously, drops the marker, and registers an anonymous drag
 * listener that stores the final position in markerLocation. The location button then sends that
 * position as string extras, either as a result to a caller that used startActivityForResult or to
 * a new AddCustomer screen. The employee id and email are read from the "Geologon" database, and
 * the map callbacks the class declares have empty bodies.
 */
package tla.app.geologon;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

/*Ttile - DraggableMap Location
        *
        *  1.Moveable location to get direct location
        *  2.Creating customer seperatelly
        * */
public class DraggableMap extends Activity implements OnMapReadyCallback,
        GoogleMap.OnMarkerDragListener, GoogleMap.OnMapLongClickListener, GoogleMap.OnMapClickListener {

    /**
     * A user drags this marker to a point, and its coordinates are passed on to AddCustomer or back to its caller.
     */
    Marker marker;
    SQLiteDatabase database;
    /**
     * Only muid and memail are set, by GetConfigDetails.
     */
    String muid, memail, mfname, mlname, mpassword, mphoneno, mstatus, value;
    double mylat, mylon;
    GPSTracker gps;
    GoogleMap googleMap;
    /**
     * Null until the first drag ends; the button then falls back to the marker's starting
     * position.
     */
    LatLng markerLocation;
    /**
     * onCreate declares locals with these names, so these static fields are not set there.
     */
    public static Double curlat, curlon;
    TextView text;
    Button location;
    private ActionBar actionBar;
    ProgressDialog progressDialog;

    /**
     * Marker and camera are set up here, so this relies on getMap returning a map at once.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.draggable_map);

        text = (TextView) findViewById(R.id.text);
        location = (Button) findViewById(R.id.location);
        location.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {

                // marker not dragged yet: use its initial position
                if (markerLocation == null && marker != null) {
                    markerLocation = marker.getPosition();
                }
                // markerLocation comes from the last drag end or from the starting position. Both
                // coordinates travel as strings under the extras "lat" and "lon": back to a caller
                // that asked for a result (EditCustomers), else to a new AddCustomer.
                Intent intent = new Intent(DraggableMap.this, AddCustomer.class);
                intent.putExtra("lat", String.valueOf(markerLocation.latitude));
                intent.putExtra("lon", String.valueOf(markerLocation.longitude));
                // getCallingActivity is non-null only when this screen was started for a result,
                // and that decides between returning and opening AddCustomer.
                if (getCallingActivity() != null) {
                    // In the result case the intent only carries the extras; its AddCustomer
                    // target plays no part.
                    setResult(RESULT_OK, intent);
                    finish();
                    return;
                }
                startActivity(intent);

            }
        });
        // Built on the activity context; its position is read once below, so the start point does
        // not follow later movement.
        gps = new GPSTracker(this);

        googleMap = ((MapFragment) getFragmentManager()
                .findFragmentById(R.id.map)).getMap();

        double curlat = gps.getLatitude();
        double curlon = gps.getLongitude();

        // create marker
        LatLng currentpos = new LatLng(curlat, curlon);

        // Zoom 20 is very close, so a drag covers a small area; moveCamera jumps without
        // animation.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(curlat, curlon), 20));
        // draggable(true) lets the user move it; until the first drag ends, the button uses this
        // position.
        marker = googleMap.addMarker(new MarkerOptions().position(currentpos)
                .title("Draggable Marker").snippet("Current Location:" + currentpos)
                .draggable(true)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.mapmarker)));

        // adding drag listener to marker of google maps.
        googleMap.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {

            @Override
            public void onMarkerDrag(Marker draggedMarker) {

                Log.d("Marker", "Dragging");
            }

            @Override
            public void onMarkerDragEnd(Marker marker) {
                // The parameter hides the field of the same name; only this one marker is on the
                // map, so both refer to it.
                markerLocation = marker.getPosition();
                // Each drag end shows the position in a toast and in the text view, so the user
                // can check it before pressing the button.
                Toast.makeText(DraggableMap.this, markerLocation.toString(), Toast.LENGTH_LONG).show();

                text.setText("" + markerLocation);
                Log.d("Marker", "finished");
            }

            @Override
            public void onMarkerDragStart(Marker draggedMarker) {
                Log.d("Marker", "Started");
            }
        });
        // GetConfigDetails needs this database open.
        database = openOrCreateDatabase("Geologon", MODE_PRIVATE, null);
        GetConfigDetails();
    }

    /**
     * The map comes from getMap in onCreate and nothing here calls getMapAsync.
     */
    @Override
    public void onMapReady(GoogleMap map) {
    }

    private void GetConfigDetails() {
        // Keeps the last employee row's id and email; with no rows both stay null.
        Cursor c = database.rawQuery("select * from employee", null);

        if (c != null && c.moveToFirst()) {
            do {

                muid = c.getString(c.getColumnIndex("emp_id"));
                memail = c.getString(c.getColumnIndex("emp_email"));
            } while (c.moveToNext());
        }
        c.close();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding items, so the menu is empty.
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean ret = false;
        switch (item.getItemId()) {

            // The home/up item acts like the back key, and the default back handling finishes this
            // activity.
            case android.R.id.home:
                onBackPressed();
                ret = true;
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;

    }

    /**
     * Empty: the drag listener registered in onCreate is a separate anonymous object, and the
     * activity itself is not registered for drag, click or long-click events.
     */
    @Override
    public void onMarkerDragStart(Marker marker) {
    }

    @Override
    public void onMarkerDrag(Marker marker) {
    }

    @Override
    public void onMarkerDragEnd(Marker marker) {
    }

    @Override
    public void onMapLongClick(LatLng latLng) {
    }

    @Override
    public void onMapClick(LatLng latLng) {
    }
}
