package com.bradaza.cywjavalib;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.backup.BackupManager;
import android.app.backup.RestoreObserver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.StatFs;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.crashlytics.internal.common.CommonUtils;
import com.helpshift.HelpshiftBridge;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;

import jp.wasabeef.picasso.transformations.CropCircleTransformation;
import jp.wasabeef.picasso.transformations.CropSquareTransformation;

public class RSGenericUtils {

	// Separate native entry points for FB App launch with URL (deeplinking) and normal App launch with URL Scheme
	public static native void nativeFBAppLaunchWithURLScheme();
	public static native void nativeAppLaunchWithURLScheme();
	public static native void nativeAppLaunchWithPushNotification();
	public static native void nativeActionSheetShareSuccess(String strMessage);
    public static native void nativeActionSheetShareCancel();

    // Native method to inform that the advertising ID has been updated.
    public static native void nativeAdvertisingIDUpdated();
	/**
	 * YouTubeWebClient passes kYTPlayerStateEnded, kYTPlayerStatePlaying or kYTPlayerStatePaused
	 * here as the player page reports each change.
	 */
	public static native void nativeYoutubeVideoPlayerState(String state);
	// Native method to inform that the loyalty pack has been claimed
	public static native void nativeLoyaltyMallClaim(String event);
	// Native method to inform that the loyalty mall has been exited
	public static native void nativeLoyaltyMallExitted();
	/**
	 * Called on the UI thread after the levelupanim frame animation ends and the pending XP
	 * progress has been queued, see SetViewAnimated.
	 */
	public static native void nativeXPbarUpdatedToNewLevel();
	/**
	 * OpenURL reports a failed launch through two calls: one carries the URL and the other the
	 * exception message.
	 */
	public static native void nativeTrackErrorMessage(String key, String value);

    public static String installRefferer = "";

	// Deeplinking params passed to native while launching.
    public static String launchOptionsEncodedString = "";

	// Deeplinking params passed to native while launching - joingo games.
    public static String joingoLaunchOptionsEncodedString = "";

    /**
     * Returns the params as stored. They stay until ClearLaunchOptionsEncodedString empties them,
     * so repeated reads return the same string.
     */
    public static String GetLaunchOptionsEncodedString() {
        return launchOptionsEncodedString;
    }

    // Call this to confirm that the deeplinking params have been read and are no longer required by native.
    public static void ClearLaunchOptionsEncodedString() {
        launchOptionsEncodedString = "";
    }

    /**
     * Same read-then-clear pairing as the main launch options, using its own field.
     */
    public static String GetJoingoLaunchOptionsEncodedString() {
        return joingoLaunchOptionsEncodedString;
    }

    // Call this to confirm that the deeplinking params have been read and are no longer required by native - joingo games
    public static void ClearJoingoLaunchOptionsEncodedString() {
        joingoLaunchOptionsEncodedString = "";
    }

    // Make install referrer available for deeplinking
    public static String GetInstallRefferer() {
	    return installRefferer;
    }

    /**
     * Empty until SetPushRegistrationID stores an ID. The value is held only in memory for the
     * life of the process.
     */
    public static String GetPushRegistrationID() {
        return pushNotifRegID;
    }

    public static void SetPushRegistrationID(String regID) {
        pushNotifRegID = regID;
    }

