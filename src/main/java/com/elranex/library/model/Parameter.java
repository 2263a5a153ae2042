package com.elranex.library.model;

/**
 * A request parameter: a key and its value.
 */
public class Parameter {

    private final String key;
    private final Object value;

    public Parameter(String key, Object value) {
        this.key = key;
        this.value = value;
    }
}
