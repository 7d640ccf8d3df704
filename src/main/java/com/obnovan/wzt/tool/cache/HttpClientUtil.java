/*
 * Sends a form-encoded UTF-8 POST with Apache HttpClient and returns the body as text, blocking
 * the calling thread. A new client is created and shut down on each call.
 */
package com.obnovan.wzt.tool.cache;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class HttpClientUtil {

	/**
	 * 同步 POST 表单(UTF-8), 返回 200 时的内容, 其他状态返回 null; 值为 null 时发送空串
	 */
	public String sendPost(String url, Map<String, String> params) throws IOException {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			String value = entry.getValue();
			// A null value is sent as an empty field rather than dropped, so the key still reaches
			// the server.
			pairs.add(new BasicNameValuePair(entry.getKey(), value == null ? "" : value));
		}
		HttpPost post = new HttpPost(url);
		post.setEntity(new UrlEncodedFormEntity(pairs, HTTP.UTF_8));
		DefaultHttpClient client = new DefaultHttpClient();
		try {
			HttpResponse response = client.execute(post);
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				return null;
			}
			return EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
		} finally {
			// Runs after the body is read, on a non-200 return or on an exception, releasing the
			// client's connections on every call.
			client.getConnectionManager().shutdown();
		}
	}
}
