package tla.app.geologon;

import java.io.FileInputStream;

/**
 * The constructor keeps none of its arguments, and Send_Now always returns null.
 */
public class HttpFileUpload {

	public HttpFileUpload(String urlString, String params1, String params2,
			String fname) {
	}

	public Boolean Send_Now(FileInputStream fstrm) {
		return null;
	}

}
