/*
 * Reacts to incoming SMS broadcasts by joining the bodies of all parts into one text. It starts
 * Main only when that text has the shape Crypto.isEncrypted accepts; plain messages start nothing.
 * The intent carries the action SMS_RECEIVED and, under "msg", a PopMessage with the sender and
 * the joined text.
 */
package com.fenvavia.CryptMe;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

/** Opens Main on an incoming SMS whose text is encrypted, so that it can be decrypted. */
public class SmsReceiver extends BroadcastReceiver {

	/**
	 * Also set as the action of the intent that starts Main, so that start can be told apart from
	 * a launcher start.
	 */
	static final String SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";

	@Override
	public void onReceive(Context context, Intent intent) {
		SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
		// With no parts there is neither a body nor a sender to report.
		if (messages == null || messages.length == 0) {
			return;
		}
		StringBuilder body = new StringBuilder();
		// Parts are joined in order, so a ciphertext split over several SMS is checked and handed
		// on whole.
		for (SmsMessage message : messages) {
			body.append(message.getMessageBody());
		}
		if (Crypto.isEncrypted(body.toString())) {
			Intent main = new Intent(context, Main.class);
			main.setAction(SMS_RECEIVED);
			// A receiver has no activity task of its own, so starting an activity from its context
			// needs NEW_TASK.
			main.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// The sender is read from the first part only.
			main.putExtra("msg", new PopMessage(messages[0].getOriginatingAddress(), body.toString()));
			context.startActivity(main);
		}
	}
}
