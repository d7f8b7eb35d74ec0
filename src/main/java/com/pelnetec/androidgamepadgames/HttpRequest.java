/*
 * Fetches text over HTTP. get reads a URL directly, postData sends form fields, and
 * getWithMobileCookies sends a GET carrying selected browser cookies. The two client-based methods
 * each build a fresh client per call with a 5-second connect and 15-second read timeout, pass the
 * response stream to returnAllContent, and shut the client's connection manager down afterwards.
 * Each body comes back as one string with line breaks removed. Failures while reading or executing
 * come back as values rather than exceptions: null from get, an empty string from
 * returnAllContent, and the text "timeout" from the other two.
 */
package com.pelnetec.androidgamepadgames;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpRequest {

    /**
     * postData falls back to this address whenever it is given an empty URL.
     */
    private static final String baseUrl = "http://games-catalog.example/app-rest";
    
    public static String get(String url){
        // Only content of this holder is used. It stays null if opening or reading fails, so
        // callers get null rather than an empty string.
        HttpData ret=new HttpData();
        StringBuffer buff= new StringBuffer();
        try {
            URL newUrl=new URL(url);
            BufferedReader in = new BufferedReader(
            new InputStreamReader(newUrl.openStream()));  
            String str="";
            try {
                // readLine strips line terminators, so a body of "a\nb" is returned as "ab".
                while ((str = in.readLine()) != null) {
                    buff.append(str);
                }
            } finally {
                // The reader is closed even when a read throws partway through.
                in.close();
            }
            ret.content=buff.toString();

        } catch (Exception e) {
            Log.e("HttpRequest", e.toString());
        } 
       return ret.content;
    }

    /**
     * The stream is not closed here. If reading fails partway, the lines already read are
     * discarded and the empty string is returned, because ret is only assigned after the loop
     * ends.
     */
    public static String returnAllContent(InputStream is){

        String ret = "";
        StringBuffer buff= new StringBuffer();
        try {

            BufferedReader in = new BufferedReader(
            new InputStreamReader(is));  
            String str="";
            while ((str = in.readLine()) != null) {
                buff.append(str);
            }
            ret = buff.toString();

        } catch (Exception e) {
            Log.e("HttpRequest", e.toString());
        } 

        return ret;
    }

    public static String postData(String sUrl, List<NameValuePair> nameValuePairs)
            throws Exception {
        
        // Only the empty string selects the default URL; a null sUrl throws at this call.
        if(sUrl.equals("")) {
            sUrl = baseUrl;
        }

        // Create a new HttpClient and Post Header
        DefaultHttpClient httpclient = new DefaultHttpClient();
        
        String status = "";
        
         HttpParams my_httpParams = new BasicHttpParams();
         
         HttpConnectionParams.setConnectionTimeout(my_httpParams, 5000 );
         HttpConnectionParams.setSoTimeout(my_httpParams, 15000 );
  
        HttpPost httppost = new HttpPost(sUrl);
        httppost.setParams(my_httpParams);

        // Add your data
        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
        // Execute HTTP Post Request
        try {
            HttpResponse response = httpclient.execute(httppost);
            HttpEntity entity = response.getEntity();
            status = returnAllContent(entity.getContent());

        } catch (Exception e) {
            e.printStackTrace();
            Log.d("con", "HTTP connection timeout:"+e);
            // Any failure, such as a refused connection or an unknown host, yields the literal
            // "timeout", which callers have to test for.
            status = "timeout";
        } finally {
            // Each client is used once, so shutting its manager down releases its connections.
            httpclient.getConnectionManager().shutdown();
        }

        return status;
    }
    
    //create the cookie store, add mobile_ cookies, and get the URL
    public static String getWithMobileCookies(String sURL, String cookieStr) 
            throws Exception {
        
        BasicCookieStore cookieStore = new BasicCookieStore();
        
        //copy the mobile_ cookies from the original browser cookies to 
        //the new client session
        String[] cookies = cookieStr.split(";");
        for(int t=0;t<cookies.length;t++) {
            String[] temp = cookies[t].split("=");
            // A pair must split into exactly two parts. "mobile_a=" (one part) and a value
            // containing "=" (three parts) are both skipped.
            if(temp.length != 2) continue;
            String cname = temp[0];
            String cval = temp[1];
            //add the cookie to the client
            if(cname.contains("mobile_")) {
                // Only names containing mobile_ are copied, each with a fixed domain. For
                // "mobile_id=42;x=1" the store holds just mobile_id=42.
                BasicClientCookie cook = new BasicClientCookie(cname, cval);
                cook.setDomain("webservices.campus.example");
                cookieStore.addCookie(cook);
            }
        }        
       
        // Create a new HttpClient 
        DefaultHttpClient httpclient = new DefaultHttpClient();
        // The store is attached before execute so that the copied cookies are sent with the GET.
        httpclient.setCookieStore(cookieStore);
        
        String status = "";
        
         HttpParams my_httpParams = new BasicHttpParams();
         
         HttpConnectionParams.setConnectionTimeout(my_httpParams, 5000 );
         HttpConnectionParams.setSoTimeout(my_httpParams, 15000 );
  
        HttpGet httpget = new HttpGet(sURL);
        httpget.setParams(my_httpParams);

     
        // Execute HTTP GET Request
        try {
            HttpResponse response = httpclient.execute(httpget);
            HttpEntity entity = response.getEntity();
            status = returnAllContent(entity.getContent());

        } catch (Exception e) {
            Log.d("campus", "HTTP connection timeout:"+e);
            status = "timeout";
        } finally {
            httpclient.getConnectionManager().shutdown();
        }

        return status;        
    }
}
