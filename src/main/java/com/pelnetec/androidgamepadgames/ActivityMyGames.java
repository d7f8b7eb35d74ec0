package com.pelnetec.androidgamepadgames;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Surface;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.util.ArrayList;

public class ActivityMyGames extends PGBasicWebView {

	Context myContext;

    /**
     * Set in onCreate before displayMyGamesPage runs, since isPackageInstalled uses it for every
     * catalogue entry.
     */
    private PackageManager myPackageManager;
    
    @Override
    public void onCreate( Bundle savedInstanceState ) {
    	super.onCreate( savedInstanceState, false );

        myPackageManager = getPackageManager();
        
        myContext = this;
        
        // Bridge used by the page's Bluetooth button (launchBluetooth) and by tapHold.
        mWebView.addJavascriptInterface(new MyGamesJsInterface(), "App"); 

        String entityId = "";

        final Bundle extras = getIntent().getExtras();
		if ( extras != null ) {
			entityId = extras.getString( "entityId" );
		}    	
    	
		DataManager.updateUiFromIabResult( this, mWebView );
		
	   displayMyGamesPage();
	   
	    mWebView.setWebViewClient(new WebViewClient(){
		   @Override
		    public boolean shouldOverrideUrlLoading(WebView view, String url){
			   DebugCT.log("HERE FOR URL:" + url);
			   
			   if(url.contains("app://")){
				   url = url.replace("app://", "");
				   sendWebViewToCustomUri(url, 0);
			   }
			   
					return true;
		   }
		});    	   	
	   
    }
    
    public void onResume() {
		super.onResume();

        if(HTMLManager.stylesAndHead == null || HTMLManager.stylesAndHead.equals("")){
			HTMLManager.loadStylesAndHead(mContext);
			DataManager.init( mContext );
   		   displayMyGamesPage();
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
    
    
    
    public void sendWebViewToCustomUri(String uri, int scrollToY){
	   // uri format: action~~id~~title~~package
			try{
				// Fewer than four tokens, or an id that is not an integer, throws here and ends in
				// the outer catch and its toast.
				String[] tokens = uri.split("~~"); 
				String action = tokens[0];
				Integer id = Integer.parseInt(tokens[1]);
				String title = tokens[2];
				final String extra = tokens[3];
			   
				// Only the launch_game action does anything; any other action returns silently.
				if(action.equals("launch_game")){
				  DebugCT.log("Launching... " + extra);
				  Toast.makeText(this, "Please wait... launching " + title, Toast.LENGTH_LONG).show();
				    
				    Handler handler = new Handler();
				    // The launch waits 300 ms after the toast is shown; any exception while
				    // getting or starting the launch intent shows the not-found toast instead.
				    handler.postDelayed(new Runnable() {
				      @Override
				      public void run() {
						   	
						       try{
						    	   
							       Intent launchIntent = myContext.getPackageManager().getLaunchIntentForPackage(extra);
							       startActivity(launchIntent);
							       
						       }catch(Exception e){
						    	   Toast.makeText(myContext, "Oops!  Couldn't launch, game not found!", Toast.LENGTH_LONG).show();
						       }
				      }
				    }, 300); 			   
			   }
				
			}catch(Exception e){
				Toast.makeText(myContext, "Oops!  Couldn't launch game directly!", Toast.LENGTH_LONG).show();
			}
   }
    
    
    /**
     * Adds an icon cell for each catalogue entry whose package is installed, in the catalogue's
     * order, and replaces the WebView content with the rebuilt page.
     */
    public void displayMyGamesPage(){
	   PGFileManager pgFileManager = new PGFileManager(this);
    	
    	StringBuilder html = new StringBuilder();
    	
    	html.append( "<div class='page-content'><div class='my-games-screen'>" );
		html.append( "<table border='0' cellpadding='0' cellspaceing='0' width='100%'>" +
				"         <td valign='top'>" +
				"       <p class='top-text'>These are games listed in Android Gamepad Games, which you have installed " +
				"on your device.  Select a game to play right now!" +
				"</p>" + 
				"<p style='border: 1px solid #ccc; background-color: #444; padding: 3px; margin: 3px; font-size: 0.8em;'>     <span style='color: yellow;'><b>NEW!</b></span> " +
					"Noticed a game supports more gamepads than it was listed for?  <b><u>Long-press</u></b> a game icon to submit an update / correction right from this screen!" +
				"<p>" +
				"         </td>" +
				"         <td valign='top'>" +
				"<a href='javascript:App.launchBluetooth();' data-role='button' data-mini='true'>Bluetooth</a>" +
				"         </td>" +
				"       </table>" 
										);

		ArrayList<GameEntry> useList = DataManager.getGamesList( "", mContext );
    	
		int gameCount = useList.size();
			
		Display display = ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE))
		        .getDefaultDisplay();
	
		int colCount = 0;
		// Four columns at 25% each, or six at 16.5% each when the display reports ROTATION_90;
		// other rotations, ROTATION_270 included, keep four.
		int colMax = 4;
		int rowCount = 0;
		String tdWidth="25%";
		if(display.getOrientation()==Surface.ROTATION_90){
			colMax = 6;
		}	    	  
		if(colMax == 6) tdWidth="16.5%";
			    	  
		boolean isEmpty = true;	
		html.append( "<table class='icon-table'>" );	    	
		
		for ( int t = 0; t < gameCount; t++ ) {
			GameEntry ge = useList.get( t );

			
			if(isPackageInstalled(ge.id)){
				
				isEmpty = false;
				
				// A row opens before the first icon and after every colMax icons, closing the
				// previous row first. Example with four columns and nine installed games: rows
				// hold 4, 4 and 1 icons, and the last row is closed after the loop.
				if ( colCount == 0 ) {
					if(rowCount > 0) html.append( "</tr>" );
					html.append( "<tr class='icon-row'>" );
				}

				html.append( "<td class='icon-icon' width='" + tdWidth + "'>" +
						ge.getLaunchIconHtml(pgFileManager) +
				    	"</td>" );
				
				    	colCount++;
				    	// Reaching colMax resets the column count so the next installed game opens
				    	// a new row.
				    	if ( colCount >= colMax ) {
				    		colCount = 0;
				    		rowCount++;
				    	}					
				

			
			}

		}	   

		html.append( "</tr></table>" );	    	

    	
    	
		// isEmpty stays true only when no catalogue entry was found installed; the message then
		// follows the empty table.
		if(isEmpty){
			html.append("<h2><br>Looks like you don't have any compatible games installed!<br><br><br>Return to the Browse & Download screen to " +
			"download some games from the list, and they will show up here... as if by magic ;)</h2>");
		}
    	
		html.append( "</div></div>" );
		
		// Runs the page's initTapHold once the document is ready, after the grid markup is in
		// place.
		html.append("<script type='text/javascript'>  $(document).ready(function() {     initTapHold();  });     </script>");
        
		HTMLManager.displayInBrowser( mWebView, html.toString(), "My Games", "Main" );
    }
    
