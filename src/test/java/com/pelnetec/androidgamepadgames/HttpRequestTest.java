/*
 * Checks HttpRequest's two GET helpers against the catalogue stub's file route. The body of a
 * served file comes back with its line breaks dropped. With no server listening, get gives null
 * and getWithMobileCookies gives "timeout".
 */
package com.pelnetec.androidgamepadgames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class HttpRequestTest extends AppTestBase {

	/**
	 * The host must resolve to the local stub, which serves files from catalogFolder under this
	 * path.
	 */
	static final String FILES = "http://updates.example/sites/default/files/";

	@Test
	public void getAndGetWithMobileCookiesReturnTheBody() throws Exception {
		startCatalog(1);
		Files.write(new File(catalogFolder, "notes.txt").toPath(), "line one\nline two\n".getBytes("UTF-8"));
		assertEquals("line oneline two", HttpRequest.get(FILES + "notes.txt"));
		assertEquals("line oneline two", HttpRequest.getWithMobileCookies(FILES + "notes.txt", "mobile_id=7; other=1"));
		// The stub answers 404 for a file that isn't in the folder.
		assertNull(HttpRequest.get(FILES + "missing.txt"));
	}

	@Test
	public void unreachableServerGivesTimeout() throws Exception {
		// No startCatalog here, so nothing listens on port 80.
		assertNull(HttpRequest.get(FILES + "notes.txt"));
		assertEquals("timeout", HttpRequest.getWithMobileCookies(FILES + "notes.txt", ""));
	}
}
