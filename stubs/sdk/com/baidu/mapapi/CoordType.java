/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), which no registry here serves; written from its
 * callers in this app.
 */
package com.baidu.mapapi;

/**
 * The coordinate type of the positions the app hands to the map SDK.
 */
public enum CoordType {
    BD09LL("bd09ll");

    private final String name;

    CoordType(String name) {
        this.name = name;
    }

    /**
     * The name Baidu's URIs use for this type.
     */
    public String uriName() {
        return name;
    }
}
