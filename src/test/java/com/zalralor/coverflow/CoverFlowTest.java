package com.zalralor.coverflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ArrayAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CoverFlowTest {

	private CoverFlow coverFlow;
	private CoverAdapterView<?> parent;
	private int position = -1;

	@Before
	public void showFourCovers() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		coverFlow = new CoverFlow(activity, null);
		coverFlow.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_gallery_item,
				new String[] { "a", "b", "c", "d" }));
		activity.setContentView(coverFlow);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void selectedCoverIsReportedAndGivesTheSelectedItemId() {
		coverFlow.setOnItemSelectedListener(new CoverAdapterView.OnItemSelectedListener() {
			public void onItemSelected(CoverAdapterView<?> p, View view, int pos, long id) {
				parent = p;
				position = pos;
			}

			public void onNothingSelected(CoverAdapterView<?> p) {
			}
		});
		coverFlow.setSelection(2, true);
		shadowOf(Looper.getMainLooper()).idle();

		assertSame(coverFlow, parent);
		assertEquals(2, position);
		assertEquals(2, coverFlow.getSelectedItemId());
	}

	@Test
	public void clickOnACoverIsReportedWithTheCoverFlowAsParent() {
		coverFlow.setOnItemClickListener(new CoverAdapterView.OnItemClickListener() {
			public void onItemClick(CoverAdapterView<?> p, View view, int pos, long id) {
				parent = p;
				position = pos;
			}
		});
		coverFlow.performItemClick(coverFlow.getSelectedView(), 0, 0);

		assertSame(coverFlow, parent);
		assertEquals(0, position);
	}
}
