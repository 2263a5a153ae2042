/*
 * Wraps the favourited Notebook. It holds no id or count of its own.
 */
package com.quavivex.wenote.model;

/**
 * 笔记本收藏
 */
public class NotebookFav {
    private Notebook notebook;

    public NotebookFav() {
    }

    public Notebook getNotebook() {
        return notebook;
    }

    public void setNotebook(Notebook notebook) {
        this.notebook = notebook;
    }
}
