package com.pelnetec.androidgamepadgames;

import java.util.ArrayList;

import android.text.TextUtils;

//a record of a single game
public class GameEntry {    
    
    /* Storage format of a game line, fields separated by fieldSep:
     *
     * 0 id - text id
     * 1 title - game title
     * 2 company - publisher 
     * 3 category - Google category this app would be included in 
     * 4 short description - short version of the description 
     * 5 full description - full description 
     * 6 features - taxonomy features list, comma separated
     * 7 created - timestamp of when game was added
     * 8 nid - numeric id for the node
     * 9 price - price, independent of actual licensed version
     * 10 rating_value - rating value out of 5, independent of actual licensed version
     * 11 rating_count - number of ratings on Google Play, independent of actual licensed version
     *     
     */

    //so we can easily change the separator
    public static String fieldSep = "#f~";
    //comma to separate features (commas separate in CSV format)
    public static String csvSep = ",";
    //separator for node elements (used for taxonomy, group)
    public static String nodeSep = "_N#";
            
    //all data fields for the game
    public String id = "",   title = "", company = "", category = "", 
            shortDesc = "", fullDesc = "";
    //the complete line the entry was loaded from
    public String fullData = "";
    public int nid = 0;
    public long created = 0; 
    //independent of actual licensed version
    public float price = 0.f, ratingValue = 0.f;
    //independent of actual licensed version
    public int ratingCount = 0; 
    
    //supported gamepad-specific features (by taxonomy ID)
    public ArrayList<Integer> features = new ArrayList<Integer>();
    
    //load the game entry from a delimited string
    public void loadFromString(String line) {
        fullData = line;
        // split treats fieldSep as a regular expression, so a new separator containing regex
        // metacharacters must be escaped. Trailing empty fields are dropped, which shortens the
        // array.
        String[] pieces = line.split(fieldSep);
        // Lines with fewer than six fields change nothing except fullData, so the entry keeps any
        // values from an earlier load.
        if(pieces.length >= 6) {
            // The list is cleared only on a usable line, so reloading replaces the features
            // instead of appending to them.
            features.clear();
            id = pieces[0].trim(); title = pieces[1].trim();
            company = pieces[2].trim();
            category = pieces[3].trim();
            shortDesc = pieces[4].trim();
            fullDesc = pieces[5].trim();
            //features piece, if it exists
            if(pieces.length > 6 && !pieces[6].trim().equals("none")) {
                String[] temp = (pieces[6].split(csvSep));
                for(int t=0;t<temp.length;t++) {
                    String ttemp = temp[t].trim();
                    //handle no features properly
                    if(ttemp.equals("") || ttemp.equals("none")) {
                        continue;
                    }
                    //use the taxonomy ID for the feature
                    int tid = Integer.parseInt(ttemp);
                    features.add(tid);
                }            
            }      
            
            // Older lines without the numeric fields end in an index exception here. Fields
            // assigned before the failure keep their new values and the rest keep their old ones.
            try {
                //now the newer fields
                created = Long.parseLong(pieces[7]);
                nid = Integer.parseInt(pieces[8]);
                price = Float.parseFloat(pieces[9]);
                ratingValue = Float.parseFloat(pieces[10]);
                ratingCount = Integer.parseInt(pieces[11]);            
            } catch(Exception ex) { ex.printStackTrace(); }
        }
    } //end loadFromString

    
    public String getLaunchIconHtml(PGFileManager pgFileManager) {
        StringBuilder finalHtml = new StringBuilder();
        
        //use package-named file form unpacked package file
        String srcFile = "file:///android_asset/datapack/" + id + "_icon.png.112.jpg";
        //allow for download of data pack to special dir
        if(pgFileManager.unpackedFileExists(id + "_icon.png.112.jpg")) {
            // A downloaded data pack takes precedence over the bundled asset.
            srcFile = "file:///" + pgFileManager.mLocation + "/" + id + "_icon.png.112.jpg";
        }
        //for special packages, load from special folder
        if(id.equals("com.pelnetec.apc") || 
                id.equals("com.pelnetec.apcfree")) {
            // Checked last, so these ids use the special folder even when a downloaded icon
            // exists.
            srcFile = "file:///android_asset/special/" 
                    + id + "_icon.png.112.png";            
        }
                     
        String imgWidth = "46";    
        //omit some chars if required
        int max_chars=24;
        // This writes back to the field, so later calls and getHtml also show "Unavailable".
        if(title == null || title.trim().equals("")) title = "Unavailable";
        String dispTitle = title;
        // For example, a 30-character title becomes its first 24 characters, trimmed, followed by
        // "...".
        if(title.length() > max_chars) {
            dispTitle = title.substring(0,max_chars).trim();
            if(!dispTitle.equals(title)) {
                dispTitle = dispTitle + "...";
            }
        }
        
        // This also replaces the field on the entry. It runs after srcFile is built, so the icon
        // path still uses the original id.
        if(id == null || id.trim().equals("")) id = "Unavailable";
        //as link, handled by the webview chrome client
        finalHtml.append("<a class='launcher-icon-block' id='"+TextUtils.htmlEncode(id)+"' href='app://launch_game~~0~~" 
                + TextUtils.htmlEncode(title) + "~~" + TextUtils.htmlEncode(id) + "'>");
        finalHtml.append("<div class='launcher-icon'><img src='"+TextUtils.htmlEncode(srcFile)+"' width='"+imgWidth+"' ></div>");
        finalHtml.append("<div class='launcher-title'>" + TextUtils.htmlEncode(dispTitle) + "</div>");
        finalHtml.append("</a>");
        return finalHtml.toString();
    }
    
   
    
