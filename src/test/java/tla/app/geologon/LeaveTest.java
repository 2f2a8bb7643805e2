/*
 * Walks the leave request screen opened from MainScreen: Save with no dates is refused, two date
 * picks fill the from and to fields, and a save with a unique reason must bring the success
 * dialog, whose button returns to MainScreen. Two image buttons then open MainScreen and, after a
 * confirm dialog, Logout.
 */
package tla.app.geologon;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LeaveTest {

	@Test
	public void leaveRefusesEmptyFieldAndPostsRequest() throws Exception {
		MainScreen main = Robolectric.buildActivity(MainScreen.class, Backend.signIn()).setup().get();
		main.findViewById(R.id.imageView7).performClick();
		Leave leave = Robolectric.buildActivity(Leave.class, Backend.next(main)).setup().get();
		leave.findViewById(R.id.save).performClick();
		assertEquals("Select From Date", ShadowToast.getTextOfLatestToast());
		pick(leave, R.id.datepickerbutton, 5);
		pick(leave, R.id.datepickerbutton1, 7);
		assertEquals("2030-01-05", ((TextView) leave.findViewById(R.id.fromdate)).getText().toString());
		assertEquals("2030-01-07", ((TextView) leave.findViewById(R.id.todate)).getText().toString());
		((EditText) leave.findViewById(R.id.reason)).setText("Family function " + System.nanoTime());
		leave.findViewById(R.id.save).performClick();
		// Uses the dialog wait shared from TeamTest.
		TeamTest.awaitDialog("Leave added Successfully").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(MainScreen.class.getName(), Backend.next(leave).getComponent().getClassName());
		leave.findViewById(R.id.imageView1).performClick();
		assertEquals(MainScreen.class.getName(), Backend.next(leave).getComponent().getClassName());
		leave.findViewById(R.id.imageView2).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(Logout.class.getName(), Backend.next(leave).getComponent().getClassName());
	}

	private static void pick(Leave leave, int button, int day) {
		leave.findViewById(button).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from 0, so month 0 with day 5 gives 2030-01-05.
		picker.updateDate(2030, 0, day);
		picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		// Runs work posted to the main looper, so the date field is filled before it is read.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
