package com.pelnetec.androidgamepadgames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import catalog.CatalogServer;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Starts screens the way the app does and reads what their WebView was given. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	/** The catalogue stand-in, when a test starts it. */
	HttpServer catalogServer;
	File catalogFolder;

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

	@After
	public void stopCatalog() {
		if (catalogServer != null) catalogServer.stop(0);
	}

	/** Starts the catalogue stand-in from stubs/ with the app's secret. */
	void startCatalog(int latestVersionCode) throws Exception {
		catalogFolder = java.nio.file.Files.createTempDirectory("catalog").toFile();
		catalogServer = CatalogServer.start(catalogFolder, latestVersionCode, DataManager.SECRET);
	}

	/**
	 * Puts data_update_HASH.zip in the stand-in's folder: data.txt with the given games,
	 * ziphash.txt, and filler past the 2,000,000 bytes under which the app ignores a download.
	 */
	void putDataUpdate(String hash, String... titles) throws Exception {
		StringBuilder data = new StringBuilder();
		for (int i = 0; i < titles.length; i++) {
			data.append("com.example.update" + i + "#f~" + titles[i] + "#f~Update Co#f~Arcade#f~Short.#f~Full.#f~5#f~"
					+ (1500000000 + i) + "#f~" + (200 + i) + "#f~0#f~4#f~10\n_N#\n");
		}
		byte[] filler = new byte[2100000];
		new java.util.Random(1).nextBytes(filler);
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(catalogFolder, "data_update_" + hash + ".zip")))) {
			String[][] entries = {{"data.txt", data.toString()}, {"ziphash.txt", hash}};
			for (String[] e : entries) {
				zip.putNextEntry(new ZipEntry(e[0]));
				zip.write(e[1].getBytes("UTF-8"));
			}
			zip.putNextEntry(new ZipEntry("filler.bin"));
			zip.write(filler);
		}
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

	/** A screen opened by one of the main page's links. */
	static <T extends Activity> T openFromMain(String link, Class<T> screen) throws Exception {
		ActivityMain main = startApp();
		follow(main, link);
		return opened(main, screen);
	}

	/** Idles the main looper until the progress dialog of a worker thread is dismissed. */
	static void waitForWork() throws InterruptedException {
		long end = System.currentTimeMillis() + 30000;
		while (DataManager.progressDialog != null && DataManager.progressDialog.isShowing()
				&& System.currentTimeMillis() < end) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		}
		ShadowLooper.idleMainLooper();
	}

	/** Calls a page-script method the way WebView does: on its bridge thread, not the UI thread. */
	static void fromPage(Runnable call) throws InterruptedException {
		Thread bridge = new Thread(call, "JavaBridge");
		bridge.start();
		bridge.join();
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
