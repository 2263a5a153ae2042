/*
 * Hosts three note-list fragments in a ViewPager under one shared SmartRefreshLayout, with a
 * MagicIndicator tab strip titled from mTitles. Intent extras choose the range and the starting
 * tab. Pull-to-refresh and load-more on the shared layout are forwarded to whichever fragment is
 * on screen. A note picked through setSelectedNoteText is kept, and finish always sets an OK
 * result carrying its id, or 0 when none is picked.
 */
package com.quavivex.wenote.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elranex.library.interfaces.OnHttpResponseListener;
import com.elranex.library.manager.SystemBarTintManager;
import com.elranex.library.util.JSON;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.quavivex.wenote.R;
import com.quavivex.wenote.activity.base.BaseHttpActivity;
import com.quavivex.wenote.adapter.ComFragmentAdapter;
import com.quavivex.wenote.fragment.MyNotesListFragment;
import com.quavivex.wenote.fragment.base.WeBaseCompatFragment;
import com.quavivex.wenote.model.Note;
import com.quavivex.wenote.model.Notebook;
import com.quavivex.wenote.model.Question;
import com.quavivex.wenote.view.ColorFlipPagerTitleView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

/**
 * 笔记标签页
 */
public class NotesTabActivity extends BaseHttpActivity<Question> implements OnHttpResponseListener, OnRefreshListener, OnLoadMoreListener {
    private static final String TAG = "NotesTabActivity";
    /**
     * Values for the INTENT_RANGE extra; RANGE_ALL is also the default when the extra is absent.
     */
    public static final int RANGE_ALL = 0;
    public static final int RANGE_RECOMMEND = 1;
    /**
     * Result extra with the chosen note's id, written by save.
     */
    public static final String RESULT_NOTE_ID = "result_note_id";
    public static final String INTENT_INDEX = "INTENT_INDEX";
    public static final String INTENT_RANGE = "INTENT_RANGE";

    /**
     * Filled by ButterKnife.bind in onCreate through the generated binding, and null before that.
     */
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout refreshLayout;

    @BindView(R.id.viewPager)
    ViewPager viewPager;

    private String[] mTitles = new String[]{"收藏", "已购", "我的"};
    /**
     * Fixed-size list backed by mTitles. Its size sets the tab count, which must stay equal to the
     * three pages from getFragments so that tab i selects page i.
     */
    private List<String> mDataList = Arrays.asList(mTitles);
    private ComFragmentAdapter mAdapter;
    /**
     * Page shown first, taken from INTENT_INDEX in onCreate.
     */
    private int mCurrentPageIndex = 0;
    private MagicIndicator magicIndicator;
    private int mRange = RANGE_ALL;
    private TextView mTvNoteTitle;
    public static List<CheckBox> checkBoxList = new ArrayList<CheckBox>();
    /**
     * Set and cleared by setSelectedNoteText and read only by save.
     */
    private Note mSelectedNote;

