/*
 * Holds one mutable static server base URL, and the servlet paths are appended to it.
 */
package com.selrito.androidtv.util;

/**
 * The content server's address, the one setting both families read. It ends in "/"; the system
 * property server.url overrides it.
 */
public class HttpURL {
    public static String SERVER_URL = System.getProperty("server.url", "http://127.0.0.1:8090/");
}
