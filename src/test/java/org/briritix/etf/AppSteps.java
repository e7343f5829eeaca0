/*
 * Steps that the Robolectric tests share instead of repeating their setup. The server process
 * lives in a static field for the life of the JVM and counts as ready only when its ports accept
 * connections. Launches first empty EVEcentralActivity's static tables. Waiting loops alternate
 * idling the main looper with short sleeps, so that work on background threads can finish.
 */
package org.briritix.etf;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.net.Socket;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Shared steps of the tests: starting the eve-central stand-in (stubs/evecentral) once per JVM,
 * launching the main screen until its splash is gone, and waiting for work on other threads.
 */
class AppSteps {
	private static Process standIn;

	/**
	 * Synchronized, so tests never start two processes. A process that is already running is kept
	 * and only probed.
	 */
	static synchronized void startEveCentral() throws Exception {
		if (standIn == null) {
			// Runs the same JDK's java launcher on the server's source file, by a path relative to
			// the working directory, so the tests must run from the project root.
			standIn = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
					"stubs/evecentral/EveCentral.java").inheritIO().start();
			// The hook kills the server when the test JVM exits; nothing else stops it between
			// tests.
			Runtime.getRuntime().addShutdownHook(new Thread(standIn::destroy));
		}
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			// The server counts as ready only when both ports accept a connection. The probe
			// sockets close at once, and a failed connect retries every 100 ms.
			try (Socket http = new Socket("127.0.0.1", 80); Socket https = new Socket("127.0.0.1", 443)) {
				return;
			} catch (Exception e) {
				// Fails after 30 seconds, or at once if the process has died.
				assertTrue("eve-central stand-in did not start", System.currentTimeMillis() < end && standIn.isAlive());
				Thread.sleep(100);
			}
		}
	}

	/** Stops the stand-in, as if the network were gone; the next startEveCentral starts it again. */
	static synchronized void stopEveCentral() throws Exception {
		standIn.destroy();
		// Waiting for the process to exit frees its ports before a later startEveCentral binds
		// them again.
		standIn.waitFor();
		standIn = null;
	}

	/** Launches EVEcentralActivity on empty tables and waits until its splash is gone. */
	static ActivityController<EVEcentralActivity> launchMain() {
		// The tables are static and would otherwise carry rows from an earlier test into this
		// launch.
		EVEcentralActivity.jumpFrom.clear();
		EVEcentralActivity.jumpTo.clear();
		EVEcentralActivity.regionIds.clear();
		EVEcentralActivity.regionNames.clear();
		EVEcentralActivity.itn.clear();
		EVEcentralActivity.itw.clear();
		EVEcentralActivity.its.clear();
		EVEcentralActivity.L1 = new ArrayList<Trade>();
		ActivityController<EVEcentralActivity> controller = Robolectric.buildActivity(EVEcentralActivity.class).setup();
		waitForSplash(controller.get());
		return controller;
	}

	/** Waits until the splash of the main screen is dismissed. */
	static void waitForSplash(final EVEcentralActivity activity) {
		waitFor(new BooleanSupplier() {
			public boolean getAsBoolean() {
				// A null mSplashDialog is taken to mean the splash has gone.
				return activity.mSplashDialog == null;
			}
		});
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds, for 20 seconds at most. */
	static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			// Idling first lets callbacks that worker threads posted to the main thread run before
			// the condition is read.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				// The sleep gives background threads time to run. The deadline is checked only
				// after the condition fails, so a condition that holds in time never times out.
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
