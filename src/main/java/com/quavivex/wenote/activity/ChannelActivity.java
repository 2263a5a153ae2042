/*
 * Lets the user edit their channel subscriptions. onCreate reads the selected channels and a
 * fixed-item count from the Intent, then requests every channel over HTTP. The response is handled
 * through runThread: setChannelView splits the channels into a flat grid list and four category
 * lists, then passes setView to runUiThread to build the draggable adapter. On finish, save()
 * reads the adapter's selection, sends the comma-joined IDs in a PUT request and returns the
 * channels as the Activity result.
 */
package com.quavivex.wenote.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;

import com.elranex.library.base.BaseActivity;
import com.elranex.library.interfaces.OnHttpResponseListener;
import com.elranex.library.util.JSON;
import com.quavivex.wenote.R;
import com.quavivex.wenote.application.WenoteApplication;
import com.quavivex.wenote.channel.ChannelAdapter;
import com.quavivex.wenote.channel.ChannelBean;
import com.quavivex.wenote.channel.GridSpacingItemDecoration;
import com.quavivex.wenote.channel.ItemDragCallback;
import com.quavivex.wenote.model.Channel;
import com.quavivex.wenote.model.Profile;
import com.quavivex.wenote.util.AppUtil;
import com.quavivex.wenote.util.HttpRequest;
import com.quavivex.wenote.util.LogUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * 编辑频道
 */
public class ChannelActivity extends BaseActivity implements ChannelAdapter.onItemRangeChangeListener, OnHttpResponseListener {

    /**
     * Also used as the name prefix for the Runnable started in onHttpResponse.
     */
    public static final String TAG="ChannelActivity";

    /**
     * save() stores an ArrayList<Channel> under this key; the key string differs from the
     * constant's name, so callers should read the result through the constant.
     */
    public static final String RESULT_CHANNELS = "result_channel_ids";

    /**
     * 获取所有频道
     */
    public static final int CODE_GET_CHANNEL_DATA = 1030;

    /**
     * 修改用户订阅频道
     */
    public static final int CODE_PUT_PROFILE_CHANNEL = 1031;


    private RecyclerView mRecyclerView;

    /**
     * Stays null until setView runs, so save() sets no result and sends no PUT if the screen is
     * closed before the channel list arrives.
     */
    private ChannelAdapter mAdapter;

    /**
     * Flat list behind the grid, in this order: title header, fixed items, already-selected
     * channels, tab header, level channels; the span lookup and the adapter both read this same
     * instance.
     */
    private List<ChannelBean> mDataList = new ArrayList<ChannelBean>();

    /**
     * 待选频道
     */
    private List<Channel> mChannelData=new ArrayList<Channel>();

    /**
     * 已选频道
     */
    private List<Channel> mSelectedChannelList;

    /**
     * 固定频道
     */
    private String[] mFixItems = {"关注","推荐","问答"};

    /**
     * Starts at 3, the number of mFixItems, but initData replaces it with INTENT_MAX_SIZE, which
     * also defaults to 3; it is then passed to the adapter's setFixSize.
     */
    private int FIX_SIZE=3;

    /**
     * 打开页面时的入口
     */
    public static Intent createIntent(Context context) {
        // Without extras, initData gets a null selection and FIX_SIZE stays 3, so only the three
        // fixed items start out selected.
        return new Intent(context, ChannelActivity.class);
    }

    /**
     * 创建完成后会返回对象 Channel 的List，返回结果在"RESULT_CHANNELS"中获取，格式为ArrayList<Channel>
     */
    public static Intent createIntent(Context context, ArrayList<Channel> selectedChannelList, int requestNum){
        // requestNum is later read back as FIX_SIZE, not as a maximum selection size, despite the
        // key name.
        return new Intent(context, ChannelActivity.class)
                .putExtra("INTENT_MAX_SIZE", requestNum)
                .putParcelableArrayListExtra("INTENT_SELECTED_IMAGES", selectedChannelList);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel);
        // initData must fill mSelectedChannelList and FIX_SIZE before the channel request below is
        // sent, because setChannelView reads both when the response arrives.
        initView();
        initData();
        initEvent();

