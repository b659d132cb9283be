package com.zalralor.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * One shared client for every plain HTTP request of the app. Failures are logged and give null,
 * so no method throws.
 */
public class HttpClient {

	public static final String TAG = HttpClient.class.getName();

	private static final int TIMEOUT = 30000;

	private static HttpClient instance;

	private HttpClient() {
	}

	/**
	 * The context is not needed for plain connections; the parameter keeps the callers' form.
	 */
	public static synchronized HttpClient getInstance(Context context) {
		if (instance == null) {
			instance = new HttpClient();
		}
		return instance;
	}

	private HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		return conn;
	}

	/**
	 * Returns the body of a GET as a stream, or null when the request fails. The caller closes it.
	 */
	public InputStream makeHttpGetRequestGetInputStream(String url) {
		try {
			return open(url).getInputStream();
		} catch (Exception e) {
			Logger.loge(TAG, "GET " + url + " failed: " + e.getMessage());
			return null;
		}
	}

	/**
	 * Returns the body of a GET as UTF-8 text, or null when the request fails.
	 */
	public String makeHttpGetRequestGetString(String url) {
		return toText(makeHttpGetRequestGetInputStream(url));
	}

	/**
	 * Returns the body of a GET as bytes, or null when the request fails.
	 */
	public byte[] getBytes(String url) {
		return readAll(makeHttpGetRequestGetInputStream(url));
	}

	/**
	 * Returns the image a GET answers with, or null when the request or the decoding fails.
	 */
	public Bitmap getImageBitmap(String url) {
		byte[] data = getBytes(url);
		if (data == null) {
			return null;
		}
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	/**
	 * Posts the pairs as an url-encoded form and returns the answer as a stream, or null when the
	 * request fails.
	 */
	public InputStream postRequestGetInputStream(String url, List<NameValuePair> params) {
		try {
			StringBuilder form = new StringBuilder();
			for (NameValuePair pair : params) {
				if (form.length() > 0) {
					form.append('&');
				}
				form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=');
				if (pair.getValue() != null) {
					form.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
				}
			}
			HttpURLConnection conn = open(url);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			return conn.getInputStream();
		} catch (Exception e) {
			Logger.loge(TAG, "POST " + url + " failed: " + e.getMessage());
			return null;
		}
	}

	/**
	 * Posts the pairs as an url-encoded form and returns the answer as UTF-8 text, or null when
	 * the request fails.
	 */
	public String postRequest(String url, List<NameValuePair> params) {
		return toText(postRequestGetInputStream(url, params));
	}

	/**
	 * Requests url and returns the address it leads to: the target of its redirect, or url itself
	 * when it answers without one. Redirects are not followed further (its caller passes
	 * followRedirects false). Returns null when the address cannot be reached or answers with an
	 * error.
	 */
	public String executeHttpMethod(String url, boolean followRedirects) {
		try {
			HttpURLConnection conn = open(url);
			conn.setInstanceFollowRedirects(false);
			int code = conn.getResponseCode();
			String location = conn.getHeaderField("Location");
			conn.disconnect();
			if (code >= 400) {
				return null;
			}
			if (code < 300 || location == null) {
				return url;
			}
			return new URI(url).resolve(location).toString();
		} catch (Exception e) {
			Logger.loge(TAG, "Request to " + url + " failed: " + e.getMessage());
		}
		return null;
	}

	private static String toText(InputStream is) {
		byte[] data = readAll(is);
		if (data == null) {
			return null;
		}
		try {
			return new String(data, "UTF-8");
		} catch (IOException e) {
			return null;
		}
	}

	private static byte[] readAll(InputStream is) {
		if (is == null) {
			return null;
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = is.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			is.close();
			return out.toByteArray();
		} catch (IOException e) {
			Logger.loge(TAG, "Reading the answer failed: " + e.getMessage());
			return null;
		}
	}
}
