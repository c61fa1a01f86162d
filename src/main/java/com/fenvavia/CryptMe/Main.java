/*
 * Runs the single screen where a user enters a password and some text, encrypts or decrypts that
 * text off the UI thread, and shares the result by SMS or through a share chooser. onCreate sets
 * up analytics, ads, preferences and views, then reads the launching intent to prefill the text
 * from a shared text, an SMS compose request, a conversation URI or a received message carried as
 * a serialized extra. The encrypt button goes through cryptField, which picks encrypt or decrypt
 * with Crypto.isEncrypted and runs a CryptoTask that disables the controls, calls the PKCS12
 * encryptor in the background and writes the result back. The static settings preferences carry
 * the device id, last password, last shown version and key length across launches. A received
 * message starts a 30-second countdown that sends the user to the home screen unless a user
 * interaction cancels it first.
 */
package com.fenvavia.CryptMe;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.appflood.AppFlood;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.fenvavia.api.ExternalServicesHelper;
import com.fenvavia.api.Utils;
import com.fenvavia.api.ui.Dialog;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

public class Main extends Activity {
	public static final boolean FLURRY_ON = true;
	private static final boolean AD_MOB_ON = true;
	public static final boolean APP_FLOOD_ON = true;
	private static final boolean DEBUG = false;
	private static final boolean TEST_MODE = false;
	public final static String MY_FLURRY_APPKEY = "YOUR_FLURRY_API_KEY";
	final static String MY_APPFLOOD_APPKEY = "YOUR_APPFLOOD_APP_KEY";
	final static String MY_APPFLOOD_SCKEY = "YOUR_APPFLOOD_SECRET_KEY";
	private final static String MY_ADMOB_BOTTOM_HOME_ID = "YOUR_ADMOB_BANNER_UNIT_ID";
	private final static String MY_ADMOB_EXIT_ID = "YOUR_ADMOB_INTERSTITIAL_UNIT_ID";
	static final int REQUEST_CODE_RECOVER_PLAY_SERVICES = 1001;

	final static String MARKET = "GOOGLE";
	private static final String TAG = Main.class.getSimpleName();
	private static final String LOG_TAG_ADMOB = "ADMOB";
	/**
	 * Values held in curShare; Share acts only on SHARE_SMS and SHARE_DEF.
	 */
	private static final int SHARE_DEF = 0;
	private static final int SHARE_SMS = 1;
	private static final int SHARE_MMS = 3;
	
	private static final int SHARE_IMG = 2;
	private static final int SHARE_CONTENT = 3;
	
	/**
	 * Countdown length and tick for MyCount, in milliseconds: 30000 / 1000 gives a label that
	 * counts down whole seconds from about 30.
	 */
	private static final int countStart = 30000;
	private static final int countInterval = 1000;

	String action = null;
	String type = null;
	String scheme = null;
	Intent intent = null;
	/**
	 * Set from the launching intent in onCreate and read by Share when Send is pressed, so the
	 * share route follows how the screen was opened.
	 */
	int curShare = SHARE_DEF;
	/**
	 * Set from checkPlayServices in onCreate and onResume; setupAds builds nothing while it is
	 * false.
	 */
	private boolean adServicesOn = false;

	private PublisherAdView adView;
	private RelativeLayout main;
	private String deviceId;
	/**
	 * Static, so every instance of this activity shares the same preferences object; initSetting
	 * assigns both fields before anything else reads them.
	 */
	static SharedPreferences settings;
	static SharedPreferences.Editor editor;
	private PublisherAdRequest adRequest;
	private InterstitialAd interstitial;
	CountDownTimer mCountDownTimer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, so these calls come first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		if (FLURRY_ON)
			FlurryAgent.onStartSession(this, MY_FLURRY_APPKEY);
		if (APP_FLOOD_ON) {
			AppFlood.initialize(this, MY_APPFLOOD_APPKEY, MY_APPFLOOD_SCKEY, 671);
		}

		setContentView(R.layout.main);
		
		// Must be found before the ad block below, because setupAds adds the banner to this
		// layout.
		main = findViewById(R.id.mainLayout);
		// Has to run before the preference reads below, since it is what assigns settings.
		initSetting();
		// Admob
		if (checkPlayServices()) {
			adServicesOn = true;
			// On a fresh create adView is still null, so the setupAds branch is taken here.
			if (adView != null) {
				adView.resume();
					}
			else {
				setupAds();
			}
		} else {

			adServicesOn = false;
		}

