/*
 * Lists the user's installed non-system apps that are not yet in the game catalogue, so one can be
 * picked and submitted as a new game. onCreate draws the page at once, then a worker thread (run)
 * rebuilds installedPackages and signals handlerFinishThread, which redraws on the main thread and
 * closes the loading dialog two seconds later. Redraws read installedPackages,
 * hidingAlreadySubmitted and DataManager's submitted records, so toggling the checkbox or
 * returning from a successful update redraws without rescanning packages. The page calls back
 * through the "App" bridge: setHideAlready changes the filter and launchUpdateGame opens
 * ActivityUpdateGame for a result.
 */
package com.pelnetec.androidgamepadgames;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ActivityListLocalGamesForSubmission extends PGBasicWebView implements Runnable{

	Context myContext;
	
	/**
	 * Each entry is the lowercased, trimmed label, the label, the package name and the icon
	 * resource id, joined by "~~~"; the lowercase copy in front makes the sort in
	 * loadInstalledPackages ignore case.
	 */
	ArrayList<String> installedPackages = new ArrayList<String>();
	ArrayList<String> gamesAlreadySubmitted = new ArrayList<String>();
	/**
	 * Package names left out of the scan whatever the other checks say.
	 */
	ArrayList<String> knownSkipPackages = new ArrayList<String>();

	/**
	 * Read on every redraw and set from the page's checkbox through setHideAlready; true drops
	 * titles DataManager reports as already submitted, false shows them with a note.
	 */
	public boolean hidingAlreadySubmitted = true;
	
	/**
	 * Request code sent with ActivityUpdateGame; onActivityResult redraws only when this code
	 * comes back with RESULT_OK.
	 */
	final int ACTIVITY_UPDATE_GAME = 1000;
	
    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState, false );
        myContext = this;
        
        // Exposes the bridge as window.App; the checkbox's onChange and each row's javascript:
        // link call into it.
        mWebView.addJavascriptInterface(new SubmitJSInterface(), "App"); 
        
        
        mWebView.setWebViewClient(new WebViewClient(){
     	   @Override
     	    public boolean shouldOverrideUrlLoading(WebView view, String url){
     		   DebugCT.log("HERE FOR URL:" + url);
     		   
     			Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
     				    Uri.parse(url));
     				startActivity(intent);
     				return true;
     	   }
     	});
        
        
   		// Added before the worker thread starts below so the scan already sees it, which keeps
   		// this app's own package out of the list.
   		knownSkipPackages.add("com.pelnetec.androidgamepadgames");
   		
        // Stays up until handlerFinishThread dismisses it two seconds after the scanned list is
        // drawn.
        DataManager.showProgressDialog( this, "", "Loading..." );
   		Thread t = new Thread( this );
   		t.start();
        
		DataManager.updateUiFromIabResult( ActivityListLocalGamesForSubmission.this, mWebView );

   		// This first draw runs before the scan finishes, so the list may be empty or partial; the
   		// handler draws again once run completes.
   		displayListLocalGamesPage();
    }
    
    /**
     * Runs on the worker thread. An app is kept only if it is not a system package, not in
     * knownSkipPackages and has no catalogue entry (getGameEntryWithId returns null).
     */
    private void loadInstalledPackages(){
    	
    	installedPackages.clear();
    	
        //======================================================================================
        // Load installed programs
        //======================================================================================
		
        PackageManager pm = this.getPackageManager();

     	List<PackageInfo> packages = pm.getInstalledPackages( 0 );
    	for ( PackageInfo packageInfo : packages ) {

  			if ( isSystemPackage( packageInfo ) ) {
                continue; // We don't care about System packages
  			}

  			String packageName = packageInfo.packageName;

  			String appName = packageInfo.applicationInfo.loadLabel( pm ).toString();
  			
            
  			if(knownSkipPackages.contains(packageName)) continue;
            
  			GameEntry test = DataManager.getGameEntryWithId( packageName, mContext );
        
	        if ( test != null ) 
	        	continue;

  			pm.getApplicationIcon( packageInfo.applicationInfo );
  			String iconNum = packageInfo.applicationInfo.icon + "";

  			// Example: label "Zeta" with package com.a.zeta gives "zeta~~~Zeta~~~com.a.zeta~~~"
  			// plus the icon id; because the key is lowercase, "alpha" still sorts ahead of it, and
  			// equal keys fall back to the label, then the package name.
  			installedPackages.add( appName.toLowerCase().trim() + "~~~" + appName + "~~~" + packageName + "~~~" + iconNum );
  		

        }
        
	    Collections.sort(installedPackages);
	    

    }
    
    public void onResume() {
		super.onResume();

        // When HTMLManager's cached head markup is null or empty, it and DataManager are reloaded
        // and the page is redrawn; otherwise resuming leaves the page as it is.
        if(HTMLManager.stylesAndHead == null || HTMLManager.stylesAndHead.equals("")){
			HTMLManager.loadStylesAndHead(mContext);
			DataManager.init( mContext );
   		   displayListLocalGamesPage();
        }
        
  	}   
    
    @Override
    public boolean onCreateOptionsMenu( Menu menu ) {
        getMenuInflater().inflate( R.menu.activity_main, menu );
        return true;
    }
     
    @Override
    public boolean onOptionsItemSelected( MenuItem item ) {
        switch ( item.getItemId() ) {
    		case R.id.menu_about: {
    			Intent myIntent = new Intent();
    			myIntent.setClass(myContext, ActivityAbout.class);
    			startActivity( myIntent );
    			return true;
    		}
            default:
            	return super.onOptionsItemSelected( item );
        }
    }    
    
    
    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent data ) {
        // Redraws from the current list so a title just submitted picks up its already-submitted
        // state; packages are not rescanned.
        if ( requestCode == ACTIVITY_UPDATE_GAME && resultCode == RESULT_OK ) {
    		DebugCT.log( "Refreshing screen..." );
    		Toast.makeText(myContext, "Updating screen...", Toast.LENGTH_LONG).show();
    		displayListLocalGamesPage();
        }
    }    
    
    /**
     * Rebuilds the whole page from installedPackages in its current order and replaces the WebView
     * content; every caller reaches it on the main thread.
     */
    public void displayListLocalGamesPage(){
    	StringBuilder html = new StringBuilder();

    	html.append( "<div class='page-content'>" );
    	
    	html.append("<div class='submit-disclaimer'>" +
    			"           These are apps & games you have installed, which <u><b>are not</b> already listed</u> in this app. " + 
	    		"            To update or correct a game already in this app, select that game under Browse, and tap the 'Update / Correction' button.   " + 
	    		"<br><br>   You may also submit games by visiting AndroidGamepadGames.com from your desktop computer.    <hr>" + 
	    		" </div>" );
   
    	
    	String sel = "";
    	// The checkbox is drawn checked when hiding is on, so its state carries over each redraw.
    	if(hidingAlreadySubmitted) sel = "checked=checked";      
    	html.append("<label><input type='checkbox' value='yes' onChange='App.setHideAlready(this.checked);' " + sel + ">Hide previously submitted?</label>");
    	
    	// jQuery Mobile listview attributes; data-filter adds a search box that filters these rows
    	// in the page.
    	html.append( "<ul data-role='listview' data-filter='true' data-filter-theme='b' data-inset='true'>" );
   	
    	
    	// Any exception, such as an entry with fewer than three fields, ends the loop; rows
    	// already built are kept and the list is still closed and shown.
    	try{
    	 for(int t=0;t<installedPackages.size();t++){
    		 
    		 final String[] temp = installedPackages.get(t).split("~~~");

    		 
    		 String appName = temp[1].trim();
    		 String packageName = temp[2].trim();

    		 // App labels come from other apps: escape them for the JS string and the HTML around it
    		 String htmlName = TextUtils.htmlEncode( appName );
    		 // Backslashes are doubled before quotes are escaped so the escape backslashes just
    		 // added are not doubled again. Example: Say "Hi" becomes Say \"Hi\", then Say
    		 // \&quot;Hi\&quot; inside the single-quoted href, which the browser decodes before
    		 // running the script.
    		 String jsName = TextUtils.htmlEncode( appName.replace("\\", "\\\\").replace("\"", "\\\"") );

    		 String extra = "";
    		 
    		 if(DataManager.hasBeenSubmitted(myContext, packageName)){
    			 // Submitted titles are skipped while hiding, otherwise kept with the note below.
    			 if(hidingAlreadySubmitted) continue;
    			 extra = "<p class='already-submitted'>You have previously submitted this title.</p>";
    		 }
    		 
    		 html.append("<li>" +
    		 		"           <a href='javascript:App.launchUpdateGame(\"" + packageName + "\", \"" + jsName + "\");'>" +
    		 		"       <h1>" + htmlName + "</h1>" +
    		 		"   <p>" + packageName + "</p>" + 
    		 		extra + 
    		 		"</a>" +
    		 		"       </li>" 
    		 		);
    		 
    	 }
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    	
    	html.append( "</ul>" );
    	
    	html.append( "</div>" );
        HTMLManager.displayInBrowser(mWebView, html.toString(), "Submit Games", "Main");

    }
    
    

    private boolean isSystemPackage( PackageInfo pkgInfo ) {
        return (pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM ) != 0;
    } 
 
     
      
     
      
    @Override
    public void run() {
    	
        loadInstalledPackages();

   		// The message content is ignored; its arrival tells the main thread the scan is done.
   		handlerFinishThread.sendEmptyMessage(0);

    	
    }
    
    

   /**
    * Created while the activity is constructed on the main thread, so handleMessage runs there and
    * may touch the WebView.
    */
   private Handler handlerFinishThread = new Handler() {

       @Override
       public void handleMessage(Message msg) {
			displayListLocalGamesPage();
			
		    Handler handler = new Handler();
		    // The loading dialog closes 2000 ms after the redraw is issued rather than at once.
		    handler.postDelayed(new Runnable() {
		      @Override
		      public void run() {
		    	  DataManager.progressDialog.dismiss();
		      }
		    }, 2000); 			

       }
   };

    /**
     * The WebView calls these methods off the main thread, which is why setHideAlready moves its
     * redraw onto the UI thread.
     */
    class SubmitJSInterface {
	    public SubmitJSInterface() {}
	
	    @JavascriptInterface
	    public void navGoBack(){
	    	finish();
	    }

	    /**
	     * Marks the submission as new and passes the app label as the proposed title; starting for
	     * a result lets onActivityResult refresh the list.
	     */
	    @JavascriptInterface
	    public void launchUpdateGame(String id, String appName){
	    	
    			Intent myIntent = new Intent();
    			myIntent.setClass(mContext, ActivityUpdateGame.class);
    			Bundle extras = new Bundle();
    			extras.putString("id", id);
    			extras.putString("isNew", "yes");
    			extras.putString("newTitle", appName);
    			myIntent.putExtras(extras);
    			startActivityForResult( myIntent, ACTIVITY_UPDATE_GAME);

	    }

	    @JavascriptInterface
	    public void setHideAlready(String val){
	    	// Only the exact string "true" turns hiding on; any other value turns it off.
	    	if(val.equals("true")){
	    		hidingAlreadySubmitted = true;
	    	}else{
	    		hidingAlreadySubmitted = false;
	    	}
	    	
	    	runOnUiThread(new Runnable() {
	    		public void run() {
	    	Toast.makeText(myContext, "Updating screen...", Toast.LENGTH_LONG).show();
	    	
	    	displayListLocalGamesPage();
	    		}
	    	});
	    }
    }

}
