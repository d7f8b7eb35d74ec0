package com.pelnetec.androidgamepadgames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

public class ActivityAboutTest extends AppTestBase {

	@Test
	public void deleteUpdateRevertsToTheBundledGames() throws Exception {
		startCatalog(1);
		putDataUpdate("hash7", "Only Update");
		ActivityMain main = startApp();
		assertHas(page(main), "1 games in the catalogue");
		PGFileManager files = new PGFileManager(main);
		assertTrue(files.unpackedFileExists("data.txt"));

		follow(main, "app://about");
		ActivityAbout about = opened(main, ActivityAbout.class);
		assertHas(page(about), "App.deleteUpdateFiles();");
		ActivityAbout.AboutJsInterface app = (ActivityAbout.AboutJsInterface) shadowOf(about.mWebView).getJavascriptInterface("App");
		fromPage(app::deleteUpdateFiles);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Delete Update?", shadowOf(ask).getTitle().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		waitForWork();

		assertEquals("Done!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertFalse(files.unpackedFileExists("data.txt"));
		assertEquals(13, DataManager.getCountOfGames(main));
	}
}
