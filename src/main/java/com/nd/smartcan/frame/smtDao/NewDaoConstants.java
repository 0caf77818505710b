/*
 * Holds the request method names and other string keys, and maps each method name to a fixed
 * integer code.
 */
package com.nd.smartcan.frame.smtDao;

public final class NewDaoConstants {

    public static final String JUST_GET_CACHE = "just_get_cache";
    public static final String COOKIE = "Cookie";

    public static final String GET = "GET";
    public static final String POST = "POST";
    public static final String PUT = "PUT";
    public static final String DELETE = "DELETE";
    public static final String HEAD = "HEAD";
    public static final String OPTIONS = "OPTIONS";
    public static final String TRACE = "TRACE";
    public static final String PATCH = "PATCH";
    public static final String DEPRECATED_GET_OR_POST = "DEPRECATED_GET_OR_POST";

    /**
     * Maps GET through PATCH to 0 through 7 and any other name, including lower-case ones, to -1;
     * methodStr must not be null, since a switch on a null String throws.
     */
    public static int getMethodInt(String methodStr){
        switch (methodStr){
            case GET: return 0;
            case POST: return 1;
            case PUT: return 2;
            case DELETE: return 3;
            case HEAD: return 4;
            case OPTIONS: return 5;
            case TRACE: return 6;
            case PATCH: return 7;
            default: return -1;
        }
    }
}
