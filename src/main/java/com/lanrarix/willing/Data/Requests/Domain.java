/*
 * Supplies the base server URL; callers append paths directly after its trailing slash.
 */
package com.lanrarix.willing.Data.Requests;

public class Domain {
    public static String getMainDomain() {
        return app_store_domain;
    }
    private static final String app_store_domain = "http://server.example:8080/";
}
