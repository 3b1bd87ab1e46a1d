/*
 * Hosts a Cocos2d-x game screen, adds an AdMob banner and interstitial ad, and exposes static
 * helpers for analytics events, store links, sharing and saving a screenshot. onCreate must run
 * first: it stores the activity in a static field that every static helper uses, and it loads the
 * share texts from manifest meta-data. Most configuration comes from manifest meta-data through
 * getValueFromMetaData, and the PUBLISH_CHANNEL value picks Amazon, Samsung or Google Play links.
 * Lifecycle callbacks forward pause, resume and destroy to the banner and start and end the Flurry
 * session.
 */
package com.DalraRa.RAActivity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;

public class RAActivity extends Cocos2dxActivity {

	/**
	 * Set in onCreate; the static helpers dereference it, so calling them before onCreate throws a
	 * NullPointerException.
	 */
	static Activity currActivity;
	private AdView adView;
	/**
	 * Static so that ShowFullAd can replace it after each show; it holds the ad that the next call
	 * will display.
	 */
	private static InterstitialAd interstitial;

	static String channel;
	private int age;
    /**
     * Filled from meta-data in onCreate and used as the subject of every share intent.
     */
    static String shareSubject;
    static public String shareText;


	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Assigned before any meta-data lookup, because getValueFromMetaData reads the package
		// manager through this field.
		currActivity = this;
		
		System.out.println("admob key "  + getValueFromMetaData("Admob_Banner_Ad"));
		adView = new AdView(this);
		adView.setAdUnitId(getValueFromMetaData("Admob_Banner_Ad"));
		adView.setAdSize(AdSize.BANNER);

		// Loading starts at once so an ad may be ready by the first ShowFullAd call.
		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId(getValueFromMetaData("Admob_Interstitial_Ad"));
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitial.loadAd(adRequest);

		shareSubject  = getValueFromMetaData("Share_Subject");
		shareText  = getValueFromMetaData("Share_Text");

		// An extra full-screen RelativeLayout is laid over the game view, so the banner can be
		// placed without changing the engine's own layout.
		RelativeLayout layout = new RelativeLayout(this);
		addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		
		// Add Ad to layout.
		layout.addView(adView);

		// Create several parameters
		RelativeLayout.LayoutParams view_para = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Pins the full-width, wrap-height banner to the top edge of the screen.
		view_para.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		adView.setLayoutParams(view_para);

