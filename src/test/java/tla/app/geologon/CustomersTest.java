/*
 * Drives the customer screens end to end under Robolectric. Each test signs in through MainScreen
 * and follows the intents that clicks start, taken from Backend.next, into the screens they open.
 * It then checks what each screen shows or starts next. The helpers build a screen from an intent
 * and wait through Backend.await until its lists, dialogs or detail fields are filled, so every
 * assertion reads loaded data. Customers added along the way get a name made unique with
 * System.nanoTime, so a name filter finds exactly the row a test created.
 */
package tla.app.geologon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CustomersTest {
	/**
	 * Keys for filter and the form helpers: filter treats each step's first element as one of
	 * these ids, and only TYPE is set through its spinner, while every other id is typed as text.
	 */
	private static final int NAME = R.id.inputSearch, AREA = R.id.inputarea, TYPE = R.id.cust_type1, COUNTRY = R.id.cust_state, STATE = R.id.cust_country;

	/**
	 * Each call signs in anew and takes a fresh MainScreen through its whole setup lifecycle.
	 */
	private static MainScreen main() throws Exception {
		return Robolectric.buildActivity(MainScreen.class, Backend.signIn()).setup().get();
	}

	private static CustomerList list() throws Exception {
		MainScreen m = main();
		// The click on imageView1 is expected to start CustomerList; the started intent builds it
		// below.
		m.findViewById(R.id.imageView1).performClick();
		return list(Backend.next(m));
	}

	private static CustomerList list(Intent i) throws Exception {
		CustomerList l = Robolectric.buildActivity(CustomerList.class, i).setup().get();
		// Waits for both the row adapter and the type spinner; a count above 1 means more than the
		// prompt item arrived, so pick can find type names.
		Backend.await(() -> ((ListView) l.findViewById(R.id.list)).getAdapter() != null && ((Spinner) l.findViewById(TYPE)).getCount() > 1);
		return l;
	}

	/** A fresh list with the filters set in order: a name or area text, or a type picked in the spinner. */
	private static CustomerList filter(Intent i, Object... steps) throws Exception {
		CustomerList l = list(i);
		// Steps come in id/value pairs applied in the order given, so NAME, "tr", AREA, "hill"
		// types the name first and the area second; the array must have even length.
		for (int k = 0; k < steps.length; k += 2) {
			if ((Integer) steps[k] == TYPE) pick(l, TYPE, (String) steps[k + 1]);
			else text(l, (Integer) steps[k], (String) steps[k + 1]);
		}
		return l;
	}

	/** The customer names of the rows shown. */
	private static String rows(CustomerList l) {
		ListView lv = l.findViewById(R.id.list);
		StringBuilder b = new StringBuilder();
		// Each row's text is cut to its first line and its first 16 characters are dropped,
		// leaving the customer name; names are joined with commas, so no rows give "" and one row
		// gives just that name.
		for (int i = 0; i < lv.getCount(); i++) b.append(i == 0 ? "" : ",").append(lv.getItemAtPosition(i).toString().split("\n")[0].substring(16));
		return b.toString();
	}

	/** Taps a row, which opens CustomerDetail; returns that intent. */
	private static Intent tap(CustomerList l, int row) throws Exception {
		((ListView) l.findViewById(R.id.list)).performItemClick(null, row, 0);
		Intent i = Backend.next(l);
		assertEquals(CustomerDetail.class.getName(), i.getComponent().getClassName());
		return i;
	}

	/** Taps a row; returns the customer id it stored for CustomerDetail. */
	private static String open(CustomerList l, int row) throws Exception {
		tap(l, row);
		// Reads only the first row of the screen's customer table, which the tap is expected to
		// fill with the chosen customer; an empty table would make getString throw.
		Cursor c = l.database.rawQuery("select cust_id from customer", null);
		c.moveToFirst();
		String id = c.getString(0);
		c.close();
		return id;
	}

	private static void text(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void pick(Activity a, int id, String item) throws Exception {
		Spinner s = a.findViewById(id);
		// Selects every item equal to the text, so with duplicates the last one wins, and an
		// unknown text leaves the selection as it was.
		for (int i = 0; i < s.getCount(); i++) if (item.equals(s.getItemAtPosition(i))) s.setSelection(i);
		Backend.await(() -> true);
	}

	private static String items(Activity a, int id) {
		Spinner s = a.findViewById(id);
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < s.getCount(); i++) b.append(i == 0 ? "" : ",").append(s.getItemAtPosition(i));
		return b.toString();
	}

	private static AlertDialog dialog(String message) throws Exception {
		// Matches a substring of the message, and String.valueOf turns a missing message into
		// "null" instead of throwing, so the wait goes on until a matching dialog appears.
		Backend.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains(message));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static AddCustomer add(Intent i) throws Exception {
		AddCustomer a = Robolectric.buildActivity(AddCustomer.class, i).setup().get();
		// The state list fills in after the screen starts; waiting for it keeps pick and save from
		// acting on empty spinners.
		Backend.await(() -> !a.main_statelist.isEmpty());
		return a;
	}

	/** Saves a new customer of the first type (Dealer) in India with the given city, and returns its unique name. */
	private static String save(AddCustomer a, String city) throws Exception {
		// nanoTime differs on each call, so a name filter on this text finds only the customer
		// saved here.
		String name = "Cust" + System.nanoTime();
		text(a, R.id.cust_name, name);
		text(a, R.id.cust_city, city);
		// The type spinner stays at its first item; only the country is chosen.
		pick(a, COUNTRY, "India");
		a.findViewById(R.id.save).performClick();
		// Waits for the success text exactly as the app spells it.
		dialog("Added Sucessfully");
		return name;
	}

	private static String newCustomer(CustomerList l, String city) throws Exception {
		l.findViewById(R.id.imageView2).performClick();
		// The click on imageView2 is expected to start AddCustomer, whose form is then filled and
		// saved.
		return save(add(Backend.next(l)), city);
	}

	/** Opens the detail of the named customer through a fresh list, and waits for customerdetails. */
	private static CustomerDetail detail(Intent list, String name) throws Exception {
		// A name filter on a unique name leaves one row, so row 0 is that customer.
		return detail(tap(filter(list, NAME, name), 0));
	}

	private static CustomerDetail detail(Intent i) throws Exception {
		CustomerDetail d = Robolectric.buildActivity(CustomerDetail.class, i).setup().get();
		// emp_email holds the customer name once details have loaded, so non-empty text means the
		// screen is filled.
		Backend.await(() -> text(d, R.id.emp_email).length() > 0);
		return d;
	}

	private static GoogleMap map(Activity a) {
		return ((MapFragment) a.getFragmentManager().findFragmentById(R.id.map)).getMap();
	}

	private static Marker marker(GoogleMap g, String title) {
		// Returns the first marker with that title, or null when none has it, which lets a test
		// assert a customer got no marker.
		for (Marker m : g.getMarkers()) if (title.equals(m.getTitle())) return m;
		return null;
	}

	private static String at(Marker m) {
		// Uses Java's double formatting, so 19.076 and 72.8777 give "19.076,72.8777".
		return m.getPosition().latitude + "," + m.getPosition().longitude;
	}

	private static void fix(String provider, double lat, double lon) {
		Location l = new Location(provider);
		l.setLatitude(lat);
		l.setLongitude(lon);
		// Sets the position the shadow LocationManager reports as last known for that provider.
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(provider, l);
	}

	@Test
	public void listShowsCustomersTypesAndOpensTheTappedOne() throws Exception {
		CustomerList l = list();
		// Only the first three rows and their order are checked; rows added by other tests may
		// follow.
		assertTrue(rows(l).startsWith("Shree Traders,Metro Retail,Sunrise Distributors"));
		// The prompt item sits at position 0 ahead of the three types.
		assertEquals("Select,Dealer,Distributor,Retailer", items(l, TYPE));
		pick(l, TYPE, "Retailer");
		assertTrue(rows(l), rows(l).startsWith("Metro Retail"));
		// The first retailer row carries customer id 2.
		assertEquals("2", open(l, 0));
	}

	@Test
	public void filtersWorkAloneAndTogether() throws Exception {
		CustomerList l = list();
		// A Dealer in Bandra with a unique name, used below to check type, name and area together.
		String dealer = newCustomer(l, "Bandra");
		// Every filter call below builds a fresh list from this same intent, so each case starts
		// with no filters set.
		Intent i = l.getIntent();
		// Lower-case "shree" still matches a name starting with a capital, so the name filter
		// ignores case.
		assertEquals("Shree Traders", rows(filter(i, NAME, "shree")));
		assertEquals("Sunrise Distributors", rows(filter(i, AREA, "kurla")));
		// name then area, area then name, area (changed) then type, type then name then area, name then type then area
		l = filter(i, NAME, "tr", AREA, "hill");
		assertEquals("Metro Retail", rows(l));
		assertEquals("2", open(l, 0));
		l = filter(i, AREA, "Bandra", NAME, "metro");
		assertEquals("Metro Retail", rows(l));
		assertEquals("2", open(l, 0));
		// The area is set to Kurla and then replaced by Bandra; only the last text counts.
		l = filter(i, AREA, "Kurla", AREA, "Bandra", TYPE, "Retailer");
		assertEquals("Metro Retail", rows(l));
		assertEquals("2", open(l, 0));
		l = filter(i, TYPE, "Dealer", NAME, dealer, AREA, "bandra");
		assertEquals(dealer, rows(l));
		// htCustmerId maps a shown name to the id the tap stores, so this checks the created
		// Dealer is the one opened.
		assertEquals(l.htCustmerId.get(dealer), open(l, 0));
		l = filter(i, NAME, dealer, TYPE, "Dealer", AREA, "bandra");
		assertEquals(dealer, rows(l));
		assertEquals(l.htCustmerId.get(dealer), open(l, 0));
	}

	@Test
	public void eachFilterNarrowsTheRowsOfTheOthersInAnyOrder() throws Exception {
		Intent i = list().getIntent();
		CustomerList l = filter(i, AREA, "road", TYPE, "Dealer", NAME, "r");
		assertEquals("Shree Traders", rows(l));
		assertEquals("1", open(l, 0));
		assertEquals("Sunrise Distributors", rows(filter(i, AREA, "road", NAME, "s", AREA, "kurla")));
		// No customer matches all three filters, so rows gives the empty string.
		assertEquals("", rows(filter(i, TYPE, "Dealer", NAME, "zz", AREA, "mumbai")));
	}

	@Test
	public void listAfterGoingBackAndFiltersSetBackOrErased() throws Exception {
		MainScreen m = main();
		m.findViewById(R.id.imageView1).performClick();
		// Kept as a controller rather than just the activity, so the test can take the screen
		// through stop and restart below.
		ActivityController<CustomerList> c = Robolectric.buildActivity(CustomerList.class, Backend.next(m)).setup();
		CustomerList l = c.get();
		Backend.await(() -> ((ListView) l.findViewById(R.id.list)).getAdapter() != null);
		String name = newCustomer(l, "Vashi");
		// Going away and coming back must reload the list: the wait passes only once the customer
		// added on the other screen shows up.
		c.pause().stop().restart().start().resume();
		Backend.await(() -> rows(l).contains(name));
		text(l, NAME, name);
		assertEquals(name, rows(l));
		assertEquals(l.htCustmerId.get(name), open(l, 0));
		// a type set back to Select, then an erased name or area, leave the other filters in force
		text(l, NAME, "re");
		pick(l, TYPE, "Retailer");
		assertEquals("Metro Retail", rows(l));
		pick(l, TYPE, "Select");
		// Going back to the prompt drops the type filter but keeps the name filter, so both "re"
		// names return.
		assertEquals("Shree Traders,Metro Retail", rows(l));
		pick(l, TYPE, "Retailer");
		text(l, NAME, "");
		// Erasing the name leaves the Retailer filter in force.
		assertTrue(rows(l), rows(l).startsWith("Metro Retail"));
		assertEquals("2", open(l, 0));
		pick(l, TYPE, "Select");
		text(l, AREA, "kurla");
		text(l, NAME, "s");
		assertEquals("Sunrise Distributors", rows(l));
		text(l, AREA, "");
		// With the area erased the name "s" still holds: customer 2 drops out and the added Cust
		// customer comes back.
		assertTrue(rows(l), rows(l).startsWith("Shree Traders,Sunrise Distributors,Cust"));
		// Row 1 is the customer with id 3.
		assertEquals("3", open(l, 1));
	}

	@Test
	public void addCustomerLoadsListsChecksAndSavesPositionFromMap() throws Exception {
		CustomerList l = list();
		l.findViewById(R.id.imageView2).performClick();
		AddCustomer a = add(Backend.next(l));
		// Unlike the list's filter, the form's type spinner has no prompt item.
		assertEquals("Dealer,Distributor,Retailer", items(a, TYPE));
		assertEquals("Select Country,India,France", items(a, COUNTRY));
		a.findViewById(R.id.save).performClick();
		// Save with nothing entered is refused with a toast.
		assertEquals("Please Enter Customer Name", ShadowToast.getTextOfLatestToast());
		pick(a, COUNTRY, "France");
		// Changing the country reloads the state spinner with that country's states.
		assertEquals("Île-de-France", items(a, STATE));
		pick(a, COUNTRY, "India");
		assertEquals("Maharashtra,Karnataka", items(a, STATE));

		a.findViewById(R.id.getfrommap).performClick();
		DraggableMap m = Robolectric.buildActivity(DraggableMap.class, Backend.next(a)).setup().get();
		// Drags the map's first marker to the new position, as a user would.
		map(m).dragMarker(map(m).getMarkers().get(0), new LatLng(18.5204, 73.8567));
		m.findViewById(R.id.location).performClick();
		// The map's location button starts AddCustomer again carrying the chosen position, so a
		// new form is built from that intent.
		a = add(Backend.next(m));
		assertEquals("18.5204", text(a, R.id.cust_latitude));
		assertEquals("73.8567", text(a, R.id.cust_longitude));
		String name = save(a, "Pune");
		// The success dialog's positive button starts AddCustomer once more for a further entry.
		dialog("Added Sucessfully").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(AddCustomer.class.getName(), Backend.next(a).getComponent().getClassName());
		// The saved customer is then found by name in a fresh list.
		assertEquals(name, rows(filter(l.getIntent(), NAME, name)));
	}

	@Test
	public void saveBeforeTheTypeAndCountryListsArriveAsksForTheCountry() throws Exception {
		CustomerList l = list();
		l.findViewById(R.id.imageView2).performClick();
		// Built without setup's visible step and without waiting, so Save is tapped before the
		// type and country lists load.
		AddCustomer a = Robolectric.buildActivity(AddCustomer.class, Backend.next(l)).create().start().resume().get();
		text(a, R.id.cust_name, "Early");
		a.findViewById(R.id.save).performClick();
		// With no countries loaded the form asks for a country even though a name is typed.
		assertEquals("Please Select Country", ShadowToast.getTextOfLatestToast());
		CustomerDetail d = detail(l.getIntent(), "Shree Traders");
		d.findViewById(R.id.edit).performClick();
		// Same check on the edit form, only created, before its lists arrive.
		EditCustomers e = Robolectric.buildActivity(EditCustomers.class, Backend.next(d)).create().get();
		e.findViewById(R.id.save).performClick();
		assertEquals("Please Select Country", ShadowToast.getTextOfLatestToast());
		// Both screens do load their state lists in the end, so the refusals above came before the
		// lists arrived, not from a failed load.
		Backend.await(() -> !a.main_statelist.isEmpty() && !e.main_statelist.isEmpty());
	}

	@Test
	public void detailShowsCustomerUpdatesMissingLocationAndOpensItsScreens() throws Exception {
		CustomerList l = list();
		String name = newCustomer(l, "Andheri");
		// A network position the detail screen can give the customer when it has none.
		fix(LocationManager.NETWORK_PROVIDER, 19.1197, 72.8468);
		CustomerDetail d = detail(l.getIntent(), name);
		assertEquals(": " + name, text(d, R.id.emp_email));
		assertEquals(": Andheri", text(d, R.id.textView21));
		assertEquals(": India", text(d, R.id.textView25));
		// A customer saved without a position shows "--" as its latitude.
		assertEquals(": --", text(d, R.id.textView29));
		d.findViewById(R.id.updateloc).performClick();
		// The update dialog's negative button starts CustomerList.
		dialog("Updated successfully").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertEquals(CustomerList.class.getName(), Backend.next(d).getComponent().getClassName());
		// Built from an intent with no extras, so what it shows comes from state outside the
		// intent.
		CustomerDetail again = detail(new Intent(d, CustomerDetail.class));
		assertEquals(": 19.1197", text(again, R.id.textView29));
		assertEquals(": 72.8468", text(again, R.id.textView31));
		// Once a position is set the update button is hidden.
		assertEquals(View.GONE, again.findViewById(R.id.updateloc).getVisibility());

		d.findViewById(R.id.edit).performClick();
		Intent edit = Backend.next(d);
		assertEquals(EditCustomers.class.getName(), edit.getComponent().getClassName());
		// The edit screen gets the customer name as the cname extra; the history screen below gets
		// it as myExtra.
		assertEquals(name, edit.getStringExtra("cname"));
		d.findViewById(R.id.History).performClick();
		Intent previous = Backend.next(d);
		assertEquals(PreviousNotes.class.getName(), previous.getComponent().getClassName());
		assertEquals(name, previous.getStringExtra("myExtra"));
		d.findViewById(R.id.update).performClick();
		assertEquals(ListViewNotes.class.getName(), Backend.next(d).getComponent().getClassName());
	}

	@Test
	public void editFillsFormTakesMapPositionAndSaves() throws Exception {
		CustomerList l = list();
		l.findViewById(R.id.imageView2).performClick();
		AddCustomer a = add(Backend.next(l));
		pick(a, TYPE, "Retailer");
		// A city mixing Latin and Devanagari checks that non-ASCII text survives saving and
		// loading.
		String name = save(a, "Powai पवई");
		CustomerDetail d = detail(l.getIntent(), name);
		d.findViewById(R.id.edit).performClick();
		EditCustomers e = Robolectric.buildActivity(EditCustomers.class, Backend.next(d)).setup().get();
		Backend.await(() -> !e.main_statelist.isEmpty());
		assertEquals(name, text(e, R.id.cust_name));
		assertEquals("Powai पवई", text(e, R.id.cust_city));

		e.findViewById(R.id.getfrommap).performClick();
		// Takes the started map intent off the queue; the for-result record below carries the
		// request code the reply must come back with.
		Backend.next(e);
		ShadowActivity.IntentForResult r = shadowOf(e).getNextStartedActivityForResult();
		// A negative request code means no result is delivered, so a non-negative one shows the
		// map is started for a result.
		assertTrue(r.requestCode >= 0);
		DraggableMap m = Robolectric.buildActivity(DraggableMap.class, r.intent).setup().get();
		// The map screen is built by hand, so its caller is set for the result to have a target.
		shadowOf(m).setCallingActivity(e.getComponentName());
		map(m).dragMarker(map(m).getMarkers().get(0), new LatLng(19.1176, 72.906));
		m.findViewById(R.id.location).performClick();
		assertTrue(m.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(m).getResultCode());
		// Hands the map's result to the edit screen as the system would, which fills its latitude
		// and longitude fields.
		shadowOf(e).receiveResult(r.intent, shadowOf(m).getResultCode(), shadowOf(m).getResultIntent());
		assertEquals("19.1176", text(e, R.id.cust_latitude));
		assertEquals("72.906", text(e, R.id.cust_longitude));

		// A country is picked before saving, since the form refuses to save without one.
		pick(e, COUNTRY, "India");
		text(e, R.id.cust_pincode, "400076");
		text(e, R.id.cust_city, "पवई");
		e.findViewById(R.id.save).performClick();
		dialog("Saved Sucessfully").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The dialog's positive button starts CustomerDetail and finishes the edit screen; the new
		// detail shows the saved values.
		d = detail(Backend.next(e));
		assertTrue(e.isFinishing());
		assertEquals(": " + name, text(d, R.id.emp_email));
		assertEquals(": Retailer", text(d, R.id.textView5));
		assertEquals(": 400076", text(d, R.id.textView27));
		assertEquals(": पवई", text(d, R.id.textView21));
		assertEquals(": 19.1176", text(d, R.id.textView29));
	}

	@Test
	public void customerMapShowsPositionedCustomersAndNavigates() throws Exception {
		CustomerList l = list();
		l.findViewById(R.id.imageView2).performClick();
		AddCustomer a = add(Backend.next(l));
		// Only a latitude is given, so this customer has half a position and must get no marker.
		text(a, R.id.cust_latitude, "19.2");
		String half = save(a, "Thane");
		// A GPS position the map shows as a marker of its own.
		fix(LocationManager.GPS_PROVIDER, 19.076, 72.8777);
		MainScreen main = main();
		main.findViewById(R.id.imageView2).performClick();
		CustomerMap cm = Robolectric.buildActivity(CustomerMap.class, Backend.next(main)).setup().get();
		GoogleMap g = map(cm);
		// Markers arrive after loading, so the wait is on one customer's marker.
		Backend.await(() -> marker(g, "Metro Retail") != null);
		assertEquals("19.076,72.8777", at(marker(g, "Ravi Sharma")));
		assertEquals("19.0596,72.8295", at(marker(g, "Shree Traders")));
		// Customer 3 and the half-positioned customer both get no marker.
		assertNull(marker(g, "Sunrise Distributors"));
		assertNull(marker(g, half));
		// Tapping a marker's info window starts a VIEW intent with a navigation URI to that
		// customer's position.
		g.clickInfoWindow(marker(g, "Metro Retail"));
		Intent nav = shadowOf(cm).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, nav.getAction());
		assertEquals("google.navigation:q=19.0544,72.8347", nav.getDataString());
	}
}
