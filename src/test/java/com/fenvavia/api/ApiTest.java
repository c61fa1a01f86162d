/*
 * Tests the api package. It covers the store links that ExternalServicesHelper opens, including
 * the fall-back to web addresses when nothing handles the market scheme, and the day threshold of
 * its rate prompt. It also checks the Mercator conversions in Location.gps. Each link helper is
 * passed as a Consumer, so opened can run it against one activity and read the data of the intent
 * it started.
 */
package com.fenvavia.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ApiTest {

	/**
	 * JUnit makes a new test instance for each test method, so every test gets a fresh activity.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	private String opened(Consumer<Context> link) {
		link.accept(activity);
		// Reads the data URI of the one intent the helper started.
		return shadowOf(activity).getNextStartedActivity().getDataString();
	}

	@Test
	public void storeLinksOpenStoreApp() {
		assertEquals("market://details?id=com.fenvavia.CryptMe", opened(ExternalServicesHelper::rate));
		assertEquals("market://details?id=com.fenvavia.CryptMePro", opened(ExternalServicesHelper::getProVersion));
		assertEquals("market://search?q=pub:ExamplePublisher", opened(ExternalServicesHelper::moreApps));
	}

	@Test
	public void storeLinksFallBackToWebWithoutStoreApp() {
		// With activity checking on, starting an intent that nothing resolves throws, so the
		// market: intent fails and the helper falls back.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
		IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
		web.addCategory(Intent.CATEGORY_DEFAULT);
		web.addDataScheme("http");
		// Only an http browser is registered, so the web address is the one that resolves.
		shadowOf(activity.getPackageManager()).addActivityIfNotPresent(browser);
		shadowOf(activity.getPackageManager()).addIntentFilterForActivity(browser, web);

		assertEquals("http://play.google.com/store/apps/details?id=com.fenvavia.CryptMe",
				opened(ExternalServicesHelper::rate));
		assertEquals("http://play.google.com/store/apps/details?id=com.fenvavia.CryptMePro",
				opened(ExternalServicesHelper::getProVersion));
		assertEquals("http://play.google.com/store/search?q=pub:ExamplePublisher",
				opened(ExternalServicesHelper::moreApps));
	}

	@Test
	public void ratePromptWaitsMoreThanTwentyFiveDays() {
		activity.getSharedPreferences("apprater", Context.MODE_PRIVATE).edit()
				.putLong("date_firstlaunch", System.currentTimeMillis() - 10 * 24L * 60 * 60 * 1000).commit();
		// One launch is enough, so only the day threshold decides. The first launch was 10 days
		// ago and 30 are required, so no dialog appears.
		ExternalServicesHelper.launches_until_prompt = 1;
		ExternalServicesHelper.days_until_prompt = 30;
		ExternalServicesHelper.rateOnMarket(activity, true, null, "Rate", "Rate it", "Rate", "Later", "No");
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void gpsTurnsPointsIntoMercatorMetresAndBack() {
		Location.gps gps = new Location.gps();
		// Longitude 180 and latitude 85.0511287798 are the edge of the Web Mercator square, about
		// 20037508.34 metres on each axis; y is allowed 1 metre of error.
		double[] edge = gps.WGS84toGoogleBing(180, 85.0511287798);
		assertEquals(20037508.34, edge[0], 0.01);
		assertEquals(20037508.34, edge[1], 1);
		// Converting a point there and back must return it within 1e-9 degrees.
		double[] paris = gps.GoogleBingtoWGS84Mercator(gps.WGS84toGoogleBing(2.35, 48.85)[0],
				gps.WGS84toGoogleBing(2.35, 48.85)[1]);
		assertEquals(2.35, paris[0], 1e-9);
		assertEquals(48.85, paris[1], 1e-9);
		// A southern latitude keeps its negative sign through the round trip.
		assertEquals(-48.85, gps.GoogleBingtoWGS84Mercator(0, gps.WGS84toGoogleBing(0, -48.85)[1])[1], 1e-9);
	}
}
