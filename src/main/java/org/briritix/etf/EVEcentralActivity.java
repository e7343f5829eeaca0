/*
 * Finds trade routes by reading trade-finder result pages and shows them ranked in a list. On
 * first display, a loader thread reads the jump, item type and region tables from assets into
 * static lists, and a timer thread keeps the splash up for a minimum time. The Proceed menu item
 * builds one SybSys query per destination system and starts one ParseSite task per query. Each
 * task fills its own mainList entry, and the task that finishes last calls postProcess.
 * postProcess scales trades to the budget and cargo limits, drops duplicates, sorts the trades and
 * shows them. getPrefs reloads the settings from preferences on every onStart.
 */
package org.briritix.etf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class EVEcentralActivity extends SherlockActivity {
	/* Ads settings */
	public static AdView adView;
	public static TextView adcl;
	/**
	 * Cleared once the user leaves the app through an ad; since it is static, later onCreate calls
	 * in the same process skip loading ads.
	 */
	public static boolean m_ads_enabled = true;
	
	public static Integer time = 2; //time since last appearance of commodity
	/**
	 * Cargo volume limit, sent as the size query parameter and used by postProcess to cut each
	 * trade's Count by its Weight.
	 */
	public Integer cargo = 10000;
	/**
	 * Number of jump-expansion rounds in the search; with 0, only the home system is queried.
	 */
	public Integer deep = 0;
	/**
	 * Home system value; queries send 10000000 plus this value, and it is matched against jumpFrom
	 * entries.
	 */
	public Integer system = 2;
	public static boolean secure = true;
	/**
	 * Budget limit; getPrefs reads it in millions, and postProcess drops trades whose Sell is not
	 * below it and cuts Count to fit it.
	 */
	public Integer cost = 100000000;
	public Integer kolv = 50;
	/**
	 * With 1, the query asks for jprofit order and postProcess sorts by PerTripProf; any other
	 * value asks for sprofit order and sorts by PerJumpProf.
	 */
	public int sortt = 0;
	/**
	 * Set by the timer thread when its wait ended before the loader finished, so the loader
	 * removes the splash itself.
	 */
	public boolean closedf = false;
	/**
	 * Set by the loader thread once the tables are read, so the timer removes the splash when its
	 * wait ends.
	 */
	public boolean flagtoclose = false;
	/**
	 * Static result list, rebuilt by postProcess and read by the list item click handler through
	 * selectedIndex.
	 */
	public static List<Trade> L1 = new ArrayList<Trade>();
	/**
	 * One SybSys per query, where index i is the index passed to the i-th ParseSite task;
	 * postProcess clears it after use.
	 */
	public List<SybSys> mainList = new ArrayList<SybSys>();
	public static retGood rg = new retGood();
	public static int selectedIndex;
	/**
	 * Count of ParseSite tasks still running in the current search.
	 */
	public volatile Integer kolThread = 0;
	/**
	 * Set when a ParseSite task of the current search fails to fetch or parse its page.
	 */
	public volatile boolean failed = false;
	private ProgressDialog progressDialog;
	public static ProgressDialog pdd;
	public static Resources res;
	/**
	 * Makes a repeated showSplashScreen on the same instance only show the dialog, without
	 * starting the loader and timer threads again.
	 */
	public boolean startagain = false;
	/**
	 * The loader thread in showSplashScreen fills these once per instance and only appends to
	 * them. jumpFrom and jumpTo hold jump pairs from Jumps.txt, where jumpFrom.get(k) links to
	 * jumpTo.get(k). regionIds and regionNames hold region ids and names from Regions.txt.
	 */
	static List<Integer> jumpFrom = new ArrayList<Integer>();
	static List<Integer> jumpTo = new ArrayList<Integer>();
	static List<Integer> regionIds =new ArrayList<Integer>();
	static List<String> regionNames =new ArrayList<String>();
	/**
	 * Parallel lists read from invTypes.txt, where itn.get(k) pairs with itw.get(k) and
	 * its.get(k); HtmlHelper looks up a trade's Weight in itw by finding its type in itn.
	 */
	static List<Integer> itn =new ArrayList<Integer>();
	static List<Float> itw =new ArrayList<Float>();
	static List<String> its =new ArrayList<String>();

	protected Dialog mSplashDialog;

	@Override
	protected void onStart() {
		super.onStart();
		// Preferences are read on every start, the first one included, so saved settings apply
		// to the first search as well as after returning from the Preferences screen.
		getPrefs(); 
		AppRater.app_launched(this);
	}
	
	@Override
	public void onAttachedToWindow(){
		super.onAttachedToWindow();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
	  super.onConfigurationChanged(newConfig);
 	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		kolv = 50;
		res = getResources();
		// Non-null only when the activity is recreated after a configuration change; the splash is
		// shown again only if the old instance still had it up.
		MyStateSaver data = (MyStateSaver) getLastNonConfigurationInstance();
		if (data != null) {
			if (data.showSplashScreen)
				showSplashScreen();  
			setContentView(R.layout.main);
		} else {
			showSplashScreen();  
			setContentView(R.layout.main);
		}
		adcl = (TextView)findViewById(R.id.adcl);
		adView = (AdView)this.findViewById(R.id.adView2);
		// Hides the ad and its label when loading fails or the user leaves through it, and shows
		// them when an ad loads or opens.
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLeftApplication() {
				Log.v("TAG", "LEAVE");
				m_ads_enabled = false;
				adView.setVisibility(View.GONE);
				adcl.setVisibility(View.GONE);
			}
			@Override
			public void onAdFailedToLoad(int errorCode) {
				adView.setVisibility(View.GONE);
				adcl.setVisibility(View.GONE);
			}
        	
        	@Override
        	public void onAdOpened()
        	{
        		adView.setVisibility(View.VISIBLE);
        		adcl.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onAdLoaded()
			{
				adView.setVisibility(View.VISIBLE);
				adcl.setVisibility(View.VISIBLE);
			}
        });
		if (m_ads_enabled) {
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
		}
	}

	protected void removeSplashScreen() {
		// The field is reset to null only when a showing dialog is dismissed.
		if (mSplashDialog != null) {
			if (mSplashDialog.isShowing()) {
				mSplashDialog.dismiss();
				mSplashDialog = null;
			}
		}
	}

	protected void showSplashScreen() {
		mSplashDialog = new Dialog(this, R.style.SplashScreen);
		mSplashDialog.setContentView(R.layout.splash);
		// The user cannot dismiss the splash; only the loader or timer thread removes it.
		mSplashDialog.setCancelable(false);
		mSplashDialog.show();

		if (!startagain) {
			startagain = true;
			// Loads the jump, item type and region tables from the assets
			new Thread() { 
				@Override 
				public void run() { 
					try {
						try {
					         InputStream is = getAssets().open("Jumps.txt");
					         int size = is.available();
					         byte[] buffer = new byte[size];
					         is.read(buffer);
					         is.close();
					         String sJumps = new String(buffer);
					         // Records are fixed width: two digits, one character, two digits,
					         // then two more characters, 7 in all. For example, "01 02..03 04"
					         // adds 1→2, leaves "03 04", exits the loop and adds 3→4 after it. The
					         // last record must therefore have no trailing characters.
					         while (sJumps.length()>8) {
					        	 jumpFrom.add(Integer.parseInt(sJumps.substring(0,2)));
					        	 jumpTo.add(Integer.parseInt(sJumps.substring(3, 5)));
					        	 sJumps = sJumps.substring(7);
					         }
					         jumpFrom.add(Integer.parseInt(sJumps.substring(0,2)));
				        	 jumpTo.add(Integer.parseInt(sJumps.substring(3, 5)));
					     } catch (IOException e) {
					         e.printStackTrace();
					     }
					    try {
					         InputStream is = getAssets().open("invTypes.txt");
					         int size = is.available();
					         byte[] buffer = new byte[size];
					         is.read(buffer);
					         is.close();
					         String sTypes = new String(buffer);
					         // Each line holds a number, a tab, a float, a tab and the text, then
					         // a line feed. The character just before the line feed is dropped
					         // from the text, and a final line without a line feed is not read.
					         while (sTypes.indexOf((char) 10)>2) {
					        	 itn.add(Integer.parseInt(sTypes.substring(0, sTypes.indexOf((char) 9))));
					        	 sTypes = sTypes.substring(sTypes.indexOf((char) 9)+1);
					        	 itw.add(Float.parseFloat(sTypes.substring(0, sTypes.indexOf((char) 9))));
					        	 its.add(sTypes.substring(sTypes.indexOf((char) 9)+1, sTypes.indexOf((char) 10)-1));
					        	 sTypes = sTypes.substring(sTypes.indexOf((char) 10)+1);
					         }
					     } catch (IOException e) {
					         e.printStackTrace();
					     }
					    try {
					         InputStream is = getAssets().open("Regions.txt");
					         int size = is.available();
					         byte[] buffer = new byte[size];
					         is.read(buffer);
					         is.close();
					         String sRegNames = new String(buffer);
					         // Each line holds a two-digit id at positions 0 and 1 and the name
					         // from position 3, with the character before the line feed dropped.
					         // The final line has no line feed and is added after the loop, with
					         // its whole remainder as the name.
					         while (sRegNames.indexOf((char) 10)>2) {
					             regionIds.add(Integer.parseInt(sRegNames.substring(0,2)));
					             regionNames.add(sRegNames.substring(3, sRegNames.indexOf((char) 10)-1));
					             sRegNames = sRegNames.substring(sRegNames.indexOf((char) 10)+1);
					         }
					         regionIds.add(Integer.parseInt(sRegNames.substring(0,2)));
				             regionNames.add(sRegNames.substring(3));
					     } catch (IOException e) {
					         e.printStackTrace();
					     }
					} catch(Exception e) {
						Log.e("tag", e.getMessage());
					} 
					// Handshake with the timer thread, under a lock shared with it. If the timer
					// already ran out (closedf), the splash goes now; otherwise flagtoclose tells
					// the timer to remove it when it ends.
					synchronized (EVEcentralActivity.this) {
						if (closedf)
							removeSplashScreen();
						flagtoclose = true;
					}
				} 
			}.start();
			// Keeps the splash screen visible for at least 2.5 seconds
			new Thread() { 
				@Override 
				public void run() { 
					try {
						Thread.sleep(2500);
					} catch(Exception e) {
						Log.e("tag", e.getMessage());
					}
					synchronized (EVEcentralActivity.this) {
						if (flagtoclose)
							removeSplashScreen();
						else
							closedf = true;
					}
				} 
			}.start();
		}

	}

	private class MyStateSaver {
		public boolean showSplashScreen = false;
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Dismisses the splash before this instance goes away and records that it was up, so the
		// new instance's onCreate shows it again.
		MyStateSaver data = new MyStateSaver();
		if (mSplashDialog != null) {
			data.showSplashScreen = true;
			removeSplashScreen();
		}
		return data;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
        Intent intent;

        switch (item.getItemId())
        {
	        case R.id.idPreferences:
	            intent = new Intent(getBaseContext(),
	                    Preferences.class);
	            startActivity(intent);
	            result = true;
	            break;
	        case R.id.idProcceed:
	        	// The loading dialog is not cancelable and stays up until postProcess dismisses
	        	// it.
	        	progressDialog = ProgressDialog.show(EVEcentralActivity.this, res.getText(R.string.spl1) + "...", res.getText(R.string.spl2), true, false);
	        	 SybSys obj = new SybSys();
	        	 String endStr = "";
	        	 if (sortt==1) 
	        		 endStr = "&qtype=Regions&age=" + time + "&minprofit=100000&size=" +cargo
	        		 + "&limit=" + kolv + "&sort=jprofit";
	        	 else 
	        		 endStr = "&qtype=Regions&age=" + time + "&minprofit=100000&size=" +cargo
	        		 + "&limit=" + kolv + "&sort=sprofit";
	        	 if (secure)
        		 	endStr += "&prefer_sec=1";
	        	 // The first query goes from the home system to itself, and every later query
	        	 // keeps the home system as its start and changes only the destination.
	        	 obj.url = "https://eve-central.com/home/tradefind_display.html?set=1&fromt="+String.valueOf(10000000+system)
	        			 +"&to="+String.valueOf(10000000+system)+endStr;
	        	 obj.fromSys = system;
	        	 obj.toSys = system;
	        	 mainList.add(obj);
	        	 List<Integer> li = new ArrayList<Integer>();
	        	 li.add(system);
	        	 // Breadth-first expansion over the jump table. Each round scans the entries added
	        	 // in the previous round and adds every unvisited destination. li holds the
	        	 // visited systems, so no destination is queried twice. For example, with deep 1,
	        	 // home 2 and jumps 2→3 and 2→5, mainList ends with the queries 2→2, 2→3 and 2→5.
	        	 int first = 0;
	        	 for (int i=0; i<deep; i++) {
	        		 int len = mainList.size();
	        		 for (int j = first; j<len; j++) {
	        			 for (int k = 0; k<jumpFrom.size(); k++) {
	        				 if (jumpFrom.get(k)==mainList.get(j).toSys) {
	        					 if (li.indexOf(jumpTo.get(k))==-1) {
	        						 SybSys obj1 = new SybSys();
		        					 obj1.url = "https://eve-central.com/home/tradefind_display.html?set=1&fromt="+String.valueOf(10000000+system)
		        			        			 +"&to="+String.valueOf(10000000 + jumpTo.get(k)) + endStr;
		        					 obj1.fromSys = system;
		        					 obj1.toSys = jumpTo.get(k);
		        					 li.add(obj1.toSys);
		        					 mainList.add(obj1);
	        					 }
	        				 }
	        			 }
	        		 }
	        		 // The next round starts at the last entry of the previous round, so that
	        		 // entry is scanned again, but its neighbours are already in li and add
	        		 // nothing.
	        		 first = len-1;
	        	 }
	        	 // Set before any task starts; onPostExecute runs on the UI thread only after this
	        	 // handler returns, so no task can count down first.
	        	 kolThread = mainList.size();
	        	 failed = false;
	        	 for (int i=0; i<mainList.size(); i++) {
	        		 SybSys o1 = mainList.get(i);
	        		 // The task receives its mainList index as a string so that it can parse it
	        		 // back and fill that entry.
	        		 new ParseSite().execute(new String[] {o1.url, String.valueOf(i)});
	        	 }
	        	 progressDialog.setMessage(res.getText(R.string.spl1) + " " + kolThread + " " + res.getText(R.string.spl3));
	        	result = true;
	        	break;
	        case R.id.idHelp:
	            intent = new Intent(getBaseContext(),
	                    Help.class);
	            startActivity(intent);
	            result = true;
	            break;
	        case R.id.idDesc:
	            intent = new Intent(getBaseContext(),
	                    Desc.class);
	            startActivity(intent);
	            result = true;
	            break;
            default:
                    result = super.onOptionsItemSelected(item);
        }
		return result;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.main_menu, menu);
		getSupportActionBar().setHomeButtonEnabled(false); 
		return true;
	}

	/**
	 * Preference values are strings. A number that fails to parse, such as an emptied field, leaves
	 * its field as it was. kolv is always reset to 50.
	 */
	private void getPrefs() {
		if (getBaseContext() != null) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
			if (prefs != null) {
				secure = prefs.getBoolean("security", true);
				try {
					// Decimal input is rounded; for example, "7500.6" gives 7501.
					cargo = (int)Math.round(Double.valueOf(prefs.getString("cargo","10000")));
				} catch (NumberFormatException e) {
				}
				try {
					// The value is in millions; the default "100" gives 100,000,000.
					cost = (int)Math.round(Double.valueOf(prefs.getString("cost","100"))*1000000);
				} catch (NumberFormatException e) {
				}
				try {
                    time = (int) Math.round(Double.valueOf(prefs.getString("hours", "2")));
                } catch (NumberFormatException e) {
                }
                try {
                    deep = Integer.valueOf(prefs.getString("deepSearch", "0"));
                } catch (NumberFormatException e) {
                }
                try {
                    sortt = Integer.valueOf(prefs.getString("sort", "0"));
                } catch (NumberFormatException e) {
                }
                try {
                    system = Integer.valueOf(prefs.getString("currSys", "2"));
                } catch (NumberFormatException e) {
                }
                kolv = 50;
			}
	    }
	}
	
	public void postProcess() {
		// Starts from a new list, so results of the previous search are not kept.
		L1 = new ArrayList<Trade>();
		for (int i=0; i<mainList.size(); i++) {
			for (int j=0; j<mainList.get(i).spisok.size(); j++) {
				// Trades whose unit Sell price is not below the budget are left out entirely.
				if (mainList.get(i).spisok.get(j).Sell<cost) {
					double koef = 1;
					// Budget cap example: cost 100,000,000, Sell 2,000,000 and Count 80 give koef
					// 0.625. Count becomes 50 and the trip and jump profits are scaled by 0.625; the
					// per-unit profit does not depend on the count.
					if (mainList.get(i).spisok.get(j).Sell*mainList.get(i).spisok.get(j).Count>cost) {
						koef = cost / mainList.get(i).spisok.get(j).Sell / mainList.get(i).spisok.get(j).Count;
						mainList.get(i).spisok.get(j).Count = (int) Math.round(cost / mainList.get(i).spisok.get(j).Sell);
						mainList.get(i).spisok.get(j).PerJumpProf *= koef;
						mainList.get(i).spisok.get(j).PerTripProf *= koef;
					}
					// The cargo check uses Count after the budget cut. Cargo example: cargo 10000,
					// Weight 400 and Count 50 give a volume of 20000, so koef is 0.5, Count
					// becomes 25 and both profits are halved. A Weight of 0, as for an unknown
					// type, never triggers this cut.
					float count = mainList.get(i).spisok.get(j).Count;
					if (mainList.get(i).spisok.get(j).Weight * count>cargo) {
						koef = cargo / mainList.get(i).spisok.get(j).Weight / mainList.get(i).spisok.get(j).Count;
						mainList.get(i).spisok.get(j).Count = Math.round(cargo / mainList.get(i).spisok.get(j).Weight);
						mainList.get(i).spisok.get(j).PerJumpProf *= koef;
						mainList.get(i).spisok.get(j).PerTripProf *= koef;
					}
					// Stays true when no trade with the same From, To and Type is in L1 yet. Only
					// the first such trade is kept, in mainList order, so the home-system query
					// wins.
					boolean isPresent = true;
					for (int k=0; k<L1.size(); k++) {
						if (L1.get(k).From.equals(mainList.get(i).spisok.get(j).From) &&
								L1.get(k).To.equals(mainList.get(i).spisok.get(j).To) &&
								L1.get(k).Type.equals(mainList.get(i).spisok.get(j).Type)) {
							isPresent = false;
							break;
						}
					}
					if (isPresent)
						L1.add(mainList.get(i).spisok.get(j));
				}
			}
		}
		// Emptied so the next Proceed starts its query list from nothing.
		mainList.clear();
		if (sortt==0) {
			Trade d;
			// Runs L1.size() passes of adjacent swaps, moving higher PerJumpProf toward the
			// front. The else branch does the same by PerTripProf.
			for (int j=0; j<L1.size(); j++) {
				for (int i=1; i<L1.size(); i++) {
					if (L1.get(i-1).PerJumpProf<L1.get(i).PerJumpProf) {
						d = L1.get(i);
						L1.set(i,L1.get(i-1));
						L1.set(i-1,d);
					}
				}
			}
		} else {
			Trade d;
			for (int j=0; j<L1.size(); j++) {
				for (int i=1; i<L1.size(); i++) {
					if (L1.get(i-1).PerTripProf<L1.get(i).PerTripProf) {
						d = L1.get(i);
						L1.set(i,L1.get(i-1));
						L1.set(i-1,d);
					}
				}
			}
		}
		// An empty result shows the "nothing" dialog, or the error when a page failed to load.
        if (L1.isEmpty()) {
        	ProgressDialog Info = ProgressDialog.show(this,
				 "",getResources().getText(failed ? R.string.load_failed : R.string.nothing),
				 false);
        	Info.setCancelable(true);
        }
        else {
			final ListView listview = (ListView) findViewById(R.id.listViewData);
			MyArrayAdapter adapter = new MyArrayAdapter(this, L1);
			listview.setAdapter(adapter);
			// Stores the tapped row index and its Type in the static rg before opening Desc, which
			// reads them.
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
						long arg3) {
					EVEcentralActivity.selectedIndex = arg2;
					EVEcentralActivity.rg.name = EVEcentralActivity.L1.get(EVEcentralActivity.selectedIndex).Type;
					Intent myIntent = new Intent(EVEcentralActivity.this, Desc.class);
					EVEcentralActivity.this.startActivity(myIntent);
				}
			});
        }
    	// Closes the loading dialog opened by the Proceed handler, on both the empty and the
    	// non-empty path.
    	progressDialog.dismiss();
	}
	
	/**
	 * arg[0] is the query URL and arg[1] the mainList index to fill. A failed fetch or parse
	 * leaves that entry's list as it was and sets failed, and onPostExecute still counts the task
	 * as done.
	 */
	private class ParseSite extends AsyncTask<String, Void, List<String>> {
		@Override
	    protected List<String> doInBackground(String... arg) {
			// Create a new HtmlHelper object based on the data at the Url.
			try {
				// The network fetch and parse run on the background thread; any failure is caught
				// below.
				HtmlHelper hc = new HtmlHelper(new URL(arg[0]));
				// Parse the page and collect the trades it lists.
				List<Trade> spisok = hc.getTrades();
				for (Iterator<Trade> iterator = spisok.iterator() ; iterator.hasNext() ;) {  
					Trade trade = iterator.next();
					// Adds to the list of this task's own mainList entry, so each task writes to a
					// different entry.
					mainList.get(Integer.valueOf(arg[1])).spisok.add(trade);
				}				
			} catch (Exception e) {
				e.printStackTrace();
				failed = true;
			}
			return null;
	    }
	    @Override
	    protected void onPostExecute(List<String> output) {
	        // This code is executed in the UI thread.
	    	Resources res = getResources();
	        ReentrantReadWriteLock rwl = new ReentrantReadWriteLock();
			Lock r = rwl.readLock();
			Lock w = rwl.writeLock();
			w.lock();
			r.lock();
			try{
		    	// Runs on the UI thread, one task at a time. With three queries the count goes 2,
		    	// 1, 0, and the third completion calls postProcess.
		    	kolThread--;
		    	progressDialog.setMessage(res.getText(R.string.spl1) + " " + kolThread + " " + res.getText(R.string.spl3));
		    	if (kolThread<=0) {
		    		progressDialog.setMessage(res.getText(R.string.spl4));
		    		postProcess();
		    	}
	       } finally{
	    	   w.unlock();
	    	   r.unlock();
	       }
	    }
	}	
	
}
