/*
 * Part of the stand-in for the app's server (see Server): one request as an endpoint reads it,
 * its form fields and the URLs of the files it uploaded.
 */
package standin;

import java.util.Map;

public class Request {
    private final String path;
    private final Map<String, String> params;
    private final Map<String, String> files;

    Request(String path, Map<String, String> params, Map<String, String> files) {
        this.path = path;
        this.params = params;
        this.files = files;
    }

    public String path() {
        return path;
    }

    /** The value sent under that name; "" for an absent value, an empty one or the text "null". */
    public String param(String name) {
        String value = params.get(name);
        return value == null || value.equals("null") ? "" : value;
    }

    public Map<String, String> params() {
        return params;
    }

    /** The URL under which the file part of that name is served, or null. */
    public String file(String partName) {
        return files.get(partName);
    }

    public Map<String, String> files() {
        return files;
    }
}
