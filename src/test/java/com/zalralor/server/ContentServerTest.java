package com.zalralor.server;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.HttpClient;
import com.zalralor.xml.PlistFactory;
import com.zalralor.xml.PlistProperties;

import java.util.ArrayList;
import java.util.Vector;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContentServerTest {

	@SuppressWarnings("unchecked")
	private static PlistProperties first(HttpClient client, String url, String list) throws Exception {
		PlistProperties root = PlistFactory.createReader().parse(client.makeHttpGetRequestGetInputStream(url));
		return ((Vector<PlistProperties>) root.getProperty(list)).get(0);
	}

	@Test
	public void postedCommentAndGoingAreReadBackThroughTheAppsUrls() throws Exception {
		ContentServer.start();
		Context context = RuntimeEnvironment.getApplication();
		ConfigurationManager conf = ConfigurationManager.getConfig(context, true);
		HttpClient client = HttpClient.getInstance(context);
		// the device id Robolectric's TelephonyManager gives unless one is set
		String device = "null";

		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("type_id", "fanwall"));
		params.add(new BasicNameValuePair("body", "Front row in Denver"));
		client.postRequest(conf.getCommentsPostUrl("fanwall", conf.getBandId(), "0", device), params);
		PlistProperties comment = first(client, conf.getCommentsUrl("fanwall", conf.getBandId(), "0", 1, device), "comments");
		assertEquals("Front row in Denver", comment.getProperty("body"));
		assertEquals(device, comment.getProperty("user_id"));

		int going = Integer.parseInt((String) first(client, conf.getToursDetailUrl(device, "604"), "tours").getProperty("going"));
		assertEquals("1", client.makeHttpGetRequestGetString(conf.getPostGoingUrl(device, "604")));
		assertEquals("0", client.makeHttpGetRequestGetString(conf.getPostGoingUrl(device, "604")));
		assertEquals(String.valueOf(going + 1), first(client, conf.getToursDetailUrl(device, "604"), "tours").getProperty("going"));
		assertEquals(device, first(client, conf.getToursGoingUsers("604"), "users").getProperty("id"));
	}
}
