/*
 * Covers three behaviours of Main that outlive a single start: the use-last-password setting, the
 * exit dialog opened by Back, and the rate prompt counted in the "apprater" preferences.
 * passwordAtStart runs a whole start-to-destroy cycle, so whatever Main saves on the way out is
 * there at the next start. Preferences persist between starts within one test, so the assertions
 * in each test depend on their order.
 */
package com.fenvavia.CryptMe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.view.KeyEvent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SettingsExitRateTest {

	/**
	 * Milliseconds in a day.
	 */
	private static final long DAY = 24L * 60 * 60 * 1000;

	/**
	 * Returns the password field as it was at start, then types "secret" and tears the activity
	 * down, so the next call shows whether that value was kept.
	 */
	private static String passwordAtStart() {
		ActivityController<Main> controller = Robolectric.buildActivity(Main.class, new Intent(Intent.ACTION_MAIN)).setup();
		String password = ((EditText) controller.get().findViewById(R.id.pwdKey)).getText().toString();
		((EditText) controller.get().findViewById(R.id.pwdKey)).setText("secret");
		controller.pause().stop().destroy();
		return password;
	}

	@Test
	public void settingsUseLastPasswordAtNextStart() {
		// With the setting off, the typed password is never stored, so each start sees an empty
		// field.
		assertEquals("", passwordAtStart());
		assertEquals("", passwordAtStart());
		assertEquals("", RuntimeEnvironment.getApplication().getSharedPreferences("app", Context.MODE_PRIVATE).getString("lastPwd", ""));

		Main main = MainTest.start(new Intent(Intent.ACTION_MAIN));
		main.findViewById(R.id.btSettings).performClick();
		Intent settings = shadowOf(main).getNextStartedActivity();
		assertEquals(Preferences.class.getName(), settings.getComponent().getClassName());
		Preferences preferences = Robolectric.buildActivity(Preferences.class, settings).setup().get();
		((CheckBoxPreference) preferences.findPreference("useLastPwd")).setChecked(true);
		// The previous exit ran with the setting off and saved nothing, so this start is still
		// empty. Its own exit saves "secret", which the next start shows.
		assertEquals("", passwordAtStart());
		assertEquals("secret", passwordAtStart());
	}

	/**
	 * Idles the looper so the effects of the button, such as a started activity or finishing, are
	 * visible.
	 */
	private static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		ShadowLooper.idleMainLooper();
	}

	private static AlertDialog exitDialog(Main main) {
		// Back opens a dialog instead of closing the activity at once.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	@Test
	public void backOpensExitDialog() {
		Main main = MainTest.start(new Intent(Intent.ACTION_MAIN));
		AlertDialog dialog = exitDialog(main);
		// Neutral only dismisses the dialog.
		press(dialog, AlertDialog.BUTTON_NEUTRAL);
		assertFalse(dialog.isShowing());
		assertFalse(main.isFinishing());

		// Positive opens the publisher's store search and keeps the activity open.
		press(exitDialog(main), AlertDialog.BUTTON_POSITIVE);
		assertEquals("market://search?q=pub:ExamplePublisher", shadowOf(main).getNextStartedActivity().getDataString());
		assertFalse(main.isFinishing());

		// Only the negative button finishes the activity.
		press(exitDialog(main), AlertDialog.BUTTON_NEGATIVE);
		assertTrue(main.isFinishing());
	}

	/**
	 * Seeds the stored launch count and a first-launch time the given number of days back, then
	 * starts Main. Returns the latest AlertDialog, which is an earlier one if this start showed
	 * none.
	 */
	private static AlertDialog startAfter(long launches, long days) {
		SharedPreferences rater = RuntimeEnvironment.getApplication().getSharedPreferences("apprater", Context.MODE_PRIVATE);
		rater.edit().putLong("launch_count", launches)
				.putLong("date_firstlaunch", System.currentTimeMillis() - days * DAY).commit();
		MainTest.start(new Intent(Intent.ACTION_MAIN));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void ratePromptAfterSixLaunchesAndTwoDays() {
		SharedPreferences rater = RuntimeEnvironment.getApplication().getSharedPreferences("apprater", Context.MODE_PRIVATE);
		// The first start in a fresh test leaves its dialog as the latest.
		AlertDialog about = startAfter(4, 3);
		// Five stored launches and one day shows no new dialog.
		assertSame(about, startAfter(5, 1));

		// Five stored launches plus this start, and two days, bring a new dialog: the rate prompt.
		AlertDialog rate = startAfter(5, 2);
		assertNotSame(about, rate);
		press(rate, AlertDialog.BUTTON_POSITIVE);
		// Accepting stores -10 as the launch count and opens the app's store page through the
		// application context.
		assertEquals(-10, rater.getLong("launch_count", 0));
		assertEquals("market://details?id=com.fenvavia.CryptMe",
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());

		press(startAfter(5, 2), AlertDialog.BUTTON_NEUTRAL);
		// Choosing later leaves the stored count at 2.
		assertEquals(2, rater.getLong("launch_count", 0));

		// After declining, no further prompt appears even at 100 launches and 100 days, so the
		// latest dialog stays the same.
		press(startAfter(5, 2), AlertDialog.BUTTON_NEGATIVE);
		AlertDialog none = ShadowAlertDialog.getLatestAlertDialog();
		assertSame(none, startAfter(100, 100));
	}
}