		// The key length is written as 128 and then read back, so Crypto.key_length receives 128
		// here.
		SharedPreferences.Editor prefsEditor = settings.edit();
		prefsEditor.putInt("cryptBits", 128);
		prefsEditor.commit();
		int cryptBits = settings.getInt("cryptBits", 128);
		Crypto.key_length = cryptBits;

		
		appTitle = findViewById(R.id.appTitle);
		TextView passKeyLabel = findViewById(R.id.passKeyLabel);
		passKey = findViewById(R.id.pwdKey);
		TextView textInputLabel = findViewById(R.id.textInputLabel);
		inputText = findViewById(R.id.textInput);

		btEncrypt = findViewById(R.id.btEncrypt);
		btSend = findViewById(R.id.btSend);
		btSettings = findViewById(R.id.btSettings);
		btClear = findViewById(R.id.btClear);
		btTogglePassView = findViewById(R.id.btTogglePassView);
		textCountDownTimer = findViewById(R.id.textCountDownTimer);

		Typeface tf = Typeface.createFromAsset(getBaseContext().getAssets(),
				"fonts/Roboto-Medium.ttf");
		Typeface tfBoldCond = Typeface.createFromAsset(getBaseContext().getAssets(),
				"fonts/Roboto-BoldCondensed.ttf");
		appTitle.setTypeface(tfBoldCond);
		passKeyLabel.setTypeface(tf);
		passKey.setTypeface(tf);
		textInputLabel.setTypeface(tf);
		inputText.setTypeface(tf);
		btTogglePassView.setTypeface(tf);
		textCountDownTimer.setTypeface(tfBoldCond);

		// setText also fires this watcher, so text filled in from an intent or from a crypto
		// result refreshes the field lock and the button icon too.
		inputText.addTextChangedListener(new TextWatcher() {

			public void afterTextChanged(Editable s) {

				refreshView();
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			} /* onTextChanged */
		});
		String lastPwd = "";
		// The password is restored only when useLastPwd is on; otherwise onPause stores an empty
		// string, so the field starts blank.
		Boolean useLastPwd = settings.getBoolean("useLastPwd", false);
		if (useLastPwd) {
			try {
				lastPwd = settings.getString("lastPwd", "");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		passKey.setText(lastPwd);
		textCountDownTimer.setVisibility(View.GONE);
		// PKCS12_ENCRYPTOR is a field initializer, so it is already built when onCreate assigns
		// it.
		encryptor = PKCS12_ENCRYPTOR;

		intent = getIntent();
		action = intent.getAction();
		type = intent.getType();
		scheme = intent.getScheme();
		// A scheme on the intent takes precedence over its MIME type; for example ACTION_SENDTO
		// with an smsto URI goes to handleSendSms whatever its type is.
		if (Intent.ACTION_SEND.equals(action)
				|| Intent.ACTION_SENDTO.equals(action)
				|| Intent.ACTION_EDIT.equals(action)
				|| Intent.ACTION_VIEW.equals(action)) {
			if (scheme != null) {
				if ("smsto".contains(scheme)) {
					curShare = SHARE_SMS;
					handleSendSms(intent);
				} else if ("content".contains(scheme)) {
					curShare = SHARE_MMS;
					handleViewSms(intent);
				}
			} else if (type != null) {
				if ("text/plain".equals(type)) {
					curShare = SHARE_DEF;
					handleSendText(intent); // Handle text being sent
				} else if ("vnd.android-dir/mms-sms".equals(type)) {
					curShare = SHARE_SMS;
					handleSendSms(intent);
				}

				else {
					curShare = SHARE_DEF;
					handleSendText(intent); // Handle text being sent
				}
			}
		} else {
			// A received-message launch carries a PopMessage extra; its sender goes into the label
			// and its body into the input so the user can decrypt it.
			if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")
					|| intent.getAction().equals("android.provider.Telephony.WAP_PUSH_RECEIVED")) {

				PopMessage msg = (PopMessage) intent.getSerializableExtra("msg");

				// popup for receive msg
				final String sender = msg.getSender();
				final String body = msg.getBody();

				textInputLabel.setText(getString(R.string.decrypt_message_from) + sender);
				inputText.setText(body);

				// disable Clear and Send buttons
				btClear.setEnabled(false);
				btSend.setEnabled(false);
				
				//counter to show the countdown timer
				textCountDownTimer.setVisibility(View.VISIBLE);
				// A non-null counter also keeps Send and Clear disabled whenever toggleControls
				// re-enables the controls after a crypto run.
				counter = new MyCount(countStart, countInterval);
				counter.start();
			}
		}
	}

	MyCount counter = null;

