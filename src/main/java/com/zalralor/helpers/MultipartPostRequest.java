package com.zalralor.helpers;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * A multipart/form-data POST of the text pairs plus one file part.
 */
public class MultipartPostRequest {

	public static final String TAG = MultipartPostRequest.class.getName();

	private static final String BOUNDARY = "----MultipartPostRequestBoundary";
	private static final String CRLF = "\r\n";

	private String url;
	private List<NameValuePair> params;
	private String filePath;
	private String fileField;

	/**
	 * @param filePath path of the file to send
	 * @param fileField form field name of the file part
	 */
	public MultipartPostRequest(String url, List<NameValuePair> params, String filePath, String fileField) {
		this.url = url;
		this.params = params;
		this.filePath = filePath;
		this.fileField = fileField;
	}

	/**
	 * Sends the request and reads the answer, which is not used. Failures are only logged.
	 */
	public void uploadPicture() {
		try {
			File file = new File(filePath);
			String type = URLConnection.guessContentTypeFromName(file.getName());
			if (type == null) {
				type = "application/octet-stream";
			}

			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());

			for (NameValuePair pair : params) {
				out.write(("--" + BOUNDARY + CRLF
						+ "Content-Disposition: form-data; name=\"" + pair.getName() + "\"" + CRLF
						+ "Content-Type: text/plain; charset=UTF-8" + CRLF + CRLF).getBytes("UTF-8"));
				if (pair.getValue() != null) {
					out.write(pair.getValue().getBytes("UTF-8"));
				}
				out.writeBytes(CRLF);
			}

			out.write(("--" + BOUNDARY + CRLF
					+ "Content-Disposition: form-data; name=\"" + fileField + "\"; filename=\"" + file.getName() + "\"" + CRLF
					+ "Content-Type: " + type + CRLF + CRLF).getBytes("UTF-8"));
			FileInputStream in = new FileInputStream(file);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			in.close();
			out.writeBytes(CRLF + "--" + BOUNDARY + "--" + CRLF);
			out.close();

			InputStream answer = conn.getInputStream();
			while (answer.read(buffer) != -1) {
			}
			answer.close();
		} catch (Exception e) {
			Logger.loge(TAG, "Upload to " + url + " failed: " + e.getMessage());
		}
	}
}
