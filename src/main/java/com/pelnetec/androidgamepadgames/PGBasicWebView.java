package com.pelnetec.androidgamepadgames;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Base of every screen: an Activity whose content is one WebView, with the ad area under it.
 */
public class PGBasicWebView extends Activity {

	WebView mWebView;
	Context mContext;

	/**
	 * isMainScreen is true only for the main screen, which loads the shared head and styles and
	 * the gamepad terms before its first page; the other screens reload them in onResume when the
	 * process was restarted.
	 */
	public void onCreate(Bundle savedInstanceState, boolean isMainScreen) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_main);
		mWebView = (WebView) findViewById(R.id.webView);
		mWebView.getSettings().setJavaScriptEnabled(true);

		if (isMainScreen) {
			HTMLManager.loadStylesAndHead(mContext);
			DataManager.init(mContext);
		}
	}
}
