package com.pelnetec.androidgamepadgames;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.Map;

public class ActivityListGames extends PGBasicWebView {

	Context myContext;
	/**
	 * Holds entries like "show_list~~page~~filterSort~~none" (a search page holds its search text
	 * in place of "none"); the last entry is the page now on screen.
	 */
	ArrayList<String> fakeHistory = new ArrayList<String>();
	ArrayList<Integer> scrollHistory = new ArrayList<Integer>();	
	/**
	 * Page size, used for the start index, the row cap and the page count.
	 */
	private int maxEntriesPerPage = 10;
	String lastSearchString = "";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, false);
		
		myContext = this;
		
		
		// Registered as "App" for the page's navGoBack and loadInBrowser calls.
		mWebView.addJavascriptInterface(new ListJSInterface(), "App");

		
	    //Intercept links, and attempt to intercept and edit url from clicks.
	    mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
            	DebugCT.log("HERE FOR URL:"+url);
            	
            	if (url.contains("app://")) {

            		// Strips the scheme and leaves a line such as "show_list~~2~~5::rating~~none"
            		// for sendWebViewToCustomUri.
            		String line = url.replace("app://", "");
            		
            		//remember scrolling of current page:
            		scrollHistory.add(mWebView.getScrollY());
            		
            		sendWebViewToCustomUri(line,0);
            	}
            	
                return true;
          }
        });


	    
		DataManager.updateUiFromIabResult(this,mWebView);  
		// The first page is page 0 with an empty filterSort, which parses to filter "" and sort
		// "none".
		displayListPage(0,"");
   }

	
	/**
	 * filterSort is "filter::sort"; for example "5::rating" gives filter "5" and sort "rating",
	 * and "none::search" gives filter "none" and sort "search". A value without "::" is used whole
	 * as the filter, with sort "none".
	 */
	public void displayListPage(int startPage, String filterSort) {
		
		StringBuilder html = new StringBuilder();
		PGFileManager pgFileManager = new PGFileManager(mContext);
		
		//parse filter & sort:			
		String filter = filterSort;
		String sort = "";
		
		if (filterSort.contains("::")) {
			String[] temp = filterSort.split("::");
			filter = temp[0];
			sort = temp[1];
		}
		
		boolean showFilterMsg = false;
		
		if (sort==null||sort.equals("")) sort = "none";
		
		//get list of games:
		ArrayList<GameEntry> useGamesList;
		
		//a search shows the results of the last search:
		if (!sort.equals("search")) {
			// getGamesList receives the sort name. A search page instead lists the stored results,
			// which sendWebViewToCustomUri refreshes before it calls this method.
			useGamesList = DataManager.getGamesList(sort,mContext);
		} else {
			useGamesList = DataManager.gamesFromSearch;
		}
		
		//check if user has no results from searching.
		boolean noResults = false; 
		
		String fromScreen = "Browse";
		
		if (!sort.equals("search")) {
		
			// A filter of "none" or "" shows everything; any other value narrows the list through
			// filterGamesBy and turns on the note below.
			if (!filter.equals("none")&&!filter.equals("")) {
				useGamesList = filterGamesBy(useGamesList,filter);
				showFilterMsg = true;
			}	
			
			
			html.append("<div class='filter'>"
					+ "<select name='filter' id='filter-select' "
					+ "onChange='selectFilterSort(\""+sort+"\")' >"
		            + "<option value='none'>- Show All -</option>");
			
			// One option per taxonomy term. The option whose id, as text, equals filter is marked
			// selected, so filter "5" preselects term 5.
			for (Map.Entry<Integer, String> entry : DataManager.taxonomyTerms.entrySet()) {
				int tid = entry.getKey();
				String f = entry.getValue();

				String sel = "";
				if (filter.equals(tid+"")) sel = "selected";

				html.append("<option value='"+tid+"' "+sel+">"+f+"</option>");
			}
			
		    	html.append("</select>"+
		                "       </div>");
		} else {
			fromScreen = "Search";
			String searchVal = DataManager.lastSearchString;
			// A stored "none" is shown as an empty search box.
			if (searchVal.equals("none")) searchVal = "";
			
			html.append("<div class='search-bar'>"+
	                "         <form id='search-form' style='padding:0; margin:0;' onSubmit='return submitSearch();'>"+
	                "           <input type='search' name='search' value='"+TextUtils.htmlEncode(searchVal)+"' id='search-basic' placeholder='Search for games...' data-theme='b' />"+
	                		"         </form>"+
			                "         </div>");
			
			//check for results:
			if (DataManager.lastSearchString.equals("") || DataManager.lastSearchString.equals("none")) {
				html.append("<div class='search-no-results'>Enter your keywords above to search the database of games!</div>");
				noResults = true;
			} else if (DataManager.lastSearchString.length()<=3) {
				html.append("<div class='search-no-results'>Please enter a search that's longer than 3 characters.</div>");
				noResults = true;
			} else if (useGamesList.size() < 1) {
				html.append("<div class='search-no-results'>Sorry, but that search didn't find any results.  Try revising your search.</div>");
				noResults = true;
			}
			
			
			//show result count, if there are any, and it's a search:
			if (useGamesList.size()>0)
				html.append("<div class='search-count'>Search results ("+useGamesList.size()+")</div>");
		}
		
		//Show filter != none message:
		if (showFilterMsg) {
			
			// The filter value "8" gets the favorites-msg text; every other filter gets the
			// gamepad note.
			if (!filter.equals("8")) {
			
				html.append("<div class='filter-msg'>"+
					"Note: other games may be compatible with your selected gamepad. " +
					"They might not appear in this list due to the game description " +
					"leaving out all gamepad options.<br><br><b>Your selected gamepad <u>may require</u> a helper-app to work correctly.</b> Make sure to read game descriptions " +
					"  carefully.</div>");
			
			} else {
				
				html.append("<div class='favorites-msg'>These games have been nominated by the editors, play-testers, " +
						"          and submitters.  Have a favorite game? "+
						"          <br>Nominate it by viewing the full listing, then tapping 'Submit update / correction'!</div>");
				
			}
		}
		

		// For example, page 2 starts at index 20.
		int startIndex = startPage*maxEntriesPerPage;

		html.append("<div class='view-games'>");
		// c starts at 1 and the loop breaks once it passes maxEntriesPerPage, so at most 10 rows
		// are added. Page 2 of 23 games shows indexes 20 to 22.
		int t,c=1;
		for (t=startIndex;t<useGamesList.size();t++) {
			GameEntry ge = useGamesList.get(t);
			html.append("<div class='views-row'>"+ge.getHtml(false,fromScreen,pgFileManager)+"</div>");
			c++;
			if (c>maxEntriesPerPage) break;
		}
		
		html.append("</div>");
		
		DebugCT.log("Num results:"+useGamesList.size());
		DebugCT.log("maxpages:"+(int) Math.ceil(((float) useGamesList.size())/maxEntriesPerPage));
		// Rounds up: 23 games give 3 pages, and 0 games give 0 pages.
		int maxPages = (int) Math.ceil(((float) useGamesList.size())/maxEntriesPerPage);
		

		if (!noResults) {
			html.append("<div class='pager'>");
		
			
			//links for this page:
			int pageFirstLink=0;
			int pagePrevLink = startPage-1;
			int pageNextLink = startPage+1;
			int pageLastLink= maxPages-1;
	
			String pagerFirst = "&laquo;";
			String pagerPrev = "&lt;";
			String pagerNext = "&gt;";
			String pagerLast = "&raquo;";
	
			// extra is "none" for browse pages and the search text for search pages, HTML-encoded
			// because it goes inside an href attribute.
			String extra = "none";
			if (sort.equals("search")) extra = DataManager.lastSearchString;
			extra = TextUtils.htmlEncode(extra);
			
			// First and previous become links only after page 0, and next and last only before the
			// final page; otherwise they stay plain symbols.
			if (startPage>0) {
				pagerFirst = "<a href='app://show_list~~"+pageFirstLink+"~~"+filterSort+"~~"+extra+"'>"+pagerFirst+"</a>";
				pagerPrev = "<a href='app://show_list~~"+pagePrevLink+"~~"+filterSort+"~~"+extra+"'>"+pagerPrev+"</a>";
			}
			
			if (startPage<maxPages-1) {
				pagerNext = "<a href='app://show_list~~"+pageNextLink+"~~"+filterSort+"~~"+extra+"'>"+pagerNext+"</a>";
				pagerLast = "<a href='app://show_list~~"+pageLastLink+"~~"+filterSort+"~~"+extra+"'>"+pagerLast+"</a>";
		
			}
			
			html.append("<span class='pager-num'> "+pagerFirst+" </span>");
			html.append("<span class='pager-num'> "+pagerPrev+" </span>");
			
			// Up to five numbered links, starting two before the current page. For startPage 5 of
			// 20, ps is 3 and pe is 8, so pages 4 to 8 are shown with an ellipsis on each side.
			// For startPage 1, ps is clamped to 0 with no leading ellipsis.
			int ps = startPage-2;
			if (ps <= 0) {
				ps = 0;
			} else {
				html.append("<span class='pager-ellip'>&hellip;</span>");
			}
			
			boolean needsEndingElips = false;
			
			int pe = ps + 5;
			// Near the end, pe is clamped: for startPage 18 of 20, ps is 16 and pe drops from 21
			// to 20, so pages 17 to 20 are shown with no trailing ellipsis.
			if (pe >= maxPages) {
				pe = maxPages;
			} else {
				needsEndingElips = true;
			}
			
			for (t=ps;t<pe;t++) {
				// The current page is plain text; the others are app links that carry the same
				// filterSort and extra.
				if (t==startPage) {
					html.append("<span class='pager-num pager-num-active'> "+(t+1)+" </span>");	
				} else {
					html.append("<span class='pager-num'> "
							+ "<a href='app://show_list~~"+t+"~~"+filterSort+"~~"+extra+"'>"+(t+1)+"</a> "
							+ "</span>");
				}
			}
			
			if (needsEndingElips) {
				html.append("<span class='pager-ellip'>&hellip;</span>");
			}
			
			html.append("<span class='pager-num'> "+pagerNext+" </span>");
			html.append("<span class='pager-num'> "+pagerLast+" </span>");
		

			html.append("</div>");
		}
		
		//save url, for easy backtracking; a search page keeps its search text:
		String historyExtra = "none";
		// Keeping the search text lets the back key rerun that search through
		// sendWebViewToCustomUri; every other page stores "none".
		if (sort.equals("search") && !DataManager.lastSearchString.equals("")) historyExtra = DataManager.lastSearchString;
		// Added on every render, including the one the back key triggers, so the last entry is
		// always the page on screen.
		fakeHistory.add("show_list~~"+startPage+"~~"+filterSort+"~~"+historyExtra);

		//add bottom bar:
		html.append(getBottomTabs(filter, sort));
		
		String tt = "Browse";
		
		if (sort.equals("search")) tt = "Search";
		
		// For example "Browse (page 3/5)"; when noResults is set the title is just "Search".
		String pageTitle = tt+" (page "+(startPage+1)+"/"+maxPages+")";
		if (noResults) pageTitle = tt;
		
		HTMLManager.displayInBrowser(mWebView, html.toString(), pageTitle, "Main");
	}	
	
	/**
	 * Highlights one tab: newest gives Recent, rating gives Rating, search gives Search, name_desc
	 * gives none, and any other sort, "none" included, gives A-Z. The sort tabs keep the current
	 * filter, while Search resets it to "none". Every tab carries the last search text as extra.
	 */
	public String getBottomTabs(String filter, String sort) {

		String selectedString = "class='ui-btn-active'";
		String azSelected = "";
		String recentSelected = "";
		String ratingSelected = "";
		String searchSelected = "";
		if (sort.equals("newest")) recentSelected = selectedString;
		else
		if (sort.equals("name_desc")) {
			// no tab is highlighted for this sort
		} else
		if (sort.equals("search")) {
			searchSelected = selectedString;
			
		} else
		if (sort.equals("rating")) {
			ratingSelected = selectedString;
		} else
		{
			azSelected = selectedString;
		}
		
		//setup search filters
		String extra = "none";
		if (!DataManager.lastSearchString.equals("")) {
			extra = DataManager.lastSearchString;
		}
		// The text sits inside a JavaScript string in a javascript: href, so it is escaped for the
		// string first and then HTML-encoded for the attribute.
		extra = TextUtils.htmlEncode(jsUrlStringContent(extra));
		
		String rtn = ""+
		         "<div data-role='footer' data-position='fixed' data-tap-toggle='false'>"+
		           "           <div data-role='navbar'>"+
		               "               <ul>"+
		                 "                 <li><a href='javascript:loadNewPage(\"app://show_list~~0~~"+filter+"::none~~"+extra+"\");' data-role='tab' data-icon='bullets' "+azSelected+">A-Z</a></li>"+
		                 "                 <li><a href='javascript:loadNewPage(\"app://show_list~~0~~"+filter+"::newest~~"+extra+"\");' data-role='tab' data-icon='calendar' "+recentSelected+">Recent</a></li>"+
		                 "                 <li><a href='javascript:loadNewPage(\"app://show_list~~0~~"+filter+"::rating~~"+extra+"\");' data-role='tab' data-icon='star' "+ratingSelected+">Rating</a></li>"+
		                 "                 <li><a href='javascript:loadNewPage(\"app://show_list~~0~~"+"none"+"::search~~"+extra+"\");' data-role='tab' data-icon='search' "+searchSelected+">Search</a></li>"+
		               "               </ul>"+
		           "           </div>"+
		         "         </div>";

		return rtn;
	}
	
	private static String jsUrlStringContent(String s) {
		// Backslashes are doubled first so the escapes added after them are not doubled too: a"b
		// becomes a\"b. "%" becomes "%25" because a javascript: URL is percent-decoded before it
		// runs.
		return s.replace("\\", "\\\\").replace("\"", "\\\"")
				.replace("\n", "\\n").replace("\r", "\\r")
				.replace("%", "%25");
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Besides reloading the head and data, this resets the view to page 0 with no filter.
		if (HTMLManager.stylesAndHead==null||HTMLManager.stylesAndHead.equals("")) {
			//static data was cleared by the system, reload it:
			DebugCT.log("Activity data killed by system!  Resuming!");
			
			HTMLManager.loadStylesAndHead(mContext);
			DataManager.init(mContext);
			displayListPage(0,"");

		}
	}
	
	/**
	 * A filter that is not a number prints a stack trace and leaves tid at 0. The result is a new
	 * list of the entries whose features contain tid, in their original order.
	 */
	public ArrayList<GameEntry> filterGamesBy(ArrayList<GameEntry> theList, String filter) {
		int tid = 0;
		try {
			tid = Integer.parseInt(filter);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		ArrayList<GameEntry> rtn = new ArrayList<GameEntry>();
		
		int tsize = theList.size();
		for (int t=0;t<tsize;t++) {
			GameEntry ge = theList.get(t);

			if (ge.features.contains(tid)) rtn.add(ge);
			
		}
		
		return rtn;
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
        
        switch (item.getItemId()) {
            // Opens the about screen; any other item goes to the superclass.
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

    /**
     * Splits on "~~" into action, page number, filterSort and extra, so it needs four tokens and a
     * numeric page. For example, "show_list~~0~~none::search~~race" searches for "race" and shows
     * page 0. For show_entry, extra becomes entityId and the third token becomes fromScreen.
     * scrollToY is not read here.
     */
    public void sendWebViewToCustomUri(String uri, int scrollToY) {

		//parse data from uri:
		String[] tokens = uri.split("~~");
		String action = tokens[0];
		int tPageNum = Integer.parseInt(tokens[1]);
		String tFilter = tokens[2];
		String extra = tokens[3];
		
		//show list of games:
		if (action.equals("show_list")) {
			
			//run the search before showing search results:
			if (tFilter.contains("::search")) {
				// The search runs again each time such a URI is followed, so paging and going back
				// through search pages repeat it with the text carried in the URI.
				DataManager.searchGames(extra,mContext);
			}
			
			displayListPage(tPageNum,tFilter);
		}		

		
		if (action.equals("show_entry")) {
			Intent myIntent = new Intent();
			myIntent.setClass(mContext, ActivityShowGameEntry.class);
			Bundle b = new Bundle();
			b.putString("entityId", extra);
			b.putString("fromScreen", tFilter); //data from browsing page
			myIntent.putExtras(b);
			startActivity(myIntent);
		}
		
	}
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean rtn = true;
        // Handled only while at least two pages are recorded. For history [A, B, C], C is popped,
        // B is read and popped, and redrawing B appends it again, leaving [A, B]. With one entry
        // left, the key goes to the superclass.
        if (keyCode==KeyEvent.KEYCODE_BACK && fakeHistory.size()>1) {
        	//back button, goto last page in our own, fake browser list:
        	
        	mWebView.clearHistory();
        	
        	//pop "current" page:
        	fakeHistory.remove(fakeHistory.size()-1);
        	
        	//get new "current" page:
        	String uri = fakeHistory.get(fakeHistory.size()-1);
        	
        	//pop new current page; showing it again adds it back on.
        	fakeHistory.remove(fakeHistory.size()-1);
        	
        	DebugCT.log("trying to go back to uri: "+uri);

        	int scrollToY = 0; // no scrolling
        	
        	DebugCT.log("Scroll to history: "+scrollToY);
        	
        	sendWebViewToCustomUri(uri, scrollToY); //do not scroll!
        }
        else {
        	DebugCT.log("Pressed key:"+keyCode);
        	// Any other key, or a back press on the first page, gets default handling after the
        	// web view takes focus.
        	mWebView.requestFocus();
            rtn = super.onKeyDown(keyCode, event);
        }
        
        return rtn;
    }
	
	class ListJSInterface {

		@JavascriptInterface
		public void navGoBack() {
			// Closes the whole activity, whatever fakeHistory holds.
			finish();
		}
		
		@JavascriptInterface
		public void loadInBrowser(String url) {
			// Hands the URL to whichever app handles ACTION_VIEW for it, outside this web view.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			startActivity(intent);
		}
		
	}

}
