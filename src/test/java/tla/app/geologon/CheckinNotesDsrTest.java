/*
 * Drives the app's screens under Robolectric against the server that Backend starts. Each test
 * signs in again through the real login flow, opens screens by clicking the same views a user
 * would, and waits on the main looper for the server's replies. The helpers open each next
 * activity from the intent the previous one started. They fake the GPS position, answer date
 * pickers and spinners, and read the lists, dialogs and toasts on screen. Every note carries a
 * unique tag, so rows left over from earlier tests or runs never match.
 */
package tla.app.geologon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.Marker;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Check-in map, check-in notes, notes, customer notes, DSR and alerts, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class CheckinNotesDsrTest {
	/**
	 * nanoTime makes the tag unique for each test instance. The non-ASCII ending checks that notes
	 * survive the round trip through the server and back to the screen unchanged.
	 */
	private final String tag = "n" + System.nanoTime() + " नोट";

	@Test
	public void checkinMapChecksInTheTappedCustomer() throws Exception {
		at(19.0597, 72.8296); // next to Shree Traders; Metro Retail comes last in the reply
		CheckinCustomerList list = open(main(), R.id.imageView3, CheckinCustomerList.class);
		GoogleMap map = ((MapFragment) list.getFragmentManager().findFragmentById(R.id.map)).getMap();
		Backend.await(() -> marker(map, "Metro Retail") != null);
		// At least three markers are shown, but Sunrise Distributors is not among them: it is left
		// off the map at this position.
		assertTrue(map.getMarkers().size() >= 3 && marker(map, "Sunrise Distributors") == null);
		map.clickInfoWindow(marker(map, "Shree Traders"));
		toast(list.getString(R.string.checkinadd));
		// Tapping Shree Traders' info window checks that customer in and records its id, "1".
		assertEquals("1", list.selectedCid);
	}

	@Test
	public void checkinWithNoCustomerNearbyUsesTheAddButton() throws Exception {
		// A position with no seed customer nearby: the screen offers its add button, and the
		// check-in is saved with no customer selected.
		at(48.8566, 2.3522);
		CheckinCustomerList list = open(main(), R.id.imageView3, CheckinCustomerList.class);
		Backend.await(() -> list.addnotes.getVisibility() == View.VISIBLE);
		list.addnotes.performClick();
		toast(list.getString(R.string.checkinadd));
		assertNull(list.selectedCid);
	}

	@Test
	public void checkinListRowPostsNoteForItsCustomerThenReturnsToMap() throws Exception {
		// Posts from a customer's row in the check-in list and then confirms the note under that
		// customer's history. It also posts from the screen for a check-in with no customer, which
		// must lead back to the map as well.
		checkinNote(checkinNotes("Shree Traders"), tag + "a");
		PreviousNotes prev = open(detail("Shree Traders"), R.id.History, PreviousNotes.class);
		Backend.await(() -> row(prev, ": " + tag + "a") != null);
		checkinNote(Robolectric.buildActivity(Addcheckinnotes_no_customer.class).setup().get(), tag + "b");
	}

	@Test
	public void alertsListFollowUpNotes() throws Exception {
		checkinNote(checkinNotes("Metro Retail"), tag);
		AlertActivity alerts = Robolectric.buildActivity(AlertActivity.class).setup().get();
		Backend.await(() -> row(alerts, "Message : " + tag) != null);
		String row = row(alerts, "Message : " + tag);
		// The alert row shows the customer, the status "Deferred" and the follow-up date.
		// checkinNote picks 2031, month index 1, day 3, and that date comes back here as
		// 03-02-2031.
		assertTrue(row, row.contains("Metro Retail") && row.contains("Deferred") && row.contains("03-02-2031"));
	}

	@Test
	public void alertsEmptyShowsDialog() throws Exception {
		Backend.signIn();
		// Gives the stored employee an id that no alert belongs to, so the alert list arrives
		// empty and the screen shows its dialog instead.
		RuntimeEnvironment.getApplication().openOrCreateDatabase("Geologon", Context.MODE_PRIVATE, null).execSQL("update employee set emp_id=?", new Object[] { "9" + tag });
		AlertActivity alerts = Robolectric.buildActivity(AlertActivity.class).setup().get();
		dialog(alerts.getString(R.string.Alert));
	}

	@Test
	public void notesAddedThroughAddNotesAreListed() throws Exception {
		Notes notes = open(main(), R.id.imageView6, Notes.class);
		AddNotes add = open(notes, R.id.addnotes, AddNotes.class);
		// Saving before a customer is chosen must only show a toast.
		add.badddsr.performClick();
		toast(add.getString(R.string.select_customer));
		choose(add.scustomer, "Shree Traders");
		choose(add.snotestype, "Complaint");
		add.enotes.setText(tag);
		// DatePicker months start at 0, so (2031, 0, 9) is 9 January and shows as 2031-01-09.
		pick(add, R.id.efdate, 2031, 0, 9);
		assertEquals("2031-01-09", add.efdate.getText().toString());
		add.badddsr.performClick();
		// Pressing OK on the success dialog starts Notes; that intent is built so the new note can
		// be looked for in the list.
		Notes back = Robolectric.buildActivity(Notes.class, ok(add, "Notes added Successfully")).setup().get();
		Backend.await(() -> row(back, ": " + tag) != null);
		assertTrue(row(back, ": " + tag).contains("Complaint"));
		// Back on the form, whose customer spinner is on its placeholder again: a second note needs a customer.
		ShadowToast.reset();
		add.enotes.setText(tag + "2");
		add.badddsr.performClick();
		toast(add.getString(R.string.select_customer));
	}

	@Test
	public void customerNoteIsSavedAndListedInPreviousNotes() throws Exception {
		CustomerDetail detail = detail("Metro Retail");
		ListViewNotes lvn = open(detail, R.id.update, ListViewNotes.class);
		choose(lvn.natureofvisit, "Sales call");
		lvn.et_notes.setText(tag);
		// Month index 2 is March. This field shows the date as d-M-yyyy with no padding and a
		// trailing space: 5-3-2024 followed by a space.
		pick(lvn, R.id.datepickerbutton, 2024, 2, 5);
		assertEquals("5-3-2024 ", lvn.et_dt1.getText().toString());
		pick(lvn, R.id.imageView3, 2024, 2, 9);
		assertEquals("9-3-2024 ", lvn.et_dt2.getText().toString());
		lvn.savebutton.performClick();
		dialog("Notes Added Sucessfully");
		PreviousNotes prev = open(detail, R.id.History, PreviousNotes.class);
		Backend.await(() -> row(prev, ": " + tag) != null);
		// The saved row shows the second date (9-3-2024) in padded day-month-year form:
		// 09-03-2024.
		assertTrue(row(prev, ": " + tag).contains("09-03-2024"));
	}

	@Test
	public void previousNotesOfCustomerWithoutNotesShowDialog() throws Exception {
		PreviousNotes prev = open(detail("Sunrise Distributors"), R.id.History, PreviousNotes.class);
		// Pressing OK on the no-notes dialog must close the screen.
		dialog(prev.getString(R.string.PrevNotes)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Backend.await(() -> prev.isFinishing());
	}

	@Test
	public void dsrIsSavedReviewedAndDeleted() throws Exception {
		Dsr dsr = dsr();
		choose(dsr.customer, "Shree Traders");
		choose(dsr.natureofvisit, "Demo");
		choose(dsr.notetype1, "Complaint");
		Calendar c = Calendar.getInstance();
		pick(dsr, R.id.datepickerbutton, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		c.add(Calendar.DAY_OF_MONTH, 3);
		pick(dsr, R.id.datepickerbutton1, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		// The follow-up date is three days after today, in the same d-M-yyyy format with a
		// trailing space.
		assertEquals(new SimpleDateFormat("d-M-yyyy ").format(c.getTime()), dsr.followup_date.getText().toString());
		dsr.et_notes.setText(tag);
		dsr.eordervalue.setText("150");
		dsr.addrecord.performClick();
		SimpleDateFormat ymd = new SimpleDateFormat("yyyy-MM-dd");
		// Formatting to yyyy-MM-dd and parsing back cuts the time to local midnight of the
		// follow-up day; the intent that OK starts must carry exactly that instant as beginTime.
		assertEquals(ymd.parse(ymd.format(c.getTime())).getTime(), ok(dsr, "DSR added Successfully").getLongExtra("beginTime", 0));
		DsrReview review = open(dsr, R.id.preview1, DsrReview.class);
		Backend.await(() -> text(review.mainLayout).contains("Notes : " + tag));
		ViewGroup block = block(review.mainLayout, "Notes : " + tag);
		String row = text(block);
		assertTrue(row, row.contains("Shree Traders") && row.contains("Complaint") && row.contains("Demo") && row.contains("Dsr Value : 150"));
		shadowOf(review).clearNextStartedActivities(); // the main screen's permission request
		// The last child of the report's block is its delete control, and deleting reopens
		// DsrReview.
		block.getChildAt(block.getChildCount() - 1).performClick();
		DsrReview again = Robolectric.buildActivity(DsrReview.class, Backend.next(review)).setup().get();
		// After the delete, either the list header is back or the empty-day dialog is showing;
		// either way the deleted note must be gone.
		Backend.await(() -> text(again.mainLayout).contains("Sl.No.") || showing(again.getString(R.string.DSR)));
		assertFalse(text(again.mainLayout).contains(tag));
	}

	@Test
	public void dsrWithoutDateToastsAndAnEmptyDayShowsDialog() throws Exception {
		Dsr dsr = dsr();
		choose(dsr.customer, "Shree Traders");
		// With the DSR date cleared, saving only shows a toast, with the message spelled as the
		// app spells it.
		dsr.dsr_date.setText("");
		dsr.addrecord.performClick();
		toast("Plese Select Dsrdate");
		// Picks a day that has no reports: DsrReview1 receives the date as myExtra, 2001-01-01,
		// and shows the empty dialog.
		pick(dsr, R.id.datepickerbutton, 2001, 0, 1);
		DsrReview1 day = open(dsr, R.id.preview1, DsrReview1.class);
		assertEquals("2001-01-01", day.getIntent().getStringExtra("myExtra"));
		dialog(day.getString(R.string.DSR));
	}

	@Test
	public void dsrReviewResumedAfterAnotherSaveDeletesTheTappedReport() throws Exception {
		Calendar c = Calendar.getInstance();
		// Uses today's date, so the review opens in DsrReview. Deleting report b must leave report
		// a in the list.
		DsrReview review = reviewResumedAfterAnotherSave(DsrReview.class, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		ViewGroup block = block(review.mainLayout, "Notes : " + tag + "b");
		shadowOf(review).clearNextStartedActivities(); // the main screens' permission requests
		block.getChildAt(block.getChildCount() - 1).performClick();
		DsrReview again = Robolectric.buildActivity(DsrReview.class, Backend.next(review)).setup().get();
		Backend.await(() -> text(again.mainLayout).contains(tag + "a"));
		assertFalse(text(again.mainLayout).contains(tag + "b"));
	}

	@Test
	public void dsrOfAnEarlierDayIsListedForThatDayOnceAfterResume() throws Exception {
		// Month index 4 gives 2020-05-06, a past day, so the review opens in DsrReview1.
		reviewResumedAfterAnotherSave(DsrReview1.class, 2020, 4, 6);
	}

	@Test
	public void dsrResumedAfterANewCustomerSavesForTheChosenOne() throws Exception {
		MainScreen main = main();
		main.findViewById(R.id.imageView5).performClick();
		ActivityController<Dsr> shown = Robolectric.buildActivity(Dsr.class, Backend.next(main)).setup();
		Dsr dsr = shown.get();
		Backend.await(() -> dsr.notetype1.getAdapter() != null);
		// The DSR screen is paused while a new customer is added on other screens. On resume its
		// customer spinner must offer that customer, and the DSR must be saved under it.
		shown.pause();
		AddCustomer add = open(open(main(), R.id.imageView1, CustomerList.class), R.id.imageView2, AddCustomer.class);
		Backend.await(() -> !add.main_statelist.isEmpty());
		((EditText) add.findViewById(R.id.cust_name)).setText("Cust" + tag);
		((EditText) add.findViewById(R.id.cust_city)).setText("Pune");
		choose((Spinner) add.findViewById(R.id.cust_state), "India");
		add.findViewById(R.id.save).performClick();
		dialog("Added Sucessfully");
		shown.resume();
		choose(dsr.customer, "Cust" + tag);
		dsr.et_notes.setText(tag);
		dsr.addrecord.performClick();
		dialog("DSR added Successfully");
		DsrReview review = open(dsr, R.id.preview1, DsrReview.class);
		Backend.await(() -> text(review.mainLayout).contains("Notes : " + tag));
		assertTrue(text(block(review.mainLayout, "Notes : " + tag)).contains("Customer Name: Cust" + tag));
	}

	// ---- helpers: going through the app ----

	private static MainScreen main() throws Exception {
		// Each call runs the whole sign-in again and builds a new main screen from the intent the
		// login started.
		return Robolectric.buildActivity(MainScreen.class, Backend.signIn()).setup().get();
	}

	private static <T extends Activity> T open(Activity from, int view, Class<T> cls) throws Exception {
		from.findViewById(view).performClick();
		Intent next = Backend.next(from);
		// Fails with the full intent as its message when the click opens some other screen. A
		// missing component compares as the text "null".
		assertEquals(next.toString(), cls.getName(), String.valueOf(next.getComponent() == null ? null : next.getComponent().getClassName()));
		return Robolectric.buildActivity(cls, next).setup().get();
	}

	private static Dsr dsr() throws Exception {
		Dsr dsr = open(main(), R.id.imageView5, Dsr.class);
		// The note-type spinner gets its adapter only once the server replies, so a caller could
		// touch the form too early without this wait.
		Backend.await(() -> dsr.notetype1.getAdapter() != null);
		return dsr;
	}

	/** Saves a DSR for Shree Traders with the note on the given DSR date, presses OK on the reply and returns the screen. */
	private static Dsr saveDsr(String note, int y, int m, int d) throws Exception {
		Dsr dsr = dsr();
		choose(dsr.customer, "Shree Traders");
		pick(dsr, R.id.datepickerbutton, y, m, d);
		dsr.et_notes.setText(note);
		dsr.addrecord.performClick();
		ok(dsr, "DSR added Successfully");
		return dsr;
	}

	/** Saves DSR a on the date and opens its review, saves DSR b while the review is paused, and resumes it: b shows and a shows once. */
	private <T extends Activity> T reviewResumedAfterAnotherSave(Class<T> cls, int y, int m, int d) throws Exception {
		// Waits until report a shows, pauses the review while report b is saved for the same day,
		// then resumes it.
		Dsr dsr = saveDsr(tag + "a", y, m, d);
		dsr.findViewById(R.id.preview1).performClick();
		ActivityController<T> shown = Robolectric.buildActivity(cls, Backend.next(dsr)).setup();
		ViewGroup rows = (ViewGroup) shown.get().findViewById(R.id.linearLayout);
		Backend.await(() -> text(rows).contains("Notes : " + tag + "a"));
		shown.pause();
		saveDsr(tag + "b", y, m, d);
		shown.resume();
		Backend.await(() -> text(rows).contains("Notes : " + tag + "b"));
		// indexOf equal to lastIndexOf means report a did not appear twice after the resume
		// reloaded the list.
		assertEquals(text(rows).indexOf(tag + "a"), text(rows).lastIndexOf(tag + "a"));
		return shown.get();
	}

	private static CustomerDetail detail(String name) throws Exception {
		CustomerList list = open(main(), R.id.imageView1, CustomerList.class);
		ListView lv = (ListView) list.findViewById(R.id.list);
		// Rows match when their text contains "Customer Name : " and the name; the first matching
		// row is the one tapped.
		Backend.await(() -> position(lv.getAdapter(), "Customer Name : " + name) >= 0);
		shadowOf(lv).performItemClick(position(lv.getAdapter(), "Customer Name : " + name));
		return Robolectric.buildActivity(CustomerDetail.class, Backend.next(list)).setup().get();
	}

	/** Opens the check-in screen near the seed customers and taps the named customer's row, which opens AddCheckinNotes. */
	private static AddCheckinNotes checkinNotes(String name) throws Exception {
		at(19.0597, 72.8296);
		CheckinCustomerList list = open(main(), R.id.imageView3, CheckinCustomerList.class);
		ListView lv = (ListView) list.findViewById(R.id.list);
		Backend.await(() -> lv.getAdapter() != null);
		View row = null;
		// Builds each row through the adapter's getView to read its name and reach its clickable
		// layout, and stops at the first row whose name is an exact match.
		for (int i = 0; row == null; i++) {
			View v = lv.getAdapter().getView(i, null, lv);
			if (name.equals(((TextView) v.findViewById(R.id.name)).getText().toString())) row = v;
		}
		row.findViewById(R.id.llayout).performClick();
		Intent next = Backend.next(list);
		assertEquals(AddCheckinNotes.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(AddCheckinNotes.class, next).setup().get();
	}

	/** Posts a check-in note with a follow-up date from the given screen, checks the reply and the way back to the map. */
	private static void checkinNote(Activity a, String note) throws Exception {
		((EditText) a.findViewById(R.id.enotes)).setText(note);
		pick(a, R.id.datepickerbutton, 2031, 1, 3);
		assertEquals("2031-02-03", ((EditText) a.findViewById(R.id.efdate)).getText().toString());
		a.findViewById(R.id.badddsr).performClick();
		assertEquals(CheckinCustomerList.class.getName(), ok(a, "Checkin added Successfully").getComponent().getClassName());
	}

	private static void at(double lat, double lon) {
		Context app = RuntimeEnvironment.getApplication();
		// Grants both location permissions and sets the last known GPS fix, which the app reads
		// for its position.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
	}

	private static void pick(Activity a, int button, int y, int m, int d) {
		a.findViewById(button).performClick();
		// The click is expected to open a DatePickerDialog as the latest dialog. Its positive
		// button applies the date, and idling the looper lets the app's listener fill in the
		// field.
		DatePickerDialog p = (DatePickerDialog) ShadowDialog.getLatestDialog();
		p.updateDate(y, m, d);
		p.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void choose(Spinner s, String item) throws Exception {
		// Requires a position above 0: index 0 is never chosen, so a spinner whose placeholder
		// matches the text is not taken.
		Backend.await(() -> s.getAdapter() != null && position(s.getAdapter(), item) > 0);
		s.setSelection(position(s.getAdapter(), item));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(item, s.getSelectedItem());
	}

	// ---- helpers: reading what is shown ----

	private static void toast(String text) throws Exception {
		Backend.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static boolean showing(String text) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// ProgressDialog is a kind of AlertDialog and may be the latest one shown, so it is
		// excluded; the text only needs to appear inside the message.
		return d != null && !(d instanceof ProgressDialog) && d.isShowing() && String.valueOf(shadowOf(d).getMessage()).contains(text);
	}

	private static AlertDialog dialog(String text) throws Exception {
		Backend.await(() -> showing(text));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Waits for the reply dialog, presses OK and returns the screen that OK opens. */
	private static Intent ok(Activity a, String text) throws Exception {
		dialog(text).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		return Backend.next(a);
	}

	/**
	 * Returns the first item whose string form contains the text, and -1 when nothing matches or
	 * the adapter is null.
	 */
	private static int position(Adapter adapter, String item) {
		for (int i = 0; adapter != null && i < adapter.getCount(); i++)
			if (String.valueOf(adapter.getItem(i)).contains(item)) return i;
		return -1;
	}

	/** The list row that shows text, or null. */
	private static String row(ListActivity a, String text) {
		int i = position(a.getListAdapter(), text);
		return i < 0 ? null : String.valueOf(a.getListAdapter().getItem(i));
	}

	private static String text(View v) {
		// Walks the view tree depth first and adds a newline after each TextView's text (EditTexts
		// included), so "contains" checks work across the rows.
		if (v instanceof TextView) return ((TextView) v).getText() + "\n";
		StringBuilder b = new StringBuilder();
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) b.append(text(((ViewGroup) v).getChildAt(i)));
		return b.toString();
	}

	/**
	 * Returns the first direct child of layout whose text contains the given text, cast to
	 * ViewGroup, or null when none does.
	 */
	private static ViewGroup block(ViewGroup layout, String text) {
		for (int i = 0; i < layout.getChildCount(); i++)
			if (text(layout.getChildAt(i)).contains(text)) return (ViewGroup) layout.getChildAt(i);
		return null;
	}

	private static Marker marker(GoogleMap map, String title) {
		// Matches the whole title exactly and returns the first such marker.
		for (Marker m : map.getMarkers()) if (title.equals(m.getTitle())) return m;
		return null;
	}
}
