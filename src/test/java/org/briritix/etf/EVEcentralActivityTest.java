/*
 * Robolectric tests of the main screen's start-up and menu navigation. Each launch goes through
 * AppSteps with the static tables emptied. The tests check what was loaded from the app's assets
 * while the splash was up, and how a screen turn treats the splash. They also check how region,
 * cargo and cost values in the default SharedPreferences reach the activity's fields: whether set
 * on the Preferences screen or stored before the first start.
 */
package org.briritix.etf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class EVEcentralActivityTest {

	@Test
	public void startShowsSplashLoadsTablesAndHidesAds() {
		long start = System.currentTimeMillis();
		EVEcentralActivity activity = AppSteps.launchMain().get();
		// The splash stays up for at least 2.5 seconds, so launchMain cannot return any sooner.
		assertTrue(System.currentTimeMillis() - start >= 2500);
		// The first dialog shown in the test is the splash.
		Dialog splash = ShadowDialog.getShownDialogs().get(0);
		assertFalse(splash.isShowing());
		// Sizes and sample entries of the tables read from the app's assets: 30 jump pairs, 24
		// items and 12 regions.
		assertEquals(30, EVEcentralActivity.jumpFrom.size());
		assertEquals(30, EVEcentralActivity.jumpTo.size());
		assertEquals(24, EVEcentralActivity.itn.size());
		assertEquals(24, EVEcentralActivity.itw.size());
		assertEquals("Tritanium", EVEcentralActivity.its.get(0));
		assertEquals(12, EVEcentralActivity.regionIds.size());
		assertEquals("Metropolis", EVEcentralActivity.regionNames.get(11));
		// No ad loads in these tests, so both ad areas are expected to be hidden.
		assertEquals(View.GONE, activity.findViewById(R.id.adcl).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.adView2).getVisibility());
	}

	@Test
	public void rotationKeepsSplashUpOnlyWhileItIsUp() {
		// A first launch loads the screen's classes, so that the next splash is still within its
		// 2.5 seconds when the screen turns.
		AppSteps.launchMain();
		// setup runs the activity from create through resume, so its splash is up when recreate
		// turns the screen.
		ActivityController<EVEcentralActivity> controller = Robolectric.buildActivity(EVEcentralActivity.class).setup();
		controller.recreate();
		// The turned screen shows a splash of its own, the third since the test began; counting
		// shown splashes does not depend on how long the new one has been up.
		assertEquals(3, ShadowDialog.getShownDialogs().size());
		AppSteps.waitForSplash(controller.get());
		// Turning again after the splash has gone must not show another one: the count stays at 3,
		// and the new activity has no splash.
		controller.recreate();
		assertEquals(3, ShadowDialog.getShownDialogs().size());
		assertNull(controller.get().mSplashDialog);
	}

	@Test
	public void preferencesListRegionsAndApplyOnNextStart() {
		ActivityController<EVEcentralActivity> main = AppSteps.launchMain();
		// The menu click only records the intent. Robolectric does not start that activity, so the
		// test builds Preferences from the intent itself.
		assertTrue(shadowOf(main.get()).clickMenuItem(R.id.idPreferences));
		Intent intent = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(Preferences.class.getName(), intent.getComponent().getClassName());
		Preferences preferences = Robolectric.buildActivity(Preferences.class, intent).setup().get();
		ListPreference region = (ListPreference) preferences.findPreference("currSys");
		// The region list holds the 12 regions loaded at start. Entry 1 shows Lonetrek and stores
		// its id, 16.
		assertEquals(12, region.getEntries().length);
		assertEquals("Lonetrek", region.getEntries()[1]);
		assertEquals("16", region.getEntryValues()[1]);
		// These setters write to the default SharedPreferences. The main screen reads them on its
		// next start, which is the restart below.
		region.setValue("16");
		((EditTextPreference) preferences.findPreference("cargo")).setText("2500");
		main.pause().stop().restart().resume();
		assertEquals(16, (int) main.get().system);
		assertEquals(2500, (int) main.get().cargo);
		// The cost was never set, so it keeps 100,000,000.
		assertEquals(100000000, (int) main.get().cost);
	}

	@Test
	public void savedPreferencesApplyFromFirstStartAndUnreadableNumbersAreSkipped() {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("currSys", "16").putString("cost", "").commit();
		EVEcentralActivity activity = AppSteps.launchMain().get();
		assertEquals(16, (int) activity.system);
		assertEquals(100000000, (int) activity.cost);
	}

	@Test
	public void helpFromMainMenuShowsTextAndUpFinishes() {
		EVEcentralActivity activity = AppSteps.launchMain().get();
		assertTrue(shadowOf(activity).clickMenuItem(R.id.idHelp));
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Help.class.getName(), intent.getComponent().getClassName());
		Help help = Robolectric.buildActivity(Help.class, intent).setup().get();
		// The help screen's text view shows the help_text resource.
		assertEquals(help.getText(R.string.help_text), ((TextView) help.findViewById(R.id.helpText)).getText());
		assertTrue(shadowOf(help).clickMenuItem(android.R.id.home));
		// The up item finishes Help.
		assertTrue(help.isFinishing());
	}
}
