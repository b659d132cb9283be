/*
 * Computes a tip, a total and a per-person split from a check amount and two spinners, and can
 * email the result as an HTML receipt. onCreate styles the views and connects the amount field's
 * text watcher and both spinner listeners to calculate(). calculate() reads the check amount, the
 * tip percentage held in tipPercVal and the split count, then writes the tip, the total and one
 * table row per person. The tip listener has to set tipPercVal before calculate() can produce
 * output. When the sharing dialog is requested, setEmailBody() reads back the texts that
 * calculate() left in the views, including the rows of itemTable.
 */
package com.zalralor.DrakeApp;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.zalralor.cache.Cache;
import com.zalralor.events.TextWatcherAdapter;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.Utils;
import com.zalralor.userActions.OnUserActionSharing;
import com.zalralor.userActions.UserActionsTabs;
import com.zalralor.views.CurrencyTextView;

import java.text.NumberFormat;

public class TipCalculator extends MoroActivity implements OnUserActionSharing {

	public final static String TAG = TipCalculator.class.getName();

	private ConfigurationManager confMan;
	private TableLayout checkTable;
	private TextView checkLabel;
	private CurrencyTextView checkAmountEdit;
	private TextView tipLabel;
	private Spinner tipPercSpn;
	private TextView tipAmountEdit;
	private TableLayout splitTable;
	private TextView splitLabel;
	private Spinner splitAmount;
	private TableLayout itemTable;
	private TableLayout totalTable;
	private TextView totalLabel;
	private TextView totalAmount;
	private LinearLayout receiptBody;

	/**
	 * Number of people. calculate() sets it from the split spinner position plus one, and
	 * setEmailBody() reads it again to walk the rows.
	 */
	private Integer splitWays;
	/**
	 * Tip percentage as text, written only by TipPercentageSelectedListener. It is null until that
	 * spinner first reports a selection, and while it is null calculate() stops at the parse.
	 */
	private String tipPercVal;
	private Float checkAmount;
	private Float tipPercentage;
	private ImageView background;
	private TextView information;
	private LinearLayout commentsBottomTabsContainer;
	private UserActionsTabs bottomTabs;
	private ImageView receiptTop;
	private ImageView receiptBottom;

	private String receiptEmailBody;

	private String splitVal;

	private String name;

	private String deviceId;

	private String itemAmtStr;

	/**
	 * Currency formatter for the default locale, created in onCreate before the first call to
	 * calculate() uses it.
	 */
	NumberFormat currFormat;

	/**
	 * Created during activity construction, so posted runnables run on the thread that built the
	 * activity.
	 */
	private Handler handler = new Handler();
	private ProgressBar progress;
	
	private Runnable calcReady = new Runnable() {
		@Override
		public void run() {
		}
	};

	private Runnable error = new Runnable() {
		@Override
		public void run() {
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		 currFormat = NumberFormat.getCurrencyInstance();
		setContentView(R.layout.tip_calculator);

		confMan = ConfigurationManager.getConfig(getApplicationContext());
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE) ;
		deviceId = tm.getDeviceId();
		name = confMan.getBandName();
		setTitle(Utils.getTitle("TipCalcViewController", getApplicationContext()));
		RelativeLayout content = (RelativeLayout) findViewById(R.id.window_container);

		final ScrollView scrollView = (ScrollView) findViewById(R.id.content_scroller);
		background = (ImageView) findViewById(R.id.background_image);
		final String tipCalcBgUrl = confMan.getTipcalcBackgroundUrl();
		// With a configured image URL, the cached bitmap fills the screen with centre crop and the
		// scroller gets a translucent list color over it. Otherwise both the container and the
		// scroller use the theme's window background.
		if (!Utils.isEmpty(tipCalcBgUrl)) {
			background.setImageDrawable(new BitmapDrawable(Cache.getImage(tipCalcBgUrl, getApplicationContext(), false)));
	        background.setScaleType(ImageView.ScaleType.CENTER_CROP);
	        background.setVisibility(View.VISIBLE);
			scrollView.setBackgroundDrawable(ThemeManager.getListColorStates(0, getApplicationContext(), 130));

		}else{
			content.setBackgroundDrawable(ThemeManager.getWindowBackground(confMan));
			scrollView.setBackgroundDrawable(ThemeManager.getWindowBackground(confMan));	
		}

		information = (TextView) findViewById(R.id.information);
		information.setText(name);

		checkTable = (TableLayout) findViewById(R.id.check_table);
		checkTable.setBackgroundDrawable(ThemeManager.getTransparentBackgroundColorDrawableWithRoundCorners(confMan.getListColorEven(), confMan.getListColorEven(), 7.0F, confMan.getListColorEven(), Color.TRANSPARENT, 175));

		checkLabel = (TextView) findViewById(R.id.check_label);
		checkLabel.setTextColor(confMan.getListColorTextTitle());

		checkAmountEdit = (CurrencyTextView) findViewById(R.id.check_amount);
		checkAmountEdit.setBackgroundColor(Color.TRANSPARENT);
		checkAmountEdit.setTextColor(confMan.getListColorTextTitle());
		checkAmountEdit.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL);
		// Every edit recomputes everything. A parse failure inside calculate() is caught before
		// any view is written, so the previous output stays.
		checkAmountEdit.addTextChangedListener(new TextWatcherAdapter(){
			@Override
			public void afterTextChanged(Editable s) {
				calculate();
			}
		});

