/*
 * Tests the purchase order, photo note, image list and voice note screens, each opened from
 * MainScreen through open after signing in. Results are checked by calling the backend's HTTP
 * endpoints directly: post, upload and get build URLs from the baseurl and mediaurl string
 * resources, and send asserts a 200 reply and returns the body bytes. Some tests seed data over
 * HTTP first and then find it in a list as the last row or by a searched value. Values made unique
 * with System.nanoTime keep one run's rows apart from earlier ones. Camera replies and media
 * playback come from Robolectric shadows.
 */
package tla.app.geologon;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Purchase orders, photo notes, the image list and voice notes, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class OrdersAndMediaNotesTest {

	@Test
	public void addPoChecksAddsRemovesAndPostsLines() throws Exception {
		AddPO po = open(R.id.imageView9, AddPO.class);
		// More than 3 customers means the list has loaded past its prompt; the client and product
		// spinners are full by then.
		Backend.await(() -> po.scustomer.getCount() > 3);
		assertEquals(6, po.sclient.getCount());
		assertEquals(13, po.productSpinner.getCount());
		select(po.scustomer, 1);
		// Picking a customer moves mcid off "0" once its id arrives.
		Backend.await(() -> !po.mcid.equals("0"));
		select(po.productSpinner, 7);
		po.badd.performClick();
		// A line without a unit is refused before it is added.
		assertEquals("Enter Unit", ShadowToast.getTextOfLatestToast());
		String gone = "gone" + System.nanoTime(), kept = "kept" + System.nanoTime();
		addLine(po, gone);
		addLine(po, kept);
		// Deletes the first line, the one for gone, through its row's delete button.
		po.lproduct.getAdapter().getView(0, null, po.lproduct).findViewById(R.id.delete).performClick();
		assertEquals(1, po.lproduct.getAdapter().getCount());
		po.addpo.performClick();
		AlertDialog done = awaitDialog("Work Order added successfully");
		String list = post("polist", "{\"empid\":\"1\"}");
		// Only lines still listed are posted: kept is in the server's list and gone is not.
		assertTrue(list.contains(kept) && !list.contains(gone));
		tap(done.getButton(DialogInterface.BUTTON_POSITIVE));
		// templist is static and outlives the screen; the dialog's button empties it.
		assertEquals(0, AddPO.templist.size());
	}

	@Test
	public void poListOpensDetailsWithTotals() throws Exception {
		Backend.start();
		String sup = "sup" + System.nanoTime();
		// Seeds two lines for one unique supplier, one with a non-ASCII product name and one with
		// a trailing space.
		post("addpo", "[{\"empid\":\"1\",\"cust_id\":\"1\",\"pname\":\"M\u00e2t (superieur)\",\"qty\":\"2\",\"unit\":\"u\",\"supplier\":\"" + sup
				+ "\"},{\"empid\":\"1\",\"cust_id\":\"1\",\"pname\":\"Fridge \",\"qty\":\"3\",\"unit\":\"u\",\"supplier\":\"" + sup + "\"}]");
		AddPO add = open(R.id.imageView9, AddPO.class);
		add.bviewpo.performClick();
		POList list = Robolectric.buildActivity(POList.class, expect(add, POList.class)).setup().get();
		Backend.await(() -> list.lstpo.getAdapter() != null);
		int row = 0;
		while (!list.polist.get(row).getSupplier().equals(sup)) row++;
		View v = list.lstpo.getAdapter().getView(row, null, list.lstpo);
		shadowOf(list).clearNextStartedActivities();
		// A click on the row itself starts nothing; only the llayout view inside it opens the
		// details.
		list.lstpo.performItemClick(v, row, row);
		assertNull(shadowOf(list).getNextStartedActivity());
		v.findViewById(R.id.llayout).performClick();
		Intent details = expect(list, PODetails.class);
		// The order reaches PODetails as a serializable PO under PO_KEY.
		assertEquals(sup, ((PO) details.getSerializableExtra(PODetails.PO_KEY)).getSupplier());
		PODetails d = Robolectric.buildActivity(PODetails.class, details).setup().get();
		Backend.await(() -> d.lpodetails.getAdapter() != null);
		assertEquals(2, d.lpodetails.getAdapter().getCount());
		assertTrue(text(d.lpodetails, 0, R.id.cdate).endsWith("Total: 241.0"));
		// Each line's total is quantity times price: 3 times 350 gives 1050.0.
		assertTrue(text(d.lpodetails, 1, R.id.cdate).endsWith("Price: 350\t\tTotal: 1050.0"));
	}

	@Test
	public void cameraUploadsPictureAndPostsImageNote() throws Exception {
		Camera cam = open(R.id.camera, Camera.class);
		String date = chooseCustomerTypeAndDate(cam, cam.scustomer, cam.snotestype, cam.efdate);
		// Both ids leave "0" once the chosen customer and type are resolved.
		Backend.await(() -> !cam.mcid.equals("0") && !cam.nid.equals("0"));
		cam.btnCamera.performClick();
		Intent capture = shadowOf(cam).getNextStartedActivityForResult().intent;
		assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		// The camera reply is an 8 by 8 bitmap under the data extra, as a thumbnail capture
		// returns.
		shadowOf(cam).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
		cam.btnSubmit.performClick();
		awaitDialog("Image Notes added Successfully");
		// The newest image note is the last element of the server's list.
		JSONObject note = last(new JSONArray(post("getimagenoteslist", "{\"empid\":\"1\"}")));
		assertEquals(date, note.getString("followup_date"));
		// The uploaded picture must be served back with some bytes.
		assertTrue(get("uploads/" + note.getString("image_url")).length > 0);
	}

	@Test
	public void imageListShowsEachPictureFromItsUrl() throws Exception {
		Backend.start();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		// upload.php answers with the stored file name, which the note below refers to.
		String name = upload(png.toByteArray());
		// cust_id 2 is the customer the row's text must name.
		post("addimagenotes", "{\"empid\":\"1\",\"cust_id\":\"2\",\"notes_type\":\"1\",\"image_url\":\"" + name + "\"}");
		ImageList list = open(R.id.imagelist, ImageList.class);
		Backend.await(() -> list.imagelist.getAdapter() != null);
		int row = list.piclist.size() - 1;
		assertTrue(list.piclist.get(row).getImage_url().endsWith("/media/uploads/" + name));
		View v = list.imagelist.getAdapter().getView(row, null, list.imagelist);
		assertEquals("Customer: Metro Retail", ((TextView) v.findViewById(R.id.cname)).getText().toString());
		ImageView pic = (ImageView) v.findViewById(R.id.image);
		// The picture loads after the view is made, so the wait is on it turning visible with a
		// drawable.
		Backend.await(() -> pic.getVisibility() == View.VISIBLE && pic.getDrawable() != null);
		shadowOf(list).clearNextStartedActivities();
		v.findViewById(R.id.llayout).performClick();
		assertNull(shadowOf(list).getNextStartedActivity());
	}

	@Test
	public void audioListPlaysOneRowsRecordingAtATime() throws Exception {
		Backend.start();
		String name = "n" + System.nanoTime();
		// Two recordings, so the last two rows are the a and b files in that order.
		for (String n : new String[] { name + "a.3gp", name + "b.3gp" })
			post("addvoicenotes", "{\"empid\":\"1\",\"cust_id\":\"3\",\"notes_type\":\"2\",\"audio_url\":\"" + n + "\"}");
		AudioList list = open(R.id.audiolist, AudioList.class);
		Backend.await(() -> list.audiolist.getAdapter() != null);
		int row = list.alist.size() - 1;
		String url = list.alist.get(row - 1).getAudio_url();
		assertTrue(url.endsWith("/media/uploads/" + name + "a.3gp"));
		// Registers both URLs with the shadow player, 1000 ms long with no preparation delay, so
		// they can be prepared and played.
		for (int r : new int[] { row - 1, row })
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(list.alist.get(r).getAudio_url()), new ShadowMediaPlayer.MediaInfo(1000, 0));
		AudioListAdapter adapter = (AudioListAdapter) list.audiolist.getAdapter();
		ToggleButton play = (ToggleButton) adapter.getView(row - 1, null, list.audiolist).findViewById(R.id.play);
		ToggleButton next = (ToggleButton) adapter.getView(row, null, list.audiolist).findViewById(R.id.play);
		tap(play);
		MediaPlayer player = adapter.mediaPlayer;
		assertTrue(player.isPlaying());
		assertEquals(DataSource.toDataSource(url), ((ShadowMediaPlayer) Shadow.extract(player)).getDataSource());
		// Starting the second row must release the first player and uncheck its button, so only
		// one plays at a time.
		tap(next);
		assertFalse(play.isChecked());
		assertEquals(ShadowMediaPlayer.State.END, ((ShadowMediaPlayer) Shadow.extract(player)).getState());
		assertTrue(adapter.mediaPlayer.isPlaying());
		// Tapping the playing row's button again clears the adapter's player.
		next.performClick();
		assertNull(adapter.mediaPlayer);
	}

	@Test
	public void audioRecordingUploadsVoiceNoteThatAudioListLists() throws Exception {
		AudioRecording rec = open(R.id.record, AudioRecording.class);
		String date = chooseCustomerTypeAndDate(rec, rec.scustomer, rec.snotestype, rec.efdate);
		rec.findViewById(R.id.btnRecord).performClick();
		byte[] voice = ("voice" + System.nanoTime()).getBytes();
		// Writes known bytes to the recording path between Record and Stop, so the uploaded file
		// can be compared byte for byte.
		try (OutputStream out = new FileOutputStream(rec.audiopath)) {
			out.write(voice);
		}
		rec.findViewById(R.id.btnStop).performClick();
		rec.findViewById(R.id.btnSubmit).performClick();
		awaitDialog("Voice Notes added Successfully");
		AudioList list = open(R.id.audiolist, AudioList.class);
		Backend.await(() -> list.audiolist.getAdapter() != null);
		Image note = list.alist.get(list.alist.size() - 1);
		assertEquals(date, note.getFdate());
		// The URL is cut from uploads/ on, giving the path under mediaurl.
		assertArrayEquals(voice, get(note.getAudio_url().substring(note.getAudio_url().indexOf("uploads/"))));
	}

	@Test
	public void addPoRefusesLineWhileProductIsThePrompt() throws Exception {
		AddPO po = open(R.id.imageView9, AddPO.class);
		Backend.await(() -> po.scustomer.getCount() > 1);
		select(po.scustomer, 1);
		// The product spinner stays at its prompt, so the line is refused and no list adapter is
		// made.
		addLine(po, "sup" + System.nanoTime());
		assertEquals("Select Product", ShadowToast.getTextOfLatestToast());
		assertNull(po.lproduct.getAdapter());
	}

	@Test
	public void cameraAsksForCustomerAgainAfterASubmit() throws Exception {
		Camera cam = open(R.id.camera, Camera.class);
		chooseCustomerTypeAndDate(cam, cam.scustomer, cam.snotestype, cam.efdate);
		capture(cam);
		cam.btnSubmit.performClick();
		awaitDialog("Image Notes added Successfully");
		capture(cam);
		cam.btnSubmit.performClick();
		// After a submit the customer choice is reset, so a second submit without choosing again
		// is refused.
		assertEquals("Select Customer", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void cameraMakesItsFolderWhenItWasMissingAtStart() throws Exception {
		Camera cam = open(R.id.camera, Camera.class);
		// The folder is removed after the screen starts, so the save must create it again.
		delete(cam.myDir);
		chooseCustomerTypeAndDate(cam, cam.scustomer, cam.snotestype, cam.efdate);
		capture(cam);
		cam.btnSubmit.performClick();
		awaitDialog("Image Notes added Successfully");
		JSONObject note = last(new JSONArray(post("getimagenoteslist", "{\"empid\":\"1\"}")));
		assertTrue(get("uploads/" + note.getString("image_url")).length > 0);
	}

	@Test
	public void cameraDoesNotSubmitAPhotoItCouldNotSave() throws Exception {
		Camera cam = open(R.id.camera, Camera.class);
		chooseCustomerTypeAndDate(cam, cam.scustomer, cam.snotestype, cam.efdate);
		delete(cam.myDir);
		// A plain file in the folder's place makes saving the picture fail.
		assertTrue(cam.myDir.createNewFile());
		try {
			capture(cam);
			cam.btnSubmit.performClick();
			assertEquals("Image Not Captured..!", ShadowToast.getTextOfLatestToast());
		} finally {
			// Removes that file so the folder path is free again.
			cam.myDir.delete();
		}
	}

	@Test
	public void audioListLeavesARecordingItCannotOpen() throws Exception {
		AudioListAdapter adapter = audioRows();
		// EMULATE makes calls in a wrong player state behave as on a device instead of throwing in
		// the test.
		ShadowMediaPlayer.setCreateListener((p, s) -> s.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
		// Preparing the last row's URL throws an IOException, so the adapter keeps no player.
		ShadowMediaPlayer.addException(DataSource.toDataSource(adapter.plist.get(adapter.getCount() - 1).getAudio_url()), new IOException("unreachable"));
		tap(adapter.getView(adapter.getCount() - 1, null, null).findViewById(R.id.play));
		assertNull(adapter.mediaPlayer);
	}

	@Test
	public void audioListReadiesARecordingOffTheScreensThread() throws Exception {
		AudioListAdapter adapter = audioRows();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(adapter.plist.get(adapter.getCount() - 1).getAudio_url()), new ShadowMediaPlayer.MediaInfo(1000, 3000));
		long clicked = SystemClock.uptimeMillis();
		adapter.getView(adapter.getCount() - 1, null, null).findViewById(R.id.play).performClick();
		// The clock must move less than the 3000 ms preparation delay during the click, so the
		// click did not wait for preparation.
		assertTrue(SystemClock.uptimeMillis() - clicked < 3000);
		// Idling for the delay completes preparation, and playback starts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		assertTrue(adapter.mediaPlayer.isPlaying());
	}

	/** Adds a voice note and opens the voice note list; returns its adapter. */
	private static AudioListAdapter audioRows() throws Exception {
		Backend.start();
		// A unique file name makes the new note the last row.
		post("addvoicenotes", "{\"empid\":\"1\",\"cust_id\":\"3\",\"notes_type\":\"2\",\"audio_url\":\"n" + System.nanoTime() + ".3gp\"}");
		AudioList list = open(R.id.audiolist, AudioList.class);
		Backend.await(() -> list.audiolist.getAdapter() != null);
		return (AudioListAdapter) list.audiolist.getAdapter();
	}

	/** Takes a picture through the camera button and hands it back as the camera app does. */
	private static void capture(Camera cam) {
		cam.btnCamera.performClick();
		Intent capture = shadowOf(cam).getNextStartedActivityForResult().intent;
		shadowOf(cam).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
	}

	private static void delete(File f) {
		// listFiles gives null for a missing path or a plain file, so only an existing folder is
		// emptied, one level deep.
		File[] in = f.listFiles();
		if (in != null) for (File c : in) c.delete();
		f.delete();
	}

	/** Signs in, clicks the main screen entry and builds the screen it opens. */
	private static <T extends Activity> T open(int entry, Class<T> screen) throws Exception {
		MainScreen main = Robolectric.buildActivity(MainScreen.class, Backend.signIn()).setup().get();
		main.findViewById(entry).performClick();
		// The screen is built from the intent the entry's click started, after checking that
		// intent targets this screen.
		return Robolectric.buildActivity(screen, expect(main, screen)).setup().get();
	}

	private static Intent expect(Activity from, Class<?> screen) throws Exception {
		Intent next = Backend.next(from);
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return next;
	}

	private static void select(Spinner s, int position) {
		s.setSelection(position);
		// Idling the main looper runs the selection listener before the test reads its effects.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void tap(View v) {
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void addLine(AddPO po, String supplier) {
		po.eunit.setText("box");
		po.eqty.setText("2");
		po.esupplier.setText(supplier);
		po.badd.performClick();
	}

	/** Picks the first customer and notes type once listed, and a follow-up date in the picker; returns that date. */
	private static String chooseCustomerTypeAndDate(Activity a, Spinner customer, Spinner type, TextView date) throws Exception {
		Backend.await(() -> customer.getCount() > 1 && type.getCount() > 1);
		select(customer, 1);
		select(type, 1);
		date.performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Months count from 0, so month 4 is May and the field shows 2031-05-09.
		picker.updateDate(2031, 4, 9);
		tap(picker.getButton(DialogInterface.BUTTON_POSITIVE));
		assertEquals("2031-05-09", date.getText().toString());
		return "2031-05-09";
	}

	private static AlertDialog awaitDialog(String message) throws Exception {
		// Unlike the contains check in CustomersTest, the message must equal the text exactly.
		Backend.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String text(ListView list, int row, int id) {
		// Builds a fresh row view with no recycled view, so the text comes straight from the
		// adapter's data.
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
	}

	private static JSONObject last(JSONArray a) throws Exception {
		// Throws on an empty array.
		return a.getJSONObject(a.length() - 1);
	}

	private static String post(String api, String json) throws Exception {
		// The body is sent as UTF-8 and the reply is decoded the same way.
		return new String(send(RuntimeEnvironment.getApplication().getString(R.string.baseurl) + api, json.getBytes("UTF-8")), "UTF-8");
	}

	private static String upload(byte[] file) throws Exception {
		return new String(send(RuntimeEnvironment.getApplication().getString(R.string.mediaurl) + "upload.php", file), "UTF-8");
	}

	private static byte[] get(String media) throws Exception {
		// A null body sends a plain GET.
		return send(RuntimeEnvironment.getApplication().getString(R.string.mediaurl) + media, null);
	}

	private static byte[] send(String url, byte[] body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		if (body != null) {
			// Turning on output makes HttpURLConnection send a POST with this body.
			c.setDoOutput(true);
			c.getOutputStream().write(body);
		}
		// Any status but 200 fails the test before the body is read.
		assertEquals(200, c.getResponseCode());
		try (InputStream in = c.getInputStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// Copies in 4096-byte chunks until read reports the end of the stream.
			for (int n; (n = in.read(buf)) > 0;) out.write(buf, 0, n);
			return out.toByteArray();
		}
	}
}
