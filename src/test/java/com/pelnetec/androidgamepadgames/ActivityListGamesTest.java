package com.pelnetec.androidgamepadgames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;

import org.junit.Test;

public class ActivityListGamesTest extends AppTestBase {

	static boolean before(String page, String first, String second) {
		return page.indexOf(first) >= 0 && page.indexOf(first) < page.indexOf(second);
	}

	@Test
	public void browsePagesSortsAndFilters() throws Exception {
		ActivityListGames list = openFromMain("app://browse", ActivityListGames.class);
		String html = page(list);
		assertHas(html, "Browse (page 1/2)", "app://show_list~~1~~~~none", "<option value='8' >Featured & Favorites",
				"app://show_list~~0~~::newest~~none", "app://show_list~~0~~::rating~~none");
		assertTrue(before(html, "Cave Quest", "Farm Tiles"));
		assertHas(html, "<span class='price'>Free</span>", "(12K+)", "See full listing");
		assertFalse(html.contains("VR Garden"));

		follow(list, "app://show_list~~1~~~~none");
		html = page(list);
		assertHas(html, "Browse (page 2/2)", "Star Hopper", "VR Garden");
		assertFalse(html.contains("Cave Quest"));

		follow(list, "app://show_list~~0~~::newest~~none");
		assertTrue(before(page(list), "VR Garden", "Rally Hill"));
		follow(list, "app://show_list~~0~~::rating~~none");
		assertTrue(before(page(list), "Robot Rumble", "Cave Quest"));

		// selectFilterSort("none") with the gamepad filter set to term 5, then to term 8
		follow(list, "app://show_list~~0~~5::none~~none");
		html = page(list);
		assertHas(html, "Browse (page 1/1)", "<option value='5' selected>", "may require</u> a helper-app", "Sky Fort");
		assertFalse(html.contains("Farm Tiles"));
		follow(list, "app://show_list~~0~~8::none~~none");
		html = page(list);
		assertHas(html, "nominated by the editors", "Neon Racer", "Pixel Puncher", "Robot Rumble");
		assertFalse(html.contains("Sky Fort") || html.contains("helper-app"));
	}

	@Test
	public void searchRanksCountsAndExplainsEmptyResults() throws Exception {
		ActivityListGames list = openFromMain("app://browse", ActivityListGames.class);
		follow(list, "app://show_list~~0~~none::search~~none");
		assertHas(page(list), "id='search-basic'", "Enter your keywords above");

		follow(list, "app://show_list~~0~~none::search~~Racing  drift");
		String html = page(list);
		assertHas(html, "Search (page 1/1)", "Search results (3)", "value='racing drift'");
		assertTrue(before(html, "Orbit Drift", "Rally Hill"));
		assertTrue(before(html, "Rally Hill", "Neon Racer"));
		// A-Z from the search page, then Back: the search page comes back with its results
		follow(list, "app://show_list~~0~~none::none~~racing drift");
		list.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertHas(page(list), "Search results (3)", "value='racing drift'");

		follow(list, "app://show_list~~0~~none::search~~ace");
		assertHas(page(list), "longer than 3 characters");
		follow(list, "app://show_list~~0~~none::search~~zeppelin");
		html = page(list);
		assertHas(html, "didn't find any results");
		assertFalse(html.contains("Search results"));
	}

	@Test
	public void backGoesThroughTheBrowseHistoryAndMenuOpensAbout() throws Exception {
		ActivityListGames list = openFromMain("app://browse", ActivityListGames.class);
		follow(list, "app://show_list~~1~~~~none");
		follow(list, "app://show_list~~0~~::rating~~none");

		list.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertHas(page(list), "Browse (page 2/2)");
		list.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertHas(page(list), "Browse (page 1/2)");
		assertFalse(list.isFinishing());

		shadowOf(list).clickMenuItem(R.id.menu_about);
		ActivityAbout about = opened(list, ActivityAbout.class);
		assertHas(page(about), "Version: 1.0", "App.navGoBack()");
		((ActivityAbout.AboutJsInterface) shadowOf(about.mWebView).getJavascriptInterface("App")).navGoBack();
		assertTrue(about.isFinishing());
	}
}