    //return entry in HTML format for list display
    public String getHtml(boolean full, PGFileManager pgFileManager) {
        return getHtml(full, "Browse", pgFileManager);
    }
    
    //return entry in HTML format, with short Google Play description if not full
    public String getHtml(boolean full, String navTarget, PGFileManager pgFileManager) {
        
        // Short mode links to the full listing via navTarget. Full mode adds the publisher,
        // screenshot and update button instead.
        StringBuilder finalHtml = new StringBuilder();
        String descClass = "short";
        if(full == true) {
            descClass = "full";
        }
        // The id is not URL-encoded here. It is only escaped by jsString when it is placed in the
        // link.
        String googlePlayUrl = "https://play.google.com/store/apps/details?id="+id;
        String desc = shortDesc;    
        String imgWidth = "96";
        
        String useDesc = "";
        if(full) {
            useDesc = "<p>"+fullDesc+"</p>";
        } else {
            //special handling for short desc
            useDesc = shortDesc;
            useDesc += "<a href='app://show_entry~~0~~" + TextUtils.htmlEncode(navTarget) + "~~" + TextUtils.htmlEncode(id) 
                    + "' data-role='button' data-icon='carat-r' data-mini='true' data-iconpos='right'>See full listing</a>";
        }

        //use package-named file form unpacked package file
        String srcFile = "file:///android_asset/datapack/" + id + "_icon.png.112.jpg";
        //allow for download of data pack to special dir
        if(pgFileManager.unpackedFileExists(id + "_icon.png.112.jpg")) {
            srcFile = "file:///" + pgFileManager.mLocation + "/" 
                    + id + "_icon.png.112.jpg";
        }
        //for special packages, load from special folder
        if(id.equals("com.pelnetec.apc") || 
                id.equals("com.pelnetec.apcfree")) {
            srcFile = "file:///android_asset/special/" + id + "_icon.png.112.png";
            
        }
        finalHtml.append("  <div class='game-large-icon'><img src='"+TextUtils.htmlEncode(srcFile)+"' width='"+imgWidth+"' ></div>");
              
        
        if(!full) {
            //title only shown in list display
            finalHtml.append("<div class='game-title'>" + TextUtils.htmlEncode(title) + "</div>");
        }
            
        String priceStr = "Free";
        // Prices of 0.10 or less display as "Free"; for example, 0.99 displays as "$0.99".
        if(price > 0.1f) {
            priceStr = "$" + String.format("%.2f", price);
        }
        String ratingHtml = getRatingHtml();
        finalHtml.append("<div class='price-line'>"
                + "            <span class='price'>"+priceStr+"</span>"
                + "        <span class='rating-wrapper'>"+ratingHtml+"</span>"
                + "</div>");
       
        
        if(full) {
            //publisher only shown in full display
            finalHtml.append("<div class='game-publisher'>" + TextUtils.htmlEncode(company) + "</div>");
        }

        //BOTH FULL AND SHORT VERSIONS
        finalHtml.append("<div class='game-category'>" + TextUtils.htmlEncode(category) 
                + "</div><div class='game-google-link game-download-link'><a href='javascript:App.loadInBrowser(\"" + jsString(googlePlayUrl) + "\");'>Google Play</a></div>");
       
        
        if(full) {
            //screenshot for thumbnail under google play link
            srcFile = "file:///android_asset/datapack/" + id + "_screen1.png.256.jpg";
            //allow for download of data pack to special dir
            if(pgFileManager.unpackedFileExists(id + "_screen1.png.256.jpg")) {
                srcFile = "file:///" + pgFileManager.mLocation + "/" 
                        + id + "_screen1.png.256.jpg";
            }
            finalHtml.append("<div class='game-screenshot'><img src='"+TextUtils.htmlEncode(srcFile)+"' width='256' ></div>");            
        }
        
        //ALL RESPONSIVE GAMEPAD FEATURES
        if(features.size() > 0) {
            finalHtml.append("<div class='game-features'>"
                    + "<label>Gamepad support:</label><ul>");            
            for(int t=0;t<features.size();t++) {
                int tid = features.get(t);
                // Feature ids with no matching term still appear, labelled "Unknown".
                String fname = DataManager.taxonomyTerms.get(tid);
                if(fname == null) {
                    fname = "Unknown";
                }
                finalHtml.append("<li>"+TextUtils.htmlEncode(fname)+"</li>");
            }
            finalHtml.append("</ul></div>");
        }
        
        if(full) {
            finalHtml.append("<div class='submit-update' style='text-align: left; padding-left: 20px; clear:both;'>"
                    + "           <a href='javascript:App.launchUpdateGame(\"" + jsString(id) + "\");' "
                    + "          data-role='button' data-inline='true' data-icon='edit' data-mini='true' data-theme='a'>Submit update / correction</a>"
                    + "    </div>");     
        }

        
        
        //SHORT DESCRIPTION
        finalHtml.append("<div class='game-short-description game-description-box-" + descClass 
                + "'><label>Google Play description:</label>"
                + useDesc + "</div>");
        
        return finalHtml.toString();
    } //end getHtml
    
