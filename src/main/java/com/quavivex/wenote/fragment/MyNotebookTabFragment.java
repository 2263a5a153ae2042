/*
 * Shows the signed-in user's favorited notes, purchased notes or own notebooks in one
 * RecyclerView, with three bottom tabs switching between them. A tab click sets mCurrentTabState,
 * updateContent attaches that tab's lazily created adapter and sets the empty view, and
 * getNotebookData sends the matching HTTP request. Each response callback runs the completion
 * runnable it was given, fills the adapter and hands the parsed items to a CacheHelper. Reloads
 * start on view creation, tab change and pull-to-refresh, and through mEventRefreshClient.refresh
 * on resume, on becoming visible and on NoteChangeEvent.
 */
package com.quavivex.wenote.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.elranex.library.interfaces.CacheCallBack;
import com.elranex.library.interfaces.OnHttpResponseListener;
import com.elranex.library.manager.CacheManager;
import com.elranex.library.util.JSON;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.quavivex.wenote.R;
import com.quavivex.wenote.adapter.MyNotebookQuickAdapter;
import com.quavivex.wenote.adapter.NoteAdapter;
import com.quavivex.wenote.application.WenoteApplication;
import com.quavivex.wenote.fragment.base.WeBaseCompatFragment;
import com.quavivex.wenote.manager.CacheHelper;
import com.quavivex.wenote.manager.EventManager;
import com.quavivex.wenote.manager.event.NoteChangeEvent;
import com.quavivex.wenote.model.Note;
import com.quavivex.wenote.model.Notebook;
import com.quavivex.wenote.model.Order;
import com.quavivex.wenote.model.Profile;
import com.quavivex.wenote.util.AppUtil;
import com.quavivex.wenote.util.HttpRequest;
import com.quavivex.wenote.util.LogUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Responses arrive through lambdas passed to HttpRequest, not through onHttpResponse, whose body
 * is empty.
 */
