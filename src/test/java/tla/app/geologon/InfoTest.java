/*
 * Checks both buttons of InfoActivity: button2 only shows a toast, while button1 starts InfoView,
 * which must show the info_text string resource.
 */
package tla.app.geologon;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InfoTest {

	@Test
	public void documentButtonOpensInfoTextAndVideoButtonToasts() {
		InfoActivity info = Robolectric.buildActivity(InfoActivity.class).setup().get();
		info.findViewById(R.id.button2).performClick();
		assertEquals("No video is presently available", ShadowToast.getTextOfLatestToast());
		info.findViewById(R.id.button1).performClick();
		// getNextStartedActivity gives the intent button1 started, so InfoView opens as it would
		// after the click.
		InfoView view = Robolectric.buildActivity(InfoView.class, shadowOf(info).getNextStartedActivity()).setup().get();
		assertEquals(view.getString(R.string.info_text), ((TextView) view.findViewById(R.id.infotext)).getText().toString());
	}
}
