/*
 * Runs the home screen's promo flow against a local HTTP server on port 8765 that serves files
 * under stubs/web, or the test's feed string for any .txt path. Tests start home and pump the main
 * looper while background fetches run in real time. They wait for a showing PromoDialog with its
 * banner loaded, then tap banner zones and check the started intent and the preferences the promo
 * writes. Filters are checked directly through PromoFilterFactory, and the server is stopped after
 * every test so the next one can bind the same port.
 */
package com.fendarex.education.workbook.demo.promo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.fendarex.education.workbook.demo.main.LaunchpadActivity;
import com.fendarex.education.workbook.demo.main.R;
import com.fendarex.education.workbook.demo.main.TestVentureAppContext;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;

/** The promo banner from the stand-in web server (stubs/web), its taps, filters, and home's links. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class PromoTest {
	/**
	 * Expected both from the home store button and from the fullversion promo's app zone.
	 */
	private static final String FULL_STORE = "market://details?id=com.fendarex.education.workbook.full";
	private HttpServer server;
	private ActivityController<LaunchpadActivity> home;
	/** When set, served in place of the shipped promo feed. */
	private String feed;

	private void serveStubsWeb() throws Exception {
		// A backlog of 0 means the system default; binding fails while another server still holds
		// the port.
		server = HttpServer.create(new InetSocketAddress("localhost", 8765), 0);
		server.createContext("/", exchange -> {
			File file = new File("stubs/web" + exchange.getRequestURI().getPath());
			// With feed set, every .txt request gets it whatever the file name; otherwise an
			// existing file is sent, and anything else gets 404 with length -1, meaning no body.
			byte[] bytes = feed != null && file.getName().endsWith(".txt") ? feed.getBytes("UTF-8")
					: file.isFile() ? Files.readAllBytes(file.toPath()) : null;
			if (bytes != null) {
				exchange.sendResponseHeaders(200, bytes.length);
				exchange.getResponseBody().write(bytes);
			} else {
				exchange.sendResponseHeaders(404, -1);
			}
			exchange.close();
		});
		server.start();
	}

	@After
	public void stopServer() {
		if (server != null) {
			server.stop(0);
		}
	}

	private LaunchpadActivity startHome() {
		home = Robolectric.buildActivity(LaunchpadActivity.class).setup();
		return home.get();
	}

	private SharedPreferences prefs() {
		return home.get().getSharedPreferences("TestVentureAppPreferences", Context.MODE_PRIVATE);
	}

	private static String daysAgo(int days) {
		// Subtracts whole 24-hour periods from now and formats the result as dd-MMM-yyyy in US
		// English, the form the tests also expect in fullversion_date; daysAgo(3) is the date
		// three days back.
		return new SimpleDateFormat("dd-MMM-yyyy", Locale.US).format(new Date(System.currentTimeMillis() - days * 86400000L));
	}

	/** Runs the main looper (the 500 ms post of onResume included) while the background tasks fetch. */
	private void runFor(long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		// Each step advances the looper clock by 100 ms but sleeps only 20 ms of real time. So
		// runFor(1000) runs up to about 50 steps and can move the looper up to 5 s ahead, while
		// the fetch threads get real time.
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
	}

	/** Waits until a promo dialog shows with its banner loaded, and returns the banner view. */
	private ImageView awaitBanner() throws Exception {
		// Polls up to 200 times with runFor(50) between polls, so it gives up after at least 10 s
		// of real time; the drawable check makes it wait for the image as well as the dialog.
		for (int i = 0; i < 200; i++) {
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog instanceof PromoDialog && dialog.isShowing()) {
				ImageView banner = (ImageView) dialog.findViewById(R.id.promo_image);
				if (banner.getDrawable() != null) {
					return banner;
				}
			}
			runFor(50);
		}
		throw new AssertionError("no promo banner shown");
	}

	private static void tap(View banner, double fx, double fy) {
		// Only ACTION_DOWN is sent, at fractions of the view's size; for example 0.88 on a
		// 1000-pixel-wide view gives x = 880. The banner is expected to act on that event alone.
		banner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
				(float) (fx * banner.getWidth()), (float) (fy * banner.getHeight()), 0));
	}

	private String nextStartedUri() {
		Intent intent = shadowOf(home.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		return intent.getDataString();
	}

	private boolean shownAgainAfterResume() throws Exception {
		// The current dialog is kept before pause and resume, and runFor(1000) gives the resume's
		// delayed check time to run; the result is whether that same dialog is showing again.
		Dialog dialog = ShadowDialog.getLatestDialog();
		home.pause().resume();
		runFor(1000);
		return dialog.isShowing();
	}

	@Test
	public void startShowsBannerOfFirstActivePromoPassingItsFilters() throws Exception {
		serveStubsWeb();
		startHome();
		ImageView banner = awaitBanner();
		// spring is inactive, facebook's DELAY(3T) fails on the first start, fullversion passes
		assertEquals(2, prefs().getInt("promo_last_item_number", -1));
		// assertSame requires the very Bitmap object the image cache holds for that URL, so the
		// banner uses the cached image.
		assertSame(TestVentureAppContext.getImagesCache().getImageFromWarehouse(
				"http://localhost:8765/promo/drawable-mdpi/fullversion.png"),
				((BitmapDrawable) banner.getDrawable()).getBitmap());
		assertEquals(1280, ((BitmapDrawable) banner.getDrawable()).getBitmap().getWidth());
	}

	/**
	 * The left zone opens the store, keeps fullversion at 0 and lets the banner return. The upper
	 * right sets 1 with today's date and hides the banner. The lower right sets 2, hides it for
	 * good and starts nothing.
	 */
	@Test
	public void bannerTapsRunAppLaterAndNever() throws Exception {
		serveStubsWeb();
		startHome();
		ImageView banner = awaitBanner();

		tap(banner, 0.3, 0.5);
		assertEquals(FULL_STORE, nextStartedUri());
		assertEquals(0, prefs().getInt("fullversion", -1));
		assertTrue(shownAgainAfterResume());

		tap(banner, 0.88, 0.49);
		assertEquals(1, prefs().getInt("fullversion", -1));
		assertEquals(new SimpleDateFormat("dd-MMM-yyyy", Locale.US).format(new Date()),
				prefs().getString("fullversion_date", null));
		assertFalse(shownAgainAfterResume());
		// LATER hides it for a week only
		prefs().edit().putString("fullversion_date", "01-Jan-2020").commit();
		// A stored date from long ago makes the hidden banner due again.
		assertTrue(shownAgainAfterResume());

		tap(banner, 0.88, 0.79);
		assertEquals(2, prefs().getInt("fullversion", -1));
		assertFalse(shownAgainAfterResume());
		assertNull(shadowOf(home.get()).getNextStartedActivity());
	}

	@Test
	public void aZoneWithoutAnActionOnlyClosesTheBanner() throws Exception {
		// Same shape as the row used in daysDelayCountsFromThePreviousOpen but with NA where LATER
		// stands, so the upper right zone has no action.
		feed = "fullversion,NA,NA,APP(com.fendarex.education.workbook.full),NA,NEVER,Y\n";
		serveStubsWeb();
		startHome();
		ImageView banner = awaitBanner();
		tap(banner, 0.88, 0.49);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(home.get()).getNextStartedActivity());
	}

	/**
	 * Pausing before the delayed check means nothing shows during 2.5 s of runFor; resuming
	 * schedules the check again and the banner appears.
	 */
	@Test
	public void leavingHomeBeforeThePromoCheckShowsNoBannerUntilItResumes() throws Exception {
		serveStubsWeb();
		startHome();
		home.pause();
		runFor(2500);
		assertNull(ShadowDialog.getLatestDialog());
		home.resume();
		awaitBanner();
	}

	@Test
	public void facebookPromoOpensTheSamePageOnEveryTap() throws Exception {
		serveStubsWeb();
		Context context = RuntimeEnvironment.getApplication();
		// Set before home starts: an open count of 3 with interaction started lets DELAY(3T) pass,
		// where the first test's fresh start fails it.
		context.getSharedPreferences("TestVentureAppPreferences", 0).edit()
				.putInt("app_open_count", 3).putBoolean("app_interaction_started", true).commit();
		startHome();
		ImageView banner = awaitBanner();
		assertEquals(1, prefs().getInt("promo_last_item_number", -1));

		tap(banner, 0.5, 0.2);
		assertEquals("http://www.facebook.com/fendarexworkbook", nextStartedUri());
		// This zone leaves the promo due, so it shows again after resume and a second tap opens
		// the same page.
		assertTrue(shownAgainAfterResume());
		tap(banner, 0.5, 0.2);
		assertEquals("http://www.facebook.com/fendarexworkbook", nextStartedUri());
	}

	@Test
	public void daysDelayCountsFromThePreviousOpen() throws Exception {
		feed = "fullversion,DELAY(1D),NA,APP(com.fendarex.education.workbook.full),LATER,NEVER,Y\n";
		serveStubsWeb();
		// The previous open is set three days back, so DELAY(1D) passes on the first start.
		RuntimeEnvironment.getApplication().getSharedPreferences("TestVentureAppPreferences", 0).edit()
				.putString("app_last_open_date", daysAgo(3)).commit();
		startHome();
		awaitBanner();
		Dialog shown = ShadowDialog.getLatestDialog();
		home.pause().stop().destroy();

		// opened again the same day: the previous open is today
		startHome();
		// The second start is expected to reset promo_last_item_number to -1. The loop waits up to
		// 200 polls for that, then 1.5 s more so a late dialog would have time to appear.
		for (int i = 0; i < 200 && prefs().getInt("promo_last_item_number", -1) != -1; i++) {
			runFor(50);
		}
		runFor(1500);
		assertEquals(-1, prefs().getInt("promo_last_item_number", 0));
		// The latest dialog is still the first one, now dismissed, so no new banner was shown.
		assertSame(shown, ShadowDialog.getLatestDialog());
		assertFalse(shown.isShowing());
	}

	@Test
	public void filtersDecideAsWritten() throws Exception {
		Context context = startHome();
		// Prepared values: sound true, level 2, theme Dark, 5 opens, and the previous open 4 days
		// ago.
		SharedPreferences.Editor editor = prefs().edit();
		editor.putBoolean("sound", true).putInt("level", 2).putString("theme", "Dark");
		editor.putInt("app_open_count", 5);
		editor.putString("app_previous_open_date", daysAgo(4)).commit();

		assertTrue(PromoFilterFactory.getPromoFilter(" NA ", context).validate());
		// ADV passes while none of the listed packages is installed and fails once one of them is.
		assertTrue(PromoFilterFactory.getPromoFilter("ADV(com.other.app | com.more.app)", context).validate());
		PackageInfo installed = new PackageInfo();
		installed.packageName = "com.more.app";
		shadowOf(context.getPackageManager()).installPackage(installed);
		assertFalse(PromoFilterFactory.getPromoFilter("ADV(com.other.app | com.more.app)", context).validate());

		// In PREF(key=type(a|b)) a stored value must equal a, case sensitively, so dark fails
		// against Dark; the absent key music passes with false|false.
		assertTrue(PromoFilterFactory.getPromoFilter("PREF(sound=boolean(true|false))", context).validate());
		assertTrue(PromoFilterFactory.getPromoFilter("PREF(music=boolean(false|false))", context).validate());
		assertFalse(PromoFilterFactory.getPromoFilter("PREF(level=int(3|0))", context).validate());
		assertTrue(PromoFilterFactory.getPromoFilter("PREF(level=int(2|0))", context).validate());
		assertFalse(PromoFilterFactory.getPromoFilter("PREF(theme=String(dark|Light))", context).validate());
		assertTrue(PromoFilterFactory.getPromoFilter("PREF(theme=String(Dark|Light))", context).validate());

		// DELAY(nT) passes only when the open count exceeds n: with 5 opens, 4 passes and 5 fails.
		// DELAY(nD) passes only when more than n days have passed: at 4 days, 3 passes and 4
		// fails. A non-number fails, and an unknown filter name gives null.
		assertTrue(PromoFilterFactory.getPromoFilter("DELAY(4T)", context).validate());
		assertFalse(PromoFilterFactory.getPromoFilter("DELAY(5T)", context).validate());
		assertTrue(PromoFilterFactory.getPromoFilter("DELAY(3D)", context).validate());
		assertFalse(PromoFilterFactory.getPromoFilter("DELAY(4D)", context).validate());
		assertFalse(PromoFilterFactory.getPromoFilter("DELAY(xT)", context).validate());
		assertNull(PromoFilterFactory.getPromoFilter("SOON(1)", context));
	}

	@Test
	public void unreachableFeedShowsNothing() throws Exception {
		startHome();
		// PromoDialogTask gives up after five one-second checks
		runFor(6500);
		assertNull(ShadowDialog.getLatestDialog());
	}

	/**
	 * Each home link is checked by the URI it opens; feedback instead sends a chooser wrapping a
	 * mail intent with its address and subject.
	 */
	@Test
	public void homeLinksFireTheirIntentsWithTheSettingsUrls() throws Exception {
		LaunchpadActivity activity = startHome();
		activity.findViewById(R.id.facebook).performClick();
		assertEquals("https://www.facebook.com/fendarexworkbook", nextStartedUri());
		activity.findViewById(R.id.google_play).performClick();
		assertEquals(FULL_STORE, nextStartedUri());
		activity.findViewById(R.id.rate).performClick();
		assertEquals("market://details?id=com.fendarex.education.workbook.demo.main", nextStartedUri());

		activity.findViewById(R.id.feedback).performClick();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("message/rfc822", mail.getType());
		assertEquals("feedback@localhost", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("Feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void storeLinksFallBackToTheWebPage() throws Exception {
		LaunchpadActivity activity = startHome();
		// No store app: only web pages open
		shadowOf(activity.getApplication()).checkActivities(true);
		ComponentName browser = new ComponentName("com.browser", "com.browser.Browser");
		// A browser accepting only https VIEW intents is registered, so only the web store page
		// resolves.
		shadowOf(activity.getPackageManager()).addActivityIfNotPresent(browser);
		IntentFilter webPages = new IntentFilter(Intent.ACTION_VIEW);
		webPages.addCategory(Intent.CATEGORY_DEFAULT);
		webPages.addDataScheme("https");
		shadowOf(activity.getPackageManager()).addIntentFilterForActivity(browser, webPages);
		activity.findViewById(R.id.google_play).performClick();
		assertEquals("https://play.google.com/store/apps/details?id=com.fendarex.education.workbook.full", nextStartedUri());
		// The promo's app action is run directly and is expected to fall back to the web page the
		// same way.
		new AppAction("fullversion", "APP(com.fendarex.education.workbook.full)", activity).execute();
		assertEquals("https://play.google.com/store/apps/details?id=com.fendarex.education.workbook.full", nextStartedUri());
	}
}
