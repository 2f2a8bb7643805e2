package tla.app.geologon;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shows the app's information text (infoview layout, @string/info_text).
 */
public class InfoView extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.infoview);
	}
}
