/*
 * Shows one catalogue entry, chosen by the entityId intent extra, as HTML in the WebView. Link
 * navigations and the bridge's loadInBrowser both hand URLs to an external ACTION_VIEW intent, and
 * launchUpdateGame opens ActivityUpdateGame for a correction to the entry. fromScreen goes to
 * HTMLManager along with the page.
 */
package com.pelnetec.androidgamepadgames;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class ActivityShowGameEntry extends PGBasicWebView {
	Context myContext;
	/**
	 * Default used when no extras arrive; with extras it is replaced by the fromScreen extra,
	 * which is null if that key is absent.
	 */
	String fromScreen = "Browse";
	
    @Override
    public void onCreate( Bundle savedInstanceState ) {
    	super.onCreate( savedInstanceState, false );
        mWebView.addJavascriptInterface(new EntryJSInterface(), "App"); 
        
        myContext = this;
    	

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

        
        String entityId = "";

        final Bundle extras = getIntent().getExtras();
		if ( extras != null ) {
			entityId = extras.getString( "entityId" );
			this.fromScreen = extras.getString("fromScreen");
		}    	
    	

		DataManager.updateUiFromIabResult( this, mWebView );
		
   		displayEntryPage(entityId);
   		   
    }
    
    public void onResume() {
		super.onResume();

        if(HTMLManager.stylesAndHead == null || HTMLManager.stylesAndHead.equals("")){
			HTMLManager.loadStylesAndHead(mContext);
			DataManager.init( mContext );
			// When HTMLManager's cached head is null or empty, it and DataManager are reloaded and
			// this screen closes instead of redrawing.
			finish();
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
    
   
    
    /**
     * An id with no catalogue entry gives an apology heading; otherwise the HTML-encoded title
     * heads the entry's own markup.
     */
    public void displayEntryPage(String id){
    	
    	StringBuilder html = new StringBuilder();
  	
    	PGFileManager pgFileManager = new PGFileManager(mContext);

    	GameEntry ge = DataManager.getGameEntryWithId(id, mContext);

    	String useTitle = "";
    	
    	if(ge != null){
    		html.append( "<div class='page-content'>" );
    		// A null title shows as an empty heading, while the raw title, possibly null, is what
    		// goes to HTMLManager as the page title.
    		html.append("<h1>" + TextUtils.htmlEncode(ge.title == null ? "" : ge.title) + "</h1>");
    		useTitle = ge.title;
    		html.append(ge.getHtml(true, pgFileManager));
    	}else{
    		html.append( "<div class='page-content'><h1>Sorry-- couldn't find entry.</h1>" );
    	}

		html.append( "</div>" );
    	
    	
        HTMLManager.displayInBrowser(mWebView, html.toString(), useTitle, fromScreen);
    }    
    
    
    class EntryJSInterface{
	    public EntryJSInterface() {}
	
	    @JavascriptInterface
	    public void navGoBack(){
	    	finish();
	    }
	    
	    @JavascriptInterface
	    public void loadInBrowser(String url){
			Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
				    Uri.parse(url));
				startActivity(intent);
	    }
	    
	    @JavascriptInterface
	    public void launchUpdateGame(String id){
 		
	 		Intent myIntent = new Intent();
	 		myIntent.setClass(mContext, ActivityUpdateGame.class);
	 		Bundle extras = new Bundle();
	 		extras.putString("id", id);
	        // isNew "no" marks an update to this existing entry; it is started without a result,
	        // so this page is not refreshed afterwards.
	        extras.putString("isNew", "no");
	 		myIntent.putExtras(extras);
			startActivity( myIntent );
	    }
	    
    }
}
