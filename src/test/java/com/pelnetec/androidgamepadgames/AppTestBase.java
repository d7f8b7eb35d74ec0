package com.pelnetec.androidgamepadgames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Starts screens the way the app does and reads what their WebView was given. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	@Before
	public void resetStatics() {
		// Robolectric gives each test a fresh app; DataManager's statics outlive it.
		DataManager.prefs = null;
		DataManager.progressDialog = null;
		DataManager.updateIsReady = false;
		DataManager.zipUpdateIsReady = false;
		DataManager.lastSearchString = "";
		DataManager.lastErrorCode = 0;
		HTMLManager.stylesAndHead = "";
	}

	/** The launcher activity from the manifest, set going, with its start-up work finished. */
	static ActivityMain startApp() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		ActivityMain main = (ActivityMain) Robolectric.buildActivity(launcher, launch).setup().get();
		waitForWork();
		return main;
	}

	/** Idles the main looper until the progress dialog of a worker thread is dismissed. */
	static void waitForWork() throws InterruptedException {
		long end = System.currentTimeMillis() + 30000;
		while (DataManager.progressDialog != null && DataManager.progressDialog.isShowing()
				&& System.currentTimeMillis() < end) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		ShadowLooper.idleMainLooper();
	}

	static String page(PGBasicWebView screen) {
		ShadowLooper.idleMainLooper();
		return shadowOf(screen.mWebView).getLastLoadDataWithBaseURL().data;
	}

	/** What the WebViewClient does with a link the page follows. */
	static void follow(PGBasicWebView screen, String url) {
		WebView web = screen.mWebView;
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
		ShadowLooper.idleMainLooper();
	}

	/** The screen that the given one started, built from the intent it was started with. */
	static <T extends Activity> T opened(Activity from, Class<T> expected) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(expected, next).setup().get();
	}

	static void assertHas(String page, String... parts) {
		for (String part : parts) assertTrue("missing: " + part, page.contains(part));
	}
}
