/*
 * Drives the profile screens the way a user reaches them. Each test signs in, follows the intents
 * that each screen starts through Backend.next, and builds the next activity from that intent.
 * Results are checked on the screens and on a freshly built profile view that must read back what
 * was saved. The update screen's state spinner only takes effect once mStateid changes, so every
 * test waits for that before it presses save.
 */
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	@Test
	public void profileShowsAndUpdateSavesCountryAndState() throws Exception {
		// Backend.signIn yields the intent a successful login starts, so the main screen opens
		// already signed in as the rep.
		MainScreen main = Robolectric.buildActivity(MainScreen.class, Backend.signIn()).setup().get();
		main.findViewById(R.id.imageView10).performClick();
		Intent profile = Backend.next(main);
		assertEquals("rep@example.com", profile.getStringExtra("emailid"));
		// The profile intent is kept so it can open a second, fresh view at the end, and that view
		// must load the saved values again.
		ProfieView view = Robolectric.buildActivity(ProfieView.class, profile).setup().get();
		// The view fills its fields asynchronously, so the test waits for the employee's name
		// before it reads the state field, which could otherwise still be empty.
		Backend.await(() -> "Ravi".equals(text(view, R.id.textView5)));
		String state = text(view, R.id.textView27);
		view.findViewById(R.id.update).performClick();
		Profileupdate update = Robolectric.buildActivity(Profileupdate.class, Backend.next(view)).setup().get();
		Spinner countries = (Spinner) update.findViewById(R.id.emp_country), states = (Spinner) update.findViewById(R.id.emp_state);
		// Country answers at once now: the lists still start with the employee's own entries, each entry once.
		Backend.await(() -> states.getAdapter() != null);
		// Each list starts with the value the profile shows and lists every entry once, so there
		// are two countries and three states.
		assertEquals(text(view, R.id.textView29), countries.getAdapter().getItem(0));
		assertEquals(2, countries.getAdapter().getCount());
		assertEquals(state, states.getAdapter().getItem(0));
		assertEquals(3, states.getAdapter().getCount());
		// Picks the known state the employee is not in, so a profile in Karnataka switches to
		// Maharashtra, and any other state switches to Karnataka.
		String other = state.equals("Karnataka") ? "Maharashtra" : "Karnataka";
		// The wanted state is at position 1 or 2, depending on the list's order, so the index is
		// chosen by looking at item 1.
		states.setSelection(states.getAdapter().getItem(1).equals(other) ? 1 : 2);
		// Saving only after mStateid holds the chosen state's code makes sure the save carries the
		// new selection.
		Backend.await(() -> (other.equals("Karnataka") ? "KA" : "MH").equals(update.mStateid));
		// The nanoTime suffix makes the city unique for each run, so finding it later proves that
		// this save reached the server.
		String city = "Pune " + System.nanoTime();
		((EditText) update.findViewById(R.id.emp_city)).setText(city);
		update.findViewById(R.id.save).performClick();
		TeamTest.awaitDialog("Profile Updated Successfully ");
		ProfieView again = Robolectric.buildActivity(ProfieView.class, profile).setup().get();
		Backend.await(() -> city.equals(text(again, R.id.textView23)));
		assertEquals(other, text(again, R.id.textView27));
	}

	@Test
	public void saveBeforeTheProfileArrivesAsksForAState() throws Exception {
		// Not yet made visible, so the main looper has not idled since onResume asked for the employee record.
		Profileupdate update = Robolectric.buildActivity(Profileupdate.class, updateIntent()).create().start().resume().get();
		update.findViewById(R.id.save).performClick();
		assertEquals("Plese  Select State", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void updateBackOnTopGivesEachListedStateItsOwnCode() throws Exception {
		Intent edit = updateIntent();
		// The controller is kept, not just the activity, so the screen can be paused and resumed
		// around the second one.
		ActivityController<Profileupdate> first = Robolectric.buildActivity(Profileupdate.class, edit).setup();
		Spinner states = (Spinner) first.get().findViewById(R.id.emp_state);
		Backend.await(() -> states.getAdapter() != null);
		String state = (String) states.getAdapter().getItem(0), other = state.equals("Karnataka") ? "Maharashtra" : "Karnataka";
		// A second update screen on top saves the other state; the first one then comes back.
		first.pause();
		Profileupdate second = Robolectric.buildActivity(Profileupdate.class, edit).setup().get();
		Spinner states2 = (Spinner) second.findViewById(R.id.emp_state);
		Backend.await(() -> states2.getAdapter() != null);
		states2.setSelection(states2.getAdapter().getItem(1).equals(other) ? 1 : 2);
		Backend.await(() -> code(other).equals(second.mStateid));
		second.findViewById(R.id.save).performClick();
		TeamTest.awaitDialog("Profile Updated Successfully ");
		// When it resumes, the first screen must reload, and its state list must then start with
		// the state that the second screen saved.
		first.resume();
		Backend.await(() -> other.equals(states.getAdapter().getItem(0)));
		// Selecting the original state must now give that state's own code, even though the list
		// order has changed since the screen first loaded.
		states.setSelection(states.getAdapter().getItem(1).equals(state) ? 1 : 2);
		Backend.await(() -> code(state).equals(first.get().mStateid));
	}

	/** Signs in and opens the profile's update screen as a user does: main screen, profile, Update. */
	private static Intent updateIntent() throws Exception {
		MainScreen main = Robolectric.buildActivity(MainScreen.class, Backend.signIn()).setup().get();
		main.findViewById(R.id.imageView10).performClick();
		ProfieView view = Robolectric.buildActivity(ProfieView.class, Backend.next(main)).setup().get();
		view.findViewById(R.id.update).performClick();
		return Backend.next(view);
	}

	/**
	 * Maps only the two states these tests use, so any value other than Karnataka yields MH.
	 */
	private static String code(String state) {
		return state.equals("Karnataka") ? "KA" : "MH";
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
