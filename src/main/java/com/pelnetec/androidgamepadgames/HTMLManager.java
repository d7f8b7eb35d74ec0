package com.pelnetec.androidgamepadgames;

import android.content.Context;
import android.webkit.WebView;

//used for loading/manipulating HTML output
public class HTMLManager {

    //head and styles for HTML output of all pages
    public static String stylesAndHead = "";
    
    //load the styles from assets/head_and_styles.txt
    public static void loadStylesAndHead(Context ctx) {
        // Must run before displayInBrowser, or pages are built with an empty head.
        stylesAndHead = DataManager.getAssetFileContents(ctx, "head_and_styles.txt");    
    }    
      
    //add standard styles/chrome to HTML fragment, output to browser in HTML format,
    //with specified page title (appears in header bar),
    //navTitle appears on back button
    public static void displayInBrowser(final WebView mWebView, String htmlStr, 
            String pageTitle, String navTitle) {
        final StringBuilder html = new StringBuilder();
        html.append(stylesAndHead);
        html.append("<body>"
                + "         <div data-role='page' data-theme='a'>");
        //special handling for main screen title (banner icon)
        if(pageTitle.equals("BANNER")) {
            html.append("<div class='banner-top'><img src='file:///android_asset/banner1_3.png' width='300'></div>");
            pageTitle = "";
        }
        
        
        // Both titles must be non-null. An empty pageTitle leaves out the header and back button
        // entirely.
        if(!pageTitle.equals("")) {
            html.append("<div data-role='header' data-theme='a' data-position='fixed' data-tap-toggle='false'>");
            //back button appears if nav title is defined
            if(!navTitle.equals("")) {
                html.append("<a data-role='button' data-icon='carat-l' data-iconpos='left' data-mini='true' "
                    + "href='javascript:App.navGoBack();'>" + navTitle + "</a>");
            }
            html.append("<h1 style='white-space: normal; min-width: 150px;'>" + pageTitle + "</h1>");
            html.append("</div>");         
                  
          
        }
        html.append("<div class='page-content' data-role='content'>"
                + htmlStr + "</div>"); 
        //popup div - initial contents will be replaced when application needs to
        //show popup message
        html.append("<div data-role='popup' id='popup-basic' class='ui-content' data-theme='b' data-overlay-theme='a'><p></p>"
                + "</div>");
        
        html.append("</div>"
                + "         </body></html>");
        
  

        // Posted so the WebView is loaded on its UI thread whichever thread built the page.
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                // With the asset base URL, relative paths in the head and content resolve against
                // the app's assets.
                mWebView.loadDataWithBaseURL("file:///android_asset", html.toString(), "text/html", "utf-8", "");
            }
        });
        
    }
    
} //end class
