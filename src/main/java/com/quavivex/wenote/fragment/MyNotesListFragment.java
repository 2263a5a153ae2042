/*
 * Shows one of three note lists in a RecyclerView, chosen by the page index set from outside:
 * index 0 loads favourites when logged in and all notes otherwise, index 1 builds the list from
 * purchased orders, and index 2 collects notes from the user's notebooks. getNoteData starts a
 * request, and HttpRequest calls back into onHttpResponse with the request code. That method
 * parses off the main thread and either posts setList to the UI thread or hands the notes to the
 * base class through onResponse. Two CacheHelpers store the parsed notes and notebooks. The static
 * mUpdateNoteIds list carries paid note ids from onActivityResult to updateItem, which patches the
 * matching rows.
 */
package com.quavivex.wenote.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elranex.library.interfaces.CacheCallBack;
import com.elranex.library.interfaces.OnHttpResponseListener;
import com.elranex.library.manager.CacheManager;
import com.elranex.library.util.JSON;
import com.elranex.library.util.Log;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.quavivex.wenote.R;
import com.quavivex.wenote.adapter.NoteAdapter;
import com.quavivex.wenote.application.WenoteApplication;
import com.quavivex.wenote.fragment.base.WeBaseCompatFragment;
import com.quavivex.wenote.manager.CacheHelper;
import com.quavivex.wenote.manager.EventManager;
import com.quavivex.wenote.model.Channel;
import com.quavivex.wenote.model.Follow;
import com.quavivex.wenote.model.Note;
import com.quavivex.wenote.model.Notebook;
import com.quavivex.wenote.model.NotesList;
import com.quavivex.wenote.model.Order;
import com.quavivex.wenote.model.Profile;
import com.quavivex.wenote.util.AppUtil;
import com.quavivex.wenote.util.HttpRequest;
import com.quavivex.wenote.util.LogUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Acts as its own CacheCallBack, registered through initCache(this), and as the
 * OnHttpResponseListener for every request it starts, so all responses arrive in onHttpResponse.
 */
