/*
 * Performs no assertions. It starts Main from a launcher intent and prints the visible text of the
 * screen, then of any open dialog. It draws both into one bitmap and saves it as a PNG. Native
 * graphics mode lets draw() produce real pixels. The dialog is drawn centred over a darkened copy
 * of the screen.
 */
package com.fenvavia.CryptMe;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app as the launcher does, in Robolectric: prints what the screen and any open dialog
 * show and writes the screen to target/launch.png. Run with: mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	@Test
	public void launch() throws Exception {
		Main main = MainTest.start(new Intent(Intent.ACTION_MAIN));
		View screen = main.getWindow().getDecorView();
		System.out.println("== screen");
		print(screen);
		// Sized from the decor view, which setup has already laid out.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		screen.draw(canvas);
		// At a fresh start the latest dialog is the one Main shows on launch; it can be null if
		// none was made.
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			View window = dialog.getWindow().getDecorView();
			System.out.println("== dialog");
			print(window);
			// ARGB: alpha 0x99 (153 of 255) black over the whole screen before the dialog is
			// drawn.
			canvas.drawColor(0x99000000);
			// Offsets centre the dialog: a 1080-pixel screen and a 900-pixel dialog give 90 pixels
			// on each side.
			canvas.translate((screen.getWidth() - window.getWidth()) / 2f, (screen.getHeight() - window.getHeight()) / 2f);
			window.draw(canvas);
		}
		// The target directory must already exist; try-with-resources closes the file even if
		// compress fails.
		try (FileOutputStream out = new FileOutputStream("target/launch.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== screen written to target/launch.png");
	}

	private static void print(View view) {
		// Buttons and edit fields are TextViews too, so they are printed. Hidden ones are skipped,
		// and the children of a hidden group are never shown.
		if (view.isShown() && view instanceof TextView) {
			TextView text = (TextView) view;
			// An empty field with a hint prints the hint in brackets; an empty field without one
			// prints an empty line.
			System.out.println(text.getText().length() > 0 || text.getHint() == null ? text.getText() : "[" + text.getHint() + "]");
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
