package com.fenvavia.api;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;

/**
 * Class to use with external services like Apps Markets and social pages
 */
public class ExternalServicesHelper {

	public static final String app_publisher_name = "ExamplePublisher"; //change by your own markets app publisher name
	public static final String app_publisher_namespace = "com.examplepublisher"; //change by your own markets apps namespace
	public static final String app_publisher_samsung_deeplink="YOUR_SAMSUNG_SELLER_ID"; //change by your own samsung app publisher deeplink
	
	public static final String url_googlePlay_HttpProductList="http://play.google.com/store/search?q=pub:";
	public static final String url_googlePlay_HttpProductDetails="http://play.google.com/store/apps/details?id=";
	public static final String url_googlePlay_MktProductList="market://search?q=pub:";
	public static final String url_googlePlay_MktProductDetails="market://details?id=";
	
	public static final String url_amazon_HttpProductList="http://www.amazon.com/gp/mas/dl/android?s=";
	public static final String url_amazon_HttpProductDetails="http://www.amazon.com/gp/mas/dl/android?p=";
	public static final String url_amazon_MktProductList="amzn://apps/android?s=";
	public static final String url_amazon_MktProductDetails="amzn://apps/android?p=";
	
	public static final String url_samsung_HttpProductList="http://www.samsungapps.com/appquery/sellerProductList.as?SellerID=";
	public static final String url_samsung_HttpProductDetails="http://www.samsungapps.com/appquery/appDetail.as?appId=";
	public static final String url_samsung_MktProductList="samsungapps://SellerDetail/";
	public static final String url_samsung_MktProductDetails="samsungapps://ProductDetail/";
	
    public static final String url_googlemaps="http://maps.google.com/maps?q=loc:";
    
    public static final String url_facebook="http://www.facebook.com/ExamplePublisher"; //change by your own facebook fanpage url

    public static final String url_twitter="http://www.twitter.com/ExamplePublisher"; //change by your own twitter page url
    
    public static String url_paypal_donation="";
    
    public static final String url_publisherSite="http://www.publisher.example"; //change by your own publisher site    
    public static final String url_publisherSite_AppPage="http://www.publisher.example/"; //change by your own publisher apps product detail url site
    public static final String url_publisherSite_MoreAppls="http://www.publisher.example/AllApps"; //change by your own publisher site page with all publisher apps
	
    private static final String TAG = ExternalServicesHelper.class.getSimpleName();
    
    /* Helpers vars */    
    private static final int DAYS_UNTIL_PROMPT_DEF = 2; //Min number of days app before prompting    
    private static final int LAUNCHES_UNTIL_PROMPT_DEF = 7; //Min number of launches app before prompting
    public static int days_until_prompt = DAYS_UNTIL_PROMPT_DEF; 
    public static int launches_until_prompt = LAUNCHES_UNTIL_PROMPT_DEF;
    private static SharedPreferences prefs;
    private static SharedPreferences.Editor editor;
    private static long launch_count;
    private static long date_firstLaunch;
    public static String app_name = ""; //change by your own app name
    
    public static String APP_MARKET = "GOOGLE"; //GOOGLE to use google market,... Use AMAZON to use Amazon market,... Use SAMSUNG to use Samsung market,...
    public static String APP_PRO = "Pro"; //suffix appended to the app package name to get the pro version package
    
    public static void rateOnMarket(final Context ctx, boolean ask_first_market_rate, Drawable rate_app_icon, String rate_app_title, 
    		String rate_app_msg,String rate_app_yes_bt, String rate_app_maybe_later_bt, String rate_app_noway_bt) 
    {
    	// Launch the rate dialog or simply rate the app without prompting
	        if (ask_first_market_rate == false)
	        {
	        	// Rate now
	             rate(ctx);
	        } else {
		        // Get saved on shared preferences how much times app was launched 		    
		        prefs = ctx.getSharedPreferences("apprater", Context.MODE_PRIVATE);
		        // The editor is kept in a static field and handed to the dialog, so button choices
		        // write to the same "apprater" preferences.
		        editor = prefs.edit();
		    	
		    	//Increment launch counter 
			    launch_count = prefs.getLong("launch_count", 0) + 1;
		        // The counter is written even when the prompt is later suppressed, so every call
		        // counts as a launch.
		        editor.putLong("launch_count", launch_count);		        
		
			    // Get date of first launch
			    date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
			    // Zero means no first launch is stored yet; the current time is saved only once
			    // and is never reset afterwards.
			    if (date_firstLaunch == 0) 
			    {
			        date_firstLaunch = System.currentTimeMillis();
			        editor.putLong("date_firstlaunch", date_firstLaunch);
			    }
			
			    //Commit values 
			    editor.commit();
		        
			    //User asked not to be prompted again
			    if ( prefs.getBoolean("dontshowagain", false) ) { return ; }
			
			    // Wait the min number of launches and days before showing the rate prompt
			    if (launch_count >= launches_until_prompt) {
			        // The product is evaluated in long, so long delays do not wrap.
			        if (System.currentTimeMillis() >= date_firstLaunch + (days_until_prompt * 24L * 60 * 60 * 1000)) {
			        	//Now show prompt
			            showRateDialog(ctx, editor,rate_app_icon,rate_app_title,rate_app_msg,rate_app_yes_bt,rate_app_maybe_later_bt,rate_app_noway_bt);
			        }
			    } 
	        }
    }
  
