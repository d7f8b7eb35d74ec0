/*
 * Keeps the app's game catalogue in a local SQLite database and handles loading, search, listing
 * and server sync for it. Each lookup method opens its own handle through initDatabase, which
 * rebuilds every table when the stored schema version differs, and closes the handle before
 * returning. loadGameEntries fills the tables from a data pack, using an unpacked file ahead of
 * the bundled asset, and skips the work when the app version and zip hash match the last load.
 * checkForUpdates posts to a server and sets static flags plus a stored download hash.
 * downloadZipUpdate then uses that hash to fetch and unpack data, then reload the catalogue.
 * Results and status live in shared static fields, so one call's results replace another's.
 */
package com.pelnetec.androidgamepadgames;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class DataManager {
	public static final String SKU_PREMIUM = "agg_premium_upgrade_1";
	/**
	 * Read by updateUiFromIabResult; when true the ad area is hidden.
	 */
	public static boolean mIsPremium = false;
	
	/**
	 * Set by initDatabase when it rebuilds the schema; nothing in this class resets it.
	 */
	static boolean newDatabaseCreated = false;
	/**
	 * Results of the latest searchGames call, highest score first; lastSearchString holds the
	 * normalised query that produced them, so the same query again returns early.
	 */
	public static ArrayList<GameEntry> gamesFromSearch = new ArrayList<GameEntry>();
	public static String lastSearchString = "";
	/**
	 * Maps feature ids to labels; init fills it in a fixed order, which a LinkedHashMap keeps when
	 * iterated.
	 */
	public static LinkedHashMap<Integer, String> taxonomyTerms = new LinkedHashMap<Integer, String>();
	public static ArrayList<Long> createdTimestamps = new ArrayList<Long>();
	/**
	 * Kept so downloadZipUpdate can change its message from the UI thread while the dialog exists.
	 */
	public static ProgressDialog progressDialog;
	/**
	 * Appended to the app token before hashing in getSubmitToken.
	 */
	public static final String SECRET = "YOUR_SUBMIT_SECRET";
	public static Prefs prefs = null;
	/**
	 * Values for lastErrorCode; 0 means the latest request had no error, and submitGameUpdate and
	 * checkForUpdates reset it to 0 at their start.
	 */
	public static final int ERROR_WEB_UNKNOWN = 100;
	public static final int ERROR_WEB_BAD_TOKEN = 101;
	public static int lastErrorCode = 0;
	/**
	 * Set to true by checkForUpdates and downloadZipUpdate; no method in this class sets them back
	 * to false.
	 */
	public static boolean updateIsReady = false;
	public static boolean zipUpdateIsReady = false;
	public static boolean gotZipUpdateCorrectly = false;
	
	/**
	 * The last argument makes the dialog indeterminate.
	 */
	public static void showProgressDialog(Context ctx, final String title, final String msg) {
		progressDialog = ProgressDialog.show(ctx, title, msg, true);
	}
	
	/**
	 * Hides the ad layout and removes the web view's bottom margin, posted to the UI thread
	 * because it changes views; does nothing unless mIsPremium is true.
	 */
	public static void updateUiFromIabResult(final Activity theActivity, final WebView mWebView) {
		if (mIsPremium) {
			theActivity.runOnUiThread(new Runnable() {
			    public void run() {
					RelativeLayout adRelView = (RelativeLayout) theActivity.findViewById(R.id.adRelView);
					adRelView.setVisibility(View.GONE);
					ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) mWebView.getLayoutParams();
					p.bottomMargin = 0;
					mWebView.setLayoutParams(p);
					mWebView.requestFocus();
			    }
			});
		}
	}
	
	/**
	 * Looks up one row by game_id and rebuilds the GameEntry from its full_data column, not from
	 * the separate columns. Returns null when no row matches or the query throws.
	 */
	public static GameEntry getGameEntryWithId(String gameId, Context ctx) {
		SQLiteDatabase db = initDatabase(ctx);
		String whereClause = "game_id = ? ";
		String[] whereArgs = {gameId};
		String fullData;
		GameEntry entry;
		
	    Cursor cur = null;
	    try {
	    	cur = db.query("agg_game_entries", null, whereClause, whereArgs, null, null, null);
	        cur.moveToFirst();
	            
	        if (cur.getCount() > 0){
	    	    fullData = cur.getString(cur.getColumnIndex("full_data"));
	    	    entry = new GameEntry();
	            entry.loadFromString(fullData);
	            cur.close();
	            db.close();
	            return entry;
	        } else {
	            cur.close();
	        }
	    } catch (Exception e) {
	    	e.printStackTrace();
	    	if (cur != null) cur.close();
	    }
	    
	    db.close();
	    return null;
	}
	
	/**
	 * Counts rows by querying the whole table; any exception yields 0.
	 */
	public static int getCountOfGames(Context ctx) {
		int count;
		SQLiteDatabase db = initDatabase(ctx);
	    try {
	    	Cursor cur = db.query("agg_game_entries", null, null, null, null, null, null);
	        cur.moveToFirst();
	        count = cur.getCount();
	        cur.close();
	        db.close();
	    } catch (Exception e) {
	    	db.close();
	    	return 0;
	    }
	    return count;
	}
	
	/**
	 * Returns a per-install token kept in preferences, created on first use from the current time
	 * and a random number below 99999 and then hashed with MD5; if hashing returns null, the
	 * unhashed string is stored instead.
	 */
	public static String getAppToken(Context ctx) {
		if (prefs == null) prefs = new Prefs(ctx);
		String token = prefs.getPreference("appToken");
		if (token == null || token.equals("")) {
			Random r = new Random();
			String rndStr = "rndStr" + System.currentTimeMillis() + r.nextInt(99999);
			token = MD5(rndStr);
			if (token == null || token.equals("")) {
				token = rndStr;
			}
			prefs.setPreference("appToken", token);
		}
		return token;
	}
	
    /**
     * Returns the lowercase hex MD5 of the text's bytes in the platform default charset, or null
     * if MD5 is unavailable.
     */
    public static String MD5(String text) {
        try {
            java.security.MessageDigest md = java.security.MessageDigest.getInstance("MD5");
            byte[] array = md.digest(text.getBytes());
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < array.length; ++i) {
                // OR-ing with 0x100 forces three hex digits, so substring(1,3) keeps exactly two
                // with a leading zero; byte 0x0A becomes 0x10A, which is "10a" and then "0a".
                sb.append(Integer.toHexString((array[i] & 0xFF) | 0x100).substring(1,3));
            }
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
        }
        return null;
    }
	
	/**
	 * Opens or creates the database file; if its stored version is not 5, it drops and recreates
	 * all three tables and their indexes, discarding the rows, then stamps version 5. The caller
	 * owns the returned handle and must close it.
	 */
	public static SQLiteDatabase initDatabase(Context ctx) {
		SQLiteDatabase db;
		String query;
		boolean dbExists = true;
		int latestVersion = 5;
	    db = ctx.openOrCreateDatabase("AndroidGamepadGames.db", SQLiteDatabase.OPEN_READWRITE + SQLiteDatabase.CREATE_IF_NECESSARY, null);
	    
	    if (db.getVersion() != latestVersion) {
	    	DebugCT.log("Wrong db version, so re-creating.");
	    	dbExists = false;
	    }
	    
	    if (!dbExists) {
	    	newDatabaseCreated = true;

    		db.setVersion(latestVersion);
    		db.setLocale(Locale.getDefault());
	    	query = "DROP TABLE IF EXISTS agg_submitted";
	    	db.execSQL(query);
	    	query = "CREATE TABLE agg_submitted ("
	    		+ "game_id TEXT"
	    		+ ");";
	    	db.execSQL(query);
	    	
	    	query = "DROP TABLE IF EXISTS agg_game_entries";
	    	db.execSQL(query);
	    	// game_id is the primary key, so a second insert for the same id is rejected unless
	    	// the old row is deleted first, as insertGameEntryIntoDb does.
	    	query = "CREATE TABLE agg_game_entries ("
	    		+ "       game_id TEXT PRIMARY KEY, "
	    		+ "       nid INTEGER, "
	    		+ "       title TEXT, "
	    		+ "       company TEXT, "
	    		+ "       category TEXT, "
	    		+ "       short_desc TEXT, "
	    		+ "       full_desc TEXT, "
	    		+ "       created INTEGER, "
	    		+ "       price REAL, "
	    		+ "       rating_value REAL,"
	    		+ "       rating_count INTEGER,"
	    		+ "       full_data TEXT,"
	    		+ "       extra1 TEXT,"
	    		+ "       extra2 TEXT"
	    		+ "   );";
	    	db.execSQL(query);
	    	query = "CREATE INDEX price_idx ON agg_game_entries (price);";
	    	db.execSQL(query);
	    	query = "CREATE INDEX rating_value_idx ON agg_game_entries (rating_value);";
	    	db.execSQL(query);
	    	query = "CREATE INDEX rating_count_idx ON agg_game_entries (rating_count);";
	    	db.execSQL(query);
	    	query = "CREATE INDEX title_idx ON agg_game_entries (title);";
	    	db.execSQL(query);
	    	query = "CREATE INDEX category_idx ON agg_game_entries (category);";
	    	db.execSQL(query);
	    	
	    	query = "DROP TABLE IF EXISTS agg_game_features";
	    	db.execSQL(query);
	    	// Links each game id to feature ids, one row per pair, with no key.
	    	query = "CREATE TABLE agg_game_features ("
	    		+ "game_id TEXT, "
	    		+ "tid INTEGER"
	    		+ ");";
	    	db.execSQL(query);
	    	query = "CREATE INDEX game_id_idx ON agg_game_features (game_id);";
	    	db.execSQL(query);
	    	query = "CREATE INDEX tid_idx ON agg_game_features (tid);";
	    	db.execSQL(query);
	    }
	    return db;
	}
	
	/**
	 * Creates prefs and clears taxonomyTerms before filling it, so calling init again does not
	 * duplicate labels.
	 */
	public static void init(Context ctx) {
		prefs = new Prefs(ctx);
		taxonomyTerms.clear();
		taxonomyTerms.put(2, "Xperia PLAY");
		taxonomyTerms.put(1, "Re-mappable controls");
		taxonomyTerms.put(5, "Xbox 360/PS3/Generic HID/USB");
		taxonomyTerms.put(6, "MOGA gamepad");
		taxonomyTerms.put(7, "NVIDIA Shield");
		taxonomyTerms.put(3, "Keyboard");
		taxonomyTerms.put(10, "Wii Remote/Classic");
		taxonomyTerms.put(9, "Zeemote");
		taxonomyTerms.put(11, "SBS format (VR)");
		taxonomyTerms.put(8, "Featured & Favorites");
	}
	
	/**
	 * True only when agg_submitted has a row for gameId; query errors are swallowed and report
	 * false.
	 */
	public static boolean hasBeenSubmitted(Context ctx, String gameId) {
		String whereClause = "game_id = ? ";
		String[] whereArgs = {gameId};
		SQLiteDatabase db = initDatabase(ctx);
	    try {
	    	Cursor cur = db.query("agg_submitted", null, whereClause, whereArgs, null, null, null);
	        cur.moveToFirst();
	            
	        if (cur.getCount() > 0){
	            cur.close();
	            db.close();
	            return true;
	        } else {
	            cur.close();
	        }
	    } catch (Exception e) {}
	    db.close();
	    return false;
	}
	
	/**
	 * The delete before the insert makes repeated calls for the same id leave a single row.
	 */
	public static void addToSubmitted(Context ctx, String gameId) {
		SQLiteDatabase db = initDatabase(ctx);
		String whereClause = "game_id = ? ";
		String[] whereArgs = {gameId};
		db.delete("agg_submitted", whereClause, whereArgs);
		
		ContentValues cv = new ContentValues();
		cv.put("game_id", gameId);
		db.insert("agg_submitted", null, cv);
		db.close();
	}
	
	/**
	 * Replaces a game's entry and all its feature rows on the caller's open handle and leaves it
	 * open, so loadGameEntries can run many inserts inside one transaction. extra1 and extra2 are
	 * always written empty.
	 */
	public static void insertGameEntryIntoDb(GameEntry ge, SQLiteDatabase db) {
		String whereClause = "game_id = ? ";
		String[] whereArgs = {ge.id};
		db.delete("agg_game_entries", whereClause, whereArgs);
		db.delete("agg_game_features", whereClause, whereArgs);
		
		ContentValues cv = new ContentValues();
		cv.put("game_id", ge.id);
		cv.put("nid", ge.nid);
		cv.put("title", ge.title);
		cv.put("company", ge.company);
		cv.put("category", ge.category);
		cv.put("short_desc", ge.shortDesc);
		cv.put("full_desc", ge.fullDesc);
		cv.put("created", ge.created);
		cv.put("price", ge.price);
		cv.put("rating_value", ge.ratingValue);
		cv.put("rating_count", ge.ratingCount);
		cv.put("full_data", ge.fullData);
		cv.put("extra1", "");
		cv.put("extra2", "");
		
		db.insert("agg_game_entries", null, cv);
		
		// One agg_game_features row for each feature id, in list order.
		for (int t = 0; t < ge.features.size(); t++) {
			final int tid = ge.features.get(t);
			cv = new ContentValues();
			cv.put("game_id", ge.id);
			cv.put("tid", tid);
			db.insert("agg_game_features", null, cv);
		}
	}
	
	/**
	 * Reloads the whole catalogue unless the stored marker equals versionCode_zipHash; for
	 * example, version 12 with hash abc gives 12_abc. The marker is written only after the inserts
	 * commit, so a failed read leaves it unchanged and the next call tries again.
	 */
	public static void loadGameEntries(Context ctx) {
		if (prefs == null) prefs = new Prefs(ctx);		
		String zipHash = prefs.getPreference("zipHash");
		zipHash = zipHash.trim();
		int versionNumber = 0;
		SQLiteDatabase db;
		
		try {
			// If the package lookup fails, the version stays 0 and the marker begins with 0_.
			PackageInfo pinfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
			versionNumber = pinfo.versionCode;
		} catch (Exception e) {}
		
		String versionId = versionNumber + "_" + zipHash;
		String dataInsertedForVersion = prefs.getPreference("dataInsertedForVersion");
		
		if (dataInsertedForVersion.equals(versionId)) {
			DebugCT.log("Data already inserted for this version, skipping. Version:" + versionNumber + "_" + zipHash);
			return;
		} else {
			DebugCT.log("Data needs to be added for version:" + versionNumber + "_" + zipHash);
		}
		
		StringBuilder sbContent = new StringBuilder();
		AssetManager am = ctx.getAssets();
		InputStream is = null;
		String dataFilename = "datapack/data.txt";
		String content = "";
		try {
			PGFileManager pgFileManager = new PGFileManager(ctx);
			// A data.txt unpacked by a zip update is used ahead of the bundled asset.
			if (pgFileManager.unpackedFileExists("data.txt")) {
				dataFilename = pgFileManager.mLocation + "/data.txt";
				DebugCT.log("Using unpacked data.txt at: " + dataFilename);
				is = new FileInputStream(dataFilename);
			} else {
				is = am.open(dataFilename);
			}
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            String readLine = null;
            while ((readLine = br.readLine()) != null) {
            	sbContent.append(readLine);
            	sbContent.append('\n');
            }
            content = sbContent.toString();
            content = content.trim();
		} catch (IOException e) {
		    e.printStackTrace();
		    // On a read failure the tables and the marker are left untouched.
		    return;
		} finally {
			try { if (is != null) is.close(); } catch (IOException e) {}
		}

		db = initDatabase(ctx);
		// The deletes and VACUUM run before beginTransaction; SQLite refuses VACUUM inside a
		// transaction.
		db.execSQL("DELETE FROM agg_game_entries");
		db.execSQL("DELETE FROM agg_game_features");
		db.execSQL("VACUUM");
		
		db.beginTransaction();
		try {
			// split treats GameEntry.nodeSep as a regular expression; blank pieces are skipped.
			String[] nodes = content.split(GameEntry.nodeSep);
			for (int t = 0; t < nodes.length; t++) {
				String nodeLine = nodes[t].trim();
				if (nodeLine.equals("")) continue;
				GameEntry ge = new GameEntry();
				ge.loadFromString(nodeLine);
				insertGameEntryIntoDb(ge, db);
			}
			// Without this call, endTransaction rolls back every insert.
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		
		db.close();
		DebugCT.log("Loaded data for version: " + versionNumber + "_" + zipHash);
		prefs.setPreference("dataInsertedForVersion", versionNumber + "_" + zipHash);
	}
	
	/**
	 * Reads a bundled asset as trimmed text with lines joined by newlines; returns an empty string
	 * if the asset cannot be read.
	 */
	public static String getAssetFileContents(Context ctx, String assetFileName) {
		StringBuilder sbContent = new StringBuilder();
		AssetManager am = ctx.getAssets();
		InputStream is = null;
		String content = "";
		try {
			is = am.open(assetFileName);
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            String readLine = null;
            while ((readLine = br.readLine()) != null) {
            	sbContent.append(readLine);
            	sbContent.append('\n');
            }
            content = sbContent.toString();
            content = content.trim();
		} catch (IOException e) {
		    e.printStackTrace();
		} finally {
			try { if (is != null) is.close(); } catch (IOException e) {}
		}
		return content;
	}
	
	/**
	 * Normalises the query, returns early if it equals the previous one, and otherwise clears the
	 * results. Queries shorter than four characters, or equal to none, leave the list empty.
	 */
	public static void searchGames(String searchStr, Context ctx) {
		searchStr = searchStr.trim();
		searchStr = searchStr.toLowerCase();
		// A single replace pass: three spaces become two, not one.
		searchStr = searchStr.replace("  ", " ");
		if (lastSearchString == null) lastSearchString = "";
		if (searchStr.equals(lastSearchString)) {
			// We already have the current search string here
			return;
		}
		// Stored before the length check, so a repeated short query also returns early.
		lastSearchString = searchStr;
		gamesFromSearch = new ArrayList<GameEntry>();
		
		if (searchStr.equals("") || searchStr.equals("none") || searchStr.length() < 4) return;
		
		DebugCT.log("I want to search for: " + searchStr);
		
		HashMap<String, GameEntry> resultSet = new HashMap<String, GameEntry>();
		
	    GameEntry ge;
	    int s;
		SQLiteDatabase db = initDatabase(ctx);
	    try {
	    	// Scores every entry in Java by parsing its full_data; entries scoring 0 are dropped.
	    	Cursor cur = db.query("agg_game_entries", null, null, null, null, null, null, null);
	        cur.moveToFirst();
	            
	        while (!cur.isAfterLast()){
	    	    ge = new GameEntry();
	            ge.loadFromString(cur.getString(cur.getColumnIndex("full_data")));
	            s = ge.getSearchScoreForString(searchStr);
	            if (s != 0) {
	            	// The key is the score zero-padded to five digits plus the nid, so string
	            	// order follows score order; score 42 with nid 7 gives "00042 ~ 7". A repeated
	            	// key replaces the earlier entry.
	            	String scoreString = String.format("%05d", s);
	            	resultSet.put(scoreString + " ~ " + ge.nid, ge);
	            }
	            cur.moveToNext();
	        }
	        cur.close();
	    } catch (Exception e) {
	    	e.printStackTrace();
	    }
	    db.close();
				
	    ArrayList<String> sortedKeys = new ArrayList<String>(resultSet.keySet());
	    Collections.sort(sortedKeys);
	    // Reversing puts the highest score first; ties are ordered by the nid text descending, so
	    // "~ 9" comes before "~ 10".
	    Collections.reverse(sortedKeys);
	    
	    String key;
	    s = sortedKeys.size();
	    for (int t = 0; t < s; t++) {
	    	key = sortedKeys.get(t);
	    	gamesFromSearch.add(resultSet.get(key));
	    }
	}
	
	/**
	 * Returns every entry parsed from full_data, ordered in SQL: name_desc, newest and rating
	 * choose other orders, and any other value sorts by title ascending. A query error returns the
	 * entries read so far.
	 */
	public static ArrayList<GameEntry> getGamesList(String sort, Context ctx) {
		ArrayList<GameEntry> rtn = new ArrayList<GameEntry>();
		String orderBy = "title ASC";
		String limit = null;
		if (sort.equals("name_desc")) orderBy = "title DESC";
		else if (sort.equals("newest")) orderBy = "created DESC";
		else if (sort.equals("rating")) orderBy = "rating_value DESC, rating_count DESC";
		
	    GameEntry ge;
	    SQLiteDatabase db = initDatabase(ctx);
	    try {
	    	Cursor cur = db.query("agg_game_entries", null, null, null, null, null, orderBy, limit);
	        cur.moveToFirst();
	            
	        while (!cur.isAfterLast()) {
	    	    ge = new GameEntry();
	            ge.loadFromString(cur.getString(cur.getColumnIndex("full_data")));
	            rtn.add(ge);
	            cur.moveToNext();
	        }
	        cur.close();
	    } catch (Exception e) {
	    	e.printStackTrace();
	    }
	    db.close();
	    
	    return rtn;
	}
	
	/**
	 * Posts user-submitted values for a game and reports the outcome only through lastErrorCode.
	 * It sets ERROR_WEB_BAD_TOKEN when the reply contains ERROR_BAD_TOKEN, and ERROR_WEB_UNKNOWN
	 * on an exception or a reply without SUCCESS.
	 */
	public static void submitGameUpdate(Context ctx, String submittingValues, String gameId) {
		lastErrorCode = 0;
		String appToken = getAppToken(ctx);

		String appVersionName = "";
		String appVersionCode = "";
		try {
			PackageInfo pinfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
			appVersionName = pinfo.versionName;
			appVersionCode = "" + pinfo.versionCode;
		} catch (Exception e) {}
		List<NameValuePair> postData = new ArrayList<NameValuePair>();
		postData.add(new BasicNameValuePair("a", "submit_update"));
		postData.add(new BasicNameValuePair("app_token", appToken));
		postData.add(new BasicNameValuePair("submit_token", getSubmitToken(appToken)));
		postData.add(new BasicNameValuePair("app_version_name", appVersionName));
		postData.add(new BasicNameValuePair("app_version_code", appVersionCode));
		postData.add(new BasicNameValuePair("values", submittingValues));
		postData.add(new BasicNameValuePair("google_play_id", gameId));
		String res;
		try {
			res = HttpRequest.postData("", postData);
		} catch (Exception e) {
			e.printStackTrace();
			lastErrorCode = ERROR_WEB_UNKNOWN;
			return;
		}
		
		if (res.contains("ERROR_BAD_TOKEN")) {
			lastErrorCode = ERROR_WEB_BAD_TOKEN;
		} else if (!res.contains("SUCCESS")) {
			lastErrorCode = ERROR_WEB_UNKNOWN;
		} else {
			DebugCT.log("Submission successful.");
		}
	}
	
	/**
	 * Returns null when MD5 is unavailable.
	 */
	public static String getSubmitToken(String appToken) {
		// MD5(appToken + SECRET)
		return MD5(appToken + SECRET);
	}
	
	/**
	 * Expects a comma-separated reply of version code, status and zip hash, such as
	 * "14,SUCCESS,abc". A higher server code sets updateIsReady. A hash that differs from the
	 * stored one and is not NOZIP sets zipUpdateIsReady and is saved as downloadZipHash.
	 */
	public static void checkForUpdates(Context ctx) {
		lastErrorCode = 0;
		if (prefs == null) prefs = new Prefs(ctx);
		String zipHash = prefs.getPreference("zipHash");
		zipHash = zipHash.trim();
		
		String appVersionName = "";
		String appVersionCode = "";
		int versionCode = 0;
		try {
			PackageInfo pinfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
			appVersionName = pinfo.versionName;
			appVersionCode = "" + pinfo.versionCode;
			versionCode = pinfo.versionCode;
		} catch (Exception e) {}

		// Without a readable version code no request is made, and lastErrorCode stays 0.
		if (versionCode == 0) return;
		String appToken = getAppToken(ctx);
		List<NameValuePair> postData = new ArrayList<NameValuePair>();
		postData.add(new BasicNameValuePair("a", "get_latest_version"));
		postData.add(new BasicNameValuePair("app_token", appToken));
		postData.add(new BasicNameValuePair("submit_token", getSubmitToken(appToken)));
		postData.add(new BasicNameValuePair("app_version_name", appVersionName));
		postData.add(new BasicNameValuePair("app_version_code", appVersionCode));
		String res;
		String[] temp;
		String webZipHash;
		int webVersionCode;
		try {
			res = HttpRequest.postData("", postData);
			temp = res.split(",");
			// Parsing runs inside the try, so a short or non-numeric reply is caught and sets
			// ERROR_WEB_UNKNOWN.
			webVersionCode = Integer.parseInt(temp[0]);
			webZipHash = temp[2].trim();
			if (!temp[1].equals("SUCCESS")) {
				lastErrorCode = ERROR_WEB_UNKNOWN;
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
			lastErrorCode = ERROR_WEB_UNKNOWN;
			return;
		}
		
		if (webVersionCode > versionCode) {
			updateIsReady = true;
		}
		
		if (!webZipHash.equals(zipHash) && !webZipHash.equals("NOZIP")) {
			zipUpdateIsReady = true;
			prefs.setPreference("downloadZipHash", webZipHash);
		}
	}
	
	/**
	 * Downloads the zip named by downloadZipHash into the file manager's folder; if the file is
	 * over 2,000,000 bytes, it unpacks it there, saves ziphash.txt as the new zipHash and reloads
	 * the catalogue.
	 */
	public static void downloadZipUpdate(Context ctx, final Activity myActivity) {
		PGFileManager pgFileManager = new PGFileManager(ctx);
		if (prefs == null) prefs = new Prefs(ctx);
		String downloadZipHash = prefs.getPreference("downloadZipHash");
		if (downloadZipHash.equals("")) return;
		boolean b = pgFileManager.downloadFileFromURL("http://updates.example/sites/default/files/data_update_" + downloadZipHash + ".zip", "data_update.zip");
		if (b) {
			File f = new File(pgFileManager.mLocation + "/data_update.zip");
			// Files of 2,000,000 bytes or less return without being unpacked and leave the flags
			// unchanged.
			if (f.length() <= 2000000) return;
			try {
				myActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    	if (progressDialog != null) {
                    		progressDialog.setMessage("Installing data update...");
                    	}
                    }
                 });
				PGFileManager.unzip(new File(pgFileManager.mLocation + "/data_update.zip"), new File(pgFileManager.mLocation));
				// Set as soon as unzip returns, before ziphash.txt is read and the data reloaded.
				gotZipUpdateCorrectly = true;
				String zipHash = pgFileManager.getContentsOfFile("ziphash.txt");
				zipHash = zipHash.trim();
				DebugCT.log("Got zip hash: " + zipHash);
				prefs.setPreference("zipHash", zipHash);
				// Must follow saving zipHash: the new hash changes the version marker, which makes
				// loadGameEntries reload from the unpacked data.txt.
				loadGameEntries(ctx);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