		AdRequest bannerRequest = new AdRequest.Builder().build();
		adView.loadAd(bannerRequest);
	}


	/**
	 * Can be called from any thread: the work is posted to the main looper, since ad views must be
	 * used on the UI thread.
	 */
	public static void ShowFullAd() {
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
		@Override
		public void run() {
		    System.out.println("-----------------show ads---------------" );
			// If no ad has finished loading, the call does nothing and nothing new is requested.
			if (interstitial.isLoaded())
			{
			    System.out.println("-----------------admob full screen ads loaded---------------" );
			    interstitial.show();

			    // Each interstitial is shown once, so a fresh one is created and loaded right
			    // after showing to serve the next call.
			    interstitial  = new InterstitialAd(currActivity);
			    interstitial.setAdUnitId(getValueFromMetaData("Admob_Interstitial_Ad"));
			    AdRequest adRequest = new AdRequest.Builder().build();
			    interstitial.loadAd(adRequest);
            }
		}
		});
	}

    //反馈
	public static void feedBack()
	{

	}

    /**
     * Returns the meta-data string, null when the key is absent or not a string, and "" when the
     * lookup throws (for example, no meta-data bundle at all), because the exception is swallowed
     * before result changes.
     */
    public static String getValueFromMetaData(String MetaName)
    {
		String result = "";
     	try {
			System.out.println("========================" + MetaName + "====================");
            ApplicationInfo ai = currActivity.getPackageManager().getApplicationInfo(currActivity.getPackageName(), PackageManager.GET_META_DATA);
            // Bundle.getString returns null for a key stored under another type, which is how
            // onStart detects a numeric ID.
            result = ai.metaData.getString(MetaName);
			System.out.println("========================" + MetaName + " : " + result + "====================");
        } catch (Exception e) {
        }
		return result;
    }

	/**
	 * Returns 0 for a missing key, for a failed lookup, and for a value that is not stored as an
	 * integer. onStart reads an ID stored as an integer through it, and starts the Flurry session
	 * with the ID "0" when the key is missing.
	 */
	public static int getIntValueFromMetaData(String MetaName)
	{
		int result = 0;
		try {
			ApplicationInfo ai = currActivity.getPackageManager().getApplicationInfo(currActivity.getPackageName(), PackageManager.GET_META_DATA);
			result = ai.metaData.getInt(MetaName, 0);
		} catch (Exception e) {
		}
		return result;
	}
	/**
	 * Read fresh from meta-data on every call; the static channel field is not used by this path.
	 */
	public static String getChannel()
	{
		return getValueFromMetaData("PUBLISH_CHANNEL");
	}

    @Override
    protected void onStart() {
        super.onStart();

		String FlurryApp_AppID = getValueFromMetaData("FlurryApp_AppID");
		// A purely numeric meta-data value is stored as an integer, so the string lookup yields
		// null and the ID is read again as an int.
		if (FlurryApp_AppID == null)
			FlurryApp_AppID = String.valueOf(getIntValueFromMetaData("FlurryApp_AppID"));
		FlurryAgent.onStartSession(this, FlurryApp_AppID);
    }

    @Override
    protected void onStop() {
        super.onStop();

		// Pairs with onStartSession in onStart, so each visible period forms one Flurry session.
		FlurryAgent.onEndSession(this);
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
		
    }

    @Override
    public void onPause() {
         
        super.onPause();
        // Banner calls follow the activity lifecycle: pause here, resume in onResume and release
        // in onDestroy.
        adView.pause();
    }

    @Override
    public void onResume() {
         
        super.onResume();
        adView.resume();
    }

    @Override
    protected void onDestroy() {
        
       super.onDestroy();
       adView.destroy();
       
    }

    // Format: eventName;key1;value1;key2;value2...
    public static void logEvent(String strEvent)
	{
        // For "win;level;3;mode;hard", element 0 becomes the event name and the pairs give
        // {level=3, mode=hard}; a trailing key with no value is dropped, and a repeated key keeps
        // its last value.
        String[] strArray = strEvent.split(";");
        System.out.println("==========params==============" + strEvent + "====================");
        // Only happens when the input is made of semicolons alone, since split drops trailing
        // empty strings; the raw string is then logged as the event name.
        if (strArray.length == 0)
        {
            FlurryAgent.logEvent(strEvent);
        }
        else
        {
            Map<String, String> ParamsMap = new HashMap<String, String>();
            String eventName = null;
            int iRow = 0;
            String key = null;
            for(String str:strArray){
                if (iRow == 0)
                {
                    eventName = str;
                }
                else
                {
                     // Odd positions hold keys and even positions (from 2 on) hold values, so a
                     // key is always set before its value is stored.
                     if (iRow % 2 == 1)
                     {
                        key = str;
                     }
                     else
                     {
                        ParamsMap.put(key, str);
                        System.out.println("==========key===" + key + "===value==" + str + "===============");
                     }
                }
                System.out.println("item = " + str);
                iRow++;
            }
            System.out.println("==========eventName===" + eventName + "===============");

            FlurryAgent.logEvent(eventName, ParamsMap);
        }
    }

	public static void logEventValue(String strEvent)
	{
	}
	/**
	 * Copies in 1444-byte chunks; when the source is missing nothing is written, and any IO error
	 * is printed rather than thrown, so callers cannot tell if the copy happened.
	 */
	public static void copyFile(String oldPath, String newPath) {
		try {
			int byteread = 0;
			File oldfile = new File(oldPath);
			File newfile = new File(newPath);

			if (oldfile.exists()) { //文件存在时
				InputStream inStream = new FileInputStream(oldPath); //读入原文件
				FileOutputStream fs = new FileOutputStream(newPath);
				byte[] buffer = new byte[1444];
				while ( (byteread = inStream.read(buffer)) != -1) {
					fs.write(buffer, 0, byteread);
				}
				inStream.close();
				fs.close();
			}

			// Runs even when no copy was made, so "copy ok" only means no exception occurred.
			newfile.setReadable(true);
			System.out.println("copy ok");
		}
		catch (Exception e) {
			System.out.println("copy error");
			e.printStackTrace();
		}
	}

	/**
	 * Tries the channel's store URI first; if starting it throws, for example when no app handles
	 * that scheme, it opens the Google Play web page for the package.
	 */
	public static void ShowGameOnMarket(String packagename)
	{
		Uri uri = GetAppStoreUri(getChannel(), packagename);
		try
		{
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(uri);
			currActivity.startActivity(intent);
		}
		catch(Exception e)
		{
			Intent intent = new Intent(Intent.ACTION_VIEW);
			String storelink = "https://play.google.com/store/apps/details?id=" + packagename;
			intent.setData(Uri.parse(storelink));
			currActivity.startActivity(intent);
		}
	}

	/**
	 * Any channel other than "Amazon" or "Samsung", including null, gets the market: scheme URI
	 * for the package.
	 */
	public static Uri GetAppStoreUri(String channel, String packagename)
	{
		Uri uri = null;
		if ("Amazon".equals(channel))
		{
			String storelink = "http://www.amazon.com/gp/mas/dl/android?p=" + packagename;
			uri = Uri.parse(storelink);
		}
		else if ("Samsung".equals(channel)) {
			uri = Uri.parse("samsungapps://ProductDetail/" + packagename);
		}
		else
		{
			uri = Uri.parse("market://details?id=" + packagename);
		}
		return uri;
	}

	public static boolean isAppInstalled(String packageName) {
		PackageManager pm = currActivity.getPackageManager();
		boolean installed = false;
		try {
			// Only the thrown NameNotFoundException is used; the returned info is ignored.
			pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			installed = false;
		}
		return installed;
	}

	/**
	 * For Samsung and Google Play the listing is per seller, taken from the account meta-data
	 * keys, so the package name is used only for Amazon.
	 */
	public static Uri GetMoreAppUri(String channel, String packagename)
	{
		Uri uri = null;
		if ("Amazon".equals(channel))
		{
			String store = "http://www.amazon.com/gp/mas/dl/android?p=" + packagename + "&showAll=1";
			uri = Uri.parse(store);
		}
		else if ("Samsung".equals(channel))
			uri = Uri.parse("samsungapps://SellerDetail/" + getValueFromMetaData("SamSung_AccountID"));
		else
		{
			String googlePlayAccount = getValueFromMetaData("GooglePlay_AccountID");
			uri = Uri.parse("market://search?q=pub:" + googlePlayAccount + "&c=apps");
		}
		return uri;
	}
	/**
	 * Rating opens this app's own store page through the same channel logic as ShowGameOnMarket.
	 */
	public static void RateGame()
	{
		String packageName=currActivity.getApplicationContext().getPackageName();
		ShowGameOnMarket(packageName);
	}


	public static void MoreGame()
	{
		String packageName=currActivity.getApplicationContext().getPackageName();
		Uri uri = GetMoreAppUri(getChannel(), packageName);

		try
		{
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(uri);
			currActivity.startActivity(intent);
		}
		catch(Exception e)
		{
			// The fallback search uses the Google Play account even when the channel is Amazon or
			// Samsung.
			String googlePlayAccount = getValueFromMetaData("GooglePlay_AccountID");
			Intent intent = new Intent(Intent.ACTION_VIEW);
			String storelink = "http://play.google.com/store/search?q=pub:" + googlePlayAccount + "&c=apps";
			intent.setData(Uri.parse(storelink));
			currActivity.startActivity(intent);
		}
	}


	public static void ShareTwitter()
	{
		Share3rdService("com.twitter.android");
	}
	public static void ShareFacebook()
	{
		Share3rdService("com.facebook.katana");
	}
	public static void ShareEmail()
	{
		// Passes a package name like the other share helpers; when no app has a launch intent for
		// it, Share3rdService falls back to an unrestricted share.
		Share3rdService("com.email");
	}

	/**
	 * Builds a channel-specific store link and appends it directly to shareText with no separator,
	 * so shareText should end with a space or similar.
	 */
	public static void Share3rdService(String packageNameToShare) {
		String packageName=currActivity.getApplicationContext().getPackageName();
		String storelink = "http://play.google.com/store/apps/details?id=" + packageName;
		if ("Amazon".equals(getChannel()))
		{
			storelink = "http://www.amazon.com/gp/mas/dl/android?p=" + packageName;
		}
		else if ("Samsung".equals(getChannel()))
		{
			storelink = "http://www.samsungapps.com/appquery/appDetail.as?appId=" + packageName;
		}

		// 取得 AppInfo
		Intent intentApp = currActivity.getBaseContext().getPackageManager().getLaunchIntentForPackage(packageNameToShare);
		// A launch intent exists only when the target app is installed; then the share is limited
		// to that package, otherwise every text-sharing app is offered.
		if (intentApp != null)
		{
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.setPackage(packageNameToShare); //packageNameToShare : com.twitter.android
			intent.putExtra(Intent.EXTRA_SUBJECT, shareSubject);
			intent.putExtra(Intent.EXTRA_TEXT, shareText + storelink);
			intent.putExtra(Intent.EXTRA_TITLE, shareText + storelink);

			// The new-task flag lets the chooser start even if the helper is called with a
			// non-activity context in its call chain.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			currActivity.startActivity(Intent.createChooser(intent, "Share"));
		}
		else
		{
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_SUBJECT, shareSubject);
			intent.putExtra(Intent.EXTRA_TEXT, shareText + storelink);
			intent.putExtra(Intent.EXTRA_TITLE, shareText + storelink);

			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			currActivity.startActivity(Intent.createChooser(intent, "Share"));
		}
	}
	/**
	 * Runs on a new thread; a failed insert into the media store is ignored, and the scan
	 * broadcast is still sent for the same private file path.
	 */
	public static void SaveImage() {

		new Thread(new Runnable() {

			public void run() {

				String packageName= currActivity.getApplicationContext().getPackageName();
				// Reads the screenshot that the game writes as camera.jpg in the app's private
				// files directory.
				String dresspath = "/data/data/" + packageName + "/files/camera.jpg";

				try {
					MediaStore.Images.Media.insertImage(currActivity.getContentResolver(),
							dresspath, "", "");
				} catch (Exception e)
				{

				}
				Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				File f = new File(dresspath);
				Uri contentUri = Uri.fromFile(f);
				mediaScanIntent.setData(contentUri);
				currActivity.sendBroadcast(mediaScanIntent);
			}
		}).start();
	}

	public static void ShareImage() {

		new Thread(new Runnable() {

			public void run() {

				// When external storage is not mounted the whole share is skipped without notice.
				if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {

					File sdcardDir = Environment.getExternalStorageDirectory();

					String path = sdcardDir.getPath() + "/GirlGames";
					File shareFolder = new File(path);
					if (!shareFolder.exists()) {
						shareFolder.mkdirs();
					}

					String packageName= currActivity.getApplicationContext().getPackageName();
					String dresspath = "/data/data/" + packageName + "/files/camera.jpg";

	                SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
	                // The 14-digit timestamp gives each shared copy its own name, so earlier
	                // shares are not overwritten.
	                String date = sDateFormat.format(new Date());

					String newFileName = path + "/GirlGames_" + date + ".jpg";
					// copyFile runs synchronously on this thread, so the copy is finished, or has
					// failed, before the share intent is built.
					copyFile(dresspath, newFileName);
					System.out.println(newFileName);
					File imageFileToShare = new File(newFileName);

					String storelink = "http://play.google.com/store/apps/details?id=" + packageName;
					if ("Amazon".equals(getChannel()))
					{
						storelink = "http://www.amazon.com/gp/mas/dl/android?p=" + packageName;
					}
					else if ("Samsung".equals(getChannel()))
					{
						storelink = "http://www.samsungapps.com/appquery/appDetail.as?appId=" + packageName;
					}

					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setType("image/*");
					intent.putExtra(Intent.EXTRA_SUBJECT, shareSubject);
					intent.putExtra(Intent.EXTRA_TEXT, shareText + storelink);
					intent.putExtra(Intent.EXTRA_TITLE, shareText + storelink);

					// The image travels as a file URI to the public copy, since other apps cannot
					// read the private original path.
					intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(imageFileToShare));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					currActivity.startActivity(Intent.createChooser(intent, "Share"));
				}
			}
		}).start();
	}
}
