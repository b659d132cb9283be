package com.zalralor.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {

	private HttpServer server;
	private String base;
	private String contentType;
	private byte[] body;

	@Before
	public void startServer() throws Exception {
		server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", this::answer);
		server.start();
		base = "http://localhost:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private void answer(HttpExchange ex) throws java.io.IOException {
		contentType = ex.getRequestHeaders().getFirst("Content-Type");
		body = readAll(ex.getRequestBody());
		String path = ex.getRequestURI().getPath();
		byte[] out = new byte[0];
		int code = 200;
		if (path.equals("/post")) {
			out = "ok".getBytes("UTF-8");
		} else if (path.equals("/qr")) {
			ex.getResponseHeaders().add("Location", "moro://NewsDetailViewController?id=3");
			code = 302;
		} else {
			code = 404;
		}
		ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
		ex.getResponseBody().write(out);
		ex.close();
	}

	private static byte[] readAll(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toByteArray();
	}

	@Test
	public void formPostSendsEncodedFieldsAndGivesTheAnswer() throws Exception {
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("body", "a b&c=ü"));
		params.add(new BasicNameValuePair("device_id", "7"));

		String answer = HttpClient.getInstance(RuntimeEnvironment.getApplication()).postRequest(base + "/post", params);

		assertEquals("ok", answer);
		assertTrue(contentType.startsWith("application/x-www-form-urlencoded"));
		String[] fields = new String(body, "UTF-8").split("&");
		assertEquals("a b&c=ü", URLDecoder.decode(fields[0].substring("body=".length()), "UTF-8"));
		assertEquals("device_id=7", fields[1]);
	}

	@Test
	public void scannedLinkGivesItsRedirectTargetAndDeadLinkGivesNull() {
		HttpClient client = HttpClient.getInstance(RuntimeEnvironment.getApplication());
		assertEquals("moro://NewsDetailViewController?id=3", client.executeHttpMethod(base + "/qr", false));
		assertNull(client.executeHttpMethod(base + "/gone", false));
	}

	@Test
	public void pictureIsUploadedAsMultipartWithTheFields() throws Exception {
		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pic.jpg");
		FileOutputStream out = new FileOutputStream(picture);
		out.write(new byte[] { (byte) 0xFF, (byte) 0xD8, 1, 2, 3 });
		out.close();
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("body", "look"));

		new MultipartPostRequest(base + "/post", params, picture.getPath(), "image").uploadPicture();

		assertTrue(contentType.startsWith("multipart/form-data; boundary="));
		String boundary = contentType.substring(contentType.indexOf('=') + 1);
		String sent = new String(body, "ISO-8859-1");
		String[] parts = sent.split("--" + boundary);
		assertEquals(4, parts.length);
		assertTrue(parts[1].contains("name=\"body\"") && parts[1].endsWith("\r\n\r\nlook\r\n"));
		assertTrue(parts[2].contains("name=\"image\"; filename=\"pic.jpg\"") && parts[2].contains("image/jpeg"));
		assertTrue(parts[2].endsWith("\r\n\r\n\u00FF\u00D8\u0001\u0002\u0003\r\n"));
		assertEquals("--\r\n", parts[3]);
	}
}
