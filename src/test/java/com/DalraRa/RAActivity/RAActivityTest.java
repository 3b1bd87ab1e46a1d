/*
 * Tests RAActivity under Robolectric, with the stubs printing what the ad and analytics calls hand
 * them. Each test launches the activity, calls its static entry points, and then checks three
 * things: the captured System.out, the intents started or broadcast, and the views that were
 * built. Some tests edit the package's metadata or installed activities before launch to steer
 * what RAActivity sees. Calls that may start threads go through Launch.callAndWait so their
 * results are in place before asserting.
 */
package com.DalraRa.RAActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class RAActivityTest {

	private static final String PACKAGE = "com.DalraRa.RAActivity";
	/**
	 * The share text ends with this http web link on the default channel, not with the market URI
	 * that RateGame opens.
	 */
	private static final String PLAY_LINK = "http://play.google.com/store/apps/details?id=" + PACKAGE;

	/**
	 * Kept so restoreOutput can put the real stdout back after each test; otherwise later tests
	 * would print into a stale buffer.
	 */
	private final PrintStream stdout = System.out;
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private Application app;

	@Before
	public void captureOutput() {
		// Autoflush is on, and the capture starts before any launch, so every stub line lands in
		// out before the next assertion reads it.
		System.setOut(new PrintStream(out, true));
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void restoreOutput() {
		System.setOut(stdout);
	}

	private ActivityController<RAActivity> launch() {
		return Robolectric.buildActivity(RAActivity.class).setup();
	}

	private ShadowPackageManager packages() {
		return shadowOf(app.getPackageManager());
	}

	private Bundle metaData() {
		// The mutable package info is live, so edits made here are seen by the next launch, as the
		// second launch in the first test shows.
		return packages().getInternalMutablePackageInfo(PACKAGE).applicationInfo.metaData;
	}

	private void installActivity(String packageName, IntentFilter filter) {
		// The component name is arbitrary; resolution only goes by the intent filter added for it.
		ComponentName activity = new ComponentName(packageName, packageName + ".Main");
		packages().addActivityIfNotPresent(activity);
		packages().addIntentFilterForActivity(activity, filter);
	}

	private Intent nextStarted() {
		// Pops one started intent per call and gives null once the queue is empty.
		return shadowOf(app).getNextStartedActivity();
	}

	private static Intent shared(Intent chooser) {
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	@Test
	public void launchLaysTheBannerOverTheGameAndRunsTheFlurrySession() {
		ActivityController<RAActivity> controller = launch();
		ViewGroup content = controller.get().findViewById(android.R.id.content);
		// Child 0 is the stub engine's solid surface and child 1 the layout that RAActivity adds
		// over it.
		assertEquals(2, content.getChildCount());
		RelativeLayout layout = (RelativeLayout) content.getChildAt(1);
		AdView banner = (AdView) layout.getChildAt(0);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) banner.getLayoutParams();
		// TRUE in the ALIGN_PARENT_TOP slot pins the banner to the top edge.
		assertEquals(RelativeLayout.TRUE, params.getRules()[RelativeLayout.ALIGN_PARENT_TOP]);
		assertEquals("Come and play", RAActivity.shareSubject);
		assertEquals("I am playing this game: ", RAActivity.shareText);
		assertTrue(out.toString().contains("AdMob banner loaded: example-banner-unit"));
		assertTrue(out.toString().contains("Flurry session started: 12345"));
		assertTrue(out.toString().contains("AdMob banner resumed: example-banner-unit"));

		// Session end is checked after stop and banner destroy after destroy, so each must have
		// happened by that lifecycle step.
		controller.pause().stop();
		assertTrue(out.toString().contains("Flurry session ended"));
		controller.destroy();
		assertTrue(out.toString().contains("AdMob banner destroyed: example-banner-unit"));

		// The default key reads as the int 12345 (see metaDataLookups); a string key must reach
		// Flurry unchanged as well.
		metaData().putString("FlurryApp_AppID", "EXAMPLE0FLURRY0KEY");
		launch();
		assertTrue(out.toString().contains("Flurry session started: EXAMPLE0FLURRY0KEY"));
	}

	@Test
	public void showFullAdShowsTheLoadedInterstitialAndRequestsTheNext() throws Exception {
		launch();
		Launch.callAndWait(() -> { RAActivity.ShowFullAd(); return null; });
		Launch.callAndWait(() -> { RAActivity.ShowFullAd(); return null; });
		// Counts occurrences: text with two hits splits into three parts, giving 3 - 1 = 2. Limit
		// -1 keeps a trailing empty part, so a hit at the very end still counts.
		assertEquals(2, out.toString().split("AdMob interstitial shown: example-interstitial-unit", -1).length - 1);
	}

	@Test
	public void showFullAdWithNoInterstitialLoadedShowsNothing() throws Exception {
		// Without a unit id the stub's loadAd leaves loaded false, so show has nothing to show.
		metaData().remove("Admob_Interstitial_Ad");
		launch();
		Launch.callAndWait(() -> { RAActivity.ShowFullAd(); return null; });
		// The "show ads" line is printed even when no ad is ready.
		assertTrue(out.toString().contains("show ads"));
		assertFalse(out.toString().contains("interstitial shown"));
	}

	@Test
	public void metaDataLookups() {
		launch();
		assertEquals("GooglePlay", RAActivity.getChannel());
		assertEquals(12345, RAActivity.getIntValueFromMetaData("FlurryApp_AppID"));
		assertNull(RAActivity.getValueFromMetaData("No_Such_Key"));
		// A missing key gives null from the string lookup but 0 from the int lookup.
		assertEquals(0, RAActivity.getIntValueFromMetaData("No_Such_Key"));
	}

	@Test
	public void logEventHandsTheNameAndParametersToFlurry() {
		launch();
		// The first field is the event name and the rest are key;value pairs; the stub sorts keys,
		// so score prints before stage.
		RAActivity.logEvent("level_end;score;10;stage;3");
		assertTrue(out.toString().contains("Flurry event: level_end {score=10, stage=3}"));
		// A repeated key keeps its last value (item=shoes), and the trailing "count" with no value
		// is dropped.
		RAActivity.logEvent("buy;item;hat;item;shoes;count");
		assertTrue(out.toString().contains("Flurry event: buy {item=shoes}"));
	}

	@Test
	public void storeUrisFollowTheChannel() {
		launch();
		assertEquals("http://www.amazon.com/gp/mas/dl/android?p=a.b", RAActivity.GetAppStoreUri("Amazon", "a.b").toString());
		assertEquals("samsungapps://ProductDetail/a.b", RAActivity.GetAppStoreUri("Samsung", "a.b").toString());
		assertEquals("market://details?id=a.b", RAActivity.GetAppStoreUri("GooglePlay", "a.b").toString());
		// A null channel falls back to the Google Play market URI.
		assertEquals("market://details?id=a.b", RAActivity.GetAppStoreUri(null, "a.b").toString());
		assertEquals("http://www.amazon.com/gp/mas/dl/android?p=a.b&showAll=1", RAActivity.GetMoreAppUri("Amazon", "a.b").toString());
		// Samsung's more-apps link points at a seller page, not at the given package.
		assertEquals("samsungapps://SellerDetail/example-seller", RAActivity.GetMoreAppUri("Samsung", "a.b").toString());
		assertEquals("market://search?q=pub:Example Publisher&c=apps", RAActivity.GetMoreAppUri(null, "a.b").toString());
	}

	@Test
	public void rateGameAndMoreGameOpenTheStore() {
		launch();
		RAActivity.RateGame();
		Intent rate = nextStarted();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals(Uri.parse("market://details?id=" + PACKAGE), rate.getData());
		RAActivity.MoreGame();
		assertEquals(Uri.parse("market://search?q=pub:Example Publisher&c=apps"), nextStarted().getData());
	}

	@Test
	public void rateGameAndMoreGameFallBackToTheWebWithNoStoreApp() {
		IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
		web.addCategory(Intent.CATEGORY_DEFAULT);
		web.addDataScheme("http");
		web.addDataScheme("https");
		installActivity("com.example.browser", web);
		shadowOf(app).checkActivities(true);
		launch();
		RAActivity.RateGame();
		assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=" + PACKAGE), nextStarted().getData());
		RAActivity.MoreGame();
		assertEquals(Uri.parse("http://play.google.com/store/search?q=pub:Example Publisher&c=apps"), nextStarted().getData());
	}

	@Test
	public void isAppInstalledKnowsTheInstalledPackages() {
		launch();
		// The app under test is itself installed under Robolectric.
		assertTrue(RAActivity.isAppInstalled(PACKAGE));
		assertFalse(RAActivity.isAppInstalled("com.example.missing"));
	}

	@Test
	public void shareGoesToTwitterWhenItIsInstalled() {
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		// A launcher activity under Twitter's package is what makes it count as installed; the
		// share is still wrapped in a chooser.
		installActivity("com.twitter.android", launcher);
		launch();
		RAActivity.ShareTwitter();
		Intent share = shared(nextStarted());
		assertEquals("com.twitter.android", share.getPackage());
		assertEquals("text/plain", share.getType());
		assertEquals("Come and play", share.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("I am playing this game: " + PLAY_LINK, share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void shareGoesThroughTheChooserWhenTheAppIsMissing() {
		// With Twitter absent, the share intent has no package, and the link in its text follows
		// the channel, here the Amazon store link.
		metaData().putString("PUBLISH_CHANNEL", "Amazon");
		launch();
		RAActivity.ShareTwitter();
		Intent share = shared(nextStarted());
		assertNull(share.getPackage());
		assertEquals("I am playing this game: http://www.amazon.com/gp/mas/dl/android?p=" + PACKAGE,
				share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void saveImageBroadcastsAMediaScanOfTheSnapshot() throws Exception {
		launch();
		Launch.callAndWait(() -> { RAActivity.SaveImage(); return null; });
		Intent scan = shadowOf(app).getBroadcastIntents().get(0);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		// The snapshot is camera.jpg in the app's files directory, which Robolectric places under
		// /data/data/PACKAGE/files.
		assertEquals(Uri.parse("file:///data/data/" + PACKAGE + "/files/camera.jpg"), scan.getData());
	}

	@Test
	public void shareImageSharesACopyOnMountedStorageOnly() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		launch();
		Launch.callAndWait(() -> { RAActivity.ShareImage(); return null; });
		// Null means no share was started while storage was unmounted.
		assertNull(nextStarted());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Launch.callAndWait(() -> { RAActivity.ShareImage(); return null; });
		Intent share = shared(nextStarted());
		assertEquals("image/*", share.getType());
		assertEquals("I am playing this game: " + PLAY_LINK, share.getStringExtra(Intent.EXTRA_TEXT));
		Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
		// A copy in a GirlGames folder on external storage, named GirlGames_ plus exactly 14
		// digits.
		String expected = Environment.getExternalStorageDirectory().getPath() + "/GirlGames/GirlGames_\\d{14}\\.jpg";
		// The actual path is the failure message, so a mismatch shows what was produced.
		assertTrue(stream.getPath(), stream.getPath().matches(expected));
	}

	@Test
	public void copyFileCopiesTheBytesAndWritesNothingForAMissingSource() throws Exception {
		// copyFile is static and needs no launched activity, so real temp files are enough.
		File dir = Files.createTempDirectory("copy").toFile();
		File source = new File(dir, "camera.jpg");
		Files.write(source.toPath(), new byte[] {1, 2, 3});
		RAActivity.copyFile(source.getPath(), dir + "/copy.jpg");
		assertEquals(3, Files.readAllBytes(new File(dir, "copy.jpg").toPath()).length);
		// A missing source must neither throw out of copyFile nor create the destination.
		RAActivity.copyFile(dir + "/missing.jpg", dir + "/none.jpg");
		assertFalse(new File(dir, "none.jpg").exists());
	}
}
