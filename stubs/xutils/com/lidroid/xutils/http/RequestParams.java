/*
 * Stand-in for xUtils' RequestParams (com.lidroid.xutils): form fields, and files that make the
 * body multipart. A null value is sent as empty.
 */
package com.lidroid.xutils.http;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.message.BasicNameValuePair;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RequestParams {
    private final List<NameValuePair> fields = new ArrayList<NameValuePair>();
    private final Map<String, File> files = new LinkedHashMap<String, File>();

    public void addBodyParameter(String name, String value) {
        fields.add(new BasicNameValuePair(name, value == null ? "" : value));
    }

    public void addBodyParameter(String name, File file) {
        files.put(name, file);
    }

    public HttpEntity toEntity() throws UnsupportedEncodingException {
        if (files.isEmpty()) {
            return new UrlEncodedFormEntity(fields, "UTF-8");
        }
        MultipartEntityBuilder builder = MultipartEntityBuilder.create().setCharset(Charset.forName("UTF-8"));
        ContentType text = ContentType.create("text/plain", "UTF-8");
        for (NameValuePair field : fields) {
            builder.addTextBody(field.getName(), field.getValue(), text);
        }
        for (Map.Entry<String, File> file : files.entrySet()) {
            builder.addBinaryBody(file.getKey(), file.getValue());
        }
        return builder.build();
    }
}
