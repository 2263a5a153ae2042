/*
 * Edits the space-separated keywords of the note the application is currently editing, shown as a
 * four-column grid. mDataList holds, in order, the title "我的关键字", the note's keywords, the title
 * "推荐关键字", the unselected built-in recommend words, the unselected city words and an input row.
 * KeywordsChannelAdapter works on this same list, with at most 5 selected keywords, and
 * ItemTouchHelper adds dragging. On finish, save reads the selected entries back from the start of
 * the list and writes them to the note. initView must add the first title before initData, because
 * save expects the title at index 0.
 */
package com.quavivex.wenote.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.elranex.library.base.BaseActivity;
import com.quavivex.wenote.R;
import com.quavivex.wenote.application.WenoteApplication;
import com.quavivex.wenote.channel.ChannelBean;
import com.quavivex.wenote.channel.ItemDragCallback;
import com.quavivex.wenote.channel.KeywordsChannelAdapter;
import com.quavivex.wenote.model.Note;
import com.quavivex.wenote.util.AppUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class NoteKeywordsEditActivity extends BaseActivity implements KeywordsChannelAdapter.onItemRangeChangeListener  {

    /**
     * The built-in words come from these two arrays. Any selected keyword found in either one is
     * flagged as recommended.
     */
    private String[] recommend = {"娱乐", "军事", "文化", "视频", "股票", "动漫", "理财","电竞","数码","星座","教育","美容","旅游" };
    private String[] city = {"重庆","深圳","汕头","东莞","佛山","江门","湛江","惠州","中山","揭阳","韶关","茂名","肇庆","梅州","汕尾","河源","云浮","四川"};
    private RecyclerView mRecyclerView;
    /**
     * The adapter holds this same list. Index 0 is the title, and indices 1 to the selected size
     * are the chosen keywords; save depends on that layout.
     */
    private List<ChannelBean> mDataList = new ArrayList<>();
    private KeywordsChannelAdapter mAdapter;
    /**
     * Starts empty, so a note with no keywords begins with zero selected.
     */
    private String[] mSelectedItems = new String[0];

    public static Intent createIntent(Context context) {
        return new Intent(context, NoteKeywordsEditActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note_keywords_edit);
        initView();
        initData();
        initEvent();
    }

    @Override
    public void initView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        GridLayoutManager manager = new GridLayoutManager(this, 4);
        //GridLayoutManager的特性，用于判定每个item的占位空间
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Title and input rows use span 4, a whole row; each keyword uses span 1, a
                // quarter of a row.
                return mDataList.get(position).getSpanSize();
            }
        });
        mRecyclerView.setLayoutManager(manager);
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        itemAnimator.setMoveDuration(300L);
        itemAnimator.setRemoveDuration(0L);
        mRecyclerView.setItemAnimator(itemAnimator);

        ChannelBean channelBean = new KeywordsChannelAdapter.SelectedChannelBean();
        channelBean.setLayoutId(R.layout.channel_adapter_title);
        //频道标题和操作说明的(titleBean)占位空间为4,即占一行,如需一行容纳2个标题, 则(titleBean)的占位控件为2,
        channelBean.setSpanSize(4);
        channelBean.setName("我的关键字");
        mDataList.add(channelBean);
    }

    @Override
    public void initData() {
        // Keywords are stored joined by single spaces, e.g. "动漫 重庆" becomes two selected entries.
        Note note = WenoteApplication.getInstance().getEditingNote();
        if (note != null) {
            String keywords = note.getKeywords();
            if (!TextUtils.isEmpty(keywords)) {
                mSelectedItems = keywords.split(" ");
            }
        }

        HashSet<String> recommendAndCity = new HashSet<String>(Arrays.asList(recommend));
        recommendAndCity.addAll(Arrays.asList(city));
        for (String item : mSelectedItems) {
            // Selected entries and recommend words pass 0 as the last argument; city words pass 1.
            ChannelBean bean = new ChannelBean(item, 1, R.layout.channel_adapter_item, 0);
            bean.setRecommend(recommendAndCity.contains(item));
            mDataList.add(bean);
        }

        ChannelBean otherTitle = new ChannelBean();
        otherTitle.setLayoutId(R.layout.channel_adapter_title);
        otherTitle.setName("推荐关键字");
        otherTitle.setSpanSize(4);
        mDataList.add(otherTitle);


        //剩下的其它频道（未选择的推荐部分）
        HashSet<String> selected = new HashSet<String>(Arrays.asList(mSelectedItems));
        List<ChannelBean> otherRecommend = new ArrayList<>();
        for (String item: recommend) {
            if (!selected.contains(item)) {
                ChannelBean bean = new ChannelBean(item, 1, R.layout.channel_adapter_item, 0);
                bean.setRecommend(true);
                otherRecommend.add(bean);
            }
        }

        //剩下的其它频道（未选择的同城部分）
        List<ChannelBean> otherCity = new ArrayList<>();
        for (String item: city) {
            if (!selected.contains(item)) {
                ChannelBean bean = new ChannelBean(item, 1, R.layout.channel_adapter_item, 1);
                bean.setRecommend(true);
                otherCity.add(bean);
            }
        }

        //输入框
        ChannelBean inputBean = new ChannelBean();
        inputBean.setLayoutId(R.layout.channel_adapter_input);
        //占用一整行
        inputBean.setSpanSize(4);

        // The remaining words follow the second title: recommend words first, then city words,
        // with the input row last.
        mDataList.addAll(otherRecommend);
        mDataList.addAll(otherCity);
        mDataList.add(inputBean);

        // The adapter also receives the two suggestion lists separately from the full list.
        mAdapter = new KeywordsChannelAdapter(this, mDataList, otherRecommend, otherCity);
        mAdapter.setFixSize(0);
        //最多选择5个
        mAdapter.setMaxSize(5);
        // Tells the adapter how many entries after the first title are selected. save reads
        // exactly that many.
        mAdapter.setSelectedSize(mSelectedItems.length);
        mAdapter.setRecommend(true);
        mAdapter.setOnItemRangeChangeListener(this);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void initEvent() {
        //间距 = (屏幕宽度 - 4个item的宽度（各70dp）) / 5
        int span_space = (((WindowManager) getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getWidth() - AppUtil.dip2px(this, 70.0F) * 4) / 5;

        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            int titlePosition = 0;

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

                int adapterPosition = parent.getChildAdapterPosition(view);
                // Both NO_POSITION (−1) and the first title get no offsets.
                if (adapterPosition <= 0) {
                    //position 0 是第一个标题
                    return;
                }

                int viewType = parent.getAdapter().getItemViewType(adapterPosition);
                if (viewType == R.layout.channel_adapter_title) {
                    titlePosition = adapterPosition;
                }

                switch (viewType) {
                    case R.layout.channel_adapter_item:
                        int left = span_space;
                        int column = (adapterPosition - titlePosition - 1) % 4;
                        outRect.bottom = 10;
                        outRect.top = 10;
                        // Each keyword gets half the gap on each side: a 48 px gap gives 24 px
                        // left and right, plus 10 px top and bottom.
                        outRect.left = outRect.right = left/2;
                        break;

                    default:
                        break;
                }
            }
        });

        ItemDragCallback callback = new ItemDragCallback(mAdapter, 2);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(mRecyclerView);
    }



    @Override
    public void refreshItemDecoration() {
        // The adapter calls this when items move between sections, so the offsets are worked out
        // again.
        mRecyclerView.invalidateItemDecorations();
    }

    @Override
    public void finish() {
        super.finish();
        // Saving happens on every finish, so going back always writes the current selection to the
        // note.
        save();
    }

    private void save() {
        int selectedSize = mAdapter.getSelectedSize();
        StringBuilder selectedItems = new StringBuilder();
        // Starting at 1 skips the title at index 0. With 2 selected, indices 1 and 2 are read.
        for (int i = 1; i <= selectedSize; i++) {
            ChannelBean bean = mDataList.get(i);
            // Names that are empty are skipped; the others are joined with single spaces, e.g. "动漫
            // 重庆".
            if (!TextUtils.isEmpty(bean.getName())) {
                if (selectedItems.length() > 0) {
                    selectedItems.append(' ');
                }
                selectedItems.append(bean.getName());
            }
        }
        Note note = WenoteApplication.getInstance().getEditingNote();
        // If no note is being edited, the collected keywords are discarded.
        if (note != null) {
            note.setKeywords(selectedItems.toString());
        }
    }
}
