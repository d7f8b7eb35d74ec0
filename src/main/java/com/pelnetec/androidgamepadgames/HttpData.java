package com.pelnetec.androidgamepadgames;

import java.util.Hashtable;

/**
 * Holds one response. HttpRequest.get fills only content.
 */
class HttpData{

    //content of the response
    public String content;
    //key-value pairs of HTTP response headers
    public Hashtable headers=new Hashtable();
    //key-value pairs of website cookies to send to next HTTP request
    public Hashtable cookies=new Hashtable();

}
