/*
 * Checks that on a first run, with nothing stored, the splash screen starts the login screen and
 * the socket service.
 */
package tla.app.geologon;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void splashOpensLoginOnFirstRun() throws Exception {
		MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent next = Backend.next(splash);
		assertEquals(NewLogin.class.getName(), next.getComponent().getClassName());
		assertEquals(SocketService.class.getName(), shadowOf(splash).getNextStartedService().getComponent().getClassName());
	}
}
