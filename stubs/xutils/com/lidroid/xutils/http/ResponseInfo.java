/* Stand-in for xUtils' ResponseInfo (com.lidroid.xutils): the reply body as result. */
package com.lidroid.xutils.http;

public class ResponseInfo<T> {
    public T result;
}
