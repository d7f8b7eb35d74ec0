/*
 * Shows a help and FAQ page built from the asset file help.html.txt in the web view. The page gets
 * a script bridge that can only close the activity. The options menu has an item that opens the
 * about screen. If the shared head was lost while paused, onResume reloads it and the data, then
 * redraws the page.
 */
package com.pelnetec.androidgamepadgames;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.JavascriptInterface;

public class ActivityHelp extends PGBasicWebView {

	Context myContext;

    private PackageManager myPackageManager;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, false);

        myPackageManager = getPackageManager();
		myContext = this;
		
		// Registered as "App" so page script can call navGoBack().
		mWebView.addJavascriptInterface(new HelpJsInterface(), "App");

		DataManager.updateUiFromIabResult(this,mWebView);  
		displayHelpPage();
   }
	

	@Override
	public void onResume() {
		super.onResume();
		if (HTMLManager.stylesAndHead==null||HTMLManager.stylesAndHead.equals("")) {
			HTMLManager.loadStylesAndHead(mContext);
			DataManager.init(mContext);
			displayHelpPage();
		}
	}
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_main, menu);
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean rtn = false;
        
        // Only the about item is handled here; any other item goes to the superclass, whose result
        // is returned.
        switch (item.getItemId()) {
            case R.id.menu_about:
                Intent myIntent = new Intent();
                
                myIntent.setClass(myContext, ActivityAbout.class);
                startActivity(myIntent);
                rtn = true;
                break;
                
  
            default:
                rtn = super.onOptionsItemSelected(item);
                break;
        }
        
        return rtn;
    }

	
	public void displayHelpPage() {

		String fileText = DataManager.getAssetFileContents(myContext, "help.html.txt");
		
		// Concatenating with "" turns a null result into the text "null" instead of passing null
		// on.
		String htmlOutput = "" + fileText;

		// The page is shown with the title "Help & FAQ" and the back label "Main".
		HTMLManager.displayInBrowser(mWebView, htmlOutput, "Help & FAQ", "Main");
	}
	
	class HelpJsInterface {

		@JavascriptInterface
		public void navGoBack() {
			finish();
		}
		
	}
	
}
