/*
 * Tests of the orders screen Desc, and of the two quicklook parsers, against the local server that
 * setUp starts. Orders are reached either from a trade row found by TradeSearchTest.search or by
 * picking a typed item name. Each test waits until Desc has a list adapter and its static progress
 * dialog pdd is hidden, then reads rows by asking the adapter for views. The parser tests call
 * AndroidSaxFeedParser and PullParser directly, switching the static EVEcentralActivity.secure
 * flag between calls.
 */
package org.briritix.etf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OrdersTest {

	@Before
	public void setUp() throws Exception {
		AppSteps.startEveCentral();
	}

	private static Desc openDesc(EVEcentralActivity main) {
		// The click only records the intent; building Desc from it runs its load as a real start
		// would.
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(Desc.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(Desc.class, intent).setup().get();
	}

	private static void waitForOrders(final Desc desc) {
		AppSteps.waitFor(new BooleanSupplier() {
			public boolean getAsBoolean() {
				// Desc.pdd is static, so a hidden dialog alone could belong to an earlier load.
				// Requiring this screen's list and adapter ties the wait to this load.
				return desc.listview != null && desc.listview.getAdapter() != null && !Desc.pdd.isShowing();
			}
		});
	}

	private static String text(ListView list, int position, int id) {
		// Asks the adapter for a new row view at the position and reads one label, so the list
		// does not need to be laid out.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	@Test
	public void tradeRowOpensOrdersOfItsItem() {
		EVEcentralActivity main = TradeSearchTest.search("2", "1");
		ListView trades = (ListView) main.findViewById(R.id.listViewData);
		trades.performItemClick(null, 0, 0);
		Desc desc = openDesc(main);
		waitForOrders(desc);
		assertEquals("Damage Control I", desc.textView.getText().toString());
		ListView sell = (ListView) desc.findViewById(R.id.listViewDatadd);
		ListView buy = (ListView) desc.findViewById(R.id.listViewDatacc);
		assertEquals(2, sell.getAdapter().getCount());
		assertEquals("Vecamia IV - Moon 2 - Caldari Navy Testing Facilities", text(sell, 0, R.id.lab1));
		assertEquals("Region: The Citadel", text(sell, 0, R.id.lab2));
		assertEquals("Security: 0.4", text(sell, 0, R.id.lab3));
		// The label shows volume remaining times price, both grouped with commas.
		assertEquals("20 x 1,950,000 ISK", text(sell, 0, R.id.lab4));
		// Only the prefix is checked, because the server derives the reported time from the
		// current clock.
		assertTrue(text(sell, 0, R.id.lab5).startsWith("Reported: 20"));
		assertEquals("Region: The Forge", text(sell, 1, R.id.lab2));
		// Only the list for the spinner's current side is visible; position 0 shows sell orders.
		assertEquals(View.GONE, buy.getVisibility());

		((Spinner) desc.findViewById(R.id.spinner1)).setSelection(1);
		// Position 1 switches to buy orders. The change is awaited because it happens after the
		// selection callback, not during setSelection.
		AppSteps.waitFor(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return buy.getVisibility() == View.VISIBLE;
			}
		});
		assertEquals(View.GONE, sell.getVisibility());
		assertEquals(1, buy.getAdapter().getCount());
		assertEquals("80 x 2,300,000 ISK", text(buy, 0, R.id.lab4));
	}

	@Test
	public void failedLoadReportsErrorInsteadOfPreviousItemsOrders() throws Exception {
		EVEcentralActivity main = TradeSearchTest.search("2", "1");
		ListView trades = (ListView) main.findViewById(R.id.listViewData);
		trades.performItemClick(null, 0, 0);
		waitForOrders(openDesc(main));
		// Stopping the server makes the next load fail.
		AppSteps.stopEveCentral();
		// Row 1 is a different item, so a list left over from row 0 would show the previous item's
		// orders.
		trades.performItemClick(null, 1, 1);
		final Desc desc = openDesc(main);
		AppSteps.waitFor(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return !Desc.pdd.isShowing();
			}
		});
		// After the failure the new screen has no adapter, and a toast reports load_failed.
		assertNull(desc.listview.getAdapter());
		assertEquals(desc.getText(R.string.load_failed), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void itemLookupOffersNamesAndLoadsPickedItem() {
		EVEcentralActivity main = AppSteps.launchMain().get();
		assertTrue(shadowOf(main).clickMenuItem(R.id.idDesc));
		final Desc desc = openDesc(main);
		// Opened from the menu, Desc has no item yet and so no list.
		assertNull(desc.listview);
		desc.textView.setText("Trit");
		AppSteps.waitFor(new BooleanSupplier() {
			public boolean getAsBoolean() {
				// Suggestions arrive asynchronously; "Trit" matches exactly one name.
				return desc.textView.getAdapter().getCount() == 1;
			}
		});
		// Robolectric gives the window no focus, so the list is dropped down here; it is laid out
		// once the clock moves on.
		desc.textView.showDropDown();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		desc.textView.setListSelection(0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// Completing the selected suggestion starts the load of item 34.
		desc.textView.performCompletion();
		waitForOrders(desc);
		assertEquals(34, (int) desc.type);
		ListView sell = (ListView) desc.findViewById(R.id.listViewDatadd);
		assertEquals(3, sell.getAdapter().getCount());
		assertEquals("5,000,000 x 5 ISK", text(sell, 0, R.id.lab4));
		// Sell orders come cheapest first: 5 in row 0 and 5.4 in row 2.
		assertEquals("300,000 x 5.4 ISK", text(sell, 2, R.id.lab4));

		// Desc has its own menu, with Preferences, Help and up.
		assertTrue(shadowOf(desc).clickMenuItem(R.id.idPreferencess));
		assertEquals(Preferences.class.getName(), shadowOf(desc).getNextStartedActivity().getComponent().getClassName());
		assertTrue(shadowOf(desc).clickMenuItem(R.id.idHelps));
		assertEquals(Help.class.getName(), shadowOf(desc).getNextStartedActivity().getComponent().getClassName());
		assertTrue(shadowOf(desc).clickMenuItem(android.R.id.home));
		assertTrue(desc.isFinishing());
	}

	@Test
	public void saxParserSortsSellCheapestAndBuyHighestFirst() {
		// Fetches and parses directly from the local server, so these figures follow its orders
		// file.
		retGood orders = new AndroidSaxFeedParser(2, 34).parse();
		assertEquals(3, orders.sellord.size());
		assertEquals(5.0f, orders.sellord.get(0).price, 0);
		assertEquals(5.2f, orders.sellord.get(1).price, 0);
		assertEquals(5.4f, orders.sellord.get(2).price, 0);
		assertEquals(4, orders.buyord.size());
		assertEquals(6.5f, orders.buyord.get(0).price, 0);
		assertEquals(5.55f, orders.buyord.get(3).price, 0);
		// The server sends regions as 10000000 plus the two-digit id. The parser is expected to
		// give back the short form, 41.
		assertEquals(41, orders.buyord.get(0).region);
		assertEquals("4-EP12 - Moon 1 - Intaki Commerce Warehouse", orders.buyord.get(0).station);
		assertEquals(500000, orders.buyord.get(0).volume);
	}

	@Test
	public void pullParserDropsNegativeAndKeepsLowSecurityOnlyWhileSecureIsSet() throws Exception {
		try {
			EVEcentralActivity.secure = false;
			// With secure false the pull parser keeps 2 buy orders, the best at 5.6. With secure
			// true it keeps 3, including a 0.4-security order at 6.0.
			retGood orders = new PullParser().doit(2, 34);
			assertEquals(2, orders.buyord.size());
			assertEquals(5.6f, orders.buyord.get(0).price, 0);
			EVEcentralActivity.secure = true;
			orders = new PullParser().doit(2, 34);
			assertEquals(3, orders.buyord.size());
			assertEquals(6.0f, orders.buyord.get(0).price, 0);
			assertEquals("0.4", orders.buyord.get(0).secure);
			assertEquals(5.55f, orders.buyord.get(2).price, 0);
		} finally {
			// secure is static; the finally block restores true so that other tests never see
			// false.
			EVEcentralActivity.secure = true;
		}
	}
}
