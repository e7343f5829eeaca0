/*
 * Shows the settings screen loaded from R.xml.preferences. At creation it fills the "currSys" list
 * preference from the static regionNames and regionIds lists of EVEcentralActivity, so those lists
 * must be loaded first. The action bar home button closes the screen.
 */
package org.briritix.etf;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

public class Preferences extends SherlockPreferenceActivity {

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
		Preference curSysPref = findPreference("currSys");
	    ListPreference listPreferenceCategory = (ListPreference)curSysPref;
	    // If the key is absent, findPreference gives null and the list is left as the XML defines
	    // it; a preference of another type would make the cast above throw.
	    if (listPreferenceCategory != null) {
	    	// regionNames supplies the labels and regionIds the ids at the same index, so regionNames
	    	// needs at least regionIds.size() items. The saved value is the id as a string.
	    	CharSequence[] entries = new String[EVEcentralActivity.regionIds.size()];
	    	CharSequence[] entryValues = new String[EVEcentralActivity.regionIds.size()];
	    	for (int i=0;i<EVEcentralActivity.regionIds.size();i++){
	    		entries[i] = EVEcentralActivity.regionNames.get(i);
	    		entryValues[i] = Integer.toString(EVEcentralActivity.regionIds.get(i));
	    	}
	        listPreferenceCategory.setEntries(entries);
	        listPreferenceCategory.setEntryValues(entryValues);
	    }
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu items are inflated; this only turns on the up arrow, and returning true lets the
        // menu show.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        return true;
    }
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        // The home arrow closes this activity, returning to whichever screen opened it.
        case android.R.id.home:
            finish();
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }
}
