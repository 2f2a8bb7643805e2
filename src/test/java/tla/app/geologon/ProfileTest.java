package tla.app.geologon;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	@Test
	public void profileShowsAndUpdateSavesCountryAndState() throws Exception {
		MainScreen main = Robolectric.buildActivity(MainScreen.class, Backend.signIn()).setup().get();
		main.findViewById(R.id.imageView10).performClick();
		Intent profile = Backend.next(main);
		assertEquals("rep@example.com", profile.getStringExtra("emailid"));
		ProfieView view = Robolectric.buildActivity(ProfieView.class, profile).setup().get();
		Backend.await(() -> "Ravi".equals(text(view, R.id.textView5)));
		String state = text(view, R.id.textView27);
		view.findViewById(R.id.update).performClick();
		Profileupdate update = Robolectric.buildActivity(Profileupdate.class, Backend.next(view)).setup().get();
		Spinner countries = (Spinner) update.findViewById(R.id.emp_country), states = (Spinner) update.findViewById(R.id.emp_state);
		// Country answers at once now: the lists still start with the employee's own entries, each entry once.
		Backend.await(() -> states.getAdapter() != null);
		assertEquals(text(view, R.id.textView29), countries.getAdapter().getItem(0));
		assertEquals(2, countries.getAdapter().getCount());
		assertEquals(state, states.getAdapter().getItem(0));
		assertEquals(3, states.getAdapter().getCount());
		String other = state.equals("Karnataka") ? "Maharashtra" : "Karnataka";
		states.setSelection(states.getAdapter().getItem(1).equals(other) ? 1 : 2);
		Backend.await(() -> (other.equals("Karnataka") ? "KA" : "MH").equals(update.mStateid));
		String city = "Pune " + System.nanoTime();
		((EditText) update.findViewById(R.id.emp_city)).setText(city);
		update.findViewById(R.id.save).performClick();
		TeamTest.awaitDialog("Profile Updated Successfully ");
		ProfieView again = Robolectric.buildActivity(ProfieView.class, profile).setup().get();
		Backend.await(() -> city.equals(text(again, R.id.textView23)));
		assertEquals(other, text(again, R.id.textView27));
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
