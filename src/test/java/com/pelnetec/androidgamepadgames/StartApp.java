package com.pelnetec.androidgamepadgames;

import org.junit.Test;

/** The README's start command: the app in its host, Robolectric, printing the main page. */
public class StartApp extends AppTestBase {

	@Test
	public void start() throws Exception {
		// Prints rather than asserts, so only an exception fails it.
		System.out.println(page(startApp()));
	}
}
