/*
 * Exercises Main as started from the launcher. It covers the launch dialogs chosen by the stored
 * version, the one button that both encrypts and decrypts, the password and text checks reported
 * as toasts, and the password toggle. It also covers clear, sharing through a chooser, and the md5
 * and DES helpers. start runs the activity through its full start-up and drains the main looper,
 * so dialogs and posted work are in place; the other test classes reuse it. setUp runs async tasks
 * inline, so a click followed by idling leaves the result in the views.
 */
package com.fenvavia.CryptMe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

	private Main main;

	@Before
	public void setUp() {
		// Without this, encryption run as an async task would not finish before the assertions.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/**
	 * Shared with the other test classes so each start is the same full start-up.
	 */
	static Main start(Intent intent) {
		Main main = Robolectric.buildActivity(Main.class, intent).setup().get();
		// Dialogs and other work Main posts during start-up appear only after the looper is
		// drained.
		ShadowLooper.idleMainLooper();
		return main;
	}

	private void startFromLauncher() {
		main = start(new Intent(Intent.ACTION_MAIN));
	}

	private void click(int id) {
		main.findViewById(id).performClick();
		// Idling after each click lets posted results reach the views before the next assertion.
		ShadowLooper.idleMainLooper();
	}

	private EditText field(int id) {
		return main.findViewById(id);
	}

	private String text() {
		return field(R.id.textInput).getText().toString();
	}

	private void type(String password, String text) {
		field(R.id.pwdKey).setText(password);
		field(R.id.textInput).setText(text);
	}

	/**
	 * Drawables loaded from the same resource share one ConstantState even when the instances
	 * differ, so this tells which resource is shown.
	 */
	private boolean shows(Drawable shown, int drawableId) {
		return shown.getConstantState() == main.getResources().getDrawable(drawableId).getConstantState();
	}

	/**
	 * Reads the message view of the most recent AlertDialog, which is the one left by the latest
	 * start.
	 */
	static String dialogMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}

	@Test
	public void startShowsScreenAndAboutThenUpdateDialog() {
		startFromLauncher();
		for (int id : new int[] { R.id.appTitle, R.id.pwdKey, R.id.btTogglePassView, R.id.textInput,
				R.id.btEncrypt, R.id.btSend, R.id.btClear, R.id.btSettings }) {
			assertTrue(main.findViewById(id).isShown());
		}
		// The countdown is only for an incoming encrypted SMS, not for a launcher start.
		assertFalse(main.findViewById(R.id.textCountDownTimer).isShown());
		// With no stored version, the start dialog is the plain about text.
		assertTrue(dialogMessage().startsWith("Version 1.0"));
		assertFalse(dialogMessage().contains("What is new"));

		// A stored version older than the app's makes the next start add "What is new" and save
		// the current version.
		main.getSharedPreferences("app", Context.MODE_PRIVATE).edit().putString("version", "0.9").commit();
		startFromLauncher();
		assertTrue(dialogMessage().contains("What is new"));
		assertEquals("1.0", main.getSharedPreferences("app", Context.MODE_PRIVATE).getString("version", null));
	}

	@Test
	public void encryptLocksFieldWithCiphertext() {
		startFromLauncher();
		type("secret", "hello");
		click(R.id.btEncrypt);

		assertNotEquals("hello", text());
		assertTrue(Crypto.isEncrypted(text()));
		assertFalse(field(R.id.textInput).isEnabled());
		// While the field holds ciphertext it is disabled and given a red background.
		assertTrue(shows(field(R.id.textInput).getBackground(), R.drawable.red_rectangleshape));
		// The encrypt button now shows the decrypt image; the next click decrypts.
		assertTrue(shows(((ImageView) main.findViewById(R.id.btEncrypt)).getDrawable(), R.drawable.bt_decrypt));
	}

	@Test
	public void encryptNeedsPasswordAndText() {
		startFromLauncher();
		type("", "hello");
		click(R.id.btEncrypt);
		// A missing password is reported and the text is left as it was.
		assertEquals(main.getString(R.string.msg_enter_password), ShadowToast.getTextOfLatestToast());
		assertEquals("hello", text());

		type("secret", "");
		click(R.id.btEncrypt);
		assertEquals(main.getString(R.string.msg_no_text_to_encrypt), ShadowToast.getTextOfLatestToast());
		assertEquals("", text());
	}

	@Test
	public void decryptWithSamePasswordOnly() {
		startFromLauncher();
		type("secret", "hello");
		click(R.id.btEncrypt);
		String ciphertext = text();

		field(R.id.pwdKey).setText("wrong");
		// With the wrong password the error is shown as a toast and the field keeps the
		// ciphertext, still locked.
		click(R.id.btEncrypt);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error: "));
		assertEquals(ciphertext, text());

		field(R.id.pwdKey).setText("secret");
		click(R.id.btEncrypt);
		assertEquals("hello", text());
		// A successful decrypt unlocks the field and switches the button back to encrypt.
		assertTrue(field(R.id.textInput).isEnabled());
		assertTrue(shows(((ImageView) main.findViewById(R.id.btEncrypt)).getDrawable(), R.drawable.bt_encrypt));
	}

	@Test
	public void toggleShowsAndHidesPassword() {
		startFromLauncher();
		click(R.id.btTogglePassView);
		// A null transformation method shows the password as plain text.
		assertNull(field(R.id.pwdKey).getTransformationMethod());
		click(R.id.btTogglePassView);
		assertTrue(field(R.id.pwdKey).getTransformationMethod() instanceof PasswordTransformationMethod);
	}

	@Test
	public void clearEmptiesText() {
		startFromLauncher();
		// Clearing works without a password.
		type("", "some text");
		click(R.id.btClear);
		assertEquals("", text());
	}

	@Test
	public void sendSharesTextInChooser() {
		startFromLauncher();
		click(R.id.btSend);
		// An empty field gives a toast and no chooser.
		assertEquals(main.getString(R.string.no_text_to_Share), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());

		type("", "hello");
		click(R.id.btSend);
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("hello", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void md5AndDesRoundTrip() {
		// "abc" has the well-known MD5 shown here, written as lower-case hex.
		assertEquals("900150983cd24fb0d6963f7d28e17f72", Main.md5("abc"));
		startFromLauncher();
		// Encrypt and Decrypt are instance methods, so they are called after the activity has
		// started.
		String encrypted = main.Encrypt("hello");
		assertNotEquals("hello", encrypted);
		assertEquals("hello", main.Decrypt(encrypted));
	}
}
