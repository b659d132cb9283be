package com.zalralor.DrakeApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.zalralor.userActions.UserActionsTabs;

import java.text.NumberFormat;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TipCalculatorTest {

	/** Home's update check rebuilds the shared configuration; it ends before the next test. */
	@After
	public void tearDown() {
		AppHost.idleQuietly();
	}

	@Test
	public void typedBillGivesTipTotalAndSplitsInTheLocalesCurrency() throws Exception {
		AppHost.device();
		TipCalculator calc = (TipCalculator) AppHost.more(AppHost.home(), "Tip Calculator");
		NumberFormat money = NumberFormat.getCurrencyInstance();
		TextView bill = (TextView) calc.findViewById(R.id.check_amount);
		for (int key : new int[] {KeyEvent.KEYCODE_5, KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_1}) {
			bill.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
		}
		assertEquals(money.format(50.01), bill.getText().toString());
		((Spinner) calc.findViewById(R.id.tip_percentage)).setSelection(3);
		((Spinner) calc.findViewById(R.id.split_amount)).setSelection(2);
		AppHost.idleQuietly();

		assertEquals(money.format(10.002), ((TextView) calc.findViewById(R.id.tip_amount)).getText().toString());
		assertEquals(money.format(60.012), ((TextView) calc.findViewById(R.id.total_amount)).getText().toString());
		// 60.01 three ways: the odd cent goes to the first
		TableLayout splits = (TableLayout) calc.findViewById(R.id.item_table);
		assertEquals(3, splits.getChildCount());
		assertEquals(money.format(20.01), ((TextView) ((TableRow) splits.getChildAt(0)).getChildAt(2)).getText().toString());
		assertEquals(money.format(20.00), ((TextView) ((TableRow) splits.getChildAt(2)).getChildAt(2)).getText().toString());

		calc.findViewById(UserActionsTabs.BUTTON_SHARE.hashCode()).performClick();
		AlertDialog how = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(how).clickOnItem(1);
		AppHost.idleUntil(() -> shadowOf(calc).peekNextStartedActivity() != null);
		Intent email = (Intent) shadowOf(calc).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, email.getAction());
		String receipt = email.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(receipt, receipt.contains("Check Amount:</td><td>" + money.format(50.01) + "<") && receipt.contains("Check split (3)") && receipt.contains("Split 3 - </td><td>(" + money.format(20.00) + ")") && receipt.contains("<strong>" + money.format(60.01) + "</strong>"));
		AppHost.idleUntil(() -> calc.getString(R.string.receipt_shared).equals(ShadowToast.getTextOfLatestToast()));
	}
}
