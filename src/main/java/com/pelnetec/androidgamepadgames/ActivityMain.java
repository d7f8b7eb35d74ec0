package com.pelnetec.androidgamepadgames;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The main screen: loads the catalogue, links to the other screens, and checks for updates on a
 * background thread.
 */
public class ActivityMain extends PGBasicWebView implements Runnable {

	Context myContext;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// true: the base loads the shared head and styles and the gamepad terms.
		super.onCreate(savedInstanceState, true);
		myContext = this;

		mWebView.addJavascriptInterface(new MainJsInterface(), "App");

		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				DebugCT.log("HERE FOR URL:" + url);
				if (url.contains("app://")) {
					sendWebViewToCustomUri(url.replace("app://", ""));
				}
				return true;
			}
		});

		DataManager.loadGameEntries(myContext);
		DataManager.updateUiFromIabResult(this, mWebView);
		displayMainPage();

		DataManager.showProgressDialog(myContext, "", "Checking for updates...");
		Thread t = new Thread(this);
		t.start();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_about:
			sendWebViewToCustomUri("about");
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	public void displayMainPage() {
		StringBuilder html = new StringBuilder();

		if (DataManager.updateIsReady) {
			html.append("<div class='update-msg'>A newer version of this app is available on Google Play!</div>");
		}
		html.append("<div class='game-count'>" + DataManager.getCountOfGames(myContext)
				+ " games in the catalogue</div>");
		html.append("<ul data-role='listview' data-inset='true'>"
				+ "<li><a href='app://browse'>Browse</a></li>"
				+ "<li><a href='app://my_games'>My Games</a></li>"
				+ "<li><a href='app://submit_games'>Submit Games</a></li>"
				+ "<li><a href='app://help'>Help &amp; FAQ</a></li>"
				+ "<li><a href='app://about'>About</a></li>"
				+ "</ul>");

		HTMLManager.displayInBrowser(mWebView, html.toString(), "BANNER", "");
	}

	public void sendWebViewToCustomUri(String uri) {
		Class<?> screen = null;
		if (uri.equals("browse")) screen = ActivityListGames.class;
		else if (uri.equals("my_games")) screen = ActivityMyGames.class;
		else if (uri.equals("submit_games")) screen = ActivityListLocalGamesForSubmission.class;
		else if (uri.equals("help")) screen = ActivityHelp.class;
		else if (uri.equals("about")) screen = ActivityAbout.class;
		if (screen == null) return;

		Intent myIntent = new Intent();
		myIntent.setClass(myContext, screen);
		startActivity(myIntent);
	}

	/**
	 * Runs on a worker thread: asks the catalogue server for the latest version and installs a
	 * ready data update; the page is shown again through handlerFinishThread.
	 */
	@Override
	public void run() {
		DataManager.checkForUpdates(myContext);
		if (DataManager.zipUpdateIsReady) {
			DataManager.zipUpdateIsReady = false;
			DataManager.downloadZipUpdate(myContext, this);
		}
		handlerFinishThread.sendEmptyMessage(0);
	}

	private Handler handlerFinishThread = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			DataManager.progressDialog.dismiss();
			displayMainPage();
		}
	};

	class MainJsInterface {

		@JavascriptInterface
		public void navGoBack() {
			finish();
		}

	}

}