    /**
     * Existence check only: found starts true and is cleared if the lookup throws.
     */
    private boolean isPackageInstalled(String packagename) {
        boolean found = true;
        try { 
            // Any exception, including NameNotFoundException, counts as not installed.
            myPackageManager.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);

        } catch (Exception e) {
            found = false;
        }

        return found;
    }    
        
    class MyGamesJsInterface{
	    public MyGamesJsInterface() {}
	
	    @JavascriptInterface
	    public void navGoBack(){
	    	finish();
	    }
	
	    @JavascriptInterface
	    public void launchBluetooth(){
	    	try{
				Intent intentOpenBluetoothSettings = new Intent();
				// Opens the system Bluetooth settings; if starting it throws, for example because
				// no activity handles that action, a toast is shown instead.
				intentOpenBluetoothSettings.setAction(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS);
				startActivity(intentOpenBluetoothSettings);
	    	}catch(Exception e){
	    		Toast.makeText(mContext, "Couldn't launch system Bluetooth config!", Toast.LENGTH_LONG).show();
	    	}
	    }	    
	    
	    @JavascriptInterface
	    public void tapHold(String id){
	    	
			   DebugCT.log("I tapheld:" + id);
			   
			   GameEntry ge = DataManager.getGameEntryWithId(id, mContext);
			   // Ids with no catalogue entry are ignored without feedback.
			   if(ge != null){
				   
				   final String theId = id;
				   
				   // The dialog is built on the UI thread because bridge calls arrive on another
				   // thread.
				   runOnUiThread(new Runnable() {
					   public void run() {
					new AlertDialog.Builder(mContext)
					.setTitle("Submit Update or Correction?")
					.setMessage("By long-pressing this game, you can submit an update or correction right away.\n\nWould you like to do that?")
					.setPositiveButton("Sure!", new DialogInterface.OnClickListener() {
					
							 public void onClick(DialogInterface dialog, int which) { 

									Intent myIntent = new Intent();
					    			myIntent.setClass(mContext, ActivityUpdateGame.class);
					    			Bundle extras = new Bundle();
					    			extras.putString("id", theId);
					    			// isNew "no" marks this as a correction to an existing entry;
					    			// it is started without a result, so this screen does not
					    			// redraw afterwards.
					    			extras.putString("isNew", "no");
					    			myIntent.putExtras(extras);
									startActivity( myIntent );

					    		dialog.dismiss();
					    	}
						})
						.setNegativeButton("Nevermind", new DialogInterface.OnClickListener() {
						
							public void onClick(DialogInterface dialog, int which) { 

							    dialog.dismiss();
							}
						})

						.setIcon(R.drawable.ic_launcher).show();		   
					   }
				   });
		
			   }		   
	    	
	    }
	    
    }    
     
}