		tipLabel = (TextView) findViewById(R.id.tip_label);
		tipLabel.setTextColor(confMan.getListColorTextTitle());

		tipPercSpn = (Spinner) findViewById(R.id.tip_percentage);
		tipPercSpn.setBackgroundColor(Color.TRANSPARENT);
		tipPercSpn.setAdapter(StringHelper.buildPaddedArrayAdapter(this, R.array.tip_percentage, android.R.layout.simple_spinner_item, 2));
		// Picking a tip entry stores its integer value and recomputes.
		tipPercSpn.setOnItemSelectedListener(new TipPercentageSelectedListener());
		tipPercSpn.setPrompt(getString(R.string.tip_percentage));
		
		tipAmountEdit = (TextView) findViewById(R.id.tip_amount);
		tipAmountEdit.setInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL);

		splitTable = (TableLayout) findViewById(R.id.split_table);
		splitTable.setBackgroundDrawable(ThemeManager.getTransparentBackgroundColorDrawableWithRoundCorners(confMan.getListColorEven(), confMan.getListColorEven(), 7.0F, confMan.getListColorEven(), Color.TRANSPARENT, 175));
		
		splitLabel = (TextView) findViewById(R.id.split_label);
		splitLabel.setTextColor(confMan.getListColorTextTitle());


		splitAmount = (Spinner) findViewById(R.id.split_amount);
		splitAmount.setBackgroundColor(Color.TRANSPARENT);
		splitAmount.setAdapter(StringHelper.buildPaddedArrayAdapter(this, R.array.calc_split, android.R.layout.simple_spinner_item, 2));
		// Picking a split entry recomputes. calculate() uses only the spinner position, not the
		// entry text.
		splitAmount.setOnItemSelectedListener(new SplitSelectedListener());
		splitAmount.setPrompt("Ways");

		itemTable = (TableLayout) findViewById(R.id.item_table);

		totalTable = (TableLayout) findViewById(R.id.total_table);

		totalLabel = (TextView) findViewById(R.id.total_label);
		totalLabel.setTextColor(Color.BLACK);

		totalAmount = (TextView) findViewById(R.id.total_amount);
		totalAmount.setGravity(Gravity.CENTER);
		totalAmount.setTextColor(Color.parseColor("#FFCC1100"));

		receiptBody = (LinearLayout) findViewById(R.id.receipt_body);

		receiptBody.setBackgroundResource(R.drawable.receipt_body);

		// First pass. If tipPercVal is still null, parsing throws and the catch swallows it, so
		// the views fill in once the tip listener calls calculate() again.
		calculate();
		
		// Building the sharing tabs is wrapped so that any exception leaves the calculator usable;
		// the catch does nothing.
		try {
			commentsBottomTabsContainer = (LinearLayout) findViewById(R.id.comments_bottom_tabs_container);
			bottomTabs = new UserActionsTabs(this);
			bottomTabs.setSharingButton(true);
			bottomTabs.setSaveOption(false);
			bottomTabs.setCommentButton(false);
			bottomTabs.setFavoriteButton(false);
			bottomTabs.setEmailOnlyOption(true);
			bottomTabs.configure(confMan.getCommentType("tip calculator"), "0", "0");
			bottomTabs.setSharingParams(name, name, "text/html", "TipCalculator");
			bottomTabs.setSharingListener(this);
			bottomTabs.setController("TipCalcViewController");
			commentsBottomTabsContainer.addView(bottomTabs);
		} catch (Exception ex) {
			
		}
	}
	

	/**
	 * Recomputes everything from the current inputs. For example, a check of 50.00 at 15 percent
	 * gives a tip of 50 × 0.15 = 7.50 and a total of 57.50, both formatted with currFormat. The
	 * split table is then cleared and refilled with splitWays rows.
	 */
	protected void calculate() {

		try {
			// Spinner position 0 counts as one person.
			splitWays = splitAmount.getSelectedItemPosition() + 1;
			// Goes through String.valueOf and back, so whatever numeric type getAmount returns
			// ends up as a Float.
			checkAmount = Float.parseFloat(String.valueOf(checkAmountEdit.getAmount()));
			tipPercentage = Float.parseFloat(tipPercVal);
			Float tipAmount = checkAmount * (tipPercentage/100);
			String tipStr = currFormat.format(tipAmount);
			tipAmountEdit.setText(tipStr);

			Float total = checkAmount + tipAmount;
			String totStr =  currFormat.format(total);
			totalAmount.setText(totStr);

			// Per-person share rounded down to the cent; leftover cents go to the first splits
			Double itemAmount = Math.floor(total * 100/splitWays)/100;
			// Cents left after the rounded-down shares. Example: a total of 10.00 over 3 ways
			// gives floor(1000/3) = 333, so each share is 3.33; 10.00 − 9.99 leaves 1 cent, so row
			// 1 shows 3.34 and rows 2 and 3 show 3.33. The rounding absorbs float error in the
			// subtraction.
			long remainder = Math.round((total - (itemAmount * splitWays)) * 100);

			// Rows are rebuilt from scratch each time, so a full pass leaves exactly splitWays
			// rows, which setEmailBody depends on.
			itemTable.removeAllViews();
			for(int i = 1; i <= splitWays; i++){
				// Each row has its own catch, so one failed row does not stop the rows after it.
				try {
					TableRow itemRow = new TableRow(getApplicationContext()); 
					itemRow.setMinimumHeight(45);
					itemRow.setGravity(Gravity.CENTER_VERTICAL);
					itemRow.setPadding(5, 5, 5, 5);
					itemRow.setMinimumHeight(40);
					
					TextView itemLabel = new TextView(getApplicationContext()); 
					itemLabel.setTextColor(Color.BLACK);
					// Labels are 1-based and match the rows with the extra cent.
					itemLabel.setText(Integer.toString(i));
					itemLabel.setPadding(0, 0, 10, 0);
					itemRow.addView(itemLabel);
	
					TextView itemDelete = new TextView(getApplicationContext()); 
					itemDelete.setTextColor(Color.WHITE);
					itemDelete.setPadding(8, 1, 8, 3);
					itemDelete.setGravity(Gravity.LEFT);
					itemDelete.setBackgroundColor(Color.BLACK);
					itemDelete.setText("x");
					itemDelete.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Removes one person by stepping the split spinner back one position,
							// stopping at the first entry, and then recomputes.
							int currPos = splitAmount.getSelectedItemPosition();
							if(currPos > 0){
								currPos--;
							}
							splitAmount.setSelection(currPos);
							calculate();
						}
					});
					itemRow.addView(itemDelete);
	
					// This is the third child (index 2) of the row; setEmailBody reads the share
					// back from that index.
					TextView itemValue = new TextView(getApplicationContext()); 
					itemValue.setTextColor(Color.BLACK);
					itemValue.setGravity(Gravity.RIGHT);
					itemValue.setPadding(0, 0, 20, 0);
	

					// Holds the text of the last row built.
					itemAmtStr = currFormat.format(i <= remainder ? itemAmount + .01 : itemAmount);
					itemValue.setText(itemAmtStr);
					itemRow.addView(itemValue);
	
					itemTable.addView(itemRow);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
	}


	/**
	 * Keeps the chosen entry's text in splitVal and recomputes.
	 */
	private class SplitSelectedListener implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			splitVal = getResources().getStringArray(R.array.calc_split)[arg2];
			calculate();
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
			// Do Nothing on purpose
		}
	}

	/**
	 * Turns the chosen tip entry into a plain integer string before recomputing.
	 */
	private class TipPercentageSelectedListener implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			tipPercVal = getResources().getStringArray(R.array.tip_percentage)[arg2];
			
			NumberFormat nf = NumberFormat.getInstance();
			
		    try {
				
				// With integer-only parsing, the parse stops at the first non-digit and ignores
				// trailing text. For example, "15%" becomes 15 and "12.5" becomes 12.
				nf.setParseIntegerOnly(true);
				Number tipPerc = (Number) nf.parse(tipPercVal);
				tipPercVal = tipPerc.toString();
			
		    } catch (Exception e) {
				e.printStackTrace();
			}
		    
			calculate();
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
			// Do Nothing on purpose
		}
	}


	/**
	 * Rebuilds the receipt from the current views each time a dialog is created, so the email
	 * matches the screen, and then lets the tabs build the dialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		
			setEmailBody();
			bottomTabs.setEmailMessage(getEmailBody());
		
		return bottomTabs.createDialog(id);
	}


	@Override
	public void onDataError(Exception ex) {
		handler.post(error);
	}


	@Override
	public void onDataReady(Object msg) {

	}


	@Override
	public void onItemShared(String deviceId, String appCode, String itemId,
			String itemType, String serverResponse) {
		// called on the sharing thread: the toast is shown on the UI thread
		handler.post(new Runnable() {
			public void run() {
				Toast.makeText(getApplicationContext(), getString(R.string.receipt_shared), Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	private String getEmailBody(){
		return receiptEmailBody;
	}
	
	/**
	 * Builds an HTML template with nine %s slots and fills them in one String.format call: five
	 * header slots, then the check amount, tip, split count and total, in that order. The
	 * per-split lines are appended as literal text taken from the rows of itemTable. This means
	 * calculate() must already have built splitWays rows.
	 */
	private void setEmailBody(){
		StringBuffer body = new StringBuffer();
		body.append("<html>");
		body.append("<body>");
			body.append("<p>Check Details from:</p>");
			body.append("<p align='center'><strong>(%s)</strong> <br /> (%s) <br /> (%s) <br /> (%s) <br /> (%s)</p>");
			body.append("<hr /><table border=0>");
			body.append("<tr><td>Check Amount:</td><td>%s</td></tr>");
			body.append("<tr><td>Tip Amount:</td><td>(%s)</td></tr>"); 
			body.append("<tr><td colpan='2'>Check split (%s)</td></tr>");	
			for(int i = 1; i <= splitWays; i++){
				// Rows are looked up by index, and child 2 of each row is the share TextView.
				body.append("<tr><td>Split " + i + " - </td><td>(" + ((TextView) ((TableRow) itemTable.getChildAt(i - 1)).getChildAt(2)).getText() + ")</td></tr>");	
			}
			body.append("<tr><td colspan='2'><hr /></td></tr>");	
			body.append("<tr><td><strong>TOTAL:</strong></td><td><strong>%s</strong></td></tr>");
			body.append("</table>");
		body.append("<body>");
		body.append("</html>");
		
		receiptEmailBody = body.toString();
		
		// The argument order follows the %s slots in the template. splitWays is an Integer and
		// prints as its number through %s.
		receiptEmailBody = String.format(receiptEmailBody, "1", "2", "3", "4", "5",  checkAmountEdit.getText().toString(), tipAmountEdit.getText().toString(), splitWays, totalAmount.getText().toString());
	}
}
