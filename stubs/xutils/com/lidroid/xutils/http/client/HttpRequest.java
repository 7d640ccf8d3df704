/* Stand-in for xUtils' HttpRequest (com.lidroid.xutils): only the method names. */
package com.lidroid.xutils.http.client;

public class HttpRequest {
    public enum HttpMethod {
        POST
    }
}