    /**
     * 打开笔记标签页
     *
     * @param context Context
     *
     * @return Intent
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, NotesTabActivity.class);
    }

    /**
     * Opens the screen with a range and a starting tab index; the index is used as a ViewPager
     * position, and ViewPager clamps values outside 0 to 2.
     */
    public static Intent createIntent(Context context, int range, int index) {
        return new Intent(context, NotesTabActivity.class)
                .putExtra(INTENT_RANGE, range)
                .putExtra(INTENT_INDEX, index);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.note_tap_activity);
        // Binding must come before initView and initEvent, which use viewPager and refreshLayout.
        ButterKnife.bind(this);
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.white);
        intent = getIntent();
        // Without the extra the range stays RANGE_ALL.
        mRange = intent.getIntExtra(INTENT_RANGE, mRange);
        //默认显示第一个页面
        mCurrentPageIndex = intent.getIntExtra(INTENT_INDEX, 0);
        // initView runs after the index is read because it applies mCurrentPageIndex to the pager.
        initView();
        initData();
        initEvent();
    }

    @Override
    public void initView() {
        magicIndicator = findViewById(R.id.magic_indicator);
        // The adapter is set before initMagicIndicator so the indicator binds to a pager that
        // already has its pages.
        mAdapter = new ComFragmentAdapter(getSupportFragmentManager(), getFragments());
        viewPager.setAdapter(mAdapter);
        initMagicIndicator();
        // Applied after the indicator is bound, so the tab strip follows this jump.
        viewPager.setCurrentItem(mCurrentPageIndex);
        mTvNoteTitle = findViewById(R.id.tv_note_title);
    }

    /**
     * Three independent instances created without arguments, ordered to match the tab titles.
     */
    private List<Fragment> getFragments() {
        List<Fragment> fragments = new ArrayList<>();
        MyNotesListFragment fragment0 = MyNotesListFragment.createInstance();
        fragments.add(fragment0);
        MyNotesListFragment fragment1 = MyNotesListFragment.createInstance();
        fragments.add(fragment1);
        MyNotesListFragment fragment2 = MyNotesListFragment.createInstance();
        fragments.add(fragment2);
        return fragments;
    }

    public List<Question> parseArray(String json) {
        return JSON.parseArray(json, Question.class);
    }

    /**
     * Only ends the refresh animation; the parsed list is not displayed here.
     */
    @Override
    public void setList(List<Question> list) {
        refreshLayout.finishRefresh();
    }

    @Override
    public void getListAsync(int page) {

    }

    @Override
    public void initData() {
    }

    @Override
    public void initEvent() {
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);
    }

    @Override
    public void onHttpResponse(int requestCode, @Nullable String resultJson, Exception error) {

    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        // Only a WeBaseCompatFragment on the current page receives the event. The shared layout
        // field is passed on, so the fragment acts on the same view the user pulled.
        Fragment fragment = mAdapter.getItem(viewPager.getCurrentItem());
        if (null != fragment && fragment instanceof WeBaseCompatFragment) {
            ((WeBaseCompatFragment) fragment).onLoadMore(this.refreshLayout);
        }
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // Same forwarding for pull-to-refresh.
        Fragment fragment = mAdapter.getItem(viewPager.getCurrentItem());
        if (null != fragment && fragment instanceof WeBaseCompatFragment) {
            ((WeBaseCompatFragment) fragment).onRefresh(this.refreshLayout);
        }
    }

    @Override
    public void finish() {
        // The result is set before super.finish, because a result set after finishing would not
        // reach the caller.
        save();
        super.finish();
    }

    private void save() {
        Intent intent = new Intent();
        // No selection yields 0, so callers must treat 0 as no note.
        long noteId = mSelectedNote != null ? mSelectedNote.getId() : 0L;
        intent.putExtra(RESULT_NOTE_ID, noteId);
        setResult(Activity.RESULT_OK, intent);
    }

    /**
     * With a notebook, the label is the notebook title in book-title marks followed by the note
     * title. For a note titled A in notebook B it reads 《B》A.
     */
    public void setSelectedNoteText(@Nullable Note note) {
        // A null note resets the prompt and clears mSelectedNote, so save returns 0.
        if (note != null) {
            mSelectedNote = note;
            String noteTitle = note.getTitle();
            Notebook notebook = note.getNotebook();
            String string = notebook != null ? "《" + notebook.getTitle() + "》" + noteTitle : noteTitle;
            mTvNoteTitle.setText(string);
        } else {
            mSelectedNote = null;
            mTvNoteTitle.setText("请选择一个笔记");
        }
    }

    private void initMagicIndicator() {
        CommonNavigator commonNavigator = new CommonNavigator(context);
        commonNavigator.setScrollPivotX(0.65f);
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {

            @Override
            public int getCount() {
                // Tab count follows mDataList, and the null check gives 0 tabs.
                return mDataList == null ? 0 : mDataList.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                SimplePagerTitleView simplePagerTitleView = new ColorFlipPagerTitleView(context);
                simplePagerTitleView.setText(mDataList.get(index));
                simplePagerTitleView.setNormalColor(ContextCompat.getColor(context, R.color.gray_text_3));
                simplePagerTitleView.setSelectedColor(ContextCompat.getColor(context, R.color.app_text));
                simplePagerTitleView.setTextSize(16);
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a tab jumps straight to its page without the scroll animation.
                        viewPager.setCurrentItem(index, false);
                    }
                });
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                // MODE_EXACTLY draws the underline at the fixed 20dp width set below instead of
                // the title's width.
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setLineHeight(UIUtil.dip2px(context, 3));
                indicator.setLineWidth(UIUtil.dip2px(context, 20));
                indicator.setRoundRadius(UIUtil.dip2px(context, 3));
                indicator.setStartInterpolator(new AccelerateInterpolator());
                indicator.setEndInterpolator(new DecelerateInterpolator(2.0f));
                indicator.setColors(ContextCompat.getColor(context, R.color.title_bar_text_slt));
                return indicator;
            }
        });
        magicIndicator.setNavigator(commonNavigator);
        // Keeps the indicator in step with swipes on the pager.
        ViewPagerHelper.bind(magicIndicator, viewPager);
    }
}