	/**
	 * Creates the banner pinned to the top of the layout, starts loading it, and preloads the
	 * interstitial that the exit dialog may show; both exist only when Play services were found.
	 */
	private void setupAds() {
		if (adServicesOn) {
			adView = new PublisherAdView(this);
			adView.setAdUnitId(MY_ADMOB_BOTTOM_HOME_ID);
			adView.setAdSizes(AdSize.SMART_BANNER);
			main.addView(adView);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 1);
			adView.setLayoutParams(layoutParams);

			adRequest = new PublisherAdRequest.Builder()
					.build();
			// Start loading the ad in the background.
			adView.loadAd(adRequest);
			interstitial = new InterstitialAd(this);
			// Set the Ad Unit ID.
			interstitial.setAdUnitId(MY_ADMOB_EXIT_ID);
			// Load ad to play.
			interstitial.loadAd(new AdRequest.Builder()
					.build());
			
			 adView.setAdListener(new AdListener() {
				   
				    @Override
				    public void onAdClosed() {
				        Log.d(LOG_TAG_ADMOB, "onAdClosed");
				    }
				    @Override
				    public void onAdFailedToLoad(int error) {
				        String message = "onAdFailedToLoad: " + getErrorReason(error);
				        Log.d(LOG_TAG_ADMOB, message);
				    }
				    @Override
				    public void onAdLeftApplication() {
				        Log.d(LOG_TAG_ADMOB, "onAdLeftApplication");
				    }
				    @Override
				    public void onAdOpened() {   
				        Log.d(LOG_TAG_ADMOB, "onAdOpened");
				    }
				    @Override
				    public void onAdLoaded() {
				        Log.d(LOG_TAG_ADMOB, "onAdLoaded" );
				        // getBottom is the banner's lower edge in pixels within the parent, so a
				        // 50-pixel banner at the top gives the title a top padding of 50 and keeps
				        // it from being covered.
				        int adbottom = adView.getBottom();
				        appTitle.setPadding(appTitle.getPaddingLeft(),adbottom,appTitle.getPaddingRight(),appTitle.getPaddingBottom());
				        main.requestLayout();
				    }
				});
		}

	}

	 /**
	  * Turns an ad error code into a log label; any code outside the four listed ones yields an
	  * empty string.
	  */
	 private String getErrorReason(int errorCode) {
		    String errorReason = "";
		    switch(errorCode) {
		    case AdRequest.ERROR_CODE_INTERNAL_ERROR:
		        errorReason = "Internal error";
		        break;
		    case AdRequest.ERROR_CODE_INVALID_REQUEST:
		        errorReason = "Invalid request";
		        break;
		    case AdRequest.ERROR_CODE_NETWORK_ERROR:
		        errorReason = "Network Error";
		        break;
		    case AdRequest.ERROR_CODE_NO_FILL:
		        errorReason = "No fill";
		        break;
		    }
		    return errorReason;
		}
	 
	/**
	 * Returns the MD5 digest of the string's default-charset bytes as lowercase hex, or an empty
	 * string if the algorithm is unavailable.
	 */
	public final static String md5(final String s) {
		try {
			// Create MD5 Hash
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(s.getBytes());
			byte messageDigest[] = digest.digest();

			// Create Hex String
			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < messageDigest.length; i++) {
				// Masking with 0xFF turns a signed byte such as -1 into 255, which gives "ff" and
				// not a negative hex value.
				String h = Integer.toHexString(0xFF & messageDigest[i]);
				// Pads single digits, so byte 10 gives "a" and then "0a", which keeps a 16-byte
				// digest at 32 characters.
				while (h.length() < 2)
					h = "0" + h;
				hexString.append(h);
			}
			return hexString.toString();

		} catch (NoSuchAlgorithmException e) {
			Log.d(TAG, e.toString());
		}
		return "";
	}

	/**
	 * Opens the app preferences, makes sure a device id is stored and tagged in analytics, shows
	 * the about or update dialog when the stored version differs, and configures the rating
	 * prompt.
	 */
	private void initSetting() {
		settings = getSharedPreferences("app", MODE_PRIVATE);
		editor = settings.edit();
		deviceId = settings.getString("deviceId", "");
		// When no id is stored, one comes from Utils.getDeviceId or, if that returns null, from
		// ANDROID_ID; it is saved and the device info event is logged in this branch.
		if (deviceId == "") {
			UUID id = Utils.getDeviceId(getApplicationContext());
			if (id == null) {
				deviceId = Settings.Secure.getString(getContentResolver(),
						Settings.Secure.ANDROID_ID);
			} else {
				deviceId = id.toString();
			}
			editor.putString("deviceId", deviceId);
			if (FLURRY_ON) {
				try {

					Map<String, String> params = new HashMap<String, String>();
					params.put("Device ID", deviceId);
					params.put("Market", MARKET);
					params.put("OS version", System.getProperty("os.version"));
					params.put("Version SDK", Build.VERSION.SDK);
					params.put("Manufacturer", Build.MANUFACTURER);
					params.put("Device", Build.DEVICE);
					params.put("Model", Build.MODEL);
					params.put("Product", Build.PRODUCT);
					params.put("Brand", Build.BRAND);

					FlurryAgent.logEvent("User device info", params);
				} catch (Exception e) {

					e.printStackTrace();
				}

			}

		}

		try {
			if (FLURRY_ON) {
				FlurryAgent.setUserId(deviceId);
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
		// Persists the deviceId put above; the put alone is not saved without this commit.
		editor.commit();
		CharSequence dialogContent = "";
		String version = settings.getString("version", null);
		// No stored version shows the about text; a different stored version, such as "1.0"
		// against a current "1.1", shows the update note as well and then stores "1.1"; an equal
		// version shows nothing.
		if (version == null) {
			dialogContent = 
			getString(R.string.pref_buildVersion_summary) + " "
					+ getString(R.string.app_version) + "\n"
					+ getText(R.string.app_about);
			Dialog.MessageBoxHtml(this, R.drawable.ic_launcher,
					R.string.app_name, dialogContent, R.string.bt_ok);
			editor = settings.edit();
			editor.putString("version", getString(R.string.app_version));
			editor.commit();
		} else {
			if ((getString(R.string.app_version).compareTo(version) != 0)) {
				dialogContent = 
				getString(R.string.pref_buildVersion_summary) + " "
						+ getString(R.string.app_version) + "\n"
						+ getText(R.string.app_update) + "\n"
						+ getText(R.string.app_about);
				Dialog.MessageBoxHtml(this, R.drawable.ic_launcher,
						R.string.app_name, dialogContent, R.string.bt_ok);
				editor = settings.edit();
				editor.putString("version", getString(R.string.app_version));
				editor.commit();
			}
		}

		Context con = getBaseContext();
		String title = con.getString(R.string.rate_title) + " "
				+ con.getString(R.string.app_name);
		String message = con.getString(R.string.rate_str1) + " "
				+ con.getString(R.string.app_name) + " "
				+ con.getString(R.string.rate_str2);
		String yesButton = con.getString(R.string.rate_bt1);
		String laterButton = con.getString(R.string.rate_bt2);
		String neverButton = con.getString(R.string.rate_bt3);

		Drawable icon = con.getResources().getDrawable(R.drawable.ic_launcher);

		ExternalServicesHelper.app_name = getString(R.string.app_name);
		ExternalServicesHelper.APP_MARKET = MARKET;
		// Prompt thresholds are set on the helper's static fields before rateOnMarket is called
		// with them in place.
		ExternalServicesHelper.launches_until_prompt = 6;
		ExternalServicesHelper.days_until_prompt = 2;
		ExternalServicesHelper.rateOnMarket(this, true, icon, title, message,
				yesButton, laterButton, neverButton);

	}

	/**
	 * Ciphertext locks the input and switches the button to the decrypt icon so it cannot be
	 * edited by hand; any other text unlocks the field and shows the encrypt icon.
	 */
	public void refreshView() {
		String str = inputText.getText().toString();
		if (Crypto.isEncrypted(str)) {
			inputText.setEnabled(false);
			inputText.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.red_rectangleshape));
			btEncrypt.setImageDrawable(getResources().getDrawable(
					R.drawable.bt_decrypt));
		} else {
			inputText.setEnabled(true);
			inputText.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.rectangleshape));
			btEncrypt.setImageDrawable(getResources().getDrawable(
					R.drawable.bt_encrypt));
		}
	}

	@Override
	public void onUserInteraction(){
		// Any interaction stops the auto-exit countdown, but counter stays non-null, so Send and
		// Clear remain disabled afterwards.
		if (counter!=null){
			counter.cancel();
			textCountDownTimer.setVisibility(View.GONE);
		}
	    super.onUserInteraction();
	}
	
	@Override
	protected void onPause() {
		
		if (adView != null) {
			adView.pause();
		}

		editor = settings.edit();
		// Stores the current password only when useLastPwd is on; otherwise it writes an empty
		// string so a password saved earlier does not stay behind.
		editor.putString("lastPwd", settings.getBoolean("useLastPwd", false) ? passKey.getText().toString() : "");
		editor.commit();
		super.onPause();

	}

	// When you re-open your app after is has been paused
	// So mean Resumes
	@Override
	public void onResume() {
		// On a first launch onCreate has already built the banner, so this call resumes it;
		// setupAds runs here only if the banner was never created, for example after Play services
		// become available.
		super.onResume();
		if (checkPlayServices()) {
			adServicesOn = true;
			if (adView != null) {
				adView.resume();
			} else {
				setupAds();
			}
		} else {
			adServicesOn = false;
		}
	}

	@Override
	public void onDestroy() {
		// Releases the banner and ends the ad and analytics sessions that onCreate started.
		if (adView != null) {
			adView.destroy();
		}
		if (APP_FLOOD_ON) {
			AppFlood.destroy();
		}
		if (FLURRY_ON)
			FlurryAgent.onEndSession(this);
		super.onDestroy();
	}

	@Override
	public void onRestart() {
		super.onRestart();
		// Pairs with onStop so each return to the foreground opens a new analytics session after
		// the previous one was ended.
		if (FLURRY_ON)
			FlurryAgent.onStartSession(this, MY_FLURRY_APPKEY);
	}

	@Override
	public void onStop() {
		super.onStop();
		if (FLURRY_ON)
			FlurryAgent.onEndSession(this);

	}

	/**
	 * Handles clicks for the screen's buttons by view id.
	 */
	public void onClickButton(View v) {

		switch (v.getId()) {

		case R.id.btTogglePassView:
			// Checked shows the password as plain text; unchecked masks it again.
			if (((ToggleButton) v).isChecked()) {
				passKey.setTransformationMethod(null);
			} else {
				passKey.setTransformationMethod(PasswordTransformationMethod
						.getInstance());
			}
			break;

		case R.id.btEncrypt:
			cryptField(passKey, inputText);
			break;

		case R.id.btSend:
			Share(curShare);
			break;

		case R.id.btClear:
			clearFields();
			break;

		case R.id.btSettings:
			if (FLURRY_ON)
				FlurryAgent.logEvent("Preferences Activity");
			Settings();
			break;

		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first Back press on the task's root activity shows the exit dialog, and
		// returning true consumes the key so the activity is not closed underneath it.
		if (keyCode == KeyEvent.KEYCODE_BACK && isTaskRoot()
				&& event.getRepeatCount() == 0) {

			Drawable icon = getResources()
					.getDrawable(R.drawable.ic_launcher);
			String title = getString(R.string.app_exit) + " "
					+ getString(R.string.app_name);
			new AlertDialog.Builder(this)
					.setIcon(icon)
					.setTitle(title)
					.setMessage(R.string.app_really_exit)
					.setPositiveButton(R.string.bt_moreapps,
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
									if (FLURRY_ON) {
										Map<String, String> params = new HashMap<String, String>();
										params.put("Status", "MoreApps");
										FlurryAgent.logEvent("User exit",
												params);
									}
									try {
										ExternalServicesHelper.moreApps(Main.this);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							})
					.setNegativeButton(R.string.bt_exit,
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int whichButton) {

									dialog.dismiss();
									if (FLURRY_ON) {
										Map<String, String> params = new HashMap<String, String>();
										params.put("Status", "OK");
										FlurryAgent.logEvent("User exit",
												params);
									}
									// The interstitial is shown only on odd launch counts, such as
									// 3 but not 4; a non-null adView means setupAds ran, which is
									// also where the interstitial was created.
									if (ExternalServicesHelper.getLaunch_count() % 2 != 0
											&& adView != null

											&& interstitial.isLoaded()) {
										interstitial.show();
									}
									Main.this.finish();

								}
							})
					.setNeutralButton(R.string.bt_cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									if (FLURRY_ON) {
										Map<String, String> params = new HashMap<String, String>();
										params.put("Status", "Cancel");
										FlurryAgent.logEvent("User exit",
												params);
									}
									dialog.dismiss();
								}
							}).create().show();

			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Views bound in onCreate; cryptField, refreshView and toggleControls all work on these.
	 */
	EditText passKey;
	EditText inputText;
	TextView textCountDownTimer;
	private Encryptor encryptor;
	SecretKey secretKey;
	ImageView btClear, btDecrypt, btEncrypt, btSend, btSettings;
	ToggleButton btTogglePassView;
	TextView intentText;
	private TextView appTitle;

	/**
	 * Sets the generic hint and replaces the input with EXTRA_TEXT only when the intent carries
	 * it.
	 */
	void handleSendText(Intent intent) {
		String sharedText = null;
		if (intent != null)
			sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
		inputText.setHint(getString(R.string.hint_enter_text_to_encrypt_or_decrypt));
		if (sharedText != null) {

			inputText.setText(sharedText);
		}
	}

	/**
	 * The recipient comes from the data URI's scheme-specific part, so smsto:5551234 gives
	 * 5551234, which is appended to the hint; any sms_body extra becomes the input text.
	 */
	void handleSendSms(Intent intent) {
		String sendToText = null;
		if (intent != null) {
			Uri sendToUri = intent.getData();
			if (sendToUri != null) {
				sendToText = sendToUri.getSchemeSpecificPart();
			}

			// Reads extras from the intent field, which onCreate sets to the same intent it passes
			// in here.
			Bundle extras = this.intent.getExtras();
			if (extras != null) {
				inputText.setText(extras.getString("sms_body"));
			}
		}
		if (sendToText != null)

			inputText.setHint(getString(R.string.hint_enter_text_to_encrypt_send)
					+ sendToText);
		else
			inputText.setHint(getString(R.string.hint_enter_text_to_encrypt_send_sms));

	}

	/**
	 * Fills the input with the body of the conversation named by the URI's last path segment, or
	 * leaves it unchanged if nothing matches.
	 */
	void handleViewSms(Intent intent) {

		// content
		String sharedText = null;
		if (intent != null) {

			Uri sendToUri = intent.getData();
			 if (sendToUri != null) {
				String[] projection = {"*"};
				
				String uriPath = sendToUri.getEncodedPath();
				// Takes the text after the last slash, so a path ending in /conversations/42 gives
				// thread id 42.
				int indx = uriPath.lastIndexOf("/") + 1;
				String threadId = uriPath.substring(indx);
				Uri conversationsUri = Uri.parse("content://mms-sms/conversations/");
				ContentResolver cr = getContentResolver();
				Cursor data = cr.query(conversationsUri, projection, null, null, null);
				
				if (data != null) {
					// the last path segment is the thread id of the conversation
					while (data.moveToNext()) {
						// Every row is scanned and a later matching row overwrites sharedText; an
						// exception on one row is logged and the scan moves to the next row.
						try {
						if (threadId.equals(data.getString(data.getColumnIndex("thread_id")))) {
							for (int p = 0; p < data.getColumnCount(); p++) {
								if ("body".equals(data
										.getColumnName(p))){
									sharedText = data.getString(p);
									}
								
							}
						}
						}catch (Exception e) {
							Log.d(TAG, e.toString());
						}
					}
					data.close();
				}

			}
		}

		inputText.setHint(getString(R.string.hint_enter_text_to_encrypt_or_decrypt));
		if (sharedText != null) {

			inputText.setText(sharedText);
		}

	}


	/**
	 * Empty input gets a toast and a 300 ms vibration; otherwise SHARE_SMS opens an SMS composer
	 * addressed from the launch intent's data, and SHARE_DEF sends the text through a share
	 * chooser.
	 */
	protected void Share(int opt) {
		String cryptedMsg = inputText.getText().toString();
		// Share

		if (cryptedMsg.length() == 0) {
			Toast.makeText(getBaseContext(),
					getString(R.string.no_text_to_Share), Toast.LENGTH_SHORT)
					.show();
			((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(300);
		} else {

			switch (opt) {
			case SHARE_MMS:
				break;
			case SHARE_IMG:
				break;
			case SHARE_SMS: {
				String sendToText = "";
				if (intent != null) {
					Uri sendToUri = intent.getData();
					if (sendToUri != null) {
						sendToText = sendToUri.getSchemeSpecificPart();
					}
				}
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:"));
				i.putExtra("address", sendToText);
				i.putExtra("sms_body", cryptedMsg);
				i.setType("vnd.android-dir/mms-sms");

				// With no app able to take the intent, startActivity throws
				// ActivityNotFoundException, which is turned into a toast.
				try {
					startActivity(i);
				} catch (ActivityNotFoundException ex) {
					Toast.makeText(getBaseContext(),
							getString(R.string.no_way_to_share),
							Toast.LENGTH_LONG).show();
				}
				break;
			} // end of SHARE_SMS
			case SHARE_DEF: {
				Intent i = new Intent(Intent.ACTION_SEND);
				i.setType("text/plain");
				i.putExtra(Intent.EXTRA_SUBJECT,
						getString(R.string.share_def_subject));
				i.putExtra(Intent.EXTRA_TEXT, cryptedMsg);
				try {
					startActivity(Intent.createChooser(i,
							getString(R.string.share_title)));
				} catch (ActivityNotFoundException ex) {
					Toast.makeText(getBaseContext(),
							getString(R.string.no_way_to_share),
							Toast.LENGTH_LONG).show();
				}
				break;
			}
			default: {
				break;
			}
			}// end of switch

		} // else - have something to share

	}

	/**
	 * Called with false before and true after each crypto run so the inputs cannot change while a
	 * task is working on them.
	 */
	private void toggleControls(boolean enable) {
		try {
			passKey.setEnabled(enable);
			inputText.setEnabled(enable);
			btEncrypt.setEnabled(enable);
			// Send and Clear stay disabled on a received message's countdown screen
			btSend.setEnabled(enable && counter == null);
			btClear.setEnabled(enable && counter == null);
			btTogglePassView.setEnabled(enable);

			btSettings.setEnabled(enable);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void clearFields() {
		inputText.setText("");
	}

	private void Settings() {
		Intent preferencesIntent = new Intent(this, Preferences.class);
		startActivity(preferencesIntent);

	}

	/**
	 * The direction depends only on whether the current text is recognised as ciphertext; both
	 * directions need a non-empty password and a non-empty text before a task is started.
	 */
	private void cryptField(TextView pw, TextView tv) {
		final String password = pw.getText().toString();
		final String text = tv.getText().toString();

		if (!Crypto.isEncrypted(text)) { // Encrypt
			if (password.length() == 0) {
				Toast.makeText(getBaseContext(),
						getString(R.string.msg_enter_password),
						Toast.LENGTH_SHORT).show();
				((Vibrator) getSystemService(Context.VIBRATOR_SERVICE))
						.vibrate(300);
			} else if (text.length() == 0) {
				Toast.makeText(getBaseContext(),
						getString(R.string.msg_no_text_to_encrypt),
						Toast.LENGTH_SHORT).show();
				((Vibrator) getSystemService(Context.VIBRATOR_SERVICE))
						.vibrate(300);
			} else {
				// The password and text are captured as final locals, so later edits to the fields
				// do not affect a task that is already running.
				new CryptoTask() {
					@Override
					protected String doCrypto() {
						return encryptor.encrypt(text, password);
					}

					@Override
					protected void updateUi(String text) {
						tv.setText(text);
					}
				}.execute();
			}
		} else { // Decrypt
			if (password.length() == 0) {
				Toast.makeText(getBaseContext(),
						getString(R.string.msg_enter_password),
						Toast.LENGTH_SHORT).show();
				((Vibrator) getSystemService(Context.VIBRATOR_SERVICE))
						.vibrate(300);
			} else if (text.length() == 0) {
				Toast.makeText(getBaseContext(),
						getString(R.string.msg_no_text_to_encrypt),
						Toast.LENGTH_SHORT).show();
				((Vibrator) getSystemService(Context.VIBRATOR_SERVICE))
						.vibrate(300);
			} else {
				new CryptoTask() {
					@Override
					protected String doCrypto() {
						return encryptor.decrypt(text, password);
					}

					@Override
					protected void updateUi(String text) {
						tv.setText(text);
					}
				}.execute();
			}
		}
	}

	protected String Decrypt(String text) {
		String decrypted = null;
		try {
			DesEncrypter encrypter = new DesEncrypter(secretKey);
			decrypted = encrypter.decrypt(text);
		} catch (Exception e) {
			Log.d(TAG, e.toString());
		}
		return decrypted;
	}

	protected String Encrypt(String text) {
		String encrypted = null;
		try {
			secretKey = KeyGenerator.getInstance("DES").generateKey();
			DesEncrypter encrypter = new DesEncrypter(secretKey);
			encrypted = encrypter.encrypt(text);
		} catch (Exception e) {
			Log.d(TAG, e.toString());
		}
		return encrypted;
	}

	private void displaySmsLog() {

		Uri uri = Uri.parse("content://sms/");
		ContentResolver cr = getContentResolver();
		Cursor c = cr.query(uri, null, null, null, null);
		while (c.moveToNext()) {
			for (int i = 0; i < c.getColumnCount(); i++) {
				Log.d(String.valueOf(c.getColumnName(i)),
						String.valueOf(c.getString(i)));
			}
			Log.d("One row finished", "**************************************************");
		}
		c.close();
	}

	private void setTypeface(EditText txv, Typeface tf) {
		txv.setTypeface(tf);
	}

	private void setTypeface(TextView txv, Typeface tf) {
		txv.setTypeface(tf);
	}

	private void setTypeface(ToggleButton txv, Typeface tf) {
		txv.setTypeface(tf);
	}

	/**
	 * onPreExecute and onPostExecute run on the UI thread around doInBackground; an exception from
	 * doCrypto is kept in error and shown as a toast, and only on success does updateUi receive
	 * the result.
	 */
	abstract class CryptoTask extends AsyncTask<Void, Void, String> {

		Exception error;

		@Override
		protected void onPreExecute() {
			toggleControls(false);

		}

		@Override
		protected String doInBackground(Void... params) {
			try {
				return doCrypto();
			} catch (Exception e) {
				this.error = e;
				Log.e(TAG, "Error: " + e.getMessage(), e);
				// Returning null here is harmless because onPostExecute checks error first and
				// never passes this null to updateUi.
				return null;
			}
		}

		protected abstract String doCrypto();

		@Override
		protected void onPostExecute(String result) {
			toggleControls(true);
			if (error != null) {
				Toast.makeText(Main.this, "Error: " + error.getMessage(),
						Toast.LENGTH_LONG).show();
			} else {
				updateUi(result);
			}
		}

		protected abstract void updateUi(String result);
	}// end of CryptoTask

	/**
	 * Each encryption draws a fresh salt and derives a new key from the password and that salt,
	 * storing it in key; decryption hands the password to Crypto, which derives the key itself.
	 */
	private final Encryptor PKCS12_ENCRYPTOR = new Encryptor() {

		@Override
		public SecretKey deriveKey(String password, byte[] salt) {
			return Crypto.deriveKeyPkcs12(salt, password);
		}

		@Override
		public String encrypt(String plaintext, String password) {
			byte[] salt = Crypto.generateSalt();
			key = deriveKey(password, salt);
			Log.d(TAG, "Generated key");
			return Crypto.encryptPkcs12(plaintext, key, salt);

		}

		@Override
		public String decrypt(String ciphertext, String password) {
			return Crypto.decryptPkcs12(ciphertext, password);
		}
	};

	/**
	 * key holds the key from the last encryption, so getRawKey returns its hex form, or null
	 * before any encryption has run.
	 */
	abstract class Encryptor {
		SecretKey key;

		abstract SecretKey deriveKey(String password, byte[] salt);

		abstract String encrypt(String plaintext, String password);

		abstract String decrypt(String ciphertext, String password);

		String getRawKey() {
			return key == null ? null : Crypto.toHex(key.getEncoded());
		}
	}

	/**
	 * Opens the home screen as a new task and closes this activity, which is how the
	 * received-message countdown ends.
	 */
	private void goHome() {
		Intent i = new Intent(Intent.ACTION_MAIN);
		i.addCategory(Intent.CATEGORY_HOME);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(i);
	    finish();
	}
	
	/**
	 * onTick shows whole seconds by integer division, so 12500 ms left shows "Left: 12"; onFinish
	 * leaves the screen through goHome.
	 */
	public class MyCount extends CountDownTimer {
	    public MyCount(long millisInFuture, long countDownInterval) {
	        super(millisInFuture, countDownInterval);
	    }

	    @Override
	    public void onFinish() {
	        textCountDownTimer.setText("done!");
	    	goHome();
	    }

	    @Override
	    public void onTick(long millisUntilFinished) {
	        textCountDownTimer.setText("Left: " + millisUntilFinished / 1000);
	    }
	}
	
	/**
	 * On failure it shows the Play services recovery dialog when the error is recoverable, or else
	 * a toast and finish; either way it logs the device details and returns false, so no ads are
	 * set up.
	 */
	private boolean checkPlayServices() {
		final int status = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(this);
		if (status != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(status)) {
				showErrorDialog(status);
			} else {
				Toast.makeText(this, "This device is not supported.",
						Toast.LENGTH_LONG).show();
				finish();
			}
			if (FLURRY_ON) {
				try {
					Map<String, String> params = new HashMap<String, String>();
					params.put("Compatibility",
							"This device is not supported.");
					params.put("OS version", System.getProperty("os.version"));
					params.put("Version SDK", Build.VERSION.SDK);
					params.put("Manufacturer", Build.MANUFACTURER);
					params.put("Device", Build.DEVICE);
					params.put("Model", Build.MODEL);
					params.put("Product", Build.PRODUCT);
					params.put("Brand", Build.BRAND);

					FlurryAgent.logEvent("Google play compatibility", params);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return false;
		}
		return true;
	}

	/**
	 * The request code tags the result of the recovery activity that the dialog may launch.
	 */
	void showErrorDialog(int code) {
		GooglePlayServicesUtil.getErrorDialog(code, this,
				REQUEST_CODE_RECOVER_PLAY_SERVICES).show();
	}
}
