package com.pelnetec.androidgamepadgames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

public class ActivityUpdateGameTest extends AppTestBase {

	/** The update form, opened from a game's listing with "Submit update / correction". */
	static ActivityUpdateGame openForm(String gameId) throws Exception {
		ActivityListGames list = openFromMain("app://browse", ActivityListGames.class);
		follow(list, "app://show_entry~~0~~Browse~~" + gameId);
		ActivityShowGameEntry entry = opened(list, ActivityShowGameEntry.class);
		((ActivityShowGameEntry.EntryJSInterface) shadowOf(entry.mWebView).getJavascriptInterface("App"))
				.launchUpdateGame(gameId);
		return opened(entry, ActivityUpdateGame.class);
	}

	static String submit(ActivityUpdateGame form, String values) throws Exception {
		ActivityUpdateGame.UpdateJSInterface app = (ActivityUpdateGame.UpdateJSInterface) shadowOf(form.mWebView).getJavascriptInterface("App");
		fromPage(() -> app.submitUpdateForm(values, "Ann", "ann@example.com"));
		waitForWork();
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
	}

	@Test
	public void submittedUpdateIsRecordedAndThanked() throws Exception {
		startCatalog(1);
		ActivityUpdateGame form = openForm("com.example.skyfort");
		assertHas(page(form), "datapack/com.example.skyfort_icon.png.112.jpg", "name='delete_cb'",
				"name='gamepad_cb_1' value='1' checked=checked", "name='gamepad_cb_5' value='5' checked=checked",
				"name='gamepad_cb_2' value='2'  />", "javascript:submitUpdateForm();");

		assertEquals("Success!", submit(form, "gamepad_cb_1=1&comment=ok"));
		assertEquals("Ann", DataManager.prefs.getPreference("yourName"));
		assertEquals("ann@example.com", DataManager.prefs.getPreference("yourEmail"));
		assertTrue(DataManager.hasBeenSubmitted(form, "com.example.skyfort"));
		String recorded = new String(Files.readAllBytes(new File(catalogFolder, "submissions.txt").toPath()), "UTF-8");
		assertTrue(recorded.startsWith("com.example.skyfort\tgamepad_cb_1=1&comment=ok\t" + DataManager.getAppToken(form)));

		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
		assertTrue(form.isFinishing());
		// the form shown again notes the earlier submission, with name and email filled in
		assertHas(page(openForm("com.example.skyfort")), "you have already submitted details", "value='Ann'");
	}

	@Test
	public void unreachableServerShowsOops() throws Exception {
		ActivityUpdateGame form = openForm("com.example.skyfort");
		assertEquals("Oops!", submit(form, "gamepad_cb_1=1"));
		assertFalse(DataManager.hasBeenSubmitted(form, "com.example.skyfort"));
		assertEquals(0, DataManager.lastErrorCode);
	}
}
