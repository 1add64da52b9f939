/*
 * add returns this, so calls chain; a repeated key keeps its last value.
 */
package app.util;

import java.util.HashMap;

/**
 * A HashMap of request parameters that can be filled by chained add calls.
 */
public class ParamMap extends HashMap<String, Object> {

    public ParamMap add(String key, Object value) {
        put(key, value);
        return this;
    }
}