public class MyNotebookTabFragment extends WeBaseCompatFragment<Notebook> implements OnHttpResponseListener,
        View.OnClickListener, CacheCallBack<Notebook> {

    /**
     * Each constant picks one bottom tab view, one adapter in mAdapterMap and one request method
     * in getNotebookData; MIME uses MyNotebookQuickAdapter, the other two use NoteAdapter.
     */
    private enum TabState {
        FAVORITE, PURCHASE, MIME
    }

    /**
     * onClick searches this map in reverse to turn a clicked view id into a tab, and updateContent
     * uses it to mark exactly one tab selected; neither loop depends on HashMap iteration order.
     */
    private static final Map<TabState, Integer> TAB_ID_MAP = new HashMap<>();

    static {
        TAB_ID_MAP.put(TabState.FAVORITE, R.id.llBottomTabTab0);
        TAB_ID_MAP.put(TabState.PURCHASE, R.id.llBottomTabTab1);
        TAB_ID_MAP.put(TabState.MIME, R.id.llBottomTabTab2);
    }

    public static MyNotebookTabFragment createInstance() {
        MyNotebookTabFragment fragment = new MyNotebookTabFragment();
        return fragment;
    }

    private RecyclerView mRecyclerView;

    private CacheHelper<Notebook> mNotebookCacheHelper;
    private CacheHelper<Note> mNoteCacheHelper;
    /**
     * Registered in onCreateView and unregistered in onDestroyView; the reload runnables from
     * onResume, onHiddenChanged and onMessageEvent are passed to its refresh method.
     */
    private EventManager.EventRefreshClient mEventRefreshClient = new EventManager.EventRefreshClient(
            Arrays.asList(4,
                    6)
    );


    private LinearLayout mLlNoContent;
    private TextView mTvNoContent;
    private ImageView mIvNoContent;
    private LinearLayout mLlProgress;
    private FrameLayout mFlContentRoot;

    /**
     * Starting on MIME means the first load after creation requests the user's own notebooks.
     */
    private TabState mCurrentTabState = TabState.MIME;
    /**
     * Holds at most one adapter per tab for the fragment's lifetime, so switching back to a tab
     * reattaches its earlier rows; updateContent treats a missing key as a tab that has not been
     * loaded yet.
     */
    private Map<TabState, RecyclerView.Adapter> mAdapterMap = new HashMap<>();


    public MyNotebookTabFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // When view is already set, inflation, binding and the init steps are skipped, while the
        // steps after this block run on every call.
        if (view == null) {
            setContentView(R.layout.notebook_tab_fragment);
            unbinder = ButterKnife.bind(this, view);
            initCache(this);
            initView();
            // initData creates both cache helpers, which the response callbacks and onDestroy use,
            // so it must run before any request is sent.
            initData();
            initEvent();
        }
        // Needs initView to have run first, because it uses mRecyclerView and mFlContentRoot.
        updateContent();
        // Both registrations are undone in onDestroyView, so recreating the view never registers
        // this object twice; EventBus throws on a second registration of the same subscriber.
        mEventRefreshClient.register();
        EventBus.getDefault().register(this); // for NoteChangeEvent event
        // startProgress shows the spinner at once and returns the runnable that hides it, and the
        // request callback runs that runnable when the response arrives.
        getNotebookData(startProgress());
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mEventRefreshClient.unregister();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void initView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        RefreshLayout refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Pull-to-refresh passes finishRefresh as the completion runnable instead of
        // startProgress, so ll_progress stays hidden during a swipe refresh.
        refreshLayout.setOnRefreshListener(refresh -> getNotebookData(refresh::finishRefresh));

        mIvNoContent = (ImageView) view.findViewById(R.id.iv_no_content);
        mTvNoContent = (TextView) view.findViewById(R.id.tv_no_content);
        mLlNoContent = (LinearLayout) view.findViewById(R.id.ll_no_content);
        // The no-content block starts hidden over a white background until a load or updateContent
        // decides otherwise.
        mLlNoContent.setVisibility(View.GONE);
        mFlContentRoot = (FrameLayout) view.findViewById(R.id.fl_content_root);
        mFlContentRoot.setBackgroundResource(R.color.white);
        mLlProgress = (LinearLayout) view.findViewById(R.id.ll_progress);
    }

    @Override
    public void onResume() {
        super.onResume();
        mEventRefreshClient.refresh(() -> getNotebookData(startProgress()));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(NoteChangeEvent event) {
        // Changes that arrive while the fragment is not resumed are dropped; otherwise the current
        // rows are redrawn before the list is reloaded.
        if (isResumed()) {
            getAdapter(mCurrentTabState).notifyDataSetChanged();
            mEventRefreshClient.refresh(() -> getNotebookData(startProgress()));
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            return;
        }
        // When logged out, the current tab's adapter is emptied and the no-content block is shown
        // with whatever text and image it last had; no request is sent.
        if (!WenoteApplication.getInstance().isLoggedIn()) {
            clearAdapter(setupAdapter());
            mFlContentRoot.setBackgroundResource(R.color.white);
            mLlNoContent.setVisibility(View.VISIBLE);
        } else {
            mEventRefreshClient.refresh(() -> getNotebookData(startProgress()));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both helpers exist only after initData, which runs on the first onCreateView.
        mNotebookCacheHelper.onDestroy();
        mNoteCacheHelper.onDestroy();
    }

    @Override
    public void initData() {
        // Notebooks are keyed by their id as a string, so id 42 becomes "42", and a null model
        // yields a null key; the note helper below uses the same count and group.
        mNotebookCacheHelper = new CacheHelper<>(context, new CacheCallBack<Notebook>() {
            @Override
            public Class<Notebook> getCacheClass() {
                return Notebook.class;
            }

            @Override
            public String getCacheId(Notebook model) {
                return model == null ? null : model.getId() + "";
            }

            @Override
            public int getCacheCount() {
                return 10;
            }

            @Override
            public String getCacheGroup() {
                return "range=0";
            }
        });

        mNoteCacheHelper = new CacheHelper<>(context, new CacheCallBack<Note>() {

            @Override
            public Class<Note> getCacheClass() {
                return Note.class;
            }

            @Override
            public String getCacheId(Note model) {
                return model == null ? null : model.getId() + "";
            }

            @Override
            public int getCacheCount() {
                return 10;
            }

            @Override
            public String getCacheGroup() {
                return "range=0";
            }
        });

    }

    @Override
    public void initEvent() {
        // Each tab view id is passed to findView with this fragment, whose onClick handles the tab
        // switch.
        for (Integer id : TAB_ID_MAP.values()) {
            findView(id, this);
        }
    }

    @Override
    public void onClick(View v) {
        // The Integer from the map is unboxed to compare with getId(); for example, clicking
        // llBottomTabTab1 while on MIME switches to PURCHASE, updates the tab views and loads
        // purchases, while clicking the current tab does nothing.
        for (TabState tab : TAB_ID_MAP.keySet()) {
            if (TAB_ID_MAP.get(tab) == v.getId()) {
                if (tab != mCurrentTabState) {
                    mCurrentTabState = tab;
                    updateContent();
                    getNotebookData(startProgress());
                }
                break;
            }
        }
    }

    /**
     * These callback values match those given to mNotebookCacheHelper in initData.
     */
    @Override
    public Class<Notebook> getCacheClass() {
        return Notebook.class;
    }

    @Override
    public String getCacheId(Notebook model) {
        return model == null ? null : model.getId() + "";
    }

    @Override
    public int getCacheCount() {
        return 10;
    }

    @Override
    public String getCacheGroup() {
        return "range=0";
    }

    public List<Notebook> parseArray(String json) {
        return JSON.parseArray(json, Notebook.class);
    }

    /**
     * Left empty because the request callbacks fill the adapters directly.
     */
    @Override
    public void setList(List<Notebook> list) {

    }

    /**
     * Failure is reported only when the list is null or empty and an exception is present; a
     * non-empty list with an exception still counts as success, and a null list with no exception
     * reaches onLoadSucceed as null.
     */
    public void onResponse(int id, List<Notebook> list, Exception e) {
        if (list == null || list.isEmpty()) {
            if (e != null) {
                onLoadFailed(id, e);
                return;
            }
        }
        onLoadSucceed(id, list);
    }

    /**
     * Other adapter types are only notified, and their data is left unchanged.
     */
    private void clearAdapter(RecyclerView.Adapter adapter) {
        if (adapter instanceof NoteAdapter) {
            ((NoteAdapter) adapter).clear();
        } else if (adapter instanceof MyNotebookQuickAdapter) {
            ((MyNotebookQuickAdapter) adapter).getData().clear();
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Creates the tab's adapter on first use and stores it, so later calls for the same tab return
     * the same instance.
     */
    private RecyclerView.Adapter getAdapter(TabState tab) {
        RecyclerView.Adapter adapter = mAdapterMap.get(tab);
        if (adapter == null) {
            if (tab == TabState.MIME) {
                adapter = new MyNotebookQuickAdapter(this);
            } else {
                adapter = new NoteAdapter(this);
            }
            mAdapterMap.put(tab, adapter);
        }
        return adapter;
    }

    private RecyclerView.Adapter setupAdapter() {
        RecyclerView.Adapter adapter = getAdapter(mCurrentTabState);
        // Reattaching only when a different adapter is needed keeps the list from being reset when
        // it is already showing this tab.
        if (mRecyclerView.getAdapter() != adapter) {
            mRecyclerView.setAdapter(adapter);
        }
        return adapter;
    }

    private void updateContent() {
        for (TabState tab : TAB_ID_MAP.keySet()) {
            findView(TAB_ID_MAP.get(tab)).setSelected(false);
        }
        findView(TAB_ID_MAP.get(mCurrentTabState)).setSelected(true);

        // Read before setupAdapter, because setupAdapter inserts the adapter into the map on first
        // use.
        boolean empty = !mAdapterMap.containsKey(mCurrentTabState);
        RecyclerView.Adapter adapter = setupAdapter();
        mRecyclerView.setAdapter(adapter);
        // A never-loaded tab hides the empty view and waits for its request, a loaded tab with
        // zero rows shows the empty view, and a tab with rows hides an empty view left visible by
        // the previous tab.
        if (empty) {
            mFlContentRoot.setBackgroundResource(R.color.transparent);
            mLlNoContent.setVisibility(View.GONE);
        } else if (adapter.getItemCount() == 0) {
            setNoContentView(mCurrentTabState);
        } else if (mLlNoContent.getVisibility() == View.VISIBLE) {
            mFlContentRoot.setBackgroundResource(R.color.transparent);
            mLlNoContent.setVisibility(View.GONE);
        }
    }

    /**
     * Touches a view, so it must be called on the main thread, and the returned runnable must be
     * run to hide the spinner again.
     */
    private Runnable startProgress() {
        mLlProgress.setVisibility(View.VISIBLE);
        return () -> {
            mLlProgress.setVisibility(View.GONE);
        };
    }

    private void setNoContentView(TabState tab) {
        // A response for a tab that is no longer selected still updates its adapter, but must not
        // replace the empty view of the tab now on screen.
        if (mCurrentTabState != tab) {
            return;
        }
        mFlContentRoot.setBackgroundResource(R.color.white);
        mLlNoContent.setVisibility(View.VISIBLE);

        if (mCurrentTabState == TabState.FAVORITE) { //收藏
            mTvNoContent.setText("还没有任何收藏\n快去收藏一些学霸的笔记吧！");
            mIvNoContent.setImageResource(R.drawable.img_sc);
        } else if (mCurrentTabState == TabState.PURCHASE) { //购买
            mTvNoContent.setText("还没有购买任何笔记\n快去购买一些学霸的笔记吧！");
            mIvNoContent.setImageResource(R.drawable.img_gm);
        } else if (mCurrentTabState == TabState.MIME) { //自己的
            mTvNoContent.setText("你还没有创建任何笔记\n快去创建你的第一个笔记吧！");
            mIvNoContent.setImageResource(R.drawable.img_cj);
        }
    }

    @Override
    public void getListAsync(int id) {
        getNotebookData();
    }

    @Override
    public void onHttpResponse(int id, String result, Exception e) {
        //nothing to do
    }

    private void getNotebookData() {
        getNotebookData(null);
    }

    private void getNotebookData(final Runnable next) {
        // Logged out, the current adapter is cleared, but setNoContentView(MIME) shows the empty
        // view only when MIME is the current tab; next still runs so a spinner or refresh
        // indicator stops.
        if (!WenoteApplication.getInstance().isLoggedIn()) {
            clearAdapter(setupAdapter());
            setNoContentView(TabState.MIME);
            if (next != null) {
                next.run();
            }
            return;
        }
        LogUtil.d("getNotebookData mCurrentTabState=" + mCurrentTabState);
        if (mCurrentTabState == TabState.FAVORITE) {
            requestFavoriteNoteList(next);

        } else if (mCurrentTabState == TabState.PURCHASE) {
            requestPurchaseNoteList(next);
        } else if (mCurrentTabState == TabState.MIME) {
            requestNotebookList(next);
        }
    }

    private void requestFavoriteNoteList(final Runnable next) { //获取收藏列表
        // next runs before parsing, so the spinner stops on every response, including empty ones
        // and failures.
        HttpRequest.getNoteFavoritesListByToken(WenoteApplication.getInstance().getCurrentUserToken(), 0, (id, result, e) -> {
            LogUtil.i("MyNotebookTabFragment getFavoriteNoteList result:" + result);
            if (next != null) {
                next.run();
            }

            List<Note> favoritesList = TextUtils.isEmpty(result) ? null : JSON.parseArray(result, Note.class);
            final NoteAdapter adapter = (NoteAdapter) getAdapter(TabState.FAVORITE);
            // An empty result, an empty array or a null first element all count as no favorites.
            if (favoritesList == null || favoritesList.isEmpty() || favoritesList.get(0) == null) {
                clearAdapter(adapter);
                setNoContentView(TabState.FAVORITE);
                return;
            }

            // The adapter below is filled even when another tab is showing, so switching back
            // shows the data at once.
            if (mCurrentTabState == TabState.FAVORITE) {
                mFlContentRoot.setBackgroundResource(R.color.transparent);
                mLlNoContent.setVisibility(View.GONE);
            }

            //sort in a descending order
            AppUtil.sortDataList(favoritesList);
            adapter.clear();
            adapter.addAll(favoritesList);

            // Only notes that end up with a titled notebook are cached; a missing notebook is
            // looked up in CacheManager by book_id, and notes with no match are still displayed
            // but not cached.
            List<Note> needCaches = new ArrayList<>();
            for (Note note : favoritesList) {
                if (note != null) {
                    Notebook book = note.getNotebook();
                    if (book == null || TextUtils.isEmpty(book.getTitle())) {
                        CacheManager cm = CacheManager.getInstance();
                        Notebook cachedBook = cm.get(Notebook.class, note.getBook_id() + "");
                        if (cachedBook != null && !TextUtils.isEmpty(cachedBook.getTitle())) {
                            note.setNotebook(cachedBook);
                            needCaches.add(note);
                        }
                    } else {
                        needCaches.add(note);
                    }
                }
            }

            if (!needCaches.isEmpty()) {
                mNoteCacheHelper.onLoadSucceed(0, needCaches);
            }
        });
    }

    // 获取购买列表
    private void requestPurchaseNoteList(final Runnable next) {
        // The three zero arguments are passed to the orders request unchanged, and the products
        // come back inside Order objects.
        HttpRequest.getOrdersListByToken(WenoteApplication.getInstance().getCurrentUserToken(), 0, 0, 0, (id, result, e) -> {
            LogUtil.i("MyNotebookTabFragment getPurchaseNoteList result:" + result);
            if (next != null)
                next.run();

            List<Order> purchaseList = TextUtils.isEmpty(result) ? null : JSON.parseArray(result, Order.class);
            final NoteAdapter adapter = (NoteAdapter) getAdapter(TabState.PURCHASE);
            if (purchaseList == null || purchaseList.isEmpty() || purchaseList.get(0) == null) {
                clearAdapter(adapter);
                setNoContentView(TabState.PURCHASE);
                return;
            }

            if (mCurrentTabState == TabState.PURCHASE) {
                mFlContentRoot.setBackgroundResource(R.color.transparent);
                mLlNoContent.setVisibility(View.GONE);
            }

            //sort in a descending order
            purchaseList.sort((order1, order2) -> {
                if (!TextUtils.isEmpty(order1.getUpdated_at()) && !TextUtils.isEmpty(order2.getUpdated_at())) {
                    return order2.getUpdated_at().compareTo(order1.getUpdated_at());
                }
                return Boolean.compare(TextUtils.isEmpty(order1.getUpdated_at()), TextUtils.isEmpty(order2.getUpdated_at()));
            });

            List<Note> noteList = new ArrayList<>();
            for (Order order : purchaseList) {
                Note note = order.get_productInfo();
                // Only orders with status 1 and a product are kept, and the row shows the Note
                // cached under the product's id; an order whose note is not in CacheManager is
                // skipped.
                if (order.getStatus() != 1 || note == null) {
                    continue;
                }
                CacheManager cm = CacheManager.getInstance();
                Note cachedNote = cm.get(Note.class, note.getId() + "");
                if (cachedNote != null) {
                    noteList.add(cachedNote);
                }
            }

            if (noteList.isEmpty()) {
                clearAdapter(adapter);
                setNoContentView(TabState.PURCHASE);
            } else {
                adapter.clear();
                adapter.addAll(noteList);
            }
            // Runs even when noteList is empty.
            mNoteCacheHelper.onLoadSucceed(0, noteList);
        });
    }

    // 获取笔记本【我的笔记】
    private void requestNotebookList(final Runnable next) {
        HttpRequest.getNotebooksNoteOfUser(WenoteApplication.getInstance().getCurrentUserToken(), WenoteApplication.getInstance().getCurrentUserId(), 0, (id, result, e) -> {
            LogUtil.i("MyNotebookTabFragment getNotebooks result:" + result);
            if (next != null) {
                next.run();
            }

            // An empty result is treated as no notebooks, the same as an empty parsed list.
            List<Notebook> list = TextUtils.isEmpty(result) ? null : parseArray(result);
            final MyNotebookQuickAdapter adapter = (MyNotebookQuickAdapter) getAdapter(TabState.MIME);
            if (list == null || list.isEmpty()) {
                clearAdapter(adapter);
                setNoContentView(TabState.MIME);
                return;
            }

            if (mCurrentTabState == TabState.MIME) {
                mFlContentRoot.setBackgroundResource(R.color.transparent);
                mLlNoContent.setVisibility(View.GONE);
            }

            //sort in a descending order
            AppUtil.sortDataList(list);


            for (Notebook notebook : list) {
                final List<Note> notes = notebook.getNotes();
                for (Note note : notes) {
                    // Each note gets its own copy of the notebook and the notebook's owner
                    // profile, and a non-empty uid is parsed as a Long to register that profile
                    // with the application.
                    note.setNotebook(new Notebook(notebook));

                    Profile userProfile = notebook.get_userProfile();
                    note.set_userProfile(userProfile);
                    if (!TextUtils.isEmpty(userProfile.getUid()))
                        WenoteApplication.getInstance().addUserProfile(Long.valueOf(userProfile.getUid()), userProfile);
                }
                // Each notebook's notes list is passed to mNoteCacheHelper in its own runThread
                // task.
                runThread(TAG, () -> {
                    mNoteCacheHelper.onLoadSucceed(0, notes);
                });

            }
            // Cached by id for the screens opened from a row (NotebookActivity, NoteEditActivity).
            mNotebookCacheHelper.onLoadSucceed(0, list);
            // replaceData shows the sorted notebook list in the MIME adapter.
            adapter.replaceData(list);
        });
    }
}
