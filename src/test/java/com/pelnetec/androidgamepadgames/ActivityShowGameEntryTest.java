package com.pelnetec.androidgamepadgames;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;

public class ActivityShowGameEntryTest extends AppTestBase {

	@Test
	public void fullListingWithGooglePlayLink() throws Exception {
		ActivityListGames list = openFromMain("app://browse", ActivityListGames.class);
		assertHas(page(list), "app://show_entry~~0~~Browse~~com.example.cavequest");
		follow(list, "app://show_entry~~0~~Browse~~com.example.cavequest");
		ActivityShowGameEntry entry = opened(list, ActivityShowGameEntry.class);

		assertHas(page(entry), "<h1>Cave Quest</h1>", "datapack/com.example.cavequest_icon.png.112.jpg",
				"$2.99", "width:93.99999%", "(3400)", "Lantern Forge", "Adventure",
				"datapack/com.example.cavequest_screen1.png.256.jpg",
				"<li>Xperia PLAY</li><li>Keyboard</li><li>Xbox 360/PS3/Generic HID/USB</li>",
				"find the lamp, map the tunnels", "Submit update / correction", ">Browse</a>",
				"App.loadInBrowser(\"https://play.google.com/store/apps/details?id=com.example.cavequest\")");

		((ActivityShowGameEntry.EntryJSInterface) shadowOf(entry.mWebView).getJavascriptInterface("App"))
				.loadInBrowser("https://play.google.com/store/apps/details?id=com.example.cavequest");
		Intent store = shadowOf(entry).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("https://play.google.com/store/apps/details?id=com.example.cavequest", store.getDataString());
	}

	@Test
	public void unknownGameSaysNotFound() throws Exception {
		ActivityListGames list = openFromMain("app://browse", ActivityListGames.class);
		follow(list, "app://show_entry~~0~~Browse~~com.example.gone");
		assertHas(page(opened(list, ActivityShowGameEntry.class)), "Sorry-- couldn't find entry.");
	}
}