        //获取频道列表
        HttpRequest.getChannelsByToken(WenoteApplication.getInstance().getCurrentUserToken(),CODE_GET_CHANNEL_DATA,this);
    }

    @Override
    public void initView(){
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // Four columns; header rows use span 4 to take a full row, and channel items use span 1.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 4);

        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Looks up mDataList by adapter position, which works because setView gives the
                // adapter this same list.
                return mDataList.get(position).getSpanSize();
            }
        });

        mRecyclerView.setLayoutManager(layoutManager);
        DefaultItemAnimator animator = new DefaultItemAnimator();
        animator.setMoveDuration(300);
        // Removed items disappear at once while moved items slide over 300 ms.
        animator.setRemoveDuration(0);
        mRecyclerView.setItemAnimator(animator);
    }

    @Override
    public void initEvent() {

    }

    @Override
    public void initData() {

        Intent intent = getIntent();
        // Null when the one-argument createIntent was used; setChannelView handles a null
        // selection.
        ArrayList<Channel> selectedChannels = intent.getParcelableArrayListExtra("INTENT_SELECTED_IMAGES");

        FIX_SIZE = intent.getIntExtra("INTENT_MAX_SIZE", 3);

        mSelectedChannelList = selectedChannels;
    }

    @Override
    public void finish() {
        // save() runs before super.finish() so that setResult is applied to the result the caller
        // receives.
        save();
        super.finish();
    }

    private void save(){

        if (mAdapter == null) {
            return;
        }

        List<ChannelBean> selectedChannelBeans = mAdapter.getSelectedChannels();

        // With no selection, no PUT is sent and no result is set, so the caller gets the default
        // RESULT_CANCELED.
        if (selectedChannelBeans == null || selectedChannelBeans.size() <= 0) {
            return;
        }

        List<Channel> list = new ArrayList<Channel>();

        StringBuilder sb = new StringBuilder();
        for (ChannelBean selectedChannelBean : selectedChannelBeans) {
            // Beans whose getChannel() is null are left out of both the ID string and the returned
            // list.
            if (selectedChannelBean.getChannel() != null) {
                // Each ID gets a leading comma: IDs 5 and 9 give ",5,9", and substring(1) below
                // turns that into "5,9".
                sb.append("," + selectedChannelBean.getChannel().getId());
                list.add(selectedChannelBean.getChannel());
            }
        }

        String channels = sb.toString();
        // The guard keeps substring(1) from throwing when no bean had a channel and the string is
        // empty.
        if (!TextUtils.isEmpty(channels)) {
            channels = channels.substring(1);
        }

        //修改用户订阅频道
        Profile profile = WenoteApplication.getInstance().getProfile();

        // Its reply reaches the CODE_PUT_PROFILE_CHANNEL case of onHttpResponse, which does
        // nothing with it.
        HttpRequest.putUserChannelsByToken(WenoteApplication.getInstance().getCurrentUserToken(),profile.getId(),channels,CODE_PUT_PROFILE_CHANNEL,this);

        Intent intent = new Intent();
        // The cast holds because list was created as an ArrayList above.
        intent.putParcelableArrayListExtra(RESULT_CHANNELS, (ArrayList<? extends Parcelable>) list);
        setResult(RESULT_OK, intent);
    }

    @Override
    public void refreshItemDecoration() {
        // Called by the adapter through onItemRangeChangeListener so the spacing decoration
        // recomputes offsets after items move.
        mRecyclerView.invalidateItemDecorations();
    }

    private void setChannelView(List<Channel> list) {

        // A null or empty list builds nothing, and the adapter is never created.
        if (list != null && list.size() > 0) {

            //标题
            ChannelBean channel = new ChannelBean();
            channel.setLayoutId(R.layout.channel_adapter_title);
            channel.setSpanSize(4);
            mDataList.add(channel);

            //固定栏目
            for (String fixItem:mFixItems){
                mDataList.add(new ChannelBean(fixItem,1,R.layout.channel_adapter_item,-1));
            }

            // Selected channels follow the fixed items; only response channels whose ID matches no
            // selected channel become candidates in mChannelData.
            if(mSelectedChannelList!=null && mSelectedChannelList.size()>0){

                for (Channel channelBean : mSelectedChannelList){
                    mDataList.add(new ChannelBean(channelBean,channelBean.getTitle(),1,R.layout.channel_adapter_item));
                }

                for (Channel channelBean : list){
                    boolean exist = false;
                    // The inner loop does not stop at a match, so the whole selection is scanned
                    // for every response channel.
                    for (Channel channel1 : mSelectedChannelList){
                        if(channelBean.getId() == channel1.getId()){
                            exist = true;
                        }
                    }
                    if(!exist){
                        mChannelData.add(channelBean);
                    }

                }


            }else{
                // Without a selection, the response list itself becomes mChannelData rather than a
                // copy of it.
                mChannelData=list;
            }

            //分类
            ChannelBean tabChannel = new ChannelBean();
            tabChannel.setLayoutId(R.layout.channel_adapter_tab);
            tabChannel.setSpanSize(4);
            mDataList.add(tabChannel);

            List<ChannelBean> levelList = new ArrayList<ChannelBean>();
            for (Channel channelBean : mChannelData){
                if(channelBean.getLevel()>0 && channelBean.getSubject()==0) {
                    levelList.add(new ChannelBean(channelBean, channelBean.getTitle(), 1, R.layout.channel_adapter_item));
                }
            }

            levelList.sort(new Comparator<ChannelBean>() {
                @Override
                public int compare(ChannelBean o1, ChannelBean o2) {
                    // Ascending by level: levels 3 and 1 give 3-1=2, so the level-1 channel comes
                    // first.
                    return o1.getChannel().getLevel()-o2.getChannel().getLevel();
                }
            });


            List<ChannelBean> subjectList = new ArrayList<ChannelBean>();
            for (Channel channelBean : mChannelData){
                if(channelBean.getLevel()== 0 && channelBean.getSubject()>0) {
                    subjectList.add(new ChannelBean(channelBean, channelBean.getTitle(), 1, R.layout.channel_adapter_item));
                }
            }

            subjectList.sort(new Comparator<ChannelBean>() {
                @Override
                public int compare(ChannelBean o1, ChannelBean o2) {
                    return o1.getChannel().getSubject()-o2.getChannel().getSubject();
                }
            });


            List<ChannelBean> industryList = new ArrayList<ChannelBean>();
            for (Channel channelBean : mChannelData){
                // A channel can land in more than one list: for example level 3 with a positive
                // subject is an industry channel, and level 0 with subject 0 falls into none of
                // the four.
                if(channelBean.getLevel()== 3 && channelBean.getSubject()>0) {
                    industryList.add(new ChannelBean(channelBean, channelBean.getTitle(), 1, R.layout.channel_adapter_item));
                }
            }

            List<ChannelBean> postionList = new ArrayList<ChannelBean>();
            for (Channel channelBean : mChannelData){
                if(channelBean.getLevel()== 5 && channelBean.getSubject()>0) {
                    postionList.add(new ChannelBean(channelBean, channelBean.getTitle(), 1, R.layout.channel_adapter_item));
                }
            }

            // Only the level channels are put into the grid at first; all four lists go to the
            // adapter as tabList in level, subject, industry, position order.
            mDataList.addAll(levelList);

            /**
             * 分类频道列表
             */
            final List<List<ChannelBean>> tabList = new ArrayList<List<ChannelBean>>();
            tabList.add(levelList);
            tabList.add(subjectList);
            tabList.add(industryList);
            tabList.add(postionList);




            // setChannelView is called from the runThread Runnable in onHttpResponse, and setView,
            // which touches the RecyclerView, is handed to runUiThread.
            runUiThread(new Runnable() {
                @Override
                public void run() {
                    setView(tabList);
                }
            });
        }


    }

    private void setView(List<List<ChannelBean>> list) {

        mAdapter = new ChannelAdapter(this, mDataList,list);
        mAdapter.setFixSize(FIX_SIZE);
        // Starting selected count is the fixed items plus the passed selection, e.g. 3 + 5 = 8.
        mAdapter.setSelectedSize(mFixItems.length + (mSelectedChannelList!=null?mSelectedChannelList.size():0));
        mAdapter.setRecommend(true);
        mAdapter.setOnItemRangeChangeListener(this);
        mRecyclerView.setAdapter(mAdapter);

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int screenWidth = display.getWidth();

        // Leaves four 70dp cells and splits the remaining width into 5 equal gaps: at 1080px wide
        // and 3x density, (1080 - 4*210) / 5 = 48px.
        int tt = (screenWidth - AppUtil.dip2px(this, 70) * 4) / 5;

        mRecyclerView.addItemDecoration(new GridSpacingItemDecoration(4, tt, true));
        ItemDragCallback callback = new ItemDragCallback(mAdapter, 2);
        ItemTouchHelper touchHelper = new ItemTouchHelper(callback);
        // Each call adds another decoration and touch helper; here it runs once per successful
        // channel response.
        touchHelper.attachToRecyclerView(mRecyclerView);

    }


    @Override
    public void onHttpResponse(final int requestCode, final String resultJson, Exception e) {

        LogUtil.d("onHttpResponse resultJson=" + resultJson);

        // A null body is dropped without retry, so the grid stays empty and e is not looked at.
        if(resultJson==null) {
            return;
        }

        runThread(TAG + ": onHttpResponse", new Runnable() {
            @Override
            public void run() {

                switch (requestCode) {
                    case CODE_GET_CHANNEL_DATA://查询频道
                        List<Channel> list = JSON.parseArray(resultJson,Channel.class);
                        // An empty or unparseable channel list leaves the screen without an
                        // adapter.
                        if(list!=null && list.size()>0){
                            setChannelView(list);
                        }
                        break;

                    case CODE_PUT_PROFILE_CHANNEL://保存用户订阅频道

                        break;

                    default:
                        break;
                }

            }
        });
    }
}
