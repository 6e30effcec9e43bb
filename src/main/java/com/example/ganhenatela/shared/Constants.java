/*
 * Holds the fixed server base addresses and build values. BASE aliases IMAGE_BASE_URL, and
 * API_BASE_URL adds the api/ path.
 */
package com.example.ganhenatela.shared;

public class Constants {

    public final static String IMAGE_BASE_URL = "https://api4.screenrewards.example";
    public final static String API_BASE_URL = "https://api4.screenrewards.example/api/";
    public final static String INVITE_BASE_URL = "https://api4.screenrewards.example/register/invite/";
    public final static String BASE = IMAGE_BASE_URL;
    public final static String VERSION_DEBUG = "4.1.2";

    public final static Boolean debug = false;
}
