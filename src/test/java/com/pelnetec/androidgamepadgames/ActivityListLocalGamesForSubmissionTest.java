package com.pelnetec.androidgamepadgames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

public class ActivityListLocalGamesForSubmissionTest extends AppTestBase {

	static void install(String packageName, String label, int flags) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.nonLocalizedLabel = label;
		info.applicationInfo.flags = flags;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	@Test
	public void listsUncataloguedAppsAndHidesThemOnceSubmitted() throws Exception {
		startCatalog(1);
		install("org.sample.zebrarun", "Zebra Run", 0);
		install("org.sample.newgame", "new Game", 0);
		install("org.sample.settings", "System Thing", ApplicationInfo.FLAG_SYSTEM);
		install("com.example.skyfort", "Sky Fort", 0);
		ActivityListLocalGamesForSubmission submit =
				openFromMain("app://submit_games", ActivityListLocalGamesForSubmission.class);
		waitForWork();
		String html = page(submit);
		assertHas(html, "App.launchUpdateGame(\"org.sample.newgame\", \"new Game\")", "<h1>Zebra Run</h1>");
		assertTrue(html.indexOf("new Game") < html.indexOf("Zebra Run"));
		assertFalse(html.contains("org.sample.settings") || html.contains("com.example.skyfort")
				|| html.contains("<p>com.pelnetec.androidgamepadgames</p>"));

		ActivityListLocalGamesForSubmission.SubmitJSInterface app = (ActivityListLocalGamesForSubmission.SubmitJSInterface)
				shadowOf(submit.mWebView).getJavascriptInterface("App");
		app.launchUpdateGame("org.sample.newgame", "new Game");
		Intent request = shadowOf(submit).peekNextStartedActivityForResult().intent;
		assertEquals("yes", request.getStringExtra("isNew"));
		ActivityUpdateGame form = opened(submit, ActivityUpdateGame.class);
		String formHtml = page(form);
		assertHas(formHtml, "new Game", "submit this game to Android Gamepad Games");
		assertFalse(formHtml.contains("delete_cb"));

		ActivityUpdateGameTest.submit(form, "gamepad_cb_3=3");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		shadowOf(submit).receiveResult(request, shadowOf(form).getResultCode(), null);
		ShadowLooper.idleMainLooper();
		html = page(submit);
		assertFalse(html.contains("org.sample.newgame"));
		assertHas(html, "Zebra Run", "checked=checked>Hide previously submitted?");

		fromPage(() -> app.setHideAlready("false"));
		html = page(submit);
		assertHas(html, "<p>org.sample.newgame</p><p class='already-submitted'>");
		assertFalse(html.contains("checked=checked>Hide"));
	}
}
