/* Stand-in for xUtils' HttpException (com.lidroid.xutils): the failure handed to onFailure. */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
    public HttpException(String message) {
        super(message);
    }
}
