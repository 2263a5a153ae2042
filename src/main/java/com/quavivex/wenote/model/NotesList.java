/*
 * Has no fields; only the no-argument constructor is declared.
 */
package com.quavivex.wenote.model;

/**
 * 笔记列表
 */
public class NotesList {
    public NotesList() {
    }
}
