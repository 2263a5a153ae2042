package com.elranex.library.model;

/**
 * A key and a value, e.g. a drawable id or an image URL and its label.
 */
public class Entry<K, V> {

    private K key;
    private V value;

    public Entry() {
    }

    public Entry(K key, V value) {
        this.key = key;
        this.value = value;
    }

    public K getKey() {
        return key;
    }

    public void setKey(K key) {
        this.key = key;
    }

    public V getValue() {
        return value;
    }
}
