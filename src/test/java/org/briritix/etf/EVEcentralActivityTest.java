package org.briritix.etf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class EVEcentralActivityTest {

	@Test
	public void startShowsSplashLoadsTablesAndHidesAds() {
		EVEcentralActivity activity = AppTest.launchMain().get();
		Dialog splash = ShadowDialog.getShownDialogs().get(0);
		assertFalse(splash.isShowing());
		assertEquals(30, EVEcentralActivity.l1.size());
		assertEquals(30, EVEcentralActivity.l2.size());
		assertEquals(24, EVEcentralActivity.itn.size());
		assertEquals(24, EVEcentralActivity.itw.size());
		assertEquals("Tritanium", EVEcentralActivity.its.get(0));
		assertEquals(12, EVEcentralActivity.l3.size());
		assertEquals("Metropolis", EVEcentralActivity.l4.get(11));
		assertEquals(View.GONE, activity.findViewById(R.id.adcl).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.adView2).getVisibility());
	}
}
