/*
 * Edits a currency amount by keeping a digits-only string, numberString, and showing it through
 * NumberFormat with a decimal point put back in. The digits of default_currency_value, with its
 * dot removed, form the empty state. Typed digits shift in from the right, and each result is
 * pushed onto history so that delete can step back. insertDecimalAndDisplay trims extra leading
 * zeros, reinserts the dot, parses amount and sets the formatted text.
 */
package com.zalralor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

import com.zalralor.DrakeApp.R;
import com.zalralor.helpers.StringHelper;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * A TextView designed exclusively for displaying currency 
 * amounts. Currency format text must be handled differently 
 * depending on whether the user has just entered their first 
 * digit ("1") or if they are resuming an addition to a pre-
 * existing string ("1" + "0" = "10").
 *
 */
public class CurrencyTextView extends EditText {

	private NumberFormat currencyFormatter = NumberFormat.getCurrencyInstance();
	private String numberString, displayString, localDefaultMinusDecimal;
	/**
	 * Seeded with the default digits; its top always equals numberString, so whenever numberString
	 * differs from the default it holds at least two entries for delete to use.
	 */
	private List<String> history = new ArrayList<String>();
	private Double amount;
	/**
	 * -1 when the default has no dot, in which case no dot is inserted.
	 */
	private int decimalIdx;
	private final String localDefault;
	
	public CurrencyTextView(Context context) {
		super(context);
		localDefault = context.getResources().getString(R.string.default_currency_value);
		localDefaultMinusDecimal = localDefault.replace(".", "");		
		decimalIdx = localDefault.indexOf(".");
		init();
	}
	
	public CurrencyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		localDefault = context.getResources().getString(R.string.default_currency_value);
		localDefaultMinusDecimal = localDefault.replace(".", "");
		decimalIdx = localDefault.indexOf(".");
		init();
	}
	
	private void init() {
		numberString = new String(localDefaultMinusDecimal);
		history.add(numberString);
		amount = Double.valueOf(localDefault);
		setText(currencyFormatter.format(amount));		
	}

	public Double getAmount() {
		return amount;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean keyHandled = false;
		String s;
		// if we are on backspace key, go to the last value
		// (if clean slate, no action)
		if (keyCode == KeyEvent.KEYCODE_DEL) {
			if (numberString.equals(localDefaultMinusDecimal)) {
				keyHandled = false;
			} else {
				numberString = history.get(history.size() - 2);
				history.remove(history.size() - 1);
				insertDecimalAndDisplay();
				keyHandled = true;
			}
		} else {
			
			char newChar = (char)event.getUnicodeChar();
			
			// For example, with default digits 000, typing 5 gives 005 through isDefault, then 3
			// gives 053 through isDefaultPlusX(1). Non-digit keys change nothing and, like digits,
			// are reported as unhandled.
			if (Character.isDigit(newChar)) {
				if (isDefault()) {					
					numberString = StringHelper.buildString(localDefaultMinusDecimal.substring(0, localDefaultMinusDecimal.length() - 1), 
															String.valueOf(newChar));
				} else if (isDefaultPlusX(1)) {
					s = numberString.substring(numberString.length() - 1, numberString.length());
					
					numberString = StringHelper.buildString(localDefaultMinusDecimal.substring(0, localDefaultMinusDecimal.length() - 2), 
															String.valueOf(s), 
															String.valueOf(newChar));
				} else if (isDefaultPlusX(2)) {
					String s1 = numberString.substring(numberString.length() - 2, numberString.length() - 1);
					String s2 = numberString.substring(numberString.length() - 1, numberString.length());
					
					numberString = StringHelper.buildString(localDefaultMinusDecimal.substring(0, localDefaultMinusDecimal.length() - 2), 
											String.valueOf(s1), 
											String.valueOf(s2), 
											String.valueOf(newChar));
				} else if (isDefaultPlusX(3)) {
					String s1 = numberString.substring(numberString.length() - 3, numberString.length() - 2);
					String s2 = numberString.substring(numberString.length() - 2, numberString.length() - 1);
					String s3 = numberString.substring(numberString.length() - 1, numberString.length());
					
					numberString = StringHelper.buildString(localDefaultMinusDecimal.substring(0, localDefaultMinusDecimal.length() - 2), 
											String.valueOf(s1), 
											String.valueOf(s2), 
											String.valueOf(s3), 
											String.valueOf(newChar));					
				} else {
					numberString = numberString + newChar;
				}
				
				history.add(numberString);
				insertDecimalAndDisplay();

			}
			keyHandled = false;
		}
		
		return keyHandled;

	}

	private void insertDecimalAndDisplay() {
		// strip leading 0s if necessary
		while (numberString.length() > localDefaultMinusDecimal.length() &&
			   numberString.substring(0, 1).equals("0")) {
			numberString = numberString.substring(1, numberString.length());
		}
		StringBuffer sb = new StringBuffer(numberString);
		// The dot goes length - 1 - decimalIdx characters in. With decimalIdx 1, 053 becomes 0.53
		// and 1234 becomes 12.34, which Double.valueOf then parses.
		if (decimalIdx >= 0)
			sb.insert(numberString.length() - 1 - decimalIdx, ".");
		displayString = sb.toString();
		amount = Double.valueOf(displayString);
		setText(currencyFormatter.format(amount));
	}
	
	private boolean isDefault() {
		return numberString.equals(localDefaultMinusDecimal);
	}
	
	/**
	 * Compares numberString and the default digits after cutting the last x characters from each.
	 */
	private boolean isDefaultPlusX(int x) {
		return numberString.substring(0, numberString.length() - x).equals(
			   localDefaultMinusDecimal.substring(0, localDefaultMinusDecimal.length() - x));
	}
}
