package org.normebex.messenger.okhttp;

import java.util.LinkedHashMap;
import java.util.Map;

/** The named values of a request, in the order they were put. */
public class HttpParams {

    private final LinkedHashMap<String, Object> values = new LinkedHashMap<>();

    public HttpParams put(String key, Object value) {
        values.put(key, value);
        return this;
    }

    public Map<String, Object> getValues() {
        return values;
    }
}