    //escape a value for use inside a double-quoted JavaScript string in an HTML attribute
    private static String jsString(String s) {
        StringBuilder sb = new StringBuilder();
        for(int i=0;i<s.length();i++) {
            char c = s.charAt(i);
            if((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || c == '.' || c == '_' || c == '-' || c == ':' || c == '/' || c == '?' || c == '=') {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int)c));
            }
        }
        return sb.toString();
    }
    
    private String getRatingHtml() {
        StringBuilder finalHtml = new StringBuilder();        
        // Gives the stars span a percentage width; for example, a rating of 4.2 gives 84.0%.
        float widthFloat = ratingValue / 5.f * 100;
        //now add rating count 
        String ratingCountStr = "" + ratingCount;
        // Counts are floored to thousands from 10000 up, so 12345 displays as "12K+" and 9999
        // displays unchanged.
        if(ratingCount > 9999) {
            int thousands = ratingCount / 1000;
            ratingCountStr = thousands + "K+";
        }
        
        finalHtml.append("<span class='stars-wrapper'><span class='stars' style='width:"
                +widthFloat+"%'>&#9734;&#9734;&#9734;&#9734;&#9734;</span></span>");
        finalHtml.append("<span class='count'>("+ratingCountStr+")</span>");
        
        return finalHtml.toString();
        
    }
    
    
    /**
     * Scores a space-separated query. Each word of four or more characters adds 4 if it appears in
     * the title, plus 1 per occurrence in the full description. Words are compared as given
     * against lowercased text, so only lowercase words can match.
     */
    public int getSearchScoreForString(String searchString) {
        int score=0;
        String[] temp = searchString.split(" ");
        for(int t=0;t<temp.length;t++) {
            String stemp = temp[t].trim();
            //don't accept short words
            if(stemp.length() < 4) continue;
            if(title.toLowerCase().contains(stemp)) {
                //title provides large score points when found
                score += 4;
            }
            score += countSubstring(stemp, fullDesc.toLowerCase());
        }
        return score;
    }
    
    /**
     * Counts non-overlapping occurrences; for example, "aa" in "aaaa" gives (4 - 0) / 2 = 2.
     */
    public static int countSubstring(String subStr, String str) {
        // Guards against division by zero.
        if(subStr.equals("")) return 0;
        return (str.length() - str.replace(subStr, "").length()) / subStr.length();
    }
    

}
