/*
 * Drives Main the way other apps and the phone reach it. Share and SMS-compose intents are
 * resolved through the package manager. A conversation view is served by a fake SMS content
 * provider, and incoming SMS arrive as broadcasts built from hand-made PDUs. The tests check the
 * text and hint Main puts in its field, the intents it starts after Encrypt and Send, and the
 * countdown shown for an encrypted SMS. setUp runs async tasks inline, so each click's work is
 * done before the next assertion.
 */
package com.fenvavia.CryptMe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class IncomingTest {

	private Application app;
	private Main main;

	@Before
	public void setUp() {
		// Async tasks run on the calling thread, so encryption results exist as soon as the click
		// returns and the looper is idled.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		app = RuntimeEnvironment.getApplication();
	}

	/** Hands the intent to the activity that Android picks for it, as another app's call would. */
	private void handToApp(Intent intent) {
		// setData and setType each clear the other, so setDataAndType is needed to resolve with
		// both. For a content URI, resolveType asks the provider for its type.
		Intent resolved = new Intent(intent).setDataAndType(intent.getData(), intent.resolveType(app));
		ResolveInfo info = app.getPackageManager().resolveActivity(resolved, 0);
		// Fails here if the manifest stops routing this kind of intent to Main.
		assertEquals(Main.class.getName(), info.activityInfo.name);
		// The original intent is started with an explicit class, so Main sees the action, data and
		// extras the caller sent.
		main = MainTest.start(intent.setClassName(app, info.activityInfo.name));
	}

	private EditText field() {
		return main.findViewById(R.id.textInput);
	}

	/**
	 * Encrypting needs a password; idling the looper between the clicks lets Encrypt's posted work
	 * finish before Send reads the field.
	 */
	private void encryptAndSend() {
		((EditText) main.findViewById(R.id.pwdKey)).setText("secret");
		main.findViewById(R.id.btEncrypt).performClick();
		ShadowLooper.idleMainLooper();
		main.findViewById(R.id.btSend).performClick();
	}

	@Test
	public void sharedTextIsEncryptedAndShared() {
		handToApp(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "hello"));
		assertEquals("hello", field().getText().toString());
		// A shared text gets the general hint, not the send-to-number hint.
		assertEquals(main.getString(R.string.hint_enter_text_to_encrypt_or_decrypt), field().getHint());

		encryptAndSend();
		String ciphertext = field().getText().toString();
		assertTrue(Crypto.isEncrypted(ciphertext));
		// Main starts a chooser; the send intent it wraps holds the ciphertext.
		Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(ciphertext, send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void composedSmsIsSentEncryptedToItsNumber() {
		handToApp(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:5551234")).putExtra("sms_body", "hi there"));
		assertEquals("hi there", field().getText().toString());
		// The number comes from the smsto: URI and is appended to the hint.
		assertEquals(main.getString(R.string.hint_enter_text_to_encrypt_send) + "5551234", field().getHint());

		encryptAndSend();
		Intent sms = shadowOf(main).getNextStartedActivity();
		// The SMS app is reached by type, with the number and the encrypted text as extras.
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		assertEquals("5551234", sms.getStringExtra("address"));
		assertEquals(field().getText().toString(), sms.getStringExtra("sms_body"));
		assertTrue(Crypto.isEncrypted(sms.getStringExtra("sms_body")));
	}

	/** The phone's SMS store, which belongs to the host: here it holds the rows a test gives. */
	public static class Conversations extends ContentProvider {
		/**
		 * Static so a test can set the rows before Robolectric creates the provider.
		 */
		static String[] bodies = {};

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// The same four columns every time; the query ignores projection, selection and sort.
			MatrixCursor cursor = new MatrixCursor(new String[] { "_id", "thread_id", "address", "body" });
			for (int i = 0; i < bodies.length; i++) {
				// For {"first", "second", "third"} the rows have _id 1, 2, 3, thread_id 1, 5, 9
				// and addresses 5550000 to 5550002. Conversation 5 therefore matches only
				// "second", by thread_id rather than _id.
				cursor.addRow(new Object[] { i + 1, i * 4 + 1, "555000" + i, bodies[i] });
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			// handToApp resolves the view intent by this type.
			return "vnd.android-dir/mms-sms";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Main is only expected to read, so writes change nothing.
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void openedConversationShowsItsBody() {
		Conversations.bodies = new String[] { "first", "second", "third" };
		// The authority must match the host of the content URI opened below.
		Robolectric.setupContentProvider(Conversations.class, "mms-sms");
		handToApp(new Intent(Intent.ACTION_VIEW, Uri.parse("content://mms-sms/conversations/5")));
		assertEquals("second", field().getText().toString());
	}

	/** An SMS-DELIVER PDU from the sender, its text in UCS-2. */
	private static byte[] pdu(String sender, String text) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(0x00); // no service centre
		out.write(0x04); // SMS-DELIVER
		// The length counts digits, not bytes.
		out.write(sender.length());
		out.write(0x81);
		String digits = sender.length() % 2 == 0 ? sender : sender + "F";
		for (int i = 0; i < digits.length(); i += 2) {
			out.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
		}
		out.write(0x00); // protocol
		out.write(0x08); // UCS-2
		out.writeBytes(new byte[] { 0x62, 0x21, 0x21, 0x21, 0x00, 0x00, 0x00 });
		byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
		// The length is written as a single byte, so a part must stay under 128 characters. A
		// 20-character part gives 40 bytes.
		out.write(body.length);
		out.writeBytes(body);
		return out.toByteArray();
	}

	private void receiveSms(String sender, String... parts) {
		Object[] pdus = new Object[parts.length];
		for (int i = 0; i < parts.length; i++) {
			pdus[i] = pdu(sender, parts[i]);
		}
		// getMessagesFromIntent reads the "pdus" and "format" extras, so both must be present.
		app.sendBroadcast(new Intent(SmsReceiver.SMS_RECEIVED).putExtra("pdus", pdus).putExtra("format", "3gpp"));
		// The broadcast is delivered to SmsReceiver on the main looper.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void encryptedSmsOpensCountdownToDecrypt() {
		byte[] salt = Crypto.generateSalt();
		String ciphertext = Crypto.encryptPkcs12("meet at noon", Crypto.deriveKeyPkcs12(salt, "secret"), salt);
		// "meet at noon" gives a 37-character ciphertext, sent as parts of 20 and 17 characters.
		// Each part alone fails isEncrypted, so a start proves the receiver joined them.
		receiveSms("5551234", ciphertext.substring(0, 20), ciphertext.substring(20));
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(SmsReceiver.SMS_RECEIVED, started.getAction());
		// Started from a receiver, the intent needs NEW_TASK.
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

		main = MainTest.start(started);
		TextView label = main.findViewById(R.id.textInputLabel);
		assertEquals(main.getString(R.string.decrypt_message_from) + "5551234", label.getText().toString());
		assertEquals(ciphertext, field().getText().toString());
		assertFalse(main.findViewById(R.id.btSend).isEnabled());
		assertFalse(main.findViewById(R.id.btClear).isEnabled());
		assertTrue(main.findViewById(R.id.textCountDownTimer).isShown());

		// Idling 31 seconds of clock lets the countdown run out; Main then finishes and starts the
		// home screen.
		ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
		assertTrue(main.isFinishing());
		assertTrue(shadowOf(main).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
	}

	@Test
	public void touchStopsCountdownAndPlainSmsStartsNothing() {
		// Plain text fails isEncrypted, so the receiver starts nothing.
		receiveSms("5551234", "see you at noon");
		assertNull(shadowOf(app).getNextStartedActivity());

		// The body need not be valid ciphertext here; only the SMS_RECEIVED start and its
		// countdown matter.
		main = MainTest.start(new Intent(SmsReceiver.SMS_RECEIVED).putExtra("msg", new PopMessage("5551234", "x")));
		long now = SystemClock.uptimeMillis();
		// A single touch-down is enough to stop the countdown, so no finish follows the wait.
		main.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertFalse(main.findViewById(R.id.textCountDownTimer).isShown());
		ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
		assertFalse(main.isFinishing());
	}
}
