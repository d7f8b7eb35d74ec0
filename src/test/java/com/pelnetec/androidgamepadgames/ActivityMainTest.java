package com.pelnetec.androidgamepadgames;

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
}