	/**
	 * Shows the rate prompt; a null editor is allowed and then no choice is persisted.
	 */
	public static void showRateDialog(final Context ctx,
			final SharedPreferences.Editor editor,
			Drawable rate_app_icon,String rate_app_title, 
    		String rate_app_msg,String rate_app_yes_bt, String rate_app_maybe_later_bt, String rate_app_noway_bt) 
	{
        // The dialog is built on ctx, which must be able to show windows, such as an Activity.
        new AlertDialog.Builder(ctx)
        .setIcon(rate_app_icon)
        .setTitle(rate_app_title)
        .setMessage(rate_app_msg)
        .setPositiveButton(rate_app_yes_bt, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            	if (editor != null) {
                    // A negative count needs 10 + launches_until_prompt more launches before the
                    // threshold is reached again, e.g. 17 with the default of 7.
                    editor.putLong("launch_count",-10);//-10 to avoid show again
                    editor.commit();
                }
                rate(ctx); //open the market to rate
                dialog.dismiss();
            }
            
        })
        .setNeutralButton(rate_app_maybe_later_bt, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            	if (editor != null) {
                    // Resetting to 2 means the prompt returns after another launches_until_prompt
                    // - 2 launches, 5 with the default of 7; the first-launch date is kept, so the
                    // day check is already met.
                    editor.putLong("launch_count", 2);//2 to avoid show next time
                    editor.commit();
                }
                dialog.dismiss();
            }
        })
        .setNegativeButton(rate_app_noway_bt, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                if (editor != null) {
                    // This flag is checked before the launch threshold, so once it is set the
                    // prompt is never shown again by rateOnMarket.
                    editor.putBoolean("dontshowagain", true);
                    editor.commit();
                }
                dialog.dismiss();
            }
        })
        .create().show();
    }
	
	/**
	 * Rate on Apps Market
	 * @param ctx
	 */
	public static void rate(Context ctx){		
		//Read the package name of the app
	    String app_pakname = ctx.getApplicationContext().getPackageName();
	    
	    // Start an intent by making us of the installed Apps Market
	    Intent i = new Intent(Intent.ACTION_VIEW);	    
	    
	    try {	 	    	
	    	// A market other than "GOOGLE", "AMAZON" or "SAMSUNG" leaves the intent without data.
	    	if ("GOOGLE".equals(APP_MARKET)) {
	    	    i.setData(Uri.parse(url_googlePlay_MktProductDetails+ app_pakname));
	    	}else if ("AMAZON".equals(APP_MARKET)) {
	    		i.setData(Uri.parse(url_amazon_MktProductDetails+ app_pakname));
			}else if ("SAMSUNG".equals(APP_MARKET)) {
				i.setData(Uri.parse(url_samsung_MktProductDetails+ app_pakname));
			} 	    	
	    	// Store app schemes are tried first; if no app handles them, the matching web URL is
	    	// used.
	    	ctx.startActivity(i); //Try Apps Market
	    } catch (android.content.ActivityNotFoundException anfe) {
	    	if ("GOOGLE".equals(APP_MARKET)) {
	    	    i.setData(Uri.parse(url_googlePlay_HttpProductDetails + app_pakname));
	    	}else if ("AMAZON".equals(APP_MARKET)) {
	    		i.setData(Uri.parse(url_amazon_HttpProductDetails + app_pakname));
			}else if ("SAMSUNG".equals(APP_MARKET)) {
				i.setData(Uri.parse(url_samsung_HttpProductDetails + app_pakname));
			}
	    	// If no browser handles the store web URL, the publisher page is tried; an
	    	// ActivityNotFoundException there propagates to the caller.
	    	try{//Try Apps Market on Web
	    		ctx.startActivity(i);
	    	} catch (android.content.ActivityNotFoundException anfex) {				
	    		// The fallback page is built from app_name, which is empty by default, giving the
	    		// bare publisher URL.
	    		i.setData(Uri.parse((url_publisherSite_AppPage+app_name)));
	    		ctx.startActivity(i); //Try any web browser
			}					    	
	    }//END Intent
	}	

	/**
	 * Get Pro Version
	 * @param ctx
	 */
	public static void getProVersion(Context ctx){		
	    String app_pakname = ctx.getApplicationContext().getPackageName(); //Read the package name of the app
	    // The pro package name is the current package with APP_PRO appended, e.g. "com.foo.app"
	    // becomes "com.foo.appPro".
	    app_pakname=app_pakname+APP_PRO;
	    Log.d(TAG, "app_pakname="+app_pakname);
	    
	    Intent i = new Intent(Intent.ACTION_VIEW);	    // Start an intent by making us of the installed Apps marketd	    

	    try {	 	    	
	    	if ("GOOGLE".equals(APP_MARKET)) {
	    	    i.setData(Uri.parse(url_googlePlay_MktProductDetails+ app_pakname));
	    	}else if ("AMAZON".equals(APP_MARKET)) {
	    		i.setData(Uri.parse(url_amazon_MktProductDetails+ app_pakname));
			}else if ("SAMSUNG".equals(APP_MARKET)) {
				i.setData(Uri.parse(url_samsung_MktProductDetails+ app_pakname));
			} 	    	
	    	ctx.startActivity(i); //Try Apps Market
	    } catch (android.content.ActivityNotFoundException anfe) {
	    	if ("GOOGLE".equals(APP_MARKET)) {
	    	    i.setData(Uri.parse(url_googlePlay_HttpProductDetails + app_pakname));
	    	}else if ("AMAZON".equals(APP_MARKET)) {
	    		i.setData(Uri.parse(url_amazon_HttpProductDetails + app_pakname));
			}else if ("SAMSUNG".equals(APP_MARKET)) {
				i.setData(Uri.parse(url_samsung_HttpProductDetails + app_pakname));
			}	    	
	    	try{//Try Apps Market on Web
	    		ctx.startActivity(i);
	    	} catch (android.content.ActivityNotFoundException anfex) {				    	
	    		i.setData(Uri.parse((url_publisherSite_AppPage+app_name)));
	    		ctx.startActivity(i); //Try any web browser
	    	}					    	
	    }//END Intent
	}
	
	/**
	 * Display all publisher apps
	 * @param ctx
	 */
	public static void moreApps(Context ctx){		
	    
	    // Start an intent by making use of the installed Apps market
	    Intent i = new Intent(Intent.ACTION_VIEW);
	    // Each store lists apps by a different identifier: Google by publisher name, Amazon by
	    // namespace, Samsung by seller id.
	    if ("GOOGLE".equals(APP_MARKET)) {
	    	i.setData(Uri.parse(url_googlePlay_MktProductList+ app_publisher_name));
		}else if ("AMAZON".equals(APP_MARKET)) {
			i.setData(Uri.parse(url_amazon_MktProductList+ app_publisher_namespace));
		}else if ("SAMSUNG".equals(APP_MARKET)) {
			i.setData(Uri.parse(url_samsung_MktProductList+ app_publisher_samsung_deeplink));
		}
	    try {		    
	    	ctx.startActivity(i); //Try Apps Market
	    } catch (android.content.ActivityNotFoundException anfe) {
	    	if ("GOOGLE".equals(APP_MARKET)) {
		    	i.setData(Uri.parse(url_googlePlay_HttpProductList + app_publisher_name));
			}else if ("AMAZON".equals(APP_MARKET)) {
				i.setData(Uri.parse(url_amazon_HttpProductList + app_publisher_namespace));	    	
			}else if ("SAMSUNG".equals(APP_MARKET)) {
				i.setData(Uri.parse(url_samsung_HttpProductList + app_publisher_samsung_deeplink));
			}
		    try {//Try Apps Market on Web
			    ctx.startActivity(i);
		    } catch (android.content.ActivityNotFoundException anf) {				    	
			    // Falls back to the publisher's all-apps page.
			    i.setData(Uri.parse((url_publisherSite_MoreAppls)));
		    	ctx.startActivity(i); //Try any web browser
		    }					    	
	    }//END Intent
	}
	
	/**
	 * Get the number of app launches
	 * @return long containing the number of launches
	 */
	public static long getLaunch_count() {
		// Holds the value from the last rateOnMarket call that asked first; it stays 0 if no such
		// call has run in this process.
		return launch_count;
	}

}
