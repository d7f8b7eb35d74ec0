package com.pelnetec.androidgamepadgames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class ActivityMainTest extends AppTestBase {

	@Test
	public void startShowsCountOfBundledGamesAndBrowseOpensTheList() throws Exception {
		ActivityMain main = startApp();
		String html = page(main);
		assertHas(html, "banner1_3.png", "13 games in the catalogue", "jquery.mobile.min.js",
				"app://my_games", "app://submit_games", "app://help", "app://about");

		follow(main, "app://browse");
		ActivityListGames list = opened(main, ActivityListGames.class);
		assertHas(page(list), "Browse (page 1/2)");
	}

	@Test
	public void startInstallsDataUpdateAndTellsOfNewerVersion() throws Exception {
		startCatalog(2);
		putDataUpdate("hash42", "Update One", "Update Two", "Update Three");
		ActivityMain main = startApp();
		assertHas(page(main), "3 games in the catalogue", "A newer version of this app is available");
		assertEquals("hash42", DataManager.prefs.getPreference("zipHash"));

		follow(main, "app://browse");
		String list = page(opened(main, ActivityListGames.class));
		assertHas(list, "Update One", "Update Three");
		assertFalse(list.contains("Cave Quest"));
	}

	@Test
	public void startWithoutDataUpdateKeepsTheBundledGames() throws Exception {
		startCatalog(1);
		String html = page(startApp());
		assertHas(html, "13 games in the catalogue");
		assertFalse(html.contains("newer version"));
		assertFalse(DataManager.zipUpdateIsReady);
	}
}
