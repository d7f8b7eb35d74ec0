package com.pelnetec.androidgamepadgames;

import org.junit.Test;

public class ActivityHelpTest extends AppTestBase {

	@Test
	public void helpShowsTheBundledPage() throws Exception {
		ActivityHelp help = openFromMain("app://help", ActivityHelp.class);
		assertHas(page(help), "<h1 style='white-space: normal; min-width: 150px;'>Help & FAQ</h1>", ">Main</a>",
				"<h2>Browse</h2>", "<h2>My Games</h2>", "Delete update files and data");
	}
}