public class MyNotesListFragment extends WeBaseCompatFragment<Note>
        implements CacheCallBack<Note>, OnHttpResponseListener {
    private Channel mChannel;

    /**
     * Takes no arguments, so callers set the page index and channel through the setters after
     * construction.
     */
    public static MyNotesListFragment createInstance() {
        MyNotesListFragment instance = new MyNotesListFragment();
        return instance;
    }

    public MyNotesListFragment() {
    }

    /**
     * Each code is passed to HttpRequest and comes back as requestCode in onHttpResponse, where it
     * selects the parsing branch. The values must stay distinct because the switch cases on them.
     */
    public static final int CODE_TIMELINE_NOTES = 1001;
    public static final int CODE_RECOMMEND_NOTES = 1002;
    public static final int CODE_RECOMMEND_NOTES_NO_LOGIN = 1003;
    public static final int CODE_POST_FOLLOW = 1025;
    public static final int CODE_DELETE_FOLLOW = 1026;
    public static final int CODE_TIMELINE_NOTES_DATA = 1027;
    public static final int CODE_RECOMMEND_NOTES_DATA = 1028;
    public static final int CODE_CHANNEL_NOTES_DATA = 1030;
    public static final int CODE_BANNER = 2000;
    public static final int CODE_USER_PROFILES_LIST = 1023;
    public static final int CODE_GET_MY_NOTEBOOK_LIST_NOTIFY = 2002;
    public static final int CODE_GET_NOTE_FAV_LIST = 3001;
    public static final int CODE_GET_NOTE_PURCHASED_LIST = 3002;
    /**
     * Request code for the payment screen, matched in onActivityResult.
     */
    public static final int REQUEST_TO_PAY_NOTE = 32;
    /**
     * Both helpers key entries by the item id as a string, group them under "range=" + mRange and
     * use a count of 10.
     */
    private CacheHelper<Note> mNoteCacheHelper;
    private CacheHelper<Notebook> mNotebookCacheHelper;
    /**
     * Static, so every instance of this fragment shares it and it outlives any single instance.
     * onActivityResult adds ids after a successful payment, and updateItem drains the list once it
     * has applied them.
     */
    private static List<Long> mUpdateNoteIds = new ArrayList<>();

    /**
     * mRange only feeds the cache group names, so with RANGE_ALL every group is "range=0".
     */
    public static final int RANGE_ALL = 0;
    private int mRange = RANGE_ALL;

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    private NoteAdapter adapter;

    /**
     * Read by getNoteData and onResume. Only 0, 1 and 2 start a request; any other value loads
     * nothing.
     */
    private int mPageIndex;
    private LinearLayout mLlProgress;
    private LinearLayout mLlNoContent;
    private FrameLayout mFlContentRoot;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Setup runs only while the base class holds no view, so a kept view is reused without
        // binding again. The data request below still runs on every call.
        super.onCreateView(inflater, container, savedInstanceState);
        LogUtil.d("NotesListFragment onCreateView, index=" + mPageIndex);
        if (view == null) {
            setContentView(R.layout.note_list_fragment);
            unbinder = ButterKnife.bind(this, view);

            // Registers this fragment's own getCacheClass, getCacheGroup, getCacheId and
            // getCacheCount with the base class.
            initCache(this);

            // initView creates the adapter and looks up mLlProgress, and initData creates the
            // cache helpers. Both must run before getNoteData, because the response handlers use
            // all of these.
            initView();
            initData();
            initEvent();
        }

        // Outside the null check, so every view creation reloads the list for the current page
        // index.
        getNoteData();

        return view;
    }

    @Override
    public void initView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new NoteAdapter(this);
        recyclerView.setAdapter(adapter);

        // These views are looked up by hand rather than bound. onHttpResponse hides mLlProgress,
        // and setList toggles mLlNoContent and the root background.
        mLlNoContent = view.findViewById(R.id.ll_no_content);
        mFlContentRoot = view.findViewById(R.id.fl_root);
        // White is the background for loading and empty states. setList switches it to transparent
        // once notes are shown.
        mFlContentRoot.setBackgroundResource(R.color.white);
        mLlProgress = view.findViewById(R.id.ll_progress);
    }

    private void toast(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Both helpers deserialize a JSON array string into model objects through the library's
     * JSON.parseArray.
     */
    public List<Note> parseArray(String json) {
        return JSON.parseArray(json, Note.class);
    }

    public List<NotesList> parseNotesListArray(String json) {
        return JSON.parseArray(json, NotesList.class);
    }

    @Override
    public void initData() {
        // Separate helpers for notes and notebooks. The response branches call onLoadSucceed on
        // them and onDestroy releases them, so both depend on initData having run.
        mNoteCacheHelper = new CacheHelper<>(context, new CacheCallBack<Note>() {
            @Override
            public Class<Note> getCacheClass() {
                return Note.class;
            }

            @Override
            public String getCacheGroup() {
                // mRange is read each time the group is requested, not captured when the helper is
                // created.
                return "range=" + mRange;
            }

            @Override
            public String getCacheId(Note item) {
                // A null item yields a null id; otherwise the numeric id becomes the string key,
                // for example 42 becomes "42".
                return item == null ? null : item.getId() + "";
            }

            @Override
            public int getCacheCount() {
                return 10;
            }
        });

        mNotebookCacheHelper = new CacheHelper<>(context, new CacheCallBack<Notebook>() {
            @Override
            public Class<Notebook> getCacheClass() {
                return Notebook.class;
            }

            @Override
            public String getCacheGroup() {
                return "range=" + mRange;
            }

            @Override
            public String getCacheId(Notebook item) {
                return item == null ? null : item.getId() + "";
            }

            @Override
            public int getCacheCount() {
                return 10;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // On every resume, page 0 with no logged-in user clears the adapter and shows the
        // no-content panel. The request already started in onCreateView is still in flight, so its
        // response can arrive after this.
        if (mPageIndex == 0 && !WenoteApplication.getInstance().isLoggedIn()) {
            adapter.clear();
            mFlContentRoot.setBackgroundResource(R.color.white);
            mLlNoContent.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void initEvent() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both helpers were created in initData, which onCreateView runs on the first view
        // creation.
        mNoteCacheHelper.onDestroy();
        mNotebookCacheHelper.onDestroy();
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh(final RefreshLayout refreshlayout) {
        // After a 1000 ms delay the list is requested again. finishRefresh runs as soon as the
        // request is issued, not when the response arrives.
        refreshlayout.getLayout().postDelayed(new Runnable() {
            @Override
            public void run() {
                getNoteData();
                refreshlayout.finishRefresh();
                // Clears any no-more-data state set by onLoadMore, so loading more works again
                // after a refresh.
                refreshlayout.resetNoMoreData();
            }
        }, 1000);
    }

    /**
     * 上拉加载更多
     */
    @Override
    public void onLoadMore(final RefreshLayout refreshlayout) {
        refreshlayout.getLayout().postDelayed(new Runnable() {
            @Override
            public void run() {
                // No further page is fetched here; only the item count is checked. With 61 items
                // loading ends in the no-more-data state, while with 60 or fewer the spinner just
                // closes.
                if (adapter.getItemCount() > 60) {
                    Toast.makeText(getContext(), "数据全部加载完毕", Toast.LENGTH_SHORT).show();
                    refreshlayout.finishLoadMoreWithNoMoreData(); //改变加载更多状态,显示没有更多数据
                } else {
                    refreshlayout.finishLoadMore();
                }
            }
        }, 1000);
    }

    public void setChannel(Channel mChannel) {
        this.mChannel = mChannel;
    }

    /**
     * Must be set before onCreateView, which requests data for this index; otherwise the default 0
     * is used.
     */
    public void setPagePosition(int position) {
        LogUtil.d("SmartPagerAdapter setPagePosition=" + position);
        mPageIndex = position;
    }

    /**
     * Replaces the whole adapter content. For example, three notes fill the list, make the
     * background transparent and hide the empty panel, while a null or empty list clears the
     * adapter and shows the panel on white. Callers post it to the UI thread.
     */
    public void setList(List<Note> noteList) {
        LogUtil.d("SmartPagerAdapter setList=" + mPageIndex);
        if (noteList != null && noteList.size() > 0) {
            adapter.clear();
            adapter.addAll(noteList);
            adapter.notifyDataSetChanged();
            mFlContentRoot.setBackgroundResource(R.color.transparent);
            mLlNoContent.setVisibility(View.GONE);
        } else {
            adapter.clear();
            mFlContentRoot.setBackgroundResource(R.color.white);
            mLlNoContent.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Chooses the request from mPageIndex and the login state. The request code tells
     * onHttpResponse how to parse the reply.
     */
    private void getNoteData() {
        if (mPageIndex == 0) {
            if (WenoteApplication.getInstance().isLoggedIn()) {
                HttpRequest.getNoteFavoritesListByToken(WenoteApplication.getInstance().getCurrentUserToken(), CODE_GET_NOTE_FAV_LIST, this);
            } else {
                HttpRequest.getAllNotes(CODE_RECOMMEND_NOTES_NO_LOGIN, this);
            }
        } else if (mPageIndex == 1) {
            HttpRequest.getOrdersListByToken(WenoteApplication.getInstance().getCurrentUserToken(), 0, 0, CODE_GET_NOTE_PURCHASED_LIST, this);
        } else if (mPageIndex == 2) {
            HttpRequest.getNotebooksNoteOfUser(WenoteApplication.getInstance().getCurrentUserToken(), WenoteApplication.getInstance().getCurrentUserId(), CODE_GET_MY_NOTEBOOK_LIST_NOTIFY, this);
        }
    }

    @Override
    public void getListAsync(int page) {
        LogUtil.d("****getListAsync page=" + page);
        getNoteData();
    }

    /**
     * The progress view is hidden before anything else, even on failure. A null body returns at
     * once, so no parsing happens and no failure is reported, even when e is set.
     */
    public void onHttpResponse(final int requestCode, final String resultJson, final Exception e) {
        mLlProgress.setVisibility(View.GONE);
        LogUtil.d("onHttpResponse resultJson=" + resultJson);
        if (resultJson == null) {
            return;
        }

        runThread(TAG + ": onHttpResponse", new Runnable() {
            @Override
            public void run() {
                // A negative code is negated, so -2 gives resultCode 2. The codes used in this
                // file are positive, so they take the warning branch and resultCode stays 0.
                int resultCode = 0;
                if (requestCode > 0) {
                    Log.w(TAG, "requestCode > 0, 应该用BaseListFragment#getListAsync(int page)中的page的负数作为requestCode!");
                } else {
                    resultCode = -requestCode;
                }

                // Handled before the switch and returns on its own. Every notebook's notes are
                // merged into one list, and each notebook must return a non-null list for addAll.
                if (requestCode == CODE_GET_MY_NOTEBOOK_LIST_NOTIFY) {
                    List<Notebook> notebooks = JSON.parseArray(resultJson, Notebook.class);
                    if (notebooks != null && notebooks.size() > 0) {
                        List<Note> notes = new ArrayList<>();
                        for (Notebook bk : notebooks) {
                            notes.addAll(bk.getNotes());
                        }
                        // keep only published notes with progress 1
                        for (int j = 0; j < notes.size(); j++) {
                            if (notes.get(j).getStatus() == 0 || notes.get(j).getProgress() != 1) {
                                // Decrementing j after a removal makes the element that slid into
                                // slot j be checked next. For example, removing index 2 moves the
                                // old index 3 down to 2.
                                notes.remove(j--);
                            }
                        }
                        // Newest first by comparing the updated_at strings. Notes with an empty
                        // timestamp go last.
                        AppUtil.sortDataList(notes);
                        // Runs only when at least one notebook was parsed. An empty notebook reply
                        // makes no callback, so the current list stays as it is.
                        onResponse(0, notes, e);
                    }
                    return;
                }

                switch (requestCode) {
                    case CODE_TIMELINE_NOTES_DATA:
                    case CODE_RECOMMEND_NOTES_DATA:{
                        // Reached after a payment, when onActivityResult starts a timeline or
                        // recommend request. The check on the first element also stops on a parsed
                        // list whose first entry is null.
                        List<Note> noteList = JSON.parseArray(resultJson, Note.class);
                        if (noteList == null || noteList.isEmpty() || noteList.get(0) == null) {
                            return;
                        }
                        List<Notebook> notebookList = new ArrayList<>();
                        for (Iterator noteIt = noteList.iterator(); noteIt.hasNext(); ) {
                            Note note = (Note) noteIt.next();
                            Profile userProfile = note.get_userProfile();
                            // Each note's author profile takes the note's followed flag and is
                            // registered in the application under its uid parsed as a long. The
                            // profile must be non-null here, and a non-empty uid must be numeric.
                            if (!TextUtils.isEmpty(userProfile.getUid())) {
                                userProfile.set_followed(note.is_followed());
                                WenoteApplication.getInstance().addUserProfile(Long.valueOf(userProfile.getUid()), userProfile);
                            }
                            notebookList.add(note.getNotebook());
                        }
                        // Notebooks are cached first. updateItem then posts the row patch for paid
                        // ids using this list, and finally the notes are cached.
                        mNotebookCacheHelper.onLoadSucceed(0, notebookList);
                        updateItem(noteList);
                        mNoteCacheHelper.onLoadSucceed(0, noteList);
                        break;
                    }
                    case CODE_TIMELINE_NOTES:
                    case CODE_RECOMMEND_NOTES:
                    case CODE_RECOMMEND_NOTES_NO_LOGIN:
                    case CODE_CHANNEL_NOTES_DATA:{
                        String timeLineNotes = "[" + resultJson + "]";
                        List<Note> noteList = JSON.parseArray(resultJson, Note.class);
                        if (noteList == null || noteList.isEmpty() || noteList.get(0) == null) {
                            return;
                        }
                        // Sorted before the profile loop and onResponse, so the base class
                        // receives the notes newest first.
                        AppUtil.sortDataList(noteList);

                        List<Notebook> notebookList = new ArrayList<>();
                        for (Iterator noteIt = noteList.iterator(); noteIt.hasNext(); ) {
                            Note note = (Note) noteIt.next();
                            Profile userProfile = note.get_userProfile();
                            if (!TextUtils.isEmpty(userProfile.getUid())) {
                                userProfile.set_followed(note.is_followed());
                                WenoteApplication.getInstance().addUserProfile(Long.valueOf(userProfile.getUid()), userProfile);
                            }
                            notebookList.add(note.getNotebook());
                        }
                        mNotebookCacheHelper.onLoadSucceed(0, notebookList);

                        // With the positive codes above, resultCode is 0 here.
                        onResponse(resultCode, noteList, e);
                        break;
                    }

                    case CODE_USER_PROFILES_LIST:{
                        String profilesJsonString = "[" + resultJson + "]";
                        List<Profile> profiles = JSON.parseArray(profilesJsonString, Profile.class);

                        break;
                    }

                    case CODE_POST_FOLLOW:{
                        // The single follow object is wrapped in brackets so parseArray can read
                        // it, and its first element is the follow.
                        String userFollow = "[" + resultJson + "]";
                        List<Follow> followList = JSON.parseArray(userFollow, Follow.class);
                        if (followList == null || followList.isEmpty() || followList.get(0) == null) {
                            return;
                        }
                        Follow follow = followList.get(0);
                        // updateFollow changes adapter data and notifies it, so it is posted to
                        // the UI thread. The followee string must parse as a long.
                        runUiThread(new Runnable() {
                            public void run() {
                                updateFollow(Long.valueOf(follow.getFollowee()), true);
                            }
                        });

                        break;
                    }

                    case CODE_DELETE_FOLLOW:{
                        String unFollow = "[" + resultJson + "]";
                        List<Follow> unFollowList = JSON.parseArray(unFollow, Follow.class);
                        if (unFollowList == null || unFollowList.isEmpty() || unFollowList.get(0) == null) {
                            return;
                        }
                        Follow follow = unFollowList.get(0);
                        final List<Note> allNotes = adapter.getAllData();
                        break;
                    }

                    case CODE_GET_NOTE_FAV_LIST:{
                        // Favourites go straight to setList without onResponse or either cache. An
                        // empty reply returns before setList, so the earlier rows stay visible.
                        List<Note> noteList = JSON.parseArray(resultJson, Note.class);
                        if (noteList == null || noteList.isEmpty() || noteList.get(0) == null) {
                            return;
                        }
                        AppUtil.sortDataList(noteList);
                        runUiThread(new Runnable() {
                            @Override
                            public void run() {
                            setList(noteList);
                            }
                        });

                        break;
                    }

                    case CODE_GET_NOTE_PURCHASED_LIST:{
                        List<Order> orderList = JSON.parseArray(resultJson, Order.class);
                        if (orderList == null || orderList.isEmpty() || orderList.get(0) == null) {
                            return;
                        }
                        orderList.sort(new Comparator<Order>() {
                            @Override
                            public int compare(Order o1, Order o2) {
                                // If either timestamp is empty, Boolean.compare puts the empty one
                                // after the other, and two empty ones count as equal. Otherwise
                                // the strings are compared in reverse, so "b" sorts before "a".
                                return (TextUtils.isEmpty(o1.getUpdated_at()) || TextUtils.isEmpty(o2.getUpdated_at())) ? Boolean.compare(TextUtils.isEmpty(o1.getUpdated_at()), TextUtils.isEmpty(o2.getUpdated_at())) : o2.getUpdated_at().compareTo(o1.getUpdated_at());
                            }
                        });

                        List<Note> noteList = new ArrayList<>();
                        for (Order odr : orderList) {
                            Note n = odr.get_productInfo();
                            // Only orders with status 1 and a product note count. The note shown
                            // is the copy from CacheManager under its id, so a purchased note that
                            // is not cached is left out.
                            if (odr.getStatus() == 1 && n != null) {
                                Note nc = CacheManager.getInstance().get(Note.class, n.getId() + "");
                                if (nc != null) {
                                    noteList.add(nc);
                                }
                            }
                        }
                        // The list is shown on the UI thread while caching continues on the worker
                        // thread.
                        runUiThread(() -> setList(noteList));
                        mNoteCacheHelper.onLoadSucceed(0, noteList);
                        break;
                    }
                }
            }
        });
    }

    /**
     * A failure is reported only when the list is null or empty and an exception is present. An
     * empty list without an exception, or a non-empty list with one, goes to onLoadSucceed.
     */
    public void onResponse(int resultCode, List<Note> noteList, Exception e) {
        if (noteList == null || noteList.isEmpty()) {
            if (e != null) {
                onLoadFailed(resultCode, e);
                return;
            }
        }

        onLoadSucceed(resultCode, noteList);
    }

    /**
     * Marks every loaded note whose author uid equals followeeId and caches those notes. It stores
     * the last matched author profile in the application with the new flag and refreshes the
     * adapter only if something changed. For example, two notes by user 5 are both updated, and
     * their profile is stored once.
     */
    public void updateFollow(long followeeId, boolean isFollow) {
        List<Note> allNotes = adapter.getAllData();
        List<Note> cacheNoteList = new ArrayList<Note>();
        boolean hasDiff = false;
        Profile profile = null;
        for (Note note : allNotes) {
            if (note == null) {
                continue;
            }

            Profile author = note.get_userProfile();
            // Long.valueOf is unboxed for the == comparison with the primitive, so the values are
            // compared rather than the object references.
            if (author != null && !TextUtils.isEmpty(author.getUid()) && Long
                    .valueOf(author.getUid()) == followeeId) {
                note.set_followed(isFollow);
                hasDiff = true;
                profile = author;
                cacheNoteList.add(note);
            }
        }
        // Runs even when nothing matched, passing an empty list.
        mNoteCacheHelper.onLoadSucceed(0, cacheNoteList);
        if (profile != null) {
            profile.set_followed(isFollow);
            WenoteApplication
                    .getInstance()
                    .addUserProfile(Long.valueOf(profile.getUid()), profile);
        }
        if (hasDiff) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The fragment's own callback, registered through initCache; it returns the same values as the
     * note helper's callback.
     */
    @Override
    public Class<Note> getCacheClass() {
        return Note.class;
    }

    @Override
    public String getCacheGroup() {
        return "range=" + mRange;
    }

    @Override
    public String getCacheId(Note item) {
        return item == null ? null : item.getId() + "";
    }

    @Override
    public int getCacheCount() {
        return 10;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only successful results are handled. For the payment request, the extras default to id 0
        // and status -1 when they are absent.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case REQUEST_TO_PAY_NOTE: {
                if (data == null) {
                    return;
                }
                final long id = data.getLongExtra("result_item_id", 0);
                final int status = data.getIntExtra("RESULT_ORDER_STATUS", -1);

                LogUtil.d("REQUEST_TO_PAY_NOTE, id=" + id);
                LogUtil.d("REQUEST_TO_PAY_NOTE, status=" + status);
                // On status 1 the id is queued before the request starts, so the response branch's
                // updateItem can find it. Page 0 refetches the timeline and page 1 the
                // recommendations, both into the CODE_*_DATA branch; page 2 starts no request.
                if (status == 1) {
                    mUpdateNoteIds.add(id);
                    EventManager.getInstance().notify(7);

                    if (mPageIndex == 0) {
                        HttpRequest.getTimelineNotesByToken(WenoteApplication.getInstance().getCurrentUserToken(), CODE_TIMELINE_NOTES_DATA, this);
                    } else if (mPageIndex == 1) {
                        HttpRequest.getRecommendNotesByToken(WenoteApplication.getInstance().getCurrentUserToken(), CODE_RECOMMEND_NOTES_DATA, this);
                    }
                }
                break;
            }
        }
    }

    /**
     * Runs on the UI thread. For each queued id it looks for the fresh note in the response and
     * for the row currently in the adapter, and replaces the row at its position only when both
     * are found. The queue is cleared afterwards, so ids matched in neither list are dropped.
     */
    private void updateItem(List<Note> noteList) {
        runUiThread(new Runnable() {
            @Override
            public void run() {
                if (mUpdateNoteIds == null || mUpdateNoteIds.size() <= 0) {
                    return;
                }

                for (long updateId : mUpdateNoteIds) {
                    Note updateNote = null;
                    for (Note n : noteList) {
                        if (n != null && n.getId() == updateId) {
                            updateNote = n;
                            break;
                        }
                    }

                    Note curItem = null;
                    List<Note> allNotes = adapter.getAllData();
                    for (Note n : allNotes) {
                        if (n != null && n.getId() == updateId) {
                            curItem = n;
                            break;
                        }
                    }
                    if (updateNote != null && curItem != null) {
                        // indexOf returns the position of the first element equal to curItem, and
                        // that position is the one update replaces.
                        adapter.update(updateNote, allNotes.indexOf(curItem));
                    }
                }
                mUpdateNoteIds.clear();
            }
        });
    }
}
