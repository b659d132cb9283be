package com.zalralor.helpers;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GraphicsHelperTest {

	/**
	 * The steps ConfigurationManager.makeColorCorrection takes to make a tab colour opaque.
	 */
	@Test
	public void translucentColourMadeOpaqueKeepsItsRgbAndReadsBack() {
		int translucent = Color.parseColor("#80102030");
		assertEquals(0x80, GraphicsHelper.getAlpha(translucent));

		int opaque = GraphicsHelper.changeAlpha(translucent, 255);
		String hex = GraphicsHelper.RgbToHex(255, Color.red(opaque), Color.green(opaque), Color.blue(opaque));

		assertEquals("#FF102030", hex);
		assertEquals(opaque, Color.parseColor(hex));
		assertEquals(Color.argb(255, 5, 0, 10), Color.parseColor(GraphicsHelper.RgbToHex(255, 5, 0, 10)));
	}
}
