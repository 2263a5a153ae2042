/*
 * An empty type with only a no-argument constructor and no fields.
 */
package com.quavivex.wenote.model;

/**
 * 被监护人信息
 */
public class WardInfo {
    public WardInfo() {
    }
}
