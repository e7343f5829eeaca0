/*
 * Tests of the trade search from the main menu against the local server. search stores the region
 * and deep-search preferences and restarts the screen so it reads them. It then starts the search
 * and waits for the worker count kolThread to reach zero and for the newly shown progress dialog
 * to close. The tests then check the rows in the static list L1 and in the adapter, the dialog for
 * an empty result, and HtmlHelper parsing a trade finder page on its own.
 */
package org.briritix.etf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import java.net.URL;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TradeSearchTest {

	@Before
	public void setUp() throws Exception {
		AppSteps.startEveCentral();
	}

	/** Sets preferences as the Preferences screen would, and searches from the main menu. */
	static EVEcentralActivity search(String region, String deepSearch) {
		ActivityController<EVEcentralActivity> controller = AppSteps.launchMain();
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("currSys", region).putString("deepSearch", deepSearch).commit();
		// The screen reads preferences on restart; without this cycle, the new region and
		// deep-search values would not apply.
		controller.pause().stop().restart().resume();
		final EVEcentralActivity activity = controller.get();
		// The first dialog shown after this index is taken as the search's progress dialog.
		final int dialogs = ShadowDialog.getShownDialogs().size();
		assertTrue(shadowOf(activity).clickMenuItem(R.id.idProcceed));
		AppSteps.waitFor(new BooleanSupplier() {
			public boolean getAsBoolean() {
				// kolThread can already be zero before the search threads start. Requiring a newly
				// shown dialog that has since closed ties the wait to this search.
				return activity.kolThread == 0 && ShadowDialog.getShownDialogs().size() > dialogs
						&& !ShadowDialog.getShownDialogs().get(dialogs).isShowing();
			}
		});
		return activity;
	}

	@Test
	public void searchesNeighboursCapsTradesAndSortsThem() {
		EVEcentralActivity activity = search("2", "1");
		ListView list = (ListView) activity.findViewById(R.id.listViewData);
		// Damage Control I to The Citadel, Enriched Uranium within The Forge, Tritanium to Lonetrek
		// from Perimeter and from Jita; the cheaper Lonetrek buy orders are repeats and dropped.
		assertEquals(4, list.getAdapter().getCount());
		List<Trade> rows = EVEcentralActivity.L1;
		// Rows must be sorted by profit per jump, highest first.
		for (int i = 1; i < rows.size(); i++) {
			assertTrue(rows.get(i - 1).PerJumpProf >= rows.get(i).PerJumpProf);
		}
		Trade budget = rows.get(0);
		assertEquals("Damage Control I", budget.Type);
		assertEquals(50, (int) budget.Count); // 100 million ISK / 2 million ISK
		assertEquals(15000000, budget.PerTripProf, 1); // 24 million ISK for 80 units, times 50/80
		assertEquals(300000, budget.PerUnitProf, 0); // the same for any number of units
		Trade cargo = rows.get(1);
		assertEquals("Enriched Uranium", cargo.Type);
		assertEquals(6667, (int) cargo.Count); // 10000 m3 / 1.5 m3
		assertEquals(4999500, cargo.PerJumpProf, 1);
		// The leading space is the one that follows the From: label in the page, and the parser
		// keeps it.
		assertEquals(" Perimeter II - Moon 1 - Caldari Constructions Warehouse", rows.get(2).From);
		assertEquals(800000, (int) rows.get(2).Count);
		assertEquals(1000000, (int) rows.get(3).Count);
		assertEquals(150000, rows.get(3).PerJumpProf, 1);
		TextView item = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.label2);
		// The row label joins the count and the item name.
		assertEquals("50 x Damage Control I", item.getText().toString());
	}

	@Test
	public void searchWithNoTradesShowsNothingDialog() {
		// Region 42 with deep search off finds no trades, so the progress dialog stays up and
		// shows the nothing message.
		search("42", "0");
		Dialog nothing = ShadowDialog.getLatestDialog();
		assertTrue(nothing.isShowing());
		assertEquals(RuntimeEnvironment.getApplication().getText(R.string.nothing),
				shadowOf((android.app.ProgressDialog) nothing).getMessage());
	}

	@Test
	public void htmlHelperReadsTradePage() throws Exception {
		// Item 2046 and its weight 5 are added at the same index of itn and itw; the parsed trade
		// is expected to take its type and Weight from there.
		EVEcentralActivity.itn.add(2046);
		EVEcentralActivity.itw.add(5f);
		// fromt and to are region ids 2 and 33 plus 10000000. The ship holds 10000 m3, and trades
		// must profit at least 100000 per trip.
		List<Trade> trades = new HtmlHelper(new URL("https://eve-central.com/home/tradefind_display.html?set=1"
				+ "&fromt=10000002&to=10000033&qtype=Regions&age=2&minprofit=100000&size=10000&limit=50&sort=sprofit"))
				.getTrades();
		// Without prefer_sec the Citadel's low-security buy order of Tritanium counts too.
		assertEquals(3, trades.size());
		Trade t = trades.get(0);
		assertEquals(" Jita IV - Moon 4 - Caldari Navy Assembly Plant", t.From);
		assertEquals(" Osmon II - Moon 1 - Sisters of EVE Bureau", t.To);
		assertEquals("Damage Control I", t.Type);
		assertEquals(2046, (int) t.type);
		// The page reports the server's hops plus 1 as Jumps.
		assertEquals(2, t.Jumps);
		assertEquals(2000000, t.Sell, 0);
		assertEquals(2300000, t.Buy, 0);
		assertEquals(300000, t.PerUnitProf, 0);
		assertEquals(100, (int) t.CountS);
		assertEquals(80, (int) t.CountB);
		// Count is the smaller of the two volumes: min(100, 80) = 80.
		assertEquals(80, (int) t.Count);
		// 300000 x 80 = 24,000,000. The 80 units weigh 400 m3 and fit the hold, so the profit per
		// trip is the same, and the profit per jump is half of it over 2 jumps.
		assertEquals(24000000, t.PotProf, 0);
		assertEquals(24000000, t.PerTripProf, 0);
		assertEquals(12000000, t.PerJumpProf, 0);
		assertEquals(5f, t.Weight, 0);
	}
}
