/*
 * Base class for the notebook tests. Its static helpers create notebooks and notes on the server
 * through AppTestCase's http and return their ids. openTab starts the main tab activity on the
 * notebooks tab and stores the activity, the tab's view and its RecyclerView in fields. rows and
 * clickRow read those fields, so openTab must run first.
 */
package com.quavivex.wenote.notebook;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.quavivex.wenote.AppTestCase;
import com.quavivex.wenote.R;
import com.quavivex.wenote.activity.WenoteMainTabActivity;
import com.quavivex.wenote.fragment.MyNotebookTabFragment;

import org.robolectric.Robolectric;

/** This area's tests: notebooks and notes made on the server as their owners; the notebooks tab. */
public abstract class NotebookCase extends AppTestCase {

    /**
     * Set by openTab and null until it runs.
     */
    protected WenoteMainTabActivity main;
    protected View tab;
    protected RecyclerView list;

    /**
     * Each notebook is created with fixed level 3, grade 1 and subject 1 and description "d". The
     * id is taken from the server's JSON reply.
     */
    protected static long notebook(String token, String title) throws Exception {
        return JSON.parseObject(http("POST", "/notebooks", token,
                "title=" + enc(title) + "&description=d&level=3&grade=1&subject=1")).getLongValue("id");
    }

    /**
     * Notes made here always carry price 0 and preview_pages 0, so they are free. Only status and
     * progress vary.
     */
    protected static long note(String token, long bookId, String title, int status, int progress) throws Exception {
        return JSON.parseObject(http("POST", "/notes", token, "title=" + enc(title) + "&book_id=" + bookId
                + "&status=" + status + "&progress=" + progress + "&price=0&preview_pages=0&order=10000"))
                .getLongValue("id");
    }

    /** Starts the app's main tabs and shows the notebooks tab (second). */
    protected void openTab() throws Exception {
        // visible() attaches the activity's window so the views can be clicked and laid out.
        main = Robolectric.buildActivity(WenoteMainTabActivity.class).setup().visible().get();
        main.findViewById(R.id.llBottomTabTab1).performClick();
        settle();
        // The root view of the MyNotebookTabFragment among the added fragments becomes tab; the
        // last one found wins.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MyNotebookTabFragment) {
                tab = f.getView();
            }
        }
        list = tab.findViewById(R.id.recyclerView);
    }

    /** Shows a sub-tab (0 favourites, 1 purchased, 2 mine) once its rows arrived; the text of each row's title view. */
    protected String rows(int subTab, int titleId) throws Exception {
        // subTab indexes the three sub-tab buttons, so rows(2, ...) clicks llBottomTabTab2, and a
        // value outside 0..2 throws.
        tab.findViewById(new int[]{R.id.llBottomTabTab0, R.id.llBottomTabTab1, R.id.llBottomTabTab2}[subTab]).performClick();
        // Waits for at least one row, so callers must expect the sub-tab to be non-empty.
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        // A 1080×8000 exact measure and layout gives every row a view holder. Otherwise
        // findViewHolderForAdapterPosition could return null for rows off screen.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 8000);
        StringBuilder titles = new StringBuilder();
        // Joins each row's title text with a trailing ';', so two rows read "A;B;".
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            titles.append(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(titleId)).getText()).append(';');
        }
        return titles.toString();
    }

    /** Taps a row of the tab's list; the screen it starts. */
    protected Intent clickRow(int position) {
        // Returns the next activity started on main, or null if the tap started none.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        return shadowOf(main).getNextStartedActivity();
    }
}
