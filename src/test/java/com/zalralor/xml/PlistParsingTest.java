package com.zalralor.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.graphics.Color;

import com.zalralor.models.TabsConfigurationDataModel;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowXml.class)
public class PlistParsingTest {

	private static InputStream plist(String body) throws Exception {
		return new ByteArrayInputStream(("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<!DOCTYPE plist PUBLIC \"-//Apple//DTD PLIST 1.0//EN\" \"http://www.apple.com/DTDs/PropertyList-1.0.dtd\">\n"
				+ "<plist version=\"1.0\"><dict>" + body + "</dict></plist>").getBytes("UTF-8"));
	}

	@Test
	public void tabsConfigurationIsReadFromNestedDictsAndArrays() throws Exception {
		TabsConfigurationDataModel tabs = new TabsConfigurationDataModel(RuntimeEnvironment.getApplication(), plist(
				"<key>kBandID</key><integer>42</integer>"
				+ "<key>tier</key><string>pro</string>"
				+ "<key>kHasMozes</key><string>1</string>"
				+ "<key>sections</key><dict><key>kTabData</key><array>"
				+ "<dict><key>kTabController</key><string>NewsViewController</string>"
				+ "<key>kTabDisplayName</key><string>News &amp; Tweets</string>"
				+ "<key>icon_text_rgba</key><dict><key>red</key><integer>255</integer><key>green</key><integer>0</integer>"
				+ "<key>blue</key><integer>16</integer><key>alpha</key><integer>128</integer></dict></dict>"
				+ "<dict><key>extra</key><array><array><real>1.5</real></array><true/><date>2011-01-01T00:00:00Z</date></array>"
				+ "<key>kTabController</key><string>More</string></dict>"
				+ "</array></dict>"));

		assertEquals("42", tabs.getAppId());
		assertEquals(TabsConfigurationDataModel.TIER_PRO, tabs.getTier());
		assertEquals("true", tabs.getMailingListConfig().get(TabsConfigurationDataModel.K_HAS_MOZES));
		assertEquals("false", tabs.getMailingListConfig().get(TabsConfigurationDataModel.K_HAS_GENRE_LIST));
		assertEquals(Arrays.asList("NewsViewController", "More"), Arrays.asList(tabs.getAllSections()));
		assertEquals(Arrays.asList("News & Tweets", null), Arrays.asList(tabs.getAllSectionsNames()));
		assertEquals(String.valueOf(Color.argb(128, 255, 0, 16)),
				tabs.getTabData().get(0).getValue(TabsConfigurationDataModel.TAB_ICON_TEXT_RGBA));
	}

	@Test
	public void keyIsLookedUpInTheDictOrBelowIt() throws Exception {
		PlistProperties root = PlistFactory.createReader().parse(plist(
				"<key>list</key><array><array><string>a</string></array><false/><string></string>"
				+ "<dict><key>user</key><dict><key>id</key><string>9</string></dict></dict></array>"));

		Vector<?> list = (Vector<?>) root.getProperty("list");
		assertEquals(Arrays.asList(new Vector<Object>(Arrays.asList("a")), "false", ""), list.subList(0, 3));
		assertEquals("9", ((PlistProperties) root.getPropertyRecursive("user")).getProperty("id"));
		assertEquals("fallback", root.getProperty("absent", "fallback"));
		assertNull(root.getPropertyRecursive("absent"));
		try {
			root.getProperty("absent");
			fail();
		} catch (PlistReaderException expected) {
		}
	}

	@Test
	public void aCutOffPlistIsAnErrorNotAPartialDict() throws Exception {
		try {
			PlistFactory.createReader().parse(new ByteArrayInputStream("<plist version=\"1.0\"><dict><key>kBandID</key><integer>42".getBytes("UTF-8")));
			fail();
		} catch (Exception expected) {
		}
	}
}
