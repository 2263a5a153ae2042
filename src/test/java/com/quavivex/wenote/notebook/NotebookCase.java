package com.quavivex.wenote.notebook;

import com.alibaba.fastjson.JSON;
import com.quavivex.wenote.AppTestCase;

/** This area's tests: notebooks and notes made on the server as their owners. */
public abstract class NotebookCase extends AppTestCase {

    protected static long notebook(String token, String title) throws Exception {
        return JSON.parseObject(http("POST", "/notebooks", token,
                "title=" + enc(title) + "&description=d&level=3&grade=1&subject=1")).getLongValue("id");
    }

    protected static long note(String token, long bookId, String title, int status, int progress) throws Exception {
        return JSON.parseObject(http("POST", "/notes", token, "title=" + enc(title) + "&book_id=" + bookId
                + "&status=" + status + "&progress=" + progress + "&price=0&preview_pages=0&order=10000"))
                .getLongValue("id");
    }
}
