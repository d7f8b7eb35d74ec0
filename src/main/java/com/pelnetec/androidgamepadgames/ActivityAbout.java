/*
 * Shows an about page in the web view, with the app version read from the package manager and a
 * button that removes the downloaded data update. The page's button calls the bridge's
 * deleteUpdateFiles, which asks for confirmation on the UI thread. On Yes it sets mode, shows a
 * progress dialog and starts a thread over this activity's run(). run() resets the stored hashes,
 * deletes the files, reloads the game entries and messages handlerFinishThread, which dismisses
 * the progress dialog and shows a closing dialog on the main thread. The mode field is written on
 * the UI thread before the thread starts and read inside run().
 */
package com.pelnetec.androidgamepadgames;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;

public class ActivityAbout extends PGBasicWebView implements Runnable {

	Context myContext;
	Prefs prefs;
	PGFileManager pgFileManager;
    private PackageManager myPackageManager;
    Runnable myRunnable;
    /**
     * run() does the deletion only when this equals MODE_DELETE_UPDATE; the Yes button sets it
     * just before starting the thread.
     */
    int mode=0;
    
    //modes:
    public static final int MODE_DELETE_UPDATE = 200;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// false: not the main screen, so onResume reloads the shared head when it was lost.
		super.onCreate(savedInstanceState, false);
		
        myPackageManager = getPackageManager();
		myContext = this;
		// Kept so the anonymous click listener can start a Thread over this activity, since inside
		// the listener "this" is the listener.
		myRunnable = this;
		
		prefs = new Prefs(myContext);
		pgFileManager = new PGFileManager(myContext);
		
		// Registered under the name "App" because the page's button calls App.deleteUpdateFiles().
		mWebView.addJavascriptInterface(new AboutJsInterface(), "App");

		DataManager.updateUiFromIabResult(this,mWebView);  
		displayAboutPage();
   }

	@Override
	public void onResume() {
		super.onResume();
		// The head and data are restored before the page is rebuilt, so the redraw runs with them
		// in place.
		if (HTMLManager.stylesAndHead==null||HTMLManager.stylesAndHead.equals("")) {
			HTMLManager.loadStylesAndHead(mContext);
			DataManager.init(mContext);
			displayAboutPage();
		}
	}


	public void displayAboutPage() {
		StringBuilder html = new StringBuilder();

		html.append("<div class='page-content'>");
		html.append("<h1 style='margin-bottom: 0px; padding-bottom: 3px;'>About / Submit a game</h1>");

		// get version name
		String appVersionName = "";
		// If the lookup throws, appVersionName stays empty and the page shows "Version: " with
		// nothing after it.
		try {
			PackageInfo pinfo = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			appVersionName = pinfo.versionName;
		} catch (Exception e) {
			// do nothing
		}

		html.append("<br><div><a href='http://lanternapps.example'>Lantern Apps</a></div><div>Version: "+appVersionName+"</div><hr>"
				+ "   <input type='button' value='Delete update files and data' onClick='App.deleteUpdateFiles();'> ");

			html.append("<p>This list is maintained by hand, through the website controllerlist.example.</p>" +
					"<p>If you would like to submit a game to this list, " +
					"you may do so in-app from the Main Screen, or visit:</p>" +
					"<div style='text-align:center; font-size: 1.3em;'><a href='http://controllerlist.example'>http://controllerlist.example</a></div>" +
					"<p>(you may want to use a desktop computer to fill out the submission form)</p>" +
					"<br><br>" +
					"<p>All content in this app is Copyright (c) the respective owners.  " +
					"Lantern Apps makes no claim to the images or descriptions visible, and " +
					"makes no claims as to the functionality of the games.</p>" +
					"<p>The main icon for this app is distributed under the Creative Commons (CC-BY) license.  The creator is: " +
						"Mira Holt (http://miraholt.example/)</p>"+
					"<p>The Browse icon used on the Main Screen is based off an icon created by Tomas Berg (http://tomasberg.example)</p>");
		
		html.append("</div>");

		// The fragment is shown with the title "About" and the back label "Back".
		HTMLManager.displayInBrowser(mWebView, html.toString(), "About", "Back");
	}
	
	

    /**
     * Runs on the worker thread, never the UI thread. zipHash is set to the current time in
     * milliseconds, so it gets a new value on each run, and downloadZipHash is emptied.
     * deleteFilesInDir then clears the file manager's location, and the entries are reloaded from
     * what remains.
     */
    @Override
    public void run() {
    	
    	if (mode==MODE_DELETE_UPDATE) {
    		prefs.setPreference("downloadZipHash","");
    		prefs.setPreference("zipHash", ""+System.currentTimeMillis());
    		pgFileManager.deleteFilesInDir(pgFileManager.mLocation);

    		DataManager.loadGameEntries(myContext);
    	}
    	
		// Sent whatever mode is, so the progress dialog is dismissed even when no deletion ran.
		handlerFinishThread.sendEmptyMessage(0);
    }     

    /**
     * Created while the activity is built on the main thread, so handleMessage runs there, where
     * dialogs may be dismissed and shown.
     */
    private Handler handlerFinishThread = new Handler() {
		@Override 
        public void handleMessage(Message msg) {
			// This is the dialog that the Yes handler showed before it started the thread.
			DataManager.progressDialog.dismiss();
			
			new AlertDialog.Builder(mContext)
			.setTitle("Done!")
			
			.setMessage("The last data update package has been deleted.  " +
					"The app is now reverted to the last time you downloaded it.")
			
			.setPositiveButton("Ok",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							dialog.dismiss();
						}
					})

			.setIcon(R.drawable.ic_launcher).show();
			
    	}
	};

	class AboutJsInterface {

		/**
		 * Called from page script; it closes the whole activity.
		 */
		@JavascriptInterface
		public void navGoBack() {
			finish();
		}
		
		@JavascriptInterface
		public void deleteUpdateFiles() {
			// Page script calls this on the WebView's bridge thread; the dialog belongs on the UI thread.
			runOnUiThread(new Runnable() {
				public void run() {
			new AlertDialog.Builder(mContext)
					.setTitle("Delete Update?")
					
					.setMessage("This will remove the latest data & files update the app "
							+ "downloaded, and revert back to the way it was when you first "
							+ "installed the app.  You should only need to do this if there "
							+ "was a problem installing an update.  "
							+ "Do you wish to proceed?")
					
					.setPositiveButton("Yes",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Set before t.start(), so the new thread sees the value when
									// it reads mode in run().
									mode = MODE_DELETE_UPDATE;
									dialog.dismiss();
									DataManager.showProgressDialog(myContext, "", 
											"Deleting last update...");
									// The file work runs off the UI thread; run() reports back
									// through handlerFinishThread.
									Thread t = new Thread(myRunnable);
									t.start();
								}
							})

					.setNegativeButton("Nevermind!",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							})

					.setIcon(R.drawable.ic_launcher).show();
				}
			});
		}

		
	}
	
}
