/*
 * Builds an HTML form in the WebView where the user reports which gamepads a game supports, adds
 * options and a comment, and sends the result to DataManager from a background thread. onCreate
 * reads the id, isNew and newTitle extras, installs the "App" JavaScript bridge and a
 * WebViewClient that hands links to an external viewer, then renders the page. The bridge's
 * submitUpdateForm stores the values, switches mode to MODE_SUBMIT_VALUES, shows a progress dialog
 * and starts this activity's run() on a new thread. run() submits and then messages
 * handlerFinishThread, which dismisses the dialog and shows an error or success alert. The threads
 * share mode, submittingValues and DataManager.lastErrorCode.
 */
package com.pelnetec.androidgamepadgames;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Iterator;
import java.util.Map;

/**
 * Implements Runnable so that the activity itself is the body of the worker thread started by the
 * bridge.
 */
public class ActivityUpdateGame extends PGBasicWebView implements Runnable {
	String gameId = "";
	/**
	 * Stays null until the extras are read. Only "no" means an existing game, and any other value
	 * is treated as a new submission.
	 */
	String isNew = null;
	String newTitle = "";
	Context myContext;
	
	/**
	 * Holds this activity so that the anonymous Runnable inside the bridge can start a thread on
	 * the activity's run().
	 */
	public Runnable mRunnable;
	/**
	 * Set by the bridge before the worker starts and read by run() as the payload passed to
	 * DataManager.submitGameUpdate.
	 */
	public String submittingValues;
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, false);
		myContext = this;
		mRunnable = this;
		
		// Page script reaches UpdateJSInterface through the name "App".
		mWebView.addJavascriptInterface(new UpdateJSInterface(), "App");
		
		
		mWebView.setWebViewClient(new WebViewClient() {
		    @Override
		    public boolean shouldOverrideUrlLoading(WebView v, String url) {
		    	DebugCT.log("HERE FOR URL:"+url);
		    	// every link, app:// included, is handed to an external viewer
		    	Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		    	startActivity(browserIntent);
		    	// Returning true keeps the WebView from loading the URL itself, so the form stays
		    	// on screen.
		    	return true;
		        
		    }
		});
		
		Bundle b = getIntent().getExtras();
		if (b != null) {
			// Keys that are missing from the extras come back as null.
			gameId = b.getString("id");
			isNew = b.getString("isNew");
			newTitle = b.getString("newTitle");
		}
		// Gives the later isNew.equals calls a non-null receiver. With no extras at all, the page
		// opens in existing-game mode.
		if (isNew == null) isNew = "no";
	
		DataManager.updateUiFromIabResult(this, mWebView);
		
		displayUpdateGamePage(gameId);
	}
	
    public void onResume() {
 		super.onResume();
 		
 		// If the shared HTML head is empty, the head and DataManager are reloaded and the activity
 		// closes instead of showing a page built without them.
 		if (HTMLManager.stylesAndHead == null || HTMLManager.stylesAndHead.equals("")) {
			HTMLManager.loadStylesAndHead(mContext);
			DataManager.init(mContext);
			finish();
		}
 
    }
    
    public boolean onCreateOptionsMenu(Menu menu) {
		//initialize menu and its items
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.activity_main, menu);
		return true;
	}
    
    public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_about:
			Intent myIntent = new Intent();
			myIntent.setClass(myContext, ActivityAbout.class);
			startActivity(myIntent);
			return true;
			
		default:
			return super.onOptionsItemSelected(item);
		}
	}
    
    
    /**
     * For an existing game, the entry is looked up by id, and an empty GameEntry is kept when the
     * lookup returns null. For a new game, only the title from the extras is set. The finished
     * HTML goes to HTMLManager.displayInBrowser.
     */
    public void displayUpdateGamePage(String id) {
		StringBuilder html = new StringBuilder();
		GameEntry foundGE;
		foundGE = new GameEntry();
		
		// The prefs must exist before the name and email are read below and before the bridge
		// writes them.
		if (DataManager.prefs == null) DataManager.prefs = new Prefs(mContext);
		
		if (isNew.equals("no")) {
			GameEntry test = DataManager.getGameEntryWithId(id, mContext);
			if (test != null) foundGE = test;
		} else {
			foundGE.title = newTitle;
		}
	   	
	   	html.append("<div class='page-content'>");
	   	
	   	// A null title is concatenated into the heading as the text "null".
	   	String titleText = foundGE.title != null ? TextUtils.htmlEncode(foundGE.title) : null;
	   	html.append("<h1>Submit Update<br><span style='color: orange;'>"+titleText+"</span></h1>");
	   	
	   	
	   	// True once run() has called addToSubmitted for this id after a submission with error code
	   	// 0.
	   	if (DataManager.hasBeenSubmitted(myContext, id)) {
	   		html.append("<h2>Please note: you have already submitted details about this game.  Use the form below to replace your original submission.</h2>");
	   	}
	   	
	   	// Icons for the two listed ids live under a different folder with a .png suffix; every
	   	// other id uses the datapack icon that GameEntry shows.
	   	String iconPath = "file:///android_asset/datapack/"+id+"_icon.png.112.jpg";
	   	if (id.equals("com.pelnetec.apc") || id.equals("com.pelnetec.apcfree") ) {
	   		iconPath = "file:///android_asset/special/"+id+"_icon.png.112.png";
	   	}
	   	
	   	// The icon is drawn only for existing games, since a new game has no datapack entry.
	   	if (isNew.equals("no")) {
	   		html.append("<img src='"+iconPath+"' width='96' style='float: left; padding-right: 5px;' />");
	   		html.append("<div>Use this form to submit an update of this game's details.  Your submission             " +
	   	   		"will be evaluated and compared against other submissions before the update becomes official.</div>");
	   	} else {
	   		html.append("<div>Use this form to submit this game to Android Gamepad Games!  Your submission             " +
	   	   		"will be evaluated and compared against other submissions before the update becomes official.</div>");
	   	}
	   	
	   	
	   	html.append("<form id='update-form'>");
	   	
	   	html.append("<div style='clear: both; padding-top: 20px;'><b>Please select which gamepads are supported:</b></div>");
	   	
	   	
	   	// Each taxonomy term becomes a checkbox named gamepad_cb_<tid>, in the map's own iteration
	   	// order. A box is pre-checked when the entry's features contain that id. For a new game,
	   	// the features come from a fresh GameEntry. Term 8 is skipped.
	   	Iterator<Map.Entry<Integer, String>> iterator = DataManager.taxonomyTerms.entrySet().iterator();
 		while (iterator.hasNext()) {
 			Map.Entry<Integer, String> entry = iterator.next();
 			int tid = entry.getKey();
 			String f = entry.getValue();
 			
 			String sel = "";
 			if (tid != 8) {
 				if (foundGE.features.contains(tid)) {
 					sel = "checked=checked";
 				}
 				html.append("<label><input type='checkbox' name='gamepad_cb_"+tid+"' value='"+tid+"' "+sel+" />"+f+"</label>");
 			}
 			
 		}
 		
 		
 		
 		html.append("<div style='padding-top: 20px;'><b>Other options for this game:</b></div>");
 		html.append("<label><input type='checkbox' name='nominate_cb' value='yes' />Nominate for \"Featured & Favorites\"</label>");
 		// The removal option makes sense only for a game that is already listed.
 		if (isNew.equals("no")) {
 			html.append("<label><input type='checkbox' name='delete_cb' value='yes' /><span style='color: pink;'>This game should be removed                                                                           " +
 	   	   	        "<div style='font-size: 0.8em;'>Please explain below</div></span></label>");
 		}
 		
 		
 		html.append("<div style='padding-top: 20px;'><b>(Optional) Comment:</b></div>");
 		html.append("<textarea name='comment' data-theme='c'></textarea>");
 		
 		
 		
 		// These are the values saved by submitUpdateForm on the previous submission, used here to
 		// pre-fill the fields.
 		String yourName = DataManager.prefs.getPreference("yourName");
 		String yourEmail = DataManager.prefs.getPreference("yourEmail");
 		// the stored values go inside quoted HTML attributes
 		if (yourName != null) yourName = TextUtils.htmlEncode(yourName);
 		if (yourEmail != null) yourEmail = TextUtils.htmlEncode(yourEmail);
 		html.append("<div style='padding-top: 10px;'><b>(Optional) Your name & email - will be kept private:</b></div>"+ 
 	   	        "       <input type='text' name='your_name' id='your_name' value='"+yourName+"' placeholder='Your name' data-mini='true' /> "+
 	   	        "       <input type='text' name='your_email' id='your_email' value='"+yourEmail+"' placeholder='Your email' data-mini='true' /> "
 	   	    );
 	   	
 		html.append("<div style='padding-top: 20px; text-align: right;'><a href='javascript:submitUpdateForm();' data-role='button' data-inline='true' data-theme='b' data-icon='cloud'>Submit!</a></div>");
 		
 		html.append("</form>");
 		
 		html.append("<div style='padding-top: 40px; font-size: 0.8em;'><hr>Fine print:                          "+
 				"By submitting any information through this app, you agree to the Terms of Service, available here: " + 
 				"  <a href='http://app-terms.example/tos'>http://app-terms.example/tos</a>.  Please read carefully, and only proceed with your submission if you have fully read, understand, and agree to the Terms of Service.</div>");
 		
 		html.append("<br><br><br>");
	   	html.append("</div>");
	   	// The game title goes to the page header and "Back" labels the return control.
	   	HTMLManager.displayInBrowser(mWebView, html.toString(), foundGE.title, "Back");
	   	
	   	
	}
    
    
    /**
     * Runs on the worker thread. It submits only in MODE_SUBMIT_VALUES and marks the game as
     * submitted only when lastErrorCode is 0.
     */
    public void run() {
        
		if (mode == MODE_SUBMIT_VALUES) {
			DataManager.submitGameUpdate(myContext, submittingValues, gameId);
			if (DataManager.lastErrorCode == 0) {
				DataManager.addToSubmitted(myContext, gameId);
				
			}
			
		}
		
		// Always posted, so the progress dialog is dismissed on the UI thread on both success and
		// failure.
		handlerFinishThread.sendEmptyMessage(0);
		
		
    }
    
    
    static final int MODE_DISPLAY_NORMAL = 0;
    static final int MODE_SUBMIT_VALUES = 100;
	/**
	 * Switched to MODE_SUBMIT_VALUES by the bridge before the worker starts.
	 */
	int mode = MODE_DISPLAY_NORMAL;
    
    
	/**
	 * The no-argument Handler binds to the looper of the thread that creates the activity, so the
	 * dialogs below run on the UI thread.
	 */
	private Handler handlerFinishThread = new Handler() {
        public void handleMessage(Message msg) {
        	
        	DataManager.progressDialog.dismiss();
        	
        	// The code is reset to 0 before the alert so that a later attempt starts clean.
        	// Pressing OK closes the activity without setting a result.
        	if (DataManager.lastErrorCode > 0) {
        		DataManager.lastErrorCode = 0;
        		
        		new AlertDialog.Builder(mContext)
    		    .setTitle("Oops!")
    		    .setMessage("It looks like there was an issue with your submission.  Either you are not fully connected to the Internet, or the server is temporarily down.  Please try again later.")
    		    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
    		        public void onClick(DialogInterface dialog, int which) { 
    		            finish();
    		        }
    		     })
    		     .setIcon(android.R.drawable.ic_dialog_alert)
    		     .show();
        		
        		
        		
        	} else {
        		// On success, RESULT_OK is set before finishing so the calling activity can tell
        		// that a submission went through.
        		if (mode == MODE_SUBMIT_VALUES) {
            		DebugCT.log("we are done submitting.");
            		
            		
            		
            		new AlertDialog.Builder(mContext)
            	    .setTitle("Success!")
            	    .setMessage("Thank you for your submission!  It's thanks to people like you that Android Gamepad Games keeps getting better and better!")
            	    .setPositiveButton("Yay for me!", new DialogInterface.OnClickListener() {
            	        public void onClick(DialogInterface dialog, int which) { 
            	            setResult(RESULT_OK);
            	            finish();
            	        }
            	     })
            	     .setIcon(R.drawable.ic_launcher)
            	     .show();
                	
            	} 
            } 
        	
        	
        }
    };
	
	
	
	
	
	
	/**
	 * Its methods are invoked by page script through the "App" name, not on the UI thread.
	 */
	class UpdateJSInterface {
		@JavascriptInterface
		public void navGoBack() {
			finish();
		}
		
		@JavascriptInterface
		public void loadInBrowser(String url) {
			// Opens the URL from page script in an external viewer, just as the WebViewClient does
			// with tapped links.
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			startActivity(browserIntent);
		}
		
		/**
		 * Called from page script, not the UI thread, so the progress dialog and the worker start on
		 * the UI thread. Name and email are saved for pre-filling the next form; null leaves the
		 * stored value unchanged.
		 */
		@JavascriptInterface
		public void submitUpdateForm(String values, String yourName, String yourEmail) {
			if (yourName != null) DataManager.prefs.setPreference("yourName", yourName);
			if (yourEmail != null) DataManager.prefs.setPreference("yourEmail", yourEmail);
			
			// Both fields are assigned before Thread.start, and start guarantees that the new
			// thread sees these writes.
			submittingValues = values;
			mode = MODE_SUBMIT_VALUES;
			
			runOnUiThread(new Runnable() {
				public void run() {
			DataManager.showProgressDialog(mContext, "", "Submitting...");
			
	        Thread t = new Thread(mRunnable);
	        t.start();
				}
			});
			
		}
	}
	
}
