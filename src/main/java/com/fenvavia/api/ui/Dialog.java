package com.fenvavia.api.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Html;

public class Dialog {

	/** Shows an AlertDialog whose content is rendered as HTML, with one button that closes it. */
	public static void MessageBoxHtml(Context context, int iconId, int titleId,
			CharSequence content, int buttonId) {
		new AlertDialog.Builder(context)
				.setIcon(iconId)
				.setTitle(titleId)
				.setMessage(Html.fromHtml(content.toString()))
				.setPositiveButton(buttonId, null)
				.show();
	}
}
