/*
 * Sends one local file as a multipart/form-data POST over HttpURLConnection, with the whole call
 * blocking the thread it runs on. It writes a single part, then reads the status, and returns the
 * reply body only when the status is 200.
 */
package tla.app.geologon;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts a file to the media server. Runs on a background thread (Camera's and AudioRecording's
 * AsyncTask).
 */
public class Upload {

	/**
	 * Sends the file as multipart/form-data in the field "uploaded_file" and returns the server's
	 * reply (the stored file name), or null when the upload fails.
	 */
	public String uploadFile(String file, String url) {
		String lineEnd = "\r\n";
		String twoHyphens = "--";
		// Adds the current time to the boundary so the same boundary is unlikely to occur inside
		// the file's bytes.
		String boundary = "*****" + System.currentTimeMillis() + "*****";
		HttpURLConnection conn = null;
		try {
			File sourceFile = new File(file);
			FileInputStream fileInputStream = new FileInputStream(sourceFile);

			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

			DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
			// Part header: an opening boundary line, the disposition naming the field and the
			// file, the content type, and a blank line before the raw bytes.
			dos.writeBytes(twoHyphens + boundary + lineEnd);
			dos.writeBytes("Content-Disposition: form-data; name=\"uploaded_file\"; filename=\""
					+ sourceFile.getName() + "\"" + lineEnd);
			dos.writeBytes("Content-Type: application/octet-stream" + lineEnd);
			dos.writeBytes(lineEnd);

			byte[] buffer = new byte[4096];
			int bytesRead;
			// Copies the file in chunks of up to 4096 bytes; read returns -1 at the end of the
			// file.
			while ((bytesRead = fileInputStream.read(buffer)) != -1) {
				dos.write(buffer, 0, bytesRead);
			}
			dos.writeBytes(lineEnd);
			// The closing boundary ends in "--", which marks this as the last part.
			dos.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
			fileInputStream.close();
			dos.flush();
			dos.close();

			// Reading the status sends the request and waits for the reply headers.
			int serverResponseCode = conn.getResponseCode();
			System.out.println("Upload response code: " + serverResponseCode);
			// A status other than 200 returns null without reading the body.
			if (serverResponseCode != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Reuses the same 4096-byte buffer to collect the reply, then decodes it as UTF-8.
			while ((bytesRead = in.read(buffer)) != -1) {
				out.write(buffer, 0, bytesRead);
			}
			in.close();
			return new String(out.toByteArray(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// Runs on every path, including the early returns, so the connection is always
			// released.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
