/*
 * Shows market orders for one item type, chosen from an autocomplete search box or preselected
 * from L1 when the screen opens. doIt opens a blocking progress dialog and fetches orders on a
 * background thread through PullParser into the shared EVEcentralActivity.rg, then posts message 0
 * to handler on success or 1 on a caught failure. The handler fills in region names, binds sell
 * orders to one list and buy orders to another, and wires a spinner that toggles between them. It
 * then closes the dialog.
 */
package org.briritix.etf;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParserException;

public class Desc extends SherlockActivity {

	/**
	 * Spinner position: 0 shows the sell-order list, and any other value shows the buy-order list.
	 */
	private int iCurrentSelection = 1;

	public Integer type;
	/**
	 * Static, so the handler can cancel the dialog that the latest doIt call opened.
	 */
	public static ProgressDialog pdd;
	
	public ListView listview;
	public ListView listview2;
	public ArrayList<String> values;
	public AutoCompleteTextView textView;
	
	/**
	 * Receives the background thread's result; as a field it is bound to the looper of the thread
	 * that constructs the activity, which lets handleMessage touch views.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 0 means orders were loaded and 1 means loading failed; for any value the dialog is
			// cancelled afterwards.
			switch (msg.what) {
			case 0:
				final Spinner spinnerType = (Spinner) findViewById(R.id.spinner1);
				spinnerType.setSelection(0);
	            iCurrentSelection = spinnerType.getSelectedItemPosition();
	    		// Registered anew on each successful load; it toggles visibility rather than
	    		// adapters, so both lists stay bound.
	    		spinnerType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	    			@Override
	    			public void onItemSelected(AdapterView<?> parentView,
	    					View selectedItemView, int position, long id) {
	    				iCurrentSelection = position;
	    	    		ListView listViewDatadd = (ListView) findViewById(R.id.listViewDatadd);
	    	    		ListView listViewDatacc = (ListView) findViewById(R.id.listViewDatacc);
	    	    		if (iCurrentSelection==0) {
	    		    		listViewDatadd.setVisibility(View.VISIBLE);
		    		    	listViewDatacc.setVisibility(View.GONE);
	    	    		} else {
	    		    		listViewDatadd.setVisibility(View.GONE);
		    		    	listViewDatacc.setVisibility(View.VISIBLE);
	    	    		}
	    			}
	    
	    			@Override
	    			public void onNothingSelected(AdapterView<?> parentView) {				
	    			}
	    		});
	    		// Region names are looked up through the parallel lists regionIds and regionNames.
	    		// Each order's region has to be in regionIds, or indexOf gives -1 and
	    		// regionNames.get(-1) throws.
	    		for (int i1=0;i1<EVEcentralActivity.rg.sellord.size();i1++) {
					EVEcentralActivity.rg.sellord.get(i1).regionName=EVEcentralActivity.regionNames.get(
						EVEcentralActivity.regionIds.indexOf(
								EVEcentralActivity.rg.sellord.get(i1).region));
	    		}
	    		for (int i1=0;i1<EVEcentralActivity.rg.buyord.size();i1++) {
					EVEcentralActivity.rg.buyord.get(i1).regionName=EVEcentralActivity.regionNames.get(
						EVEcentralActivity.regionIds.indexOf(
								EVEcentralActivity.rg.buyord.get(i1).region));
	    		}
	        	// listview is the listViewDatadd view, so sell orders show by default, matching
	        	// spinner position 0, while buy orders wait hidden in listViewDatacc.
	        	listview.setAdapter(new MyArrayAdapter1(Desc.this, EVEcentralActivity.rg.sellord));
	        	listview2.setAdapter(new MyArrayAdapter1(Desc.this, EVEcentralActivity.rg.buyord));
	    		listview.setVisibility(View.VISIBLE);
	    		listview2.setVisibility(View.GONE);
	    		// Hides the keyboard opened for the search field so the lists are visible.
	    		InputMethodManager imm = 
	    	            (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	    	    imm.hideSoftInputFromWindow(
	    	    		textView.getWindowToken(), 0);
	    		break;
			case 1:
				// Loading failed: the lists lose the previous item's orders and the error shows.
				listview.setAdapter(null);
				listview2.setAdapter(null);
				Toast.makeText(Desc.this, R.string.load_failed, Toast.LENGTH_LONG).show();
				break;
			}
			// Runs after both cases, so the dialog closes on success and after a caught failure
			// alike.
			pdd.cancel();
		}
	};
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.submain, menu);
		// Enables the up button, whose android.R.id.home item finishes this screen in
		// onOptionsItemSelected.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	    case R.id.idPreferencess:
	    	Intent settingsActivity = new Intent(getBaseContext(),
                Preferences.class);
	    	startActivity(settingsActivity);
	        return true;
	    case R.id.idHelps:
	    	Intent helpsActivity = new Intent(getBaseContext(),
                    Help.class);
	    	startActivity(helpsActivity);
	    	return true;
	    // Up returns by finishing this activity instead of starting a new one.
	    case android.R.id.home:
	        finish();
	        return true;
	    default:
	        return super.onOptionsItemSelected(item);
	    }
	}
	
	/**
	 * type must be set first, because the background thread reads it as the item to fetch; the
	 * list views are looked up again on each call.
	 */
	private void doIt() {
			listview = (ListView) findViewById(R.id.listViewDatadd);
	    	listview2 = (ListView) findViewById(R.id.listViewDatacc);
	    	// Not cancelable by the user, so it stays up until the handler cancels it.
	    	pdd = ProgressDialog.show(Desc.this, getResources().getText(R.string.spl1),
	    	getResources().getText(R.string.spl0), false);
	    	pdd.setCancelable(false);
	    	// The fetch runs off the UI thread, and its results reach the views only through
	    	// handler.
	    	new Thread() {
				public void run() {
					PullParser pars = new PullParser();
					int result = 0;
					try {
						// On a caught exception rg keeps its previous value, and message 1 tells the
						// handler not to show it.
						EVEcentralActivity.rg=pars.doit(EVEcentralActivity.time,type);
					} catch (MalformedURLException e) {
						e.printStackTrace();
						result = 1;
					} catch (XmlPullParserException e) {
						e.printStackTrace();
						result = 1;
					} catch (IOException e) {
						e.printStackTrace();
						result = 1;
					}
					// Sent after success (0) and after caught failures (1) alike, so the progress
					// dialog is dismissed either way.
					handler.sendEmptyMessage(result);
				}
			}.start();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.submain);
		// Copies the item names from its into an array for the adapter; its and itn are parallel
		// lists, so a name's index in its gives its type id in itn.
		String[] sta=new String[EVEcentralActivity.its.size()];
	    for (int i=0;i<sta.length;i++) {
	    	sta[i]=EVEcentralActivity.its.get(i);
	    }
	    ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.list_item,sta);
	    textView = (AutoCompleteTextView) findViewById(R.id.item_search_text_edit);
		adapter.setNotifyOnChange(true);  
	    textView.setAdapter(adapter);
	    textView.addTextChangedListener(fieldValidatorTextWatcher);
	    
	    textView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        public void onItemClick(AdapterView<?> listView, View view, int position, long id) {
	            // A position in the filtered dropdown is not a position in its, so the chosen name
	            // is looked up with indexOf and mapped to its id in itn.
	            type=EVEcentralActivity.itn.get(
	            		EVEcentralActivity.its.indexOf(listView.getItemAtPosition(position).toString()));
	         	doIt();
	        }			
		});
	    // When L1 has entries, the entry at index selectedIndex preselects the type and starts
	    // loading at once. The search field then shows that type's name.
	    if (EVEcentralActivity.L1.size()>0) {
		type=EVEcentralActivity.L1.get(EVEcentralActivity.selectedIndex).type;
		doIt();
		textView.setText(EVEcentralActivity.its.get(EVEcentralActivity.itn.indexOf(type)));
	    }
	}
	
	/**
	 * Listens to every edit of the search field; only onTextChanged acts, and only when
	 * filterLongEnough holds.
	 */
	private TextWatcher fieldValidatorTextWatcher = new TextWatcher() {
		  public void afterTextChanged(Editable s) {
		  }
		 
		  public void beforeTextChanged(CharSequence s, int start, int count,
		      int after) {
		  }
		 
		  public void onTextChanged(CharSequence s, int start, int before,
		      int count) {
		    if (filterLongEnough()) {
		      textView.getText().toString().trim();
		    }
		  }
		};
		
		/**
		 * True once the trimmed text is longer than two characters: "ab " trims to length 2 and
		 * gives false, while "abc" gives true.
		 */
		private boolean filterLongEnough() {
		    return textView.getText().toString().trim().length() > 2;
		}
}
