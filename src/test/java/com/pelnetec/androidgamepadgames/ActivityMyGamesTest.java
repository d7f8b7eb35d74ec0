package com.pelnetec.androidgamepadgames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

public class ActivityMyGamesTest extends AppTestBase {

	/** Installs a package with a launcher activity through Robolectric's package manager. */
	static void installGame(String packageName) {
		ComponentName main = new ComponentName(packageName, packageName + ".Main");
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(main);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(main, launcher);
	}

	@Test
	public void installedCatalogueGamesShowLaunchAndOfferTheUpdateForm() throws Exception {
		installGame("com.example.neonracer");
		ActivityMyGames myGames = openFromMain("app://my_games", ActivityMyGames.class);
		String html = page(myGames);
		assertHas(html, "id='com.example.neonracer' href='app://launch_game~~0~~Neon Racer~~com.example.neonracer'",
				"initTapHold()");
		assertFalse(html.contains("com.example.skyfort") || html.contains("don't have any compatible games"));
		ActivityMyGames.MyGamesJsInterface app =
				(ActivityMyGames.MyGamesJsInterface) shadowOf(myGames.mWebView).getJavascriptInterface("App");

		follow(myGames, "app://launch_game~~0~~Neon Racer~~com.example.neonracer");
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		assertEquals("com.example.neonracer", shadowOf(myGames).getNextStartedActivity().getComponent().getPackageName());

		assertHas(html, "App.launchBluetooth()");
		app.launchBluetooth();
		assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(myGames).getNextStartedActivity().getAction());

		fromPage(() -> app.tapHold("com.example.neonracer"));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Submit Update or Correction?", shadowOf(dialog).getTitle().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		Intent form = shadowOf(myGames).getNextStartedActivity();
		assertEquals(ActivityUpdateGame.class.getName(), form.getComponent().getClassName());
		assertEquals("com.example.neonracer", form.getStringExtra("id"));
		assertEquals("no", form.getStringExtra("isNew"));
	}

	@Test
	public void noInstalledGamesAndUnlaunchableGame() throws Exception {
		ActivityMyGames myGames = openFromMain("app://my_games", ActivityMyGames.class);
		assertHas(page(myGames), "don't have any compatible games");

		follow(myGames, "app://launch_game~~0~~Sky Fort~~com.example.skyfort");
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		assertNull(shadowOf(myGames).getNextStartedActivity());
		assertEquals("Oops!  Couldn't launch, game not found!", ShadowToast.getTextOfLatestToast());
	}
}
