/*
 * Robolectric tests that drive the launch-count prompt through the main screen. Each later launch
 * is a pause, stop, restart and resume of the same activity. After it, the latest AlertDialog is
 * inspected and a button may be clicked, with the main looper idled so the button's listener runs
 * before the next launch.
 */
package org.briritix.etf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AppRaterTest {

	/** Starts the main screen again, as on a later launch, and tells whether the prompt shows. */
	private static boolean relaunchPrompts(ActivityController<EVEcentralActivity> main) {
		// Restarting the same controller keeps the stored count between launches. An answered
		// prompt stays the latest dialog, so isShowing is what tells a new prompt apart from it.
		main.pause().stop().restart().resume();
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		return prompt != null && prompt.isShowing();
	}

	private static void answer(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		// Idling runs the work posted by the click, including the button's listener, before the
		// test goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void asksAtSetLaunchAndRateOpensStorePage() {
		ActivityController<EVEcentralActivity> main = AppSteps.launchMain();
		// launchMain is launch 1, so nothing shows yet; the loop covers launches 2 to 4, and the
		// fifth must prompt.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		for (int launch = 2; launch < AppRater.LAUNCHES_UNTIL_PROMPT; launch++) {
			assertFalse(relaunchPrompts(main));
		}
		assertTrue(relaunchPrompts(main));
		answer(DialogInterface.BUTTON_POSITIVE);
		Intent store = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		// The positive button opens the market URI that ends with the package name.
		assertEquals(Uri.parse("market://details?id=org.briritix.etf"), store.getData());
		// Rate sets the never-again flag, so the sixth launch shows nothing.
		assertFalse(relaunchPrompts(main));
	}

	@Test
	public void laterAsksAgainLaterAndNoThanksNever() {
		ActivityController<EVEcentralActivity> main = AppSteps.launchMain();
		for (int launch = 2; launch < AppRater.LAUNCHES_UNTIL_PROMPT; launch++) {
			relaunchPrompts(main);
		}
		assertTrue(relaunchPrompts(main));
		answer(DialogInterface.BUTTON_NEUTRAL);
		// Later reset the count to 0, so launches 1 to 4 after it stay quiet and the fifth prompts
		// again.
		for (int launch = 1; launch < AppRater.LAUNCHES_UNTIL_PROMPT; launch++) {
			assertFalse(relaunchPrompts(main));
		}
		assertTrue(relaunchPrompts(main));
		answer(DialogInterface.BUTTON_NEGATIVE);
		// No thanks is final: ten further launches never prompt.
		for (int launch = 0; launch < AppRater.LAUNCHES_UNTIL_PROMPT * 2; launch++) {
			assertFalse(relaunchPrompts(main));
		}
	}
}