	public static void InitAllVariables() {
        try {
            // Both reads ask PackageManager about this app's own package with no flags. If either
            // one throws, or the Android ID read does, the remaining assignments are skipped and
            // the defaults stay: versionCode 1, versionName "1.0" and an empty android_id.
            versionCode = CYWUtil.GetInstance().GetContext().getPackageManager().getPackageInfo(CYWUtil.GetInstance().GetContext().getPackageName(), 0).versionCode;
            versionName = CYWUtil.GetInstance().GetContext().getPackageManager().getPackageInfo(CYWUtil.GetInstance().GetContext().getPackageName(), 0).versionName;
            android_id = Settings.Secure.getString(CYWUtil.GetInstance().GetContext().getContentResolver(),Settings.Secure.ANDROID_ID);

            // A device with no Android ID keeps the empty identifier.
            if (android_id == null) {
                android_id = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Get the Advertising ID
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {

                // Runs off the main thread because the Play services lookup blocks. Every failure
                // path falls back to this empty default.
                String adID = "";
                // Google builds ask Play services. Every other store reads the ID from the system
                // secure settings in the else branch.
                if (CYWUtil.GetInstance().GetTargetStore() == CYWUtil.BILLING_STORE.GOOGLE) {
                    AdvertisingIdClient.Info adInfo = null;
                    try {
                        adInfo = AdvertisingIdClient.getAdvertisingIdInfo(CYWUtil.GetInstance().GetContext());
                    } catch (Exception e) {
                        // Unrecoverable error connecting to Google Play services (e.g., the old version of the service doesn't support getting
                        // AdvertisingId).
                        e.printStackTrace();
                    }
                    // adInfo is still null when the lookup threw, so in that case the ID stays
                    // empty.
                    if (adInfo != null)
                        adID = adInfo.getId();
                } else {
                    try {
                        ContentResolver cr = CYWActivity._activity.getContentResolver();
                        // Other stores read the ID from secure settings. While limit_ad_tracking
                        // is non-zero the ID stays empty. A missing setting throws, which also
                        // leaves it empty.
                        boolean limitAdTracking = Settings.Secure.getInt(cr, "limit_ad_tracking") != 0;
                        if (limitAdTracking == false && Settings.Secure.getString(cr, "advertising_id") != null) {
                            adID = Settings.Secure.getString(cr, "advertising_id");
                        }
                    } catch (Exception e) {

                    }
                }
                return adID;
            }
            // Runs on the main thread once the lookup ends. Native is told even when the ID is
            // empty, so it has to re-read GetAdvertisingIdentifier rather than assume a value
            // arrived.
            @Override
            protected void onPostExecute(final String advertisingID) {
                // Store the advertising ID so CYWActivity can grab it.
                advID = advertisingID;
                // Inform CYWActivity that the advertising ID needs to be re-read.
                RSGenericUtils.nativeAdvertisingIDUpdated();

            }
        }.execute();
	}
	
    /**
     * Return codes of RequestAndroidSysArch. -1 means that no known CPU family matched or that the
     * lookup threw.
     */
    public static final int UNKNOWN_ARCH_TYPE = -1;
	public static final int ARM_ONLY_CPU = 1;
	public static final int X86_ONLY = 2;
	public static final int ARM_N_X86 = 3;
	public static final int ARM_64B = 4;

    private static final String CHECK_OP_NO_THROW = "checkOpNoThrow";
    private static final String OP_POST_NOTIFICATION = "OP_POST_NOTIFICATION";

	private static int mDeviceOrientation = Configuration.ORIENTATION_PORTRAIT;	
	/**
	 * Last page passed to ShowWebView, which GetUrl returns.
	 */
	private static String URL = "";
	/**
	 * Force-update texts and URL kept by ShowNativeForceUpdateAlert. The image-download fallback
	 * uses them to rebuild the same dialog later, and the image overlay reads the URL on each tap.
	 */
	private static String mForceUpdateURL = "";
	private static String mForceUpdateTitle = "";
	private static String mForceUpdateMsg = "";
	private static String mForceUpdateBtn = "";
	/**
	 * Maintenance texts read by MaintanenceImageDownloadTask when no image can be shown.
	 */
	private static String mMaintanenceTitle = "";
	private static String mMaintanenceMsg = "";
	private static String pushNotifRegID = "";
	/**
	 * Defaults that the getters return until InitAllVariables replaces them.
	 */
	private static int versionCode = 1;
	private static String versionName = "1.0";
	/**
	 * Written on the main thread by the advertising-ID tasks. It stays empty until one of them
	 * finishes.
	 */
	private static String advID = "";
	private static String android_id = "";
	private static long mUserCurrentDisplayCoins=0;
	public static HashMap<String,Long> mHUDLabelValues = new HashMap<String,Long>(); // Keeps track of the values that need to be shown for each of the labels.
	public static HashMap<String,Boolean> mLabelsUpdating = new HashMap<String,Boolean>(); // Stores whether the labels are updating.
	private static final int CIRCULAR_IMAGE = 1;
	private static final int SQUARE_IMAGE = 2;
	/**
	 * Created by the first ShowLoader and reused afterwards. HideLoader only dismisses it and
	 * never clears the reference.
	 */
	private static ProgressDialog dialog;
	/**
	 * Themed spinner dialog created by the first ShowCustomLoader and reused by later calls.
	 */
	private static ProgressDialog dialogCustom;
	/**
	 * Last dialog shown by ShowAlert or ShowAlertWithButton. HideAlertView hides it and drops the
	 * reference.
	 */
	public static AlertDialog alertView;
	private static CountDownTimer mLevelMeterTimer = null; // Store the animation timer here so we can cancel it.
    /**
     * Overlay added by ShowMaintanenceAlert. HideMaintenance detaches it and sets this back to
     * null.
     */
    private static RelativeLayout mMaintanenceLayout;
	private static boolean mXpBlastEnabled = false;
    public static boolean isSupportTicketActive = false;
     /**
      * Gate for the HUD methods. While it is false, label, meter, animation, visibility, profile
      * and button-state calls return at once without touching any view.
      */
     public static boolean isWebGameActive = false;
    // Set once a share sheet has been shown.
	public static boolean shareLinkActive = false;

    // Track if a youtube video should be playing or recently stopped
    public static boolean isYouTubeVideoPlaying = true;

    // Pending and last result of an action sheet share.
    public static String mPendingResult = null;
    public static String mResult = null;
    /**
     * Set to true when ShowYoutubeVideo builds the player and back to false when HideYoutubeView
     * tears it down.
     */
    public static boolean isLoaderShowing = false;

    // Request code for the share sheet.
    public static final int REQUEST_CODE_SHARE_SHEET = 1;

	public static String GetFacebookAppID(){
		return CYWUtil.GetInstance().GetContext().getString(R.string.app_id);
	}
	
	/**
	 * Returns the numeric versionCode as text, which is "1" until InitAllVariables has run.
	 */
	public static String GetGameVersion(){
		return versionCode+"";
	}

	/**
	 * Read from the bundle_version string resource on every call, not from the package info.
	 */
	public static String GetBundleVersion(){
		return CYWUtil.GetInstance().GetContext().getResources().getString(R.string.bundle_version);
	}
	
	/**
	 * "amazon" when CYWUtil reports an Amazon build, and "android" in every other case.
	 */
	public static String GetPlatform(){
		return ((CYWUtil.GetInstance().IsAmazonApp()) ? "amazon" : "android");
	}
	
	/**
	 * Returns the SDK level, for example "33", not the release name.
	 */
	public static String GetOsVersion(){
		int sdkVersion = Build.VERSION.SDK_INT;
		return  String.valueOf(sdkVersion);
	}
	// Expose Package Id
	public static String GetPackageId() {
	    return CYWUtil.GetInstance().GetContext().getPackageName();
    }
	public static String GetDeviceModel(){
		return Build.MODEL;
	}
	
	// Check if the OS version is less than the given one
	public static boolean IsOSVersionLessThan(int versionCode){
		// The parameter shadows the static versionCode field, so this compares only the device SDK
		// level with the argument. For example, an argument of 26 on an SDK 24 device returns
		// true.
		return Build.VERSION.SDK_INT < versionCode;
	}
	
	public static String GetCurrentNetworkInfo(){
		ConnectivityManager connManager = (ConnectivityManager) CYWUtil.GetInstance().GetContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		try{
			// With no active network getActiveNetworkInfo returns null, getType then throws and
			// the catch returns an empty string. Any other transport, such as Ethernet, gives
			// "Unknown".
			NetworkInfo nInfo = connManager.getActiveNetworkInfo();
			if(nInfo.getType() == ConnectivityManager.TYPE_WIFI){
				return "WiFi";
			}else if(nInfo.getType() == ConnectivityManager.TYPE_MOBILE){
				return "MobileData";
			}else{
				return "Unknown";
			}
		}catch(Exception e){
			return "";
		}
	}
	
	public static String GetDeviceIdentifier(){
		return android_id;
	}
	
	public static String GetAdvertisingIdentifier(){
		// Google AdID - return the stored value or an empty string.
		if(advID.length() == 0){
            // When nothing is stored yet, a background lookup starts and this call still returns
            // the current empty value. Later calls see the ID once the task has finished.
            new AsyncTask<Void, Void, String>(){
                @Override
                protected String doInBackground(Void... params) {

                    String adID = "";
                    if (CYWUtil.GetInstance().GetTargetStore() == CYWUtil.BILLING_STORE.GOOGLE) {
                        AdvertisingIdClient.Info adInfo = null;
                        try {
                            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(CYWUtil.GetInstance().GetContext());
                        } catch (Exception e) {
                            // Unrecoverable error connecting to Google Play services (e.g., the old version of the service doesn't support getting
                            // AdvertisingId).
                        }
                        if (adInfo != null)
                            adID = adInfo.getId();
                    } else {
                        try {
                            ContentResolver cr = CYWActivity._activity.getContentResolver();
                            boolean limitAdTracking = Settings.Secure.getInt(cr, "limit_ad_tracking") != 0;
                            if (limitAdTracking == false && Settings.Secure.getString(cr, "advertising_id") != null) {
                                adID = Settings.Secure.getString(cr, "advertising_id");
                            }
                        } catch (Exception e) {

                        }
                    }
                    return adID;
                }

                @Override
                protected void onPostExecute(String advertisingID) {
                    // Unlike the task in InitAllVariables, this one stores the ID without
                    // notifying native through nativeAdvertisingIDUpdated.
                    super.onPostExecute(advertisingID);
                    // Store the advertising ID so CYWActivity can grab it.
                    advID = advertisingID;
                }
            }.execute();
		}
		return advID;
	}
	
	public static boolean IsConnectedToNetwork(){
		ConnectivityManager connectionManager = (ConnectivityManager) CYWUtil.GetInstance().GetContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = connectionManager.getActiveNetworkInfo();
		
		// Any active network counts, whether or not it actually reaches the internet.
		return (activeNetwork != null);
	}
	
	public static boolean IsRegisteredForRemoteNotifications() {
		// Reports whether the user allows this app's notifications in system settings. It does not
		// look at the stored push registration ID.
		return NotificationManagerCompat.from(CYWUtil.GetInstance().GetContext()).areNotificationsEnabled();
	}

    // Keeps the screen on while set, disabling the automatic sleep mode.
    public static void SetAutomaticSleepModeDisable(final boolean disable) {
        ((CYWActivity)CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // FLAG_KEEP_SCREEN_ON applies only while this activity's window is visible.
                // Passing false clears it and restores normal sleep.
                if(disable) ((CYWActivity)CYWUtil.GetInstance().GetContext()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                else ((CYWActivity)CYWUtil.GetInstance().GetContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        });
    }

	public static void ShowNativeForceUpdateAlert(String title, String msg, String btn, String url, String imageUrl){
		// The texts and URL are stored first because the download path finishes later. It may then
		// need them for the dialog fallback or for the overlay's tap.
		mForceUpdateURL = url;
		mForceUpdateTitle = title;
		mForceUpdateMsg = msg;
		mForceUpdateBtn = btn;
		// An empty image URL skips the download and shows the dialog at once. A null one throws
		// here before anything is shown.
		if (imageUrl.length() > 0) {
		    new ImageDownloadTask().execute(imageUrl);
        } else {
            ShowNativeUserBan(title, msg, btn, url);
        }
	}
	public static void ShowMaintenanceModeAlert(String title, String msg, String imageUrl){
		mMaintanenceTitle = title;
		mMaintanenceMsg = msg;
		// Same split as the force update: an image overlay when a URL is given, otherwise a plain
		// alert with no buttons built from the stored texts.
		if (imageUrl.length() > 0) {
			new MaintanenceImageDownloadTask().execute(imageUrl);
		} else {
			ShowAlert(mMaintanenceTitle, mMaintanenceMsg);
		}
	}
	/**
	 * Non-cancelable dialog whose single neutral button opens url. It is used directly for bans
	 * and as the text fallback for the force update.
	 */
	public static void ShowNativeUserBan(final String title, final String msg, final String btn, final String url){
		((CYWActivity) CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(CYWUtil.GetInstance().GetContext());
				builder.setTitle(title);
				// setCancelable(false) blocks dismissal by the back key or an outside touch, so
				// pressing the button is the only way to close this dialog.
				builder.setMessage(msg)
				       .setCancelable(false)
				       .setIcon(R.mipmap.adaptive_icon_round)
				       .setNeutralButton(btn, new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				        	   OpenURL(url);
				           }
				       });
				AlertDialog alert = builder.create();
				if(alert != null){
		        	alert.show();
		        }
			}
		});
	}
	
	/**
	 * Opens WebViewActivity with the URL and the back-button flag as extras and waits for a result
	 * under its fixed request code. The URL is also recorded for GetUrl.
	 */
	public static void ShowWebView(String requestedUrl, boolean enableBackButton){
		Intent mIntent = new Intent(CYWUtil.GetInstance().GetContext(), WebViewActivity.class);
		mIntent.putExtra("URL", requestedUrl);
		mIntent.putExtra("enableBackButton", enableBackButton);
		((CYWActivity) CYWUtil.GetInstance().GetContext()).startActivityForResult(mIntent, 10904834);
		// Stored after the launch call, so GetUrl returns the last requested page even after that
		// activity has closed.
		URL = requestedUrl;
	}

    public static void ShowSupportTicket(String ticketUrl){
        SupportTicketView.LoadViewWith(ticketUrl);
    }

    /**
     * Non-cancelable and without buttons, so it stays until HideAlertView runs. It is kept in
     * alertView for that purpose.
     */
    public static void ShowAlert(final String title, final String message){
        ((CYWActivity) CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(CYWUtil.GetInstance().GetContext());
                builder.setTitle(title);
                builder.setMessage(message)
                        .setCancelable(false)
                        .setIcon(R.mipmap.adaptive_icon_round);
                AlertDialog alert = builder.create();
                if(alert != null){
                    alertView = alert;
                    alert.show();
                }
            }
        });
    }

    /**
     * Unlike ShowAlert, this dialog stays cancelable and has a negative button with a null
     * listener, which only closes it. alertView still points at the dialog afterwards.
     */
    public static void ShowAlertWithButton(final String title, final String message, final String btn){
        ((CYWActivity) CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(CYWUtil.GetInstance().GetContext());
                builder.setTitle(title);
                builder.setMessage(message)
                        .setNegativeButton(btn, null)
                        .setIcon(R.mipmap.adaptive_icon_round);
                AlertDialog alert = builder.create();
                if(alert != null){
                    alertView = alert;
                    alert.show();
                }
            }
        });
    }

    public static void HideAlertView(){
        // The null check runs on the calling thread and the hide is posted. hide() leaves the
        // dialog object intact while the static reference is dropped.
        if(alertView == null)return;

        ((CYWActivity) CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                alertView.hide();
                alertView = null;
            }
        });
    }

	/**
	 * Launches ACTION_VIEW for the string. When no app can handle it, or the launch fails any
	 * other way, the error goes to native through nativeTrackErrorMessage instead of being thrown.
	 */
	public static void OpenURL(String urlString) {
        Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse(urlString));
        try {
        	CYWUtil.GetInstance().GetContext().startActivity(browser);

		} catch (Exception e) {
			nativeTrackErrorMessage("OpenURL url", urlString);
			nativeTrackErrorMessage("OpenURL exception", e.getMessage());
		}
    }

	/**
	 * Message and subject for the image share. They are kept here because the Picasso callback
	 * that builds the share intent runs later and receives no arguments.
	 */
	public static String shareMessage = "";
	public static String shareSubject = "";
	public static void ShowShareActionSheet(String message, String subject) {

		List<Intent> targetedShareIntents = new ArrayList<Intent>();
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, message);
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);

		// When no installed app accepts a text/plain send, nothing is shown and shareLinkActive
		// keeps its earlier value.
		List<ResolveInfo> resInfo = CYWUtil.GetInstance().GetContext().getPackageManager().queryIntentActivities(shareIntent, 0);
		if (!resInfo.isEmpty()){

			for (ResolveInfo resolveInfo : resInfo) {
				Intent targetedShareIntent = new Intent(android.content.Intent.ACTION_SEND);
				targetedShareIntent.setType("text/plain");

				String packageName = resolveInfo.activityInfo.packageName.toLowerCase();

				targetedShareIntent.setPackage(packageName);

				targetedShareIntents.add(targetedShareIntent);
			}

			Intent chooserIntent = new Intent();
			chooserIntent.setAction(Intent.ACTION_PICK_ACTIVITY);
			chooserIntent.putExtra(Intent.EXTRA_INTENT, shareIntent);
			chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray());

			shareLinkActive = true;
			// From API 22 the chooser takes an IntentSender, and the system fires the broadcast to
			// ApplicationSelectorReceiver with the chosen component once the user picks a target.
			// Older versions get only the activity result under REQUEST_CODE_SHARE_SHEET.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
				Intent receiverIntent = new Intent(CYWUtil.GetInstance().GetContext(), ApplicationSelectorReceiver.class);
				// On API 31 and up a PendingIntent must declare its mutability. It is mutable
				// because the system adds the chosen-component extra when it fires the broadcast.
				PendingIntent pi = PendingIntent.getBroadcast(CYWUtil.GetInstance().GetContext(), 0, receiverIntent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_MUTABLE: PendingIntent.FLAG_UPDATE_CURRENT );

				((CYWActivity) CYWUtil.GetInstance().GetContext()).startActivityForResult(Intent.createChooser(shareIntent, null, pi.getIntentSender()), REQUEST_CODE_SHARE_SHEET);
			}
			else {
				((CYWActivity) CYWUtil.GetInstance().GetContext()).startActivityForResult(Intent.createChooser(shareIntent, "Share via..."), REQUEST_CODE_SHARE_SHEET);
			}
		}
	}
	/**
	 * Returns the first substring that matches Patterns.WEB_URL, or the whole input when nothing
	 * matches. Input with several web addresses yields only the first one.
	 */
	static String FindURLInString(String mString) {

		Matcher m = Patterns.WEB_URL.matcher(mString);
		String url = mString;

		if (m.find()) {
			url = mString.substring(m.start(), m.end());
		}

		return url;
	}

	// Picasso target that shares the image once it is loaded
	public static Target target = new Target() {
		// Picasso delivers Target callbacks on the main thread, where onShareBitmapLoaded builds
		// and starts the share chooser.
		@Override
		public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
			onShareBitmapLoaded(bitmap);
		}

		// A failed load is dropped silently: no share sheet appears, and shareMessage and
		// shareSubject keep the values of the last request.
		@Override
		public void onBitmapFailed(Exception e, Drawable errorDrawable) {
			// do nothing
		}

		@Override
		public void onPrepareLoad(Drawable placeHolderDrawable) {
			// do nothing
		}
	};

	public static void onShareBitmapLoaded(Bitmap bitmap) {
		List<Intent> targetedShareIntents = new ArrayList<Intent>();
		// The bitmap is written to the cache file first. If that write fails, the stream extra
		// below is null.
		Uri localBitmapUri = getBitmapFromDrawable(bitmap);
		Intent i = new Intent();
		i.setAction(Intent.ACTION_SEND);
		// The wildcard type lets the activity query below match apps that accept any kind of send.
		i.setType("*/*");
		i.putExtra(Intent.EXTRA_STREAM, localBitmapUri);
		// Only the web address found in shareMessage is sent as text, not the whole message. A
		// message with no address goes through unchanged.
		i.putExtra(Intent.EXTRA_TEXT, FindURLInString(shareMessage));
		i.putExtra(Intent.EXTRA_SUBJECT, shareSubject);
		// The stream is a FileProvider content URI, so the receiving app needs this read grant to
		// open the image.
		i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

		List<ResolveInfo> resInfo = CYWUtil.GetInstance().GetContext().getPackageManager().queryIntentActivities(i, 0);
		if (!resInfo.isEmpty()){

			for (ResolveInfo resolveInfo : resInfo) {
				Intent targetedShareIntent = new Intent(android.content.Intent.ACTION_SEND);
				targetedShareIntent.setType("image/*");

				String packageName = resolveInfo.activityInfo.packageName.toLowerCase();

				targetedShareIntent.setPackage(packageName);

				targetedShareIntents.add(targetedShareIntent);
			}

			Intent chooserIntent = new Intent();
			chooserIntent.setAction(Intent.ACTION_PICK_ACTIVITY);
			chooserIntent.putExtra(Intent.EXTRA_INTENT, i);
			chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray());

			shareLinkActive = true;
			// Same chooser launch as ShowShareActionSheet, so the activity result and the receiver
			// broadcast arrive in the same way.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
				Intent receiverIntent = new Intent(CYWUtil.GetInstance().GetContext(), ApplicationSelectorReceiver.class);
				PendingIntent pi = PendingIntent.getBroadcast(CYWUtil.GetInstance().GetContext(), 0, receiverIntent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_MUTABLE: PendingIntent.FLAG_UPDATE_CURRENT );

				((CYWActivity) CYWUtil.GetInstance().GetContext()).startActivityForResult(Intent.createChooser(i, null, pi.getIntentSender()), REQUEST_CODE_SHARE_SHEET);
			}
			else {
				((CYWActivity) CYWUtil.GetInstance().GetContext()).startActivityForResult(Intent.createChooser(i, "Share via..."), REQUEST_CODE_SHARE_SHEET);
			}
		}
	}

	// Writes the bitmap to the cache dir and returns a FileProvider uri for it
	public static Uri getBitmapFromDrawable(Bitmap bitmap) {
		Uri uri = null;

		try {
			Context context=CYWUtil.GetInstance().GetContext();
			// Every share writes to the same cache file name, so a new share overwrites the
			// previous image.
			File bitmapFile = new File(context.getCacheDir(), "share_image.jpg");
			FileOutputStream fileOutputStream = new FileOutputStream(bitmapFile);
			// JPEG at quality 90. The stream is closed before the URI is built, so the file is
			// complete when another app reads it.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream);
			fileOutputStream.close();
			// The package name is used as the authority, so it has to match the FileProvider
			// authority declared in the manifest.
			uri = FileProvider.getUriForFile(context,context.getPackageName(),bitmapFile);
		} catch (IOException e) {
		}

		return uri;
	}


	public static void ShowShareActionSheetWithImage(final String message, final String subject, final String imgUrl) {
		// Stored before the load starts, because the shared Picasso target reads them when the
		// bitmap arrives.
		shareMessage = message;
		shareSubject = subject;
		((CYWActivity) CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// The load runs asynchronously, so this call returns before any share sheet
				// appears.
				Picasso.get().load(imgUrl).into(target);
			}

		});
	}

	public static Uri getLocalBitmapUri(Bitmap bitmap) {
		Uri uri = null;

		try {
			File bitmapFile = new File(CYWUtil.GetInstance().GetContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "share_image.jpg");
			FileOutputStream fileOutputStream = new FileOutputStream(bitmapFile);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream);
			fileOutputStream.close();
			uri = Uri.fromFile(bitmapFile);
		} catch (IOException e) {
		}

		return uri;
	}


	public static void ShowLoader(){
		((CYWActivity) CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Built once and reused. The 500 by 500 window size, the transparent background
				// and the non-cancelable settings are applied only at creation.
				if(dialog == null){
					dialog = new ProgressDialog(CYWUtil.GetInstance().GetContext());
					dialog.getWindow().setBackgroundDrawable( new ColorDrawable(Color.TRANSPARENT));
					dialog.setCancelable(false);
					dialog.setCanceledOnTouchOutside(false);
					dialog.getWindow().setLayout(500, 500);
				}
				if(dialog != null){
					dialog.show();
				}
			}
		});
	}
	
	/**
	 * Dismissed but kept, so the next ShowLoader shows the same dialog again.
	 */
	public static void HideLoader(){
		((CYWActivity) CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if(dialog != null){
					dialog.dismiss();
				}
			}
		});
	}
	
	public static void ShowCustomLoader(){
		((CYWActivity) CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// First call only: the themed dialog spins the custom_progress drawable and is
				// shown at once. The immersive flags then hide the status and navigation bars
				// while it is up.
				if(dialogCustom == null){
					dialogCustom = new ProgressDialog(CYWUtil.GetInstance().GetContext(), R.style.ProgressSpinnerTheme);
					dialogCustom.setIndeterminate(true);
					dialogCustom.setIndeterminateDrawable(CYWUtil.GetInstance().GetContext().getResources().getDrawable(R.drawable.custom_progress));
					dialogCustom.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
					dialogCustom.show();
					dialogCustom.setCancelable(false);
					dialogCustom.setCanceledOnTouchOutside(false);
					dialogCustom.getWindow().getDecorView().setSystemUiVisibility(
							View.SYSTEM_UI_FLAG_LAYOUT_STABLE
									| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
									| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
									| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
									| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
									| View.SYSTEM_UI_FLAG_FULLSCREEN); // hide status bar
				}
				if(dialogCustom != null){
					// The window is non-focusable while show() runs and focusable again right
					// after. Showing the dialog therefore does not take window focus at that
					// moment, and the activity's immersive bars stay hidden.
					dialogCustom.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
					dialogCustom.show();
					dialogCustom.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
				}
			}
		});
	}
	
	public static void HideCustomLoader(){
		((CYWActivity) CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if(dialogCustom != null){
					dialogCustom.dismiss();
				}
			}
		});
	}
	
	// Stored on init so it doesn't need to be retrieved each time.
	public static String GetVersionName() {return versionName;}

	public static void ShowQuitAlert(){
		((CYWActivity) CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
	        	 AlertDialog alert = new AlertDialog.Builder(CYWUtil.GetInstance().GetContext())
				   	.setTitle("QUIT GAME")
				   	.setMessage("Are you sure you want to quit this game?")
	                .setIcon(R.mipmap.adaptive_icon_round)
	               	.setPositiveButton("YES", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// YES ends the game through CYWActivity.QuitGame. NO has an empty
							// listener and only closes the dialog.
							QuitGame();
						}
					})
					.setNegativeButton("NO", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					})
	               	.create();
	        	 if(alert != null){
	        		 alert.show();
	        	 }
			}
		});
	}
	
	public static void QuitGame(){
		CYWActivity.QuitGame();
	}
	
	public static String GetUrl(){
		return URL;
	}

	// Used when the force update image is not available
	public static void ShowNativeForceUpdateWhenImageNotAvailable(){
		// Rebuilds the plain dialog from the texts stored by ShowNativeForceUpdateAlert.
		// ImageDownloadTask calls it when no bitmap came back.
		ShowNativeUserBan(mForceUpdateTitle, mForceUpdateMsg, mForceUpdateBtn, mForceUpdateURL);
	}

	// Device details for server side logging
    public static String GetDeviceDetails(){
        // Built by concatenation with no escaping, producing for example
        // {"device":"Maker","model":"Phone1","version":"13"}.
        return  "{" +
						"\"device" + "\":" + "\"" + Build.MANUFACTURER + "\"," +
						"\"model" + "\":" + "\"" + Build.MODEL + "\"," +
						"\"version" + "\":" + "\"" + Build.VERSION.RELEASE + "\"" +
				"}";
    }

    // Check if app is installed
	public static boolean IsAppInstalled(String url){
		// Resolves an ACTION_VIEW intent for the URL. true means that at least one installed
		// activity can open it.
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		ResolveInfo resolveInfo = CYWActivity._activity.getPackageManager().resolveActivity(i, 0);
		if(resolveInfo != null){
			return true;
		}else{
			return false;
		}
	}

    public static String GetApplicationName(Context context) {
        return context.getString(context.getApplicationInfo().labelRes);
    }


	public static void SetLocalNotification(String notificationKey, String message, String alertAction, int seconds, int offset){

		// The fire time is now plus seconds, in wall-clock time. For example, 3600 schedules it
		// one hour after the call.
		Calendar cal = Calendar.getInstance();
		Intent intent = new Intent(CYWUtil.GetInstance().GetContext(), LocalNotificationReciver.class);
		cal.add(Calendar.SECOND, seconds);
		intent.putExtra("message", message);
		intent.putExtra("notificationKey", notificationKey);
		// offset is the PendingIntent request code, so each distinct offset is its own alarm.
		// Scheduling again with the same offset returns the same PendingIntent, and
		// AlarmManager.set replaces the earlier alarm. On API 31 and up the intent is marked
		// immutable, as that version requires.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(CYWUtil.GetInstance().GetContext(), offset, intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_ONE_SHOT|PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_ONE_SHOT);
		AlarmManager alarmManager = (AlarmManager) CYWUtil.GetInstance().GetContext().getSystemService(Context.ALARM_SERVICE);
		// RTC_WAKEUP wakes the device at that wall-clock time. set() lets the system batch alarms,
		// so delivery can come somewhat late.
		alarmManager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntent);
	}
	
	public static void ClearLocalNotification(String notificationKey){
		NotificationManager mNotificationManager = (NotificationManager) CYWUtil.GetInstance().GetContext().getSystemService(Context.NOTIFICATION_SERVICE);
	    // Cancels only a notification already posted with this tag and id 1. An alarm from
	    // SetLocalNotification that has not fired yet stays scheduled.
	    mNotificationManager.cancel(notificationKey, 1);
	}
	
	/**
	 * Clears every notification this app has posted. Scheduled alarms stay in place.
	 */
	public static void CancelAllLocalNotification(){
	    ((NotificationManager) CYWUtil.GetInstance().GetContext().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
	}

	// Check runtime location permissions and request them if not granted
	public static void RuntimeLocationPermissionRequest(){
		// Below API 23 permissions are granted at install, so the location is sent at once. The
		// request is made only when neither coarse nor fine location is held, and it asks for
		// coarse only, under CYWActivity.REQUEST_CODE_LOCATION. Holding either one sends the
		// location now.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// Check whether user has denied access to location information
			if (ContextCompat.checkSelfPermission(CYWActivity._activity,Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
					&& ContextCompat.checkSelfPermission(CYWActivity._activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
				ActivityCompat.requestPermissions(CYWActivity._activity,new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, CYWActivity.REQUEST_CODE_LOCATION);
			else
                CYWActivity.UpdateUserLocationToServers();
		} else {
            CYWActivity.UpdateUserLocationToServers();
		}
	}

    private static void ShowNewUpdateAlert(Bitmap bitmap){
        // The layout is not kept in any field, so once added it is held only by the activity's
        // content. Its actions are opening the force-update URL from the image and the Helpshift
        // FAQs from the button.
        final RelativeLayout mUpdateLayout = new RelativeLayout(CYWActivity._activity);
        RelativeLayout.LayoutParams rl=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        // 0xcc000000 is black at alpha 0xcc (204 of 255), about 80 percent opaque, so the game
        // stays faintly visible underneath.
        mUpdateLayout.setBackgroundColor(0xcc000000);

        final ImageView ivUpdate = new ImageView(CYWActivity._activity);
        ivUpdate.setImageBitmap(bitmap);
        RelativeLayout.LayoutParams rl1=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        rl1.addRule(RelativeLayout.CENTER_IN_PARENT);
        ivUpdate.setLayoutParams(rl1);
        // Adjusted bounds with FIT_CENTER keep the whole image visible at its own aspect ratio
        // inside the full-screen frame.
        ivUpdate.setAdjustViewBounds(true);
        ivUpdate.setScaleType(ImageView.ScaleType.FIT_CENTER);
        ivUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The field is read at tap time, so a later ShowNativeForceUpdateAlert changes
                // where an existing overlay sends the user.
                OpenURL(mForceUpdateURL);
            }
        });

        final RelativeLayout.LayoutParams lpContactUs = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Pinned to the top-right corner. It is added after the image, so it draws above it.
        lpContactUs.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lpContactUs.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        final Button btnContactUs = new Button(CYWActivity._activity);
        btnContactUs.setText("Contact Us");
        btnContactUs.setLayoutParams(lpContactUs);
        btnContactUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HelpshiftBridge.showFAQs();
            }
        });


        // Adding the views
        mUpdateLayout.addView(ivUpdate);
        mUpdateLayout.addView(btnContactUs);

        // Called from ImageDownloadTask.onPostExecute, which runs on the main thread, so views are
        // touched here without posting. addContentView stacks the overlay over the existing
        // content instead of replacing it.
        CYWActivity._activity.addContentView(mUpdateLayout,rl);
    }

    // Maintenance Mode view.
    private static void ShowMaintanenceAlert(Bitmap bitmap){
        // Stored in mMaintanenceLayout so that HideMaintenance can detach it later. The overlay
        // has no buttons or click listeners.
        mMaintanenceLayout = new RelativeLayout(CYWActivity._activity);
        RelativeLayout.LayoutParams rl=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        mMaintanenceLayout.setBackgroundColor(0xcc000000);

        final ImageView ivMaintenance = new ImageView(CYWActivity._activity);
        ivMaintenance.setImageBitmap(bitmap);
        RelativeLayout.LayoutParams rl1=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        rl1.addRule(RelativeLayout.CENTER_IN_PARENT);
        ivMaintenance.setLayoutParams(rl1);
        ivMaintenance.setAdjustViewBounds(true);
        ivMaintenance.setScaleType(ImageView.ScaleType.FIT_CENTER);

        // Adding the views
        mMaintanenceLayout.addView(ivMaintenance);

        CYWActivity._activity.addContentView(mMaintanenceLayout,rl);
    }

    // Use this method to remove the maintenance view.
    private static void HideMaintenance(){
        ((CYWActivity) CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try{
                    // Detaches the overlay when it has a parent and drops the reference either
                    // way, so a second call finds null and does nothing. Any exception is
                    // swallowed.
                    if (null != mMaintanenceLayout) {
                        ViewParent parent = mMaintanenceLayout.getParent();
                        ViewGroup viewGroupContainer = null;
                        if (parent != null)
                        {
                            viewGroupContainer = (ViewGroup) parent;
                            viewGroupContainer.removeView(mMaintanenceLayout);
                        }
                        mMaintanenceLayout = null;
                    }
                }catch(Exception e){}
            }
        });
    }



    /**
     * The backup objects exist only after InitializeBackUpStorage has run on a Google build. Until
     * then they are null, and the backup calls end in their catch blocks.
     */
    public static BackupManager bmgr;

    public static SharedPreferences sharedpreferences;
    public static SharedPreferences.Editor editor;

	public static void InitializeBackUpStorage(){
		if(CYWUtil.GetInstance().GetTargetStore()==CYWUtil.BILLING_STORE.GOOGLE ){
			try{
				// A private preferences file holds the single backed-up string. The editor is kept
				// for BackUpInfo.
				sharedpreferences = (CYWUtil.GetInstance().GetContext()).getSharedPreferences("backed_up_preference", Context.MODE_PRIVATE);
				editor = sharedpreferences.edit();
				bmgr = new BackupManager(CYWUtil.GetInstance().GetContext());
				// Asks the backup service to restore this app's data. Each observer callback only
				// defers to the base class, so nothing here reacts to the restore result.
				bmgr.requestRestore(new RestoreObserver() {

					@Override
					public void restoreFinished(int error) {
						super.restoreFinished(error);
					}

					@Override
					public void restoreStarting(int numPackages) {
						super.restoreStarting(numPackages);
					}

					@Override
					public void onUpdate(int nowBeingRestored, String currentPackage) {
						super.onUpdate(nowBeingRestored, currentPackage);
					}
				});

			}catch(Exception e){
                e.printStackTrace();
			}

		}else if(CYWUtil.GetInstance().GetTargetStore()==CYWUtil.BILLING_STORE.AMAZON){

		}
	}

	public static String GetBackedUpInfo(){
		String returnValue = "";
		if(CYWUtil.GetInstance().GetTargetStore()==CYWUtil.BILLING_STORE.GOOGLE ){
			try{
				// Returns "" when nothing has been backed up, or when storage was never
				// initialised, because the null preferences throw and the exception is caught.
				// Non-Google stores always return "".
				returnValue=sharedpreferences.getString("backed_up_info", "");
			}catch(Exception e){
                e.printStackTrace();
			}

		}else if(CYWUtil.GetInstance().GetTargetStore()==CYWUtil.BILLING_STORE.AMAZON){

		}
		Log.d("BackupDebug", "backedup info"+returnValue);
		return returnValue;
	}

	public static void BackUpInfo(final String info){
		if(CYWUtil.GetInstance().GetTargetStore()==CYWUtil.BILLING_STORE.GOOGLE ){
			try{
				editor.putString("backed_up_info",info);
				// commit() writes synchronously, and then dataChanged asks the backup service to
				// schedule a backup of the new value. On stores other than Google the info is
				// discarded.
				editor.commit();
				bmgr.dataChanged();

			}catch(Exception e){
                e.printStackTrace();
			}

		}else if(CYWUtil.GetInstance().GetTargetStore()==CYWUtil.BILLING_STORE.AMAZON){

		}

	}

	public static void TriggerVibration(){
		try{
        	// The inner catch takes Errors such as a missing method, and the outer one takes
        	// Exceptions such as a SecurityException when the vibrate permission is missing. Both
        	// only log.
        	try{
                Vibrator myVib;
                myVib = (Vibrator) CYWUtil.GetInstance().GetContext().getSystemService(Context.VIBRATOR_SERVICE);
                if(myVib.hasVibrator()){
                	// A fixed 50 ms pulse, skipped on devices that report no vibrator.
                	myVib.vibrate(50);
                }
        	}catch(Error exception){
        		Log.e("VibrateError", ""+exception);
        	}
        }catch (Exception exception){
            Log.e("VibrateError", ""+exception);
		}

	}

    /**
     * Forwards the ID to Crashlytics so that later crash reports carry it.
     */
    public static void SetUserIDToCrashService(final String userId){
        FirebaseCrashlytics.getInstance().setUserId(userId);
    }

    // Determine system architecture
    public static int RequestAndroidSysArch() {

        // Matching is by substring, and arm is checked first. arm64-v8a gives ARM_64B, armeabi-v7a
        // gives ARM_ONLY_CPU, x86_64 gives X86_ONLY, and anything naming neither family stays
        // UNKNOWN_ARCH_TYPE.
        int system_arc = UNKNOWN_ARCH_TYPE;

        try {
            String CPU_Product = android.os.Build.CPU_ABI;
            // On API 21 and up only the first ABI, the most preferred one, is examined.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                CPU_Product = Build.SUPPORTED_ABIS[0];
            }

            //Arm Processor
            if (CPU_Product.contains("arm")) {
                // ARM_N_X86 results only when one ABI string names both families.
                if (CPU_Product.contains("x86")) { //Arm_ X86
                    system_arc = ARM_N_X86;
                } else if (CPU_Product.contains("64")) { //Arm_ 64bit
                    system_arc = ARM_64B;
                } else { //Arm_Only
                    system_arc = ARM_ONLY_CPU;
                }
            } else if (CPU_Product.contains("x86")) { //X86_Only
                system_arc = X86_ONLY;
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }

        return system_arc;

    }

    /**
     * Locks the activity to portrait. ResetDeviceAfterPotraitGame returns it to sensor landscape.
     */
    public static void RotateDeviceForPotraitGame(){
                ((CYWActivity) CYWUtil.GetInstance().GetContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

    }

    public static void ResetDeviceAfterPotraitGame(){
        // Return to sensor landscape orientation
        ((CYWActivity) CYWUtil.GetInstance().GetContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        ((CYWActivity) CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    public static void EnableAllButtonsExcept(final String btn) {

        if(!isWebGameActive)return;

        ((CYWActivity)CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Views whose resource name contains the given name are disabled and dimmed to
                    // half alpha, and every other leaf view is enabled at full alpha. An
                    // ImageButton is also an ImageView, so both checks apply to it.
                    ViewManupulation EnableAllExcept = new ViewManupulation() {
                        @Override
                        public void FoundViewManupulation(View view) {
                            if (view instanceof ImageButton) {
                                view.setEnabled(false);
                                view.setAlpha(0.5f);
                            }
                            if (view instanceof ImageView){
                                view.setEnabled(false);
                            }
                        }

                        @Override
                        public void OtherViewManupulation(View view) {

                            if (view instanceof ImageButton) {
                                view.setEnabled(true);
                                view.setAlpha(1.0f);
                            }
                            if (view instanceof ImageView){
                                view.setEnabled(true);
                            }

                        }
                    };

                    String btnName=btn;
                    // Any name containing VIPBtn is matched by the substring vip instead, so every
                    // view id containing vip counts as a match.
                    if(btn.contains("VIPBtn")){
                        btnName="vip";
                    }

                    // The walk starts at the window's decor view, so views added with
                    // addContentView, such as overlays, are walked too.
                    recursiveLoopChildren((ViewGroup)((CYWActivity)CYWUtil.GetInstance().GetContext()).getWindow().getDecorView(), btnName, EnableAllExcept);
                } catch (Exception ignored) { }
            }
        });

    }

    public static void DisableAllButtonsExcept(final String btn) {

        if(!isWebGameActive)return;

        ((CYWActivity)CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {

                try {
                    // The reverse of EnableAllButtonsExcept: matching views are enabled at full
                    // alpha and all other leaf views are disabled at half alpha.
                    ViewManupulation DisableAllExcept = new ViewManupulation() {
                        @Override
                        public void FoundViewManupulation(View view) {
                            if (view instanceof ImageButton) {
                                view.setEnabled(true);
                                view.setAlpha(1f);
                            }
                            if (view instanceof ImageView){
                                view.setEnabled(true);
                            }
                        }

                        @Override
                        public void OtherViewManupulation(View view) {

                            if (view instanceof ImageButton) {
                                view.setEnabled(false);
                                view.setAlpha(0.5f);
                            }
                            if (view instanceof ImageView){
                                view.setEnabled(false);
                            }

                        }
                    };

                    // Here btn is matched as given, without the VIPBtn mapping used when enabling.
                    recursiveLoopChildren((ViewGroup)((CYWActivity)CYWUtil.GetInstance().GetContext()).getWindow().getDecorView(), btn, DisableAllExcept);
                } catch (Exception ignored) { }
            }
        });

    }

    public static void DisableAllButtons() {
        if(!isWebGameActive)return;

        ((CYWActivity)CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {

                try {
                    ViewManupulation DisableAll = new ViewManupulation() {
                        @Override
                        public void FoundViewManupulation(View view) {
                            if (view instanceof ImageButton) {
                                view.setEnabled(false);
                                view.setAlpha(0.5f);
                            }
                            if (view instanceof ImageView){
                                view.setEnabled(false);
                            }
                        }

                        @Override
                        public void OtherViewManupulation(View view) {

                        }
                    };

                    // An empty name is contained in every resource name, so every leaf view with
                    // an id takes the found branch and is disabled.
                    recursiveLoopChildren((ViewGroup)((CYWActivity)CYWUtil.GetInstance().GetContext()).getWindow().getDecorView(), "", DisableAll);
                } catch (Exception ignored) { }
            }
        });

    }


    /**
     * Callback pair for recursiveLoopChildren. The first method receives leaf views whose resource
     * name contains the searched name, and the second receives every other leaf view with an id.
     */
    private static interface ViewManupulation {
        void FoundViewManupulation(View view);
        void OtherViewManupulation(View view);
    }

     /**
      * Full-screen container added to the activity. It holds the WebView, a black cover of the
      * same size and a spinner, and it is null whenever no player exists.
      */
     public static RelativeLayout youTubeView_Layout;
     public static RelativeLayout youtubeDummyLayout;
     /**
      * The generated player page, kept so that onResume can load it again.
      */
     public static String youTubeWebviewUrl = "";
     public static WebView youTubewebView;
     /**
      * Set when the page reports onPlayerReady. GetYoutubeVideoDuration returns 0 until then.
      */
     public static boolean youTubePlayerReady = false;
     /**
      * Last status passed to UpdateYouTubeVideoPlayerAudioStatus. It is reapplied when the player
      * becomes ready and on resume.
      */
     public static boolean youTubeAudioMute = false;
     /**
      * Duration in seconds reported by the page. The default of 1.0 makes GetYoutubeVideoDuration
      * return 0 until the real value arrives.
      */
     public static double youTubeVideoDuration = 1.0;
     /**
      * Updated by the polling in GetYoutubeVideoDuration, and set to the duration when the video
      * ends.
      */
     public static double youtubeVideoCurrentTime = 0.0;
     public static ProgressBar circular_ProgressBar;
    /**
     * Builds the player page for the video and stacks a full-screen container over the game. The
     * WebView sits at x, y with size w by h, under a black cover and a spinner. All view work runs
     * on the UI thread.
     */
    public static void ShowYoutubeVideo(final String url, final int x, final int y, final int w, final int h, boolean backButton) {
        ((CYWActivity)CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Uri videoUri = Uri.parse(url);
                // A watch link carries the id in its v parameter, so v=abc123 gives abc123.
                String youTubeVideoId = videoUri.getQueryParameter("v");
                // A short-form link (youtu.be/<id>) has no v parameter: the id is its last path segment.
                if (youTubeVideoId == null)
                    youTubeVideoId = videoUri.getLastPathSegment() != null ? videoUri.getLastPathSegment() : "";
                // The placeholder video id in the template is replaced with the requested one
                youTubeWebviewUrl = ("<!DOCTYPE html>\n" +
                        "    <html style=\"min-heilght: 100% !important; height: 100%;\">\n" +
                        "    <body style='margin:0 ;padding:0; overflow-y: hidden; overflow-x: hidden; overscroll-behavior-y: none; width: 100%; height: 100%;'>\n" +
                        "        <div style='margin:0 ;padding:0; overflow-y: hidden; overflow-x: hidden; width: 100%; height: 100%;' id=\"player\">&nbsp;</div>\n" +
                        "        <script>\n" +
                        "          var tag = document.createElement('script');\n" +
                        "          tag.src = \"https://www.youtube.com/iframe_api\";\n" +
                        "          var firstScriptTag = document.getElementsByTagName('script')[0];\n" +
                        "          firstScriptTag.parentNode.insertBefore(tag, firstScriptTag);\n" +
                        "          var player;\n" +
                        "          function onYouTubeIframeAPIReady() {\n" +
                        "            player = new YT.Player('player', {\n" +
                        "    \t\t  playerVars: { 'autoplay': 1 , 'controls': 0 , 'playsinline': 1 , 'modestbranding': 0},\n" +
                        "              width: document.getElementById('player').innerWidth,\n" +
                        "              height: document.getElementById('player').innerHeight,\n" +
                        "              videoId: 'M7lc1UVf-VE',\n" +
                        "              events: {\n" +
                        "                'onReady': onPlayerReady,\n" +
                        "                'onStateChange': onPlayerStateChange\n" +
                        "              }\n" +
                        "            });\n" +
                        "          }\n" +
                        "          function onPlayerReady(event) {\n" +
                        "            window.location.href = 'ytplayer://onPlayerReady?data=' + event.data;\n" +
                        "            window.location.href = 'ytplayer://UpdateDuration?time=' + player.getDuration();\n" +
                        "\t\t\t\t\tplayer.playVideo();\t\n" +
                        "          }\n" +
                        "          function onPlayerStateChange(event) {\n" +
                        "            if (event.data == YT.PlayerState.ENDED) {\n" +
                        "              window.location.href = 'ytplayer://onEnded?data=' + event.data;\n" +
                        "            }\n" +
                        "            else if (event.data == YT.PlayerState.PLAYING) {\n" +
                        "              window.location.href = 'ytplayer://onPlaying?data=' + event.data;\n" +
                        "            }\n" +
                        "            else if (event.data == YT.PlayerState.PAUSED) {\n" +
                        "              window.location.href = 'ytplayer://onPause?data=' + event.data;\n" +
                        "            }\n" +
                        "          }\n" +
                        "          function stopVideo() {\n" +
                        "            player.stopVideo();\n" +
                        "          }\n" +
                        "        </script>\n" +
                        "      </body>\n" +
                        "    </html> ").replace("M7lc1UVf-VE", youTubeVideoId);
                Log.d("yurl", youTubeWebviewUrl);
                // Spinner shown above the cover until playback starts. Its top-left corner moves
                // to the video's center, so x 100, y 50, w 640 and h 360 place it at 420, 230.
                circular_ProgressBar = new ProgressBar(CYWUtil.GetInstance().GetContext(), null, android.R.attr.progressBarStyleSmall);
                circular_ProgressBar.setIndeterminate(false);
                circular_ProgressBar.setIndeterminateDrawable(CYWUtil.GetInstance().GetContext().getResources().getDrawable(R.drawable.custom_progress));
                circular_ProgressBar.setTranslationX(x + w / 2f);
                circular_ProgressBar.setTranslationY(y + h / 2f);

                youTubeView_Layout = new RelativeLayout(CYWUtil.GetInstance().GetContext());
                youtubeDummyLayout = new RelativeLayout(CYWUtil.GetInstance().GetContext());
                // The black cover has the WebView's size and position and is added after it, so it
                // hides the player until a poll in GetYoutubeVideoDuration sees playback within
                // its first two seconds.
                youtubeDummyLayout.setBackgroundColor(Color.parseColor("#000000"));
                RelativeLayout.LayoutParams rl=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
                ((CYWActivity)CYWUtil.GetInstance().GetContext()).addContentView(youTubeView_Layout,rl);

                youTubewebView = new WebView(CYWUtil.GetInstance().GetContext());
                youTubewebView.setWebViewClient(new YouTubeWebClient());
                // JavaScript is needed both for the iframe API and for the evaluateJavascript
                // calls that drive the player.
                youTubewebView.getSettings().setJavaScriptEnabled( true );
                youTubewebView.setBackgroundColor(Color.parseColor("#000000"));
                // Above API 16 media may start without a user gesture, and the page's autoplay
                // depends on that because touches are blocked below.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                    youTubewebView.getSettings().setMediaPlaybackRequiresUserGesture(false);
                }
                // loadData has no base URL. The page fetches the iframe API script from the
                // network when it runs.
                youTubewebView.loadData(youTubeWebviewUrl , "text/html", "utf-8");

                // w and h size both the WebView and the cover. x and y are applied as
                // translations, so they are offsets inside the full-screen container.
                RelativeLayout.LayoutParams rl2=new RelativeLayout.LayoutParams(w, h);
                isLoaderShowing = true;

                youTubewebView.setTranslationX(x);
                youTubewebView.setTranslationY(y);

                youtubeDummyLayout.setTranslationX(x);
                youtubeDummyLayout.setTranslationY(y);

                youTubewebView.setHorizontalScrollBarEnabled(false);
                youTubewebView.setVerticalScrollBarEnabled(false);

                // Consuming every touch means the player can only be driven through the JavaScript
                // calls in this class.
                youTubewebView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        //Disable the touch event on webView
                        return true;
                    }
                });


                youTubeView_Layout.addView(youTubewebView, rl2);
                youTubeView_Layout.addView(youtubeDummyLayout, rl2);
                RelativeLayout.LayoutParams rrl=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                youTubeView_Layout.addView(circular_ProgressBar, rrl);
            }
        });

    }

    public static void SetVisibilityOfPlayer(final boolean visibility){
        ((CYWActivity)CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // INVISIBLE keeps the player laid out and still playing. When no player exists,
                // nothing happens.
                if(youTubeView_Layout!=null) {
                    if(visibility){
                        youTubeView_Layout.setVisibility(View.VISIBLE);
                    }else {
                        youTubeView_Layout.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
    }

    /**
     * Doubles as the playback poll: each call queues a query of the current time and at once
     * returns the stored duration minus one second, so 213.5 gives 212.5. The queried time lands
     * in youtubeVideoCurrentTime only afterwards.
     */
    public static double GetYoutubeVideoDuration() {

        // Returns 0.0 before the player has reported ready, without polling.
        if(!youTubePlayerReady)return 0.0 ;
        ((CYWActivity)CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(youTubeView_Layout!=null){
                    if (youTubewebView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {


                        youTubewebView.evaluateJavascript("player.getCurrentTime();", new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String currentTime) {

                                // evaluateJavascript returns the JSON form of the result, so a
                                // missing player comes back as the text null and is skipped.
                                if (currentTime != null && !currentTime.isEmpty() && !currentTime.equals("null")) {
                                    youtubeVideoCurrentTime = Double.parseDouble(currentTime);
                                    // A paused video is restarted on the next poll, so a pause
                                    // lasts only until the next call.
                                    if(!RSGenericUtils.isYouTubeVideoPlaying){
                                        youTubewebView.evaluateJavascript("player.playVideo();", null);
                                        RSGenericUtils.isYouTubeVideoPlaying = true;
                                    }

                                    // The cover and spinner are hidden only by a poll that lands
                                    // while playback is between 0 and 2 seconds.
                                    if(youtubeVideoCurrentTime > 0.0 && youtubeVideoCurrentTime < 2.0){
                                        if(circular_ProgressBar != null && youtubeDummyLayout != null){
                                            RSGenericUtils.youtubeDummyLayout.setVisibility(View.INVISIBLE);
                                            RSGenericUtils.circular_ProgressBar.setVisibility(View.INVISIBLE);
                                        }
                                    }
                                }
                            }
                        });
                    }
                }

            }
        });

        return youTubeVideoDuration - 1.0;
    }

    public static double GetYoutubeVideoCurrentTime() {
        return youtubeVideoCurrentTime;
    }

    /**
     * false mutes and true unmutes. The value is stored first so that onPlayerReady and onResume
     * can reapply it.
     */
    public static void UpdateYouTubeVideoPlayerAudioStatus(boolean status){
        youTubeAudioMute = status;
        Log.d("AudioStatus", ""+youTubeAudioMute);
        if(!youTubeAudioMute){
            UpdateYouTubeVideoPlayerMute();
        }else {
            UpdateYouTubeVideoPlayerUnMute();
        }
    }

    /**
     * Mutes through the player's JavaScript. It needs API 19 for evaluateJavascript and does
     * nothing when no player exists.
     */
    public static void UpdateYouTubeVideoPlayerMute(){
        ((CYWActivity)CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(youTubeView_Layout!=null) {
                    if (youTubewebView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        youTubewebView.evaluateJavascript("player.mute();", null);
                    }
                }
            }
        });
    }

    public static void UpdateYouTubeVideoPlayerUnMute(){
        ((CYWActivity)CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(youTubeView_Layout!=null) {
                    if (youTubewebView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        youTubewebView.evaluateJavascript("player.unMute();", null);
                    }
                }
            }
        });
    }

    /**
     * Guarded by youTubeView_Layout, so a second call does nothing. All player state returns to
     * its defaults, so the next ShowYoutubeVideo and GetYoutubeVideoDuration start clean. The
     * outer layout leaves the content view and the WebView is destroyed.
     */
    public static void HideYoutubeView(){
        ((CYWActivity)CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(youTubeView_Layout!=null){
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        youTubewebView.evaluateJavascript("player.stopVideo();", null);
                    }
                    // Loading an empty URL after stopping ends the player page before the view is
                    // detached.
                    youTubewebView.loadUrl("");
                    youTubeView_Layout.removeAllViews();
                    if (youTubeView_Layout.getParent() != null)
                        ((ViewGroup) youTubeView_Layout.getParent()).removeView(youTubeView_Layout);
                    // destroy runs only after the WebView has left the view hierarchy, as WebView
                    // requires.
                    youTubewebView.destroy();
                    youtubeVideoCurrentTime = 0.0;
                    youTubeVideoDuration = 1.0;
                    youTubeView_Layout = null;
                    youtubeDummyLayout = null;
                    youTubePlayerReady = false;
                    youTubeAudioMute = false;
                    isLoaderShowing = false;
                    isYouTubeVideoPlaying = true;
                    circular_ProgressBar = null;
                    youTubewebView = null;
                }
            }
        });
    }

    public static class YouTubeWebClient extends WebViewClient {

        @Override
        public void onPageCommitVisible(WebView view, String url) {
            super.onPageCommitVisible(view, url);
        }
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

        }
        @Override
        public boolean shouldOverrideUrlLoading(WebView webview, WebResourceRequest request) {

            if (request.getUrl().toString().contains("onPlayerReady")) {
                youTubePlayerReady = true;
                // Reapplies the stored audio status now that JavaScript calls can reach the
                // player.
                UpdateYouTubeVideoPlayerAudioStatus(youTubeAudioMute);
            }else if (request.getUrl().toString().contains("onEnded")) {
                // Setting the current time to the duration lets GetYoutubeVideoCurrentTime report
                // the end.
                youtubeVideoCurrentTime = youTubeVideoDuration;
                nativeYoutubeVideoPlayerState("kYTPlayerStateEnded");
            }else if (request.getUrl().toString().contains("UpdateDuration")) {
                String currentTime = request.getUrl().getQueryParameter("time");
                if (currentTime != null && !currentTime.isEmpty() && !currentTime.equals("null")) {
                    youTubeVideoDuration = Double.parseDouble(currentTime);
                }
            }
            else if (request.getUrl().toString().contains("onPlaying")) {
                RSGenericUtils.isYouTubeVideoPlaying = true;
                nativeYoutubeVideoPlayerState("kYTPlayerStatePlaying");

            }
            else if (request.getUrl().toString().contains("onPause")) {
                RSGenericUtils.isYouTubeVideoPlaying = false;
                nativeYoutubeVideoPlayerState("kYTPlayerStatePaused");
            }

            // Returning true for every URL keeps the WebView on the player page. No navigation is
            // ever loaded through this client.
            return true;
        }

    }

    public static void EnableAllButtons() {
        if(!isWebGameActive)return;

        ((CYWActivity)CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {

                try {
                    // With an empty name every leaf view with an id takes the found branch, so all
                    // of them are enabled, and ImageButtons go back to full alpha.
                    ViewManupulation EnableAll = new ViewManupulation() {
                        @Override
                        public void FoundViewManupulation(View view) {
                            if (view instanceof ImageButton) {
                                view.setEnabled(true);
                                view.setAlpha(1.0f);
                            }
                            if (view instanceof ImageView){
                                view.setEnabled(true);
                            }
                        }

                        @Override
                        public void OtherViewManupulation(View view) {

                            if (view instanceof ImageButton) {
                                view.setEnabled(true);
                                view.setAlpha(1.0f);
                            }
                            if (view instanceof ImageView){
                                view.setEnabled(false);
                            }

                        }
                    };

                    recursiveLoopChildren((ViewGroup)((CYWActivity)CYWUtil.GetInstance().GetContext()).getWindow().getDecorView(), "", EnableAll);
                } catch (Exception ignored) { }
            }
        });

    }

    // Walks all leaf views, applying the found/other manipulation depending on whether the resource name contains viewName
    public static void recursiveLoopChildren(ViewGroup parent, String viewName, ViewManupulation manipulation) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // Only leaf views reach the callbacks. ViewGroups are descended into but are never
            // passed to the callbacks themselves.
            if (child instanceof ViewGroup) {
                recursiveLoopChildren((ViewGroup) child, viewName, manipulation);
            } else if (child != null) {
                try {
                    // getResourceName throws for a view without an id, and the catch skips that
                    // view, so id-less leaves get neither callback. The test runs against the full
                    // package:type/entry name, so a search for vip matches an id named vip_badge.
                    if(CYWUtil.GetInstance().GetContext().getResources().getResourceName(child.getId()).contains(viewName))
                    {
                        manipulation.FoundViewManupulation(child);
                    }
                    else {
                        manipulation.OtherViewManupulation(child);
                    }
                } catch (Exception ignored) { }
            }
        }
    }

    public static void PlayAnimationInPiggyBank(final String labelName, final String value){
        if(!isWebGameActive)return;

            ((CYWActivity)CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CYWActivity cywActivity= (CYWActivity) CYWUtil.GetInstance().GetContext();

                    // Only sets the text of the view whose id name is labelName. An unknown name
                    // makes the lookup return null, and the call ends.
                    TextView piggy_Bank_Txt = cywActivity.findViewById(cywActivity.getResources().getIdentifier(labelName, "id", cywActivity.getPackageName()));
                    if (piggy_Bank_Txt == null || !(piggy_Bank_Txt instanceof TextView)) {
                        return;
                    }
                    try {
                        piggy_Bank_Txt.setText(value);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });


    }


    public static void UpdateLabel(final String labelName, final String value, final int autoFontSizeStatus){
        if(!isWebGameActive)return;

        ((CYWActivity)CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CYWActivity cywActivity= (CYWActivity) CYWUtil.GetInstance().GetContext();

                // The id is resolved by name at run time. An unknown name gives id 0, findViewById
                // returns null, and the update is skipped.
                CYWTextView label = cywActivity.findViewById(cywActivity.getResources().getIdentifier(labelName, "id", cywActivity.getPackageName()));
                if (label == null || !(label instanceof TextView)) {
                    return;
                }
                try {

                    label.setText(value);

                    // -1 leaves the text size unchanged, 0 applies the label's minimum font size,
                    // and any other value applies its maximum, all in dip.
                    if(autoFontSizeStatus !=-1){
                        if(autoFontSizeStatus ==0){
                            label.setTextSize(TypedValue.COMPLEX_UNIT_DIP,label.getMinFontSize());
                        }else{
                            label.setTextSize(TypedValue.COMPLEX_UNIT_DIP,label.getMaxFontSize());
                        }

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Badge and count are hidden only for the exact text 0, so 00 or an empty string
                // leaves them visible. This runs even if setting the text threw.
                if(labelName.equals("InboxCount")){
                    ImageView inbox_Notification_Badge = cywActivity.findViewById(cywActivity.getResources().getIdentifier("InboxBadge", "id", cywActivity.getPackageName()));

                    if (inbox_Notification_Badge != null) {
                        if(value.equals("0")){
                            inbox_Notification_Badge.setVisibility(View.INVISIBLE);
                            label.setVisibility(View.INVISIBLE);
                        }else {
                            inbox_Notification_Badge.setVisibility(View.VISIBLE);
                            label.setVisibility(View.VISIBLE);
                        }

                    }

                }
            }
        });


    }

    /**
     * Looks only at the Wi-Fi network, so a device on mobile data returns false even while it is
     * online.
     */
    public static boolean IsNetworkConnectedToWifi(){
        ConnectivityManager connManager = (ConnectivityManager) CYWUtil.GetInstance().GetContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return mWifi.isConnected();
    }

    /**
     * Meter name and target value recorded while UpdateMeterTo fills a meter to max for a
     * level-up. UpdatePendingXPProgress replays them after the level-up animation.
     */
    public static String XPMeterStringName = "";
    // Animates the meter to the value, or fills it to max first when the level from XP is above the current level
    public static void UpdateMeterTo(final String meterName, final int value, final boolean setDirectly, final long currentLevel, final long newLevel) {

        if(!isWebGameActive)return;

        // true animates on the UI thread, and false jumps straight to the value through
        // SetMeterTo.
        if (setDirectly) {
            ((CYWActivity)CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CYWActivity cywActivity= (CYWActivity) CYWUtil.GetInstance().GetContext();

                    final ProgressBar meter = cywActivity.findViewById(cywActivity.getResources().getIdentifier(meterName, "id", cywActivity.getPackageName()));
                    final ImageView xpEndAnimation = cywActivity.findViewById(cywActivity.getResources().getIdentifier(meterName + "EndAnim", "id", cywActivity.getPackageName()));
                    if (meter == null || !(meter instanceof ProgressBar)) {
                        return;
                    }
                    try {
                        // Only one meter animation runs at a time: a new call cancels the previous
                        // timer, whichever meter that timer was driving.
                        if (mLevelMeterTimer != null) {
                            mLevelMeterTimer.cancel();
                        }



                        // max and the starting progress are captured once, so the step size stays
                        // the same for every tick of this run.
                        final int max = meter.getMax();
                        final int currentValue = meter.getProgress();
                        // Ticks every 30 ms for 1.5 s, about 50 ticks. Each step is a thirtieth of
                        // the distance, so the meter usually arrives before the timer ends.
                        mLevelMeterTimer = new CountDownTimer(1500, 30) {

                            boolean isUpdatingToMax = false;
                            public void onTick(long millisUntilFinished) {
                                final int newValue = meter.getProgress();
                                final int preferredValue;
                                final int preferredValue2;
                                // Level-up path: the meter climbs toward max by a thirtieth of the
                                // remaining range per tick, at least 1, so from 40 of 100 it moves
                                // 2 per tick. The final target is recorded for later.
                                if (newLevel > currentLevel) {
                                    preferredValue = ((max - currentValue) / 30);
                                    if (preferredValue < 1) {
                                        meter.incrementProgressBy(1);
                                    } else {
                                        meter.incrementProgressBy(preferredValue);
                                    }

                                    Log.i("XPBar", " Going to max value with current progression:" + newValue + " eachTickUpdate: " + (preferredValue < 1 ? 1 : preferredValue));
                                    isUpdatingToMax = true;
                                    pendingXPMeterProgress = value;
                                    XPMeterStringName = meterName;
                                } else {
                                    // Same-level path: steps by a thirtieth of the distance, at
                                    // least 1, and stops before reaching the target. From 40 to 70
                                    // it moves 1 per tick and halts at 69, and onFinish sets the
                                    // exact 70.
                                    preferredValue2 = ((value - currentValue) / 30);
                                    if (preferredValue2 < 1) {
                                        if (!((newValue + 1) >= value)) {
                                            meter.incrementProgressBy(1);
                                        }
                                    } else {
                                        if (!((newValue + preferredValue2) >= value)) {
                                            meter.incrementProgressBy(preferredValue2);
                                        }
                                    }
                                }

                                // The end marker follows the fill, treating progress as a
                                // percentage. Meter x 200, width 400, progress 50 and marker width
                                // 40 place it at 200 - 30 + 200 = 370.
                                if (xpEndAnimation != null)
                                    xpEndAnimation.setX((float) ((meter.getX() - xpEndAnimation.getWidth() * 0.75) + (meter.getWidth() * (meter.getProgress() / 100.f))));
                            }

                            public void onFinish() {
                                Log.i("XPBar", "Current at end progress:" + meter.getProgress() + " value is :" + value);
                                // After a fill to max, the meter is set to 100 and animated again
                                // toward its own max at equal levels. That leaves it full until
                                // UpdatePendingXPProgress resets it.
                                if (isUpdatingToMax) {
                                    meter.setProgress(100);
                                    UpdateMeterTo(meterName, max, true, 0, 0);
                                } else {
                                    if (meter.getProgress() != value) {
                                        meter.setProgress(value);
                                        if (xpEndAnimation != null)
                                            xpEndAnimation.setX((float) ((meter.getX() - xpEndAnimation.getWidth() * 0.75) + (meter.getWidth() * (meter.getProgress() / 100.f))));
                                    }
                                }

                            }
                        };

                        mLevelMeterTimer.start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            SetMeterTo(meterName, value);
        }

    }

    // Load the profile picture, plain, circular or square
    public static void SetUserProfilePicture(final String picUrl, final int type) {

        if(!isWebGameActive)return;

        // The views are looked up on the calling thread. Only the Picasso loads and the visibility
        // changes are posted to the UI thread.
        Context myContext = CYWUtil.GetInstance().GetContext();
        ImageView myProfile;
        ImageView myProfileDummy;
        // Portrait and landscape layouts use different view ids.
        if (((CYWActivity) CYWUtil.GetInstance().GetContext()).getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            myProfile = ((CYWActivity) myContext).findViewById(myContext.getResources().getIdentifier("port_profile", "id", myContext.getPackageName()));
            myProfileDummy = ((CYWActivity) myContext).findViewById(myContext.getResources().getIdentifier("port_profile_dummy", "id", myContext.getPackageName()));
        } else {
            myProfile = ((CYWActivity) myContext).findViewById(myContext.getResources().getIdentifier("profile", "id", myContext.getPackageName()));
            myProfileDummy = ((CYWActivity) myContext).findViewById(myContext.getResources().getIdentifier("profile_dummy", "id", myContext.getPackageName()));
        }
        // Without a profile view nothing is posted. The dummy view is optional and is null-checked
        // in every branch.
        if (myProfile == null || !(myProfile instanceof ImageView)) {
            return;
        }

        ((CYWActivity) myContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Type 1 crops to a circle, type 2 to a square, and any other value loads the
                // image unchanged. In every case an empty URL shows the dummy placeholder instead.
                switch (type){
                    case CIRCULAR_IMAGE:
                    {
                        if (picUrl.isEmpty()) {
                            if(null!=myProfileDummy)
                                myProfileDummy.setVisibility(View.VISIBLE);
                            myProfile.setVisibility(View.INVISIBLE);
                        } else {
                            Picasso.get().load(picUrl).transform(new CropCircleTransformation()).into(myProfile);
                            myProfile.setVisibility(View.VISIBLE);

                            if(null!=myProfileDummy)
                                myProfileDummy.setVisibility(View.INVISIBLE);
                        }
                    }
                    break;

                    case SQUARE_IMAGE:
                    {
                        if (picUrl.isEmpty()) {
                            if(null!=myProfileDummy)
                                myProfileDummy.setVisibility(View.VISIBLE);
                            myProfile.setVisibility(View.INVISIBLE);
                        } else {
                            Picasso.get().load(picUrl).transform(new CropSquareTransformation()).into(myProfile);
                            myProfile.setVisibility(View.VISIBLE);

                            if(null!=myProfileDummy)
                                myProfileDummy.setVisibility(View.INVISIBLE);
                        }
                    }
                    break;

                    default:
                    {
                        if (picUrl.isEmpty()) {
                            if(null!=myProfileDummy)
                                myProfileDummy.setVisibility(View.VISIBLE);
                            myProfile.setVisibility(View.INVISIBLE);
                        } else {
                            Picasso.get().load(picUrl).into(myProfile);
                            myProfile.setVisibility(View.VISIBLE);

                            if(null!=myProfileDummy)
                                myProfileDummy.setVisibility(View.INVISIBLE);
                        }
                    }
                    break;
                }


            }
        });
    }

    public static void SetViewVisiblity(final String viewBtnName, final boolean visible){

        if(!isWebGameActive)return;

        Context myContext =CYWUtil.GetInstance().GetContext();
        // Unlike most methods here, it does not post to the UI thread, so it changes the view on
        // whatever thread calls it. An unknown name does nothing.
        View view = ((CYWActivity) myContext).findViewById(myContext.getResources().getIdentifier(viewBtnName, "id", myContext.getPackageName()));
        if (null != view) {
            if (visible) {
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.INVISIBLE);
            }
        }
    }


    public static void SetViewAnimatedCoin(final String viewBtnName, final boolean hideOnFinish){

        if(!isWebGameActive)return;

        final Context myContext =CYWUtil.GetInstance().GetContext();
        ((CYWActivity) myContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CYWActivity cywActivity = (CYWActivity) CYWUtil.GetInstance().GetContext();
                final ImageView animationView = cywActivity.findViewById(myContext.getResources().getIdentifier(viewBtnName, "id", myContext.getPackageName()));

                if (animationView == null) {
                    return;
                }
                animationView.setVisibility(View.VISIBLE);
                // The view's background must be an AnimationDrawable, or the cast throws. With
                // hideOnFinish false the coin stays visible and no collect animation follows.
                new CustomAnimationDrawable((AnimationDrawable) animationView.getBackground()) {
                    @Override
                    public void onAnimationFinish() {

                        // With hideOnFinish true, the coin hides and the piggy bank plays
                        // piggy_collected_anim, provided both piggy views exist.
                        if (hideOnFinish) {
                            animationView.setVisibility(View.INVISIBLE);

                            final ImageView piggyBankAnimation = cywActivity.findViewById(myContext.getResources().getIdentifier("piggybankanim", "id", myContext.getPackageName()));
                            final ImageView piggyBank = cywActivity.findViewById(myContext.getResources().getIdentifier("piggybank", "id", myContext.getPackageName()));
                            if (piggyBankAnimation != null && piggyBank != null) {
                                RSGenericUtils.PiggyAnimationCollected(piggyBankAnimation, piggyBank, "piggy_collected_anim", myContext, viewBtnName);
                            }
                        }
                    }
                }.start();
            }
        });
    }

    // Play a view's frame animation
    public static void SetViewAnimated(final String viewBtnName, final boolean hideOnFinish){

        if(!isWebGameActive)return;

        Context myContext =CYWUtil.GetInstance().GetContext();
        // Names containing Piggy, case-sensitive, go to PiggyAnim, which ignores any name other
        // than its three known ones. A lower-case name such as piggybank does not take this route.
        if (viewBtnName.contains("Piggy")){
            PiggyAnim(viewBtnName);
            return;
        }
        ((CYWActivity) myContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final CYWActivity cywActivity = (CYWActivity) CYWUtil.GetInstance().GetContext();
                final ImageView animationView = cywActivity.findViewById(myContext.getResources().getIdentifier(viewBtnName, "id", myContext.getPackageName()));
                if (animationView == null) {
                    return;
                }
                animationView.setVisibility(View.VISIBLE);
                // The view's background must be an AnimationDrawable, otherwise the cast throws.
                // With hideOnFinish true, the view is hidden when the animation ends.
                new CustomAnimationDrawable((AnimationDrawable) animationView.getBackground()) {
                    @Override
                    public void onAnimationFinish() {

                        if (hideOnFinish) {
                            animationView.setVisibility(View.INVISIBLE);
                            // Only levelupanim triggers the pending XP replay and the native
                            // level-up callback. levelupbar, which OnUserLevelUp plays alongside
                            // it, only hides when it ends.
                            if (viewBtnName.contains("levelupanim")) {
                                UpdatePendingXPProgress();
                                ((CYWActivity) myContext).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        nativeXPbarUpdatedToNewLevel();
                                    }
                                });
                            }
                        }
                    }
                }.start();
            }
        });
    }

    // Play animations of coins to piggy
    public static void PiggyAnim(final String view)
    {
        //"PiggySmallBetsAnim", "PiggyMaxBetAnim", "PiggyWinAnim"
        final Context appContext =CYWUtil.GetInstance().GetContext();

        ((CYWActivity) appContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Both piggy views must exist. The view name then picks the drawable to play, and
                // any unknown name does nothing.
                final ImageView Piggyanim = ((CYWActivity) appContext).findViewById(appContext.getResources().getIdentifier("piggybankanim", "id", appContext.getPackageName()));
                final ImageView Piggy = ((CYWActivity) appContext).findViewById(appContext.getResources().getIdentifier("piggybank", "id", appContext.getPackageName()));
                if (Piggyanim != null && Piggy != null) {
                    if (view.equals("PiggySmallBetsAnim")) {
                        RSGenericUtils.PiggyAnimation_Max_Min(Piggyanim,Piggy,"piggy_small_bets_anim",appContext,view);
                    } else if (view.equals("PiggyMaxBetAnim")) {
                        RSGenericUtils.PiggyAnimation_Max_Min(Piggyanim,Piggy,"piggy_max_bets_anim",appContext,view);
                    }else if(view.equals("PiggyWinAnim")){
                        RSGenericUtils.PiggyAnimationWin(Piggyanim,Piggy,"piggy_win_anim",appContext,view);
                    }
                }

            }
        });

    }

    // Piggy animation to play on collecting coins
    public static void PiggyAnimationCollected(final ImageView piggyanimation, final ImageView piggybank, final String piggyanim, final Context appContext,String view){
        // Swaps in the named frame animation by drawable name, and the cast requires it to be an
        // animation list. The bank is hidden while it plays, then shown again with the plain piggy
        // image.
        piggyanimation.setImageResource(CYWActivity._activity.getResources().getIdentifier(piggyanim, "drawable", appContext.getPackageName()));
        AnimationDrawable animation = (AnimationDrawable)piggyanimation.getDrawable();
        piggybank.setVisibility(View.INVISIBLE);
        new CustomAnimationDrawable(animation) {
            @Override
            public void onAnimationFinish() {
                piggybank.setVisibility(View.VISIBLE);
                piggybank.setImageResource(CYWActivity._activity.getResources().getIdentifier("piggy", "drawable", appContext.getPackageName()));
            }
        }.start();
    }

    // Piggy animation to play on small and max bets
    public static void PiggyAnimation_Max_Min(final ImageView piggyanimation, final ImageView piggybank, final String piggyanim, final Context appContext,String view) {
        // Plays on the animation view while the bank stays visible, then resets the bank to the
        // plain piggy image.
        piggyanimation.setImageResource(CYWActivity._activity.getResources().getIdentifier(piggyanim, "drawable", appContext.getPackageName()));
        AnimationDrawable animation = (AnimationDrawable)piggyanimation.getDrawable();
        new CustomAnimationDrawable(animation) {
            @Override
            public void onAnimationFinish() {
                piggybank.setImageResource(CYWActivity._activity.getResources().getIdentifier("piggy", "drawable", appContext.getPackageName()));
            }
        }.start();
    }

    // Piggy animation to play on win
    public static void PiggyAnimationWin(final ImageView piggyanimation, final ImageView piggybank, String piggy_anim,final Context appContext,String view){
        // Win sequence: the bank hides during piggy_win_anim and switches to piggybroken.
        // SetViewAnimatedCoin then plays piggycoin with hide on finish, which starts the collect
        // animation that restores the plain bank.
        piggyanimation.setImageResource(CYWActivity._activity.getResources().getIdentifier(piggy_anim, "drawable", appContext.getPackageName()));
        AnimationDrawable animation = (AnimationDrawable)piggyanimation.getDrawable();
        piggybank.setVisibility(View.INVISIBLE);
        new CustomAnimationDrawable(animation){
            @Override
            public void onAnimationFinish(){
                piggybank.setImageResource(CYWActivity._activity.getResources().getIdentifier("piggybroken", "drawable", appContext.getPackageName()));
                SetViewAnimatedCoin("piggycoin", true);
            }
        }.start();
    }

    // Level up animation
    public static void OnUserLevelUp() {

        if(!isWebGameActive)return;
        //Levelup Bar Animation
        SetViewAnimated("levelupanim", true);
        SetViewAnimated("levelupbar", true);

    }

    // Toggle a view's visibility
    public static void ToggleViewVisiblity(final String view, final boolean toggle){

        if(!isWebGameActive)return;

        ((CYWActivity)CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {


                try{
                    CYWActivity cywActivity= (CYWActivity)CYWUtil.GetInstance().GetContext();
                    View v = cywActivity.findViewById(cywActivity.getResources().getIdentifier(view, "id", cywActivity.getPackageName()));
                    // An unknown name leaves v null, and the resulting exception is swallowed, so
                    // the call does nothing.
                    if(toggle){
                        v.setVisibility(View.VISIBLE);
                    } else {
                        v.setVisibility(View.INVISIBLE);
                    }
                } catch(Exception e){



                }
            }
        });

    }



    public static void ToggleXPBlast(final boolean xpBoostEnabled, final String value) {

        if(!isWebGameActive)return;

        ((CYWActivity) CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {

                try {
                    CYWActivity cywActivity = (CYWActivity) CYWUtil.GetInstance().GetContext();
                    String xp_blast_bar_name = "";
                    String xp_blast_parent_name = "";
                    String xp_blast_text_name = "";
                    String xp_blast_value_name = "";
                    String xp_user_Level_Meter = "";
                    // The view names depend on the requested orientation: port_ prefixes in
                    // portrait and land_ prefixes otherwise.
                    if (((CYWActivity) CYWUtil.GetInstance().GetContext()).getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                        xp_blast_bar_name = "port_user_level_meter_xp_blast";
                        xp_blast_parent_name = "port_xpboost_badge";
                        xp_blast_text_name = "port_leve_text";
                        xp_user_Level_Meter = "port_user_level_meter";
                        xp_blast_value_name = "port_xp_blast_value";
                    } else {
                        xp_blast_bar_name = "land_user_level_meter_xp_blast";
                        xp_blast_parent_name = "land_xpboost_badge";
                        xp_blast_text_name = "land_leve_text";
                        xp_user_Level_Meter = "land_user_level_meter";
                        xp_blast_value_name = "land_xp_blast_value";
                    }


                    ProgressBar blastProgressBar;
                    View parentLayout;
                    View text_parent_layout;
                    ProgressBar userLevelMeter;

                    parentLayout = cywActivity.findViewById(cywActivity.getResources().getIdentifier(xp_blast_parent_name, "id", cywActivity.getPackageName()));

                    blastProgressBar = cywActivity.findViewById(cywActivity.getResources().getIdentifier(xp_blast_bar_name, "id", cywActivity.getPackageName()));
                    text_parent_layout = cywActivity.findViewById(cywActivity.getResources().getIdentifier(xp_blast_text_name, "id", cywActivity.getPackageName()));
                    userLevelMeter = cywActivity.findViewById(cywActivity.getResources().getIdentifier(xp_user_Level_Meter, "id", cywActivity.getPackageName()));
                    // Enabling swaps the normal level meter and its text for the badge and blast
                    // bar. The meter's current progress is copied into the blast bar so that the
                    // fill matches.
                    if (xpBoostEnabled) {
                        parentLayout.setVisibility(View.VISIBLE);
                        blastProgressBar.setVisibility(View.VISIBLE);
                        blastProgressBar.setProgress(userLevelMeter.getProgress());

                        text_parent_layout.setVisibility(View.INVISIBLE);
                        userLevelMeter.setVisibility(View.INVISIBLE);
                    } else {
                        text_parent_layout.setVisibility(View.VISIBLE);
                        userLevelMeter.setVisibility(View.VISIBLE);

                        parentLayout.setVisibility(View.INVISIBLE);
                        blastProgressBar.setVisibility(View.INVISIBLE);
                    }
                    TextView blastTextView = cywActivity.findViewById(cywActivity.getResources().getIdentifier(xp_blast_value_name, "id", cywActivity.getPackageName()));
                    if (blastTextView != null) {
                        blastTextView.setText(value);
                    }
                } catch (Exception exception) {

                } finally {
                    // The flag is recorded even when a missing view stopped the swap part way,
                    // because any exception is swallowed above.
                    mXpBlastEnabled = xpBoostEnabled;
                }
            }
        });
    }

    /**
     * Formats a count for display: up to 999,999 with commas, then millions as M, billions as B
     * and anything larger as T. Each branch scales the value down, peels decimal digits off the
     * right, and inserts the dot and commas by digit position.
     */
    public static String FormatNumberWithCommasAndAbbreviate(long rawValue){

        String returnVal = "";
        String denomination = "";
        // Plain digits with a comma every three, so 123456 gives 123,456 and 0 gives 0. With at
        // most six digits, only one comma can occur.
        if(rawValue <= 999999){
            long dRawValue = rawValue;
            String strRawValue = "";
            int iCommaInterval = 1;

            while(true)
            {
                long dTemp = (dRawValue % 10);
                strRawValue = String.valueOf(dTemp) + strRawValue;
                dRawValue = dRawValue / 10;

                iCommaInterval++;

                // iCommaInterval starts at 1 and reaches 4 after three digits, so the comma goes
                // after the third digit from the right, and only when more digits remain.
                if(iCommaInterval == 4 )
                {
                    if(dRawValue > 0)
                    {
                        strRawValue = "," + strRawValue;
                        iCommaInterval = 0;
                    }

                }

                if(dRawValue <= 0)
                    break;
            }
            returnVal = strRawValue;
        }
        else if(rawValue <= 99999999)//starts to abbreviate
        {
            denomination = "M";
            // 1,000,000 to 99,999,999: dividing by 100 keeps four decimals of millions, so
            // 1,234,567 becomes 12345 and then 1.2345M.
            long dRawValue = rawValue / 100;

            int iCount = 0;

            String strRawValue = "";

            while(true)
            {
                long dTemp = (dRawValue % 10);
                strRawValue = String.valueOf(dTemp) + strRawValue;
                dRawValue = dRawValue / 10;

                if(iCount == 3)//four digits after the decimal point
                {
                    strRawValue = "." + strRawValue;
                }

                iCount++;

                // The loop runs at least until the dot has been placed, so 1,000,000 still becomes
                // 1.0000M rather than losing its leading digit.
                if(iCount >= 3 )
                {

                    if(dRawValue <= 0)
                    {
                        break;
                    }
                }

            }


            strRawValue = "" + strRawValue + "" + denomination;

            returnVal = strRawValue;

        }

        else if(rawValue <= 999999999)//starts to abbreviate
        {
            denomination = "M";
            // 100,000,000 to 999,999,999: dividing by 1000 keeps three decimals, so 123,456,789
            // becomes 123456 and then 123.456M.
            long dRawValue = rawValue / 1000;

            int iCount = 0;

            String strRawValue = "";

            while(true)
            {
                long dTemp = (dRawValue % 10);
                strRawValue = String.valueOf(dTemp) + strRawValue;
                dRawValue = dRawValue / 10;

                if(iCount == 2)//three digits after the decimal point
                {
                    strRawValue = "." + strRawValue;
                }

                iCount++;

                if(iCount >= 3 )
                {

                    if(dRawValue <= 0)
                    {
                        break;
                    }
                }

            }


            strRawValue = "" + strRawValue + "" + denomination;

            returnVal = strRawValue;

        }

        else if(rawValue <= 999999999999l)//starts to abbreviate
        {
            denomination = "B";
            // Up to 999,999,999,999: dividing by 100,000 keeps four decimals of billions, so
            // 1,234,567,890 becomes 12345 and then 1.2345B.
            long dRawValue = rawValue / 100000;

            int iCount = 0;

            String strRawValue = "";

            while(true)
            {
                long dTemp = (dRawValue % 10);
                strRawValue = String.valueOf(dTemp) + strRawValue;
                dRawValue = dRawValue / 10;

                if(iCount == 3)//four digits after the decimal point
                {
                    strRawValue = "." + strRawValue;
                }

                iCount++;

                if(iCount >= 3 )
                {

                    if(dRawValue <= 0)
                    {
                        break;
                    }
                }

            }


            strRawValue = "" + strRawValue + "" + denomination;

            returnVal = strRawValue;

        }
        else if(rawValue <= 9999999999999l)//starts to abbreviate
        {
            denomination = "B";
            // Up to 9,999,999,999,999: same scale, with commas every three digits in the whole
            // part, so 1,234,567,890,123 becomes 12345678 and then 1,234.5678B.
            long dRawValue = rawValue / 100000;
            int iCount = 0;
            String strRawValue = "";
            while(true)
            {
                long dTemp = (dRawValue % 10);
                strRawValue = String.valueOf(dTemp) + strRawValue;
                dRawValue = dRawValue / 10;

                if(iCount == 3)
                {
                    strRawValue = "." + strRawValue;//adds the decimal to signify start of fractional part
                }
                else if(iCount > 3 && (iCount % 3) == 0)
                {
                    // Commas go in before digit positions 6, 9 and so on, counted from the right
                    // of the scaled value, and only while more digits remain.
                    if(dRawValue > 0)
                    {
                        strRawValue = "," + strRawValue;
                    }
                }

                iCount++;

                if(dRawValue <= 0)
                {
                    break;
                }
            }
            strRawValue += denomination;
            returnVal = strRawValue;

        }
        else//abbreviates 
        {
            denomination = "T";
            // Larger values are divided by 100,000,000, leaving four decimals of trillions of
            // which two are kept. 12,345,678,901,234 becomes 123456 and then 12.34T.
            long dRawValue = rawValue / 100000000;
            int iCount = 0;
            String strRawValue = "";
            while(true)
            {
                long dTemp = (dRawValue % 10);
                strRawValue = String.valueOf(dTemp) + strRawValue;
                dRawValue = dRawValue / 10;

                if(iCount == 3)
                {

                    strRawValue = "." + strRawValue;//adds the decimal to signify start of fractional part
                    // At this point the string is a dot and four digits, so this keeps the dot and
                    // the first two digits and drops the last two.
                    strRawValue = strRawValue.substring(0,3) + strRawValue.substring(5,5+strRawValue.length() - 5);//keep only 2 digits on fractions
                }
                else if(iCount > 3 && (iCount % 3) == 0)
                {
                    if(dRawValue > 0)
                    {
                        strRawValue = "," + strRawValue;
                    }
                }

                iCount++;

                if(dRawValue <= 0)
                {
                    break;
                }

            }
            strRawValue += denomination;
            returnVal = strRawValue;

        }

        return returnVal;

    }


    // Set the meter directly without animation.
    public static void SetMeterTo(final String meterName, final int value){

        if(!isWebGameActive)return;

        ((CYWActivity)CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CYWActivity cywActivity= (CYWActivity) CYWUtil.GetInstance().GetContext();


                final ProgressBar meter = cywActivity.findViewById(cywActivity.getResources().getIdentifier(meterName, "id", cywActivity.getPackageName()));
                final ImageView xpEndAnimation = cywActivity.findViewById(cywActivity.getResources().getIdentifier(meterName + "EndAnim", "id", cywActivity.getPackageName()));
                if (meter == null || !(meter instanceof ProgressBar)) {
                    return;
                }
                try {
                    // Jumps to the value with no animation and places the end marker by the same
                    // percentage formula as UpdateMeterTo.
                    meter.setProgress(value);
                    if (xpEndAnimation != null)
                        xpEndAnimation.setX((float) ((meter.getX() - xpEndAnimation.getWidth() * 0.75) + (meter.getWidth() * (meter.getProgress() / 100.f))));
                } catch (Exception e) {}
            }
        });
    }

    /**
     * Delegates to the activity only while a web game is active.
     */
    public static void HideHUD() {
        if(isWebGameActive)
            ((CYWActivity) CYWUtil.GetInstance().GetContext()).HideHUD();
    }

    private static void ShowHUD() {
        if(isWebGameActive)
            ((CYWActivity) CYWUtil.GetInstance().GetContext()).ShowHUD();
    }

    //Get free memory of device in MB
    public static String GetFreeMemory(){
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) CYWUtil.GetInstance().GetContext().getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);
        // availMem is in bytes. Integer division by 1048576 truncates to whole MB before
        // conversion, so 1,932,735,283 bytes gives 1843.0.
        return Float.toString(mi.availMem / 1048576L);
    }

    //Get total memory of device in MB
    public static String GetTotalMemory(){
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) CYWUtil.GetInstance().GetContext().getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);
        // Same conversion applied to the device's total RAM.
        return Float.toString(mi.totalMem / 1048576L);
    }

    public static String GetAndroidOS(){
        return Integer.toString(Build.VERSION.SDK_INT);
    }

    public static String GetFreeDiskSpace(){
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        // Measures the data partition as block size times available blocks. For example, 4096
        // times 262144 is 1,073,741,824 bytes, which formatSize returns as 1024.
        long bytesAvailable
               = stat.getBlockSizeLong() * stat.getAvailableBlocksLong();
        return formatSize(bytesAvailable);
    }

    public static String formatSize(long size) {
        // Truncates to whole MB and returns the text without decimals.
        return Long.toString(size / (1024 * 1024));
    }

    public static String GetFreeExternalDiskSpace(){
        StatFs stat;
        // Returns an empty string unless external storage is mounted.
        if (Environment.MEDIA_MOUNTED.equals(Environment
               .getExternalStorageState())){
            File sdcardRoot = Environment.getExternalStorageDirectory();
            if (sdcardRoot!=Environment.getDataDirectory()) {
                stat = new StatFs(sdcardRoot.getPath());
                long bytesAvailable= stat.getBlockSizeLong() * stat.getAvailableBlocksLong();
                return formatSize(bytesAvailable);
            }
        }
        return "";
    }

    // Show or hide a view by name
    public static void UpdateViewVisiblityTo(final String view, final boolean visible){
        // The view is looked up on the calling thread, and only the visibility change is posted.
        // Unlike most HUD calls, this one is not gated on isWebGameActive.
        final CYWActivity cywActivity = (CYWActivity)CYWUtil.GetInstance().GetContext();
        final View v = cywActivity.findViewById(cywActivity.getResources().getIdentifier(view, "id", cywActivity.getPackageName()));
        cywActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if(v != null){
                    v.setVisibility((visible) ? View.VISIBLE : View.INVISIBLE);
                }
            }
        });
    }
    // Height of the native HUD
    public static int  mNativeHUDHeight = 0;
    public static int ReturnNativeHUDHeight(){
        return mNativeHUDHeight;
    }

    /**
     * HUD values held for SetNativeHUDWithPresetData. The defaults are 0 coins, level 1 and no XP
     * progress.
     */
    public static String mUserCoinsOnLoad = "0";
    public static int mUserXPProgressionOnLoad = 0;
    public static String mUserLevelOnLoad = "1";
    public static long updatedValueForRollup = 0L;
    public static CountDownTimer timer = null;
    public static final Random mRandom = new SecureRandom();
    public static String finalNonce = "";

    public static void PresetHUDDataBeforeLoad(String userCurrency, int userXPProgression, String userLevel) {
        mUserCoinsOnLoad = userCurrency;
        mUserLevelOnLoad = userLevel;
        mUserXPProgressionOnLoad = userXPProgression;
    }

    // Apply the preset HUD data to the UI.
    public static void SetNativeHUDWithPresetData() {

        // These go through UpdateLabel and SetMeterTo, so nothing changes while isWebGameActive is
        // false. Both labels get their minimum font size.
        UpdateLabel("PrimaryCurrency",mUserCoinsOnLoad,0);
        UpdateLabel("Level",mUserLevelOnLoad,0);
        SetMeterTo("XPLevel",mUserXPProgressionOnLoad);
    }

    public static String GetAndroidHashkey() {
        String packageId = CYWUtil.GetInstance().GetContext().getPackageName();
        String hashKey = "";
        try{
            final PackageInfo info = CYWUtil.GetInstance().GetContext().getPackageManager().getPackageInfo(packageId, PackageManager.GET_SIGNATURES);
            // Each signing certificate is hashed with SHA-1 and Base64 encoded without line
            // breaks, so a 20-byte digest gives 28 characters. When there are several signers, the
            // last one wins.
            for (final Signature signature : info.signatures) {
                final MessageDigest md = MessageDigest.getInstance("SHA1");
                md.update(signature.toByteArray());
                hashKey = Base64.encodeToString(md.digest(),Base64.NO_WRAP);
            }
        }catch(Exception ignored){  }
        // Any failure, including a missing package or digest algorithm, returns the empty string.
        return hashKey;

    }

    /**
     * XP target for the meter after a level-up, recorded by UpdateMeterTo.
     */
    public static int pendingXPMeterProgress = 0;
    @SuppressLint("ResourceType")
    public static void UpdatePendingXPProgress() {
        ((CYWActivity) CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Skipped until UpdateMeterTo has recorded a meter name. Otherwise the meter
                // restarts from 0 and animates to the recorded value at the same level.
                if(XPMeterStringName != "") {
                    CYWActivity cywActivity= (CYWActivity) CYWUtil.GetInstance().GetContext();
                    ProgressBar xp_Level_Meter = cywActivity.findViewById(cywActivity.getResources().getIdentifier(XPMeterStringName, "id", cywActivity.getPackageName()));
                    if (xp_Level_Meter != null) {
                        xp_Level_Meter.setProgress(0);
                    }
                    UpdateMeterTo(XPMeterStringName, pendingXPMeterProgress, true, 0, 0);
                }
            }
        });
    }

    public static boolean GetIsRooted() {
        // Delegates to the Crashlytics root check.
        return CommonUtils.isRooted();
    }

    public static void onPause() {
        if(youTubewebView != null){
            youTubewebView.onPause();
            // pauseTimers pauses JavaScript timers for every WebView in the process, not only the
            // player. onResume undoes both calls.
            youTubewebView.pauseTimers();
        }
    }

    public static void onResume() {
        if(youTubewebView != null){
            youTubewebView.resumeTimers();
            youtubeVideoCurrentTime = 0.0;

            youTubewebView.onResume();
            // Reloading the page restarts the video from the beginning. That is why the stored
            // time is reset, the audio state reapplied, and the cover and spinner shown again
            // until a poll sees early playback.
            youTubewebView.loadData(youTubeWebviewUrl , "text/html", "utf-8");
            UpdateYouTubeVideoPlayerAudioStatus(youTubeAudioMute);
            youtubeDummyLayout.setVisibility(View.VISIBLE);
            circular_ProgressBar.setVisibility(View.VISIBLE);
        }
    }

    public static void LogFirebaseEvent(final String key) {
        ((CYWActivity)CYWUtil.GetInstance().GetContext()).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                CYWActivity._activity.LogFirebaseEvent(key);

            }
        });
    }

    /**
     * Downloads the force-update image off the main thread. Back on the main thread, it shows the
     * image overlay, or falls back to the text dialog when no bitmap arrived.
     */
    static class ImageDownloadTask extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... params) {
            try {
                // A malformed URL throws MalformedURLException, which is an IOException, so it
                // also ends in the null result.
                URL url = new URL(params[0]);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();
                try {
                    // decodeStream returns null for data it cannot decode, which takes the same
                    // fallback as a network failure.
                    return BitmapFactory.decodeStream(input);
                } finally {
                    // The stream and the connection are released after decoding, whether decoding
                    // returned or threw.
                    input.close();
                    connection.disconnect();
                }
            } catch (IOException e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            if (bitmap != null) {
                RSGenericUtils.ShowNewUpdateAlert(bitmap);
            } else {
                ShowNativeForceUpdateWhenImageNotAvailable();
            }
        }
    }

    /**
     * Same download for the maintenance image. A failure shows the plain maintenance alert with
     * the stored texts.
     */
    static class MaintanenceImageDownloadTask extends AsyncTask<String, Void, Bitmap> {
        @Override
        protected Bitmap doInBackground(String... params) {
            try {
                URL url = new URL(params[0]);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream input = connection.getInputStream();
                try {
                    return BitmapFactory.decodeStream(input);
                } finally {
                    input.close();
                    connection.disconnect();
                }
            } catch (IOException e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            if (bitmap != null) {
                RSGenericUtils.ShowMaintanenceAlert(bitmap);
            } else {
                // Falls back to the button-less, non-cancelable alert, which stays up until
                // HideAlertView is called.
                RSGenericUtils.ShowAlert(mMaintanenceTitle, mMaintanenceMsg);
            }
        }
    }

}
