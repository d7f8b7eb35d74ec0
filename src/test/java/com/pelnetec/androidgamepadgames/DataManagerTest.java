/*
 * Tests DataManager against the local catalogue server that the base class starts with
 * startCatalog. The three cases are a submit token the server refuses, the zip-update check and
 * download, and reloading game entries when the unpacked data file can't be read. Each test passes
 * Robolectric's application context and then reads DataManager's static results (lastErrorCode,
 * zipUpdateIsReady, prefs), so every assertion checks the call just before it.
 */
package com.pelnetec.androidgamepadgames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import catalog.CatalogServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class DataManagerTest extends AppTestBase {

	@Test
	public void serverRefusesAWrongSubmitToken() throws Exception {
		startCatalog(1);
		// Stopping with delay 0 frees port 80 at once, so the server can bind it again on the same
		// folder with a new secret. The server then computes md5(app_token + "another secret"),
		// which no longer matches the token the app sends, and answers ERROR_BAD_TOKEN to every
		// action.
		catalogServer.stop(0);
		catalogServer = CatalogServer.start(catalogFolder, 1, "another secret");
		Context ctx = RuntimeEnvironment.getApplication();
		DataManager.submitGameUpdate(ctx, "gamepad_cb_1=1", "com.example.skyfort");
		assertEquals(DataManager.ERROR_WEB_BAD_TOKEN, DataManager.lastErrorCode);
		DataManager.checkForUpdates(ctx);
		// The version check gets the same refusal; the test expects it to be reported as
		// ERROR_WEB_UNKNOWN, with no zip marked ready.
		assertEquals(DataManager.ERROR_WEB_UNKNOWN, DataManager.lastErrorCode);
		assertFalse(DataManager.zipUpdateIsReady);
	}

	@Test
	public void installedUpdateIsNotFetchedAgainAndSmallZipIsIgnored() throws Exception {
		startCatalog(1);
		Context ctx = RuntimeEnvironment.getApplication();
		DataManager.loadGameEntries(ctx);
		DataManager.prefs.setPreference("zipHash", "same");
		// The server takes the hash from the newest file's name, so data_update_same.zip yields
		// "same", which matches the stored zipHash and means no update.
		new File(catalogFolder, "data_update_same.zip").createNewFile();
		DataManager.checkForUpdates(ctx);
		assertFalse(DataManager.zipUpdateIsReady);

		File small = new File(catalogFolder, "data_update_small.zip");
		Files.write(small.toPath(), new byte[1000]);
		// A later modification time makes this zip the newest, so the server now reports "small",
		// which differs from the stored "same".
		small.setLastModified(System.currentTimeMillis() + 10000);
		DataManager.checkForUpdates(ctx);
		assertTrue(DataManager.zipUpdateIsReady);
		DataManager.downloadZipUpdate(ctx, Robolectric.buildActivity(Activity.class).get());
		// The 1000 zero bytes are fetched, but the stored hash stays "same" and the catalogue
		// keeps its 13 games.
		assertEquals("same", DataManager.prefs.getPreference("zipHash"));
		assertEquals(13, DataManager.getCountOfGames(ctx));
	}

	@Test
	public void unreadableDataFileKeepsTheCatalogue() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		DataManager.loadGameEntries(ctx);
		String loaded = DataManager.prefs.getPreference("dataInsertedForVersion");
		// an unpacked data.txt that can't be read
		new File(new PGFileManager(ctx).mLocation, "data.txt").mkdirs();
		DataManager.prefs.setPreference("zipHash", "unreadable");
		// After this reload the game count and dataInsertedForVersion must match the first load.
		DataManager.loadGameEntries(ctx);
		assertEquals(13, DataManager.getCountOfGames(ctx));
		assertEquals(loaded, DataManager.prefs.getPreference("dataInsertedForVersion"));
	}
}
