/*
 * Shows the list of videos for one range, taken from the launch intent, and opens a video's player
 * screen when a row is tapped. Data comes from HttpRequest.getVideosList with the activity as
 * callback; parseArray turns the JSON into Video objects, and setList sorts them before handing
 * them to the adapter. Entries are cached per range under their id string. A tap only opens the
 * player when the cached entry for that id has a video part.
 */
package com.quavivex.wenote.activity.v1;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elranex.library.base.BaseHttpListActivity;
import com.elranex.library.interfaces.AdapterCallBack;
import com.elranex.library.interfaces.CacheCallBack;
import com.elranex.library.interfaces.OnBottomDragListener;
import com.elranex.library.manager.CacheManager;
import com.elranex.library.util.JSON;
import com.quavivex.wenote.R;
import com.quavivex.wenote.adapter.VideoAdapter;
import com.quavivex.wenote.model.Video;
import com.quavivex.wenote.util.HttpRequest;
import com.quavivex.wenote.util.LogUtil;

import java.util.Comparator;
import java.util.List;

public class VideosListActivity extends BaseHttpListActivity<Video, ListView, VideoAdapter> implements OnBottomDragListener, CacheCallBack<Video> {
    private static final String TAG = "VideoListActivity";

    public static final String INTENT_RANGE = "INTENT_RANGE";
    public static final int RANGE_ALL = 0;
    public static final int RANGE_RECOMMEND = 1;


    public static Intent createIntent(Context context, int range) {
        return new Intent(context, VideosListActivity.class).putExtra(INTENT_RANGE, range);
    }

    private int mRange = RANGE_ALL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.video_list_activity, this);

        intent = getIntent();
        // mRange must be set before initCache and the request, because getCacheGroup and
        // getVideosList both use it; the default is RANGE_ALL.
        mRange = intent.getIntExtra(INTENT_RANGE, mRange);
        initCache(this);
        initView();
        initData();
        initEvent();

        HttpRequest.getVideosList(mRange, 0, 0, this);
    }

    @Override
    public void initView() {
        super.initView();

    }

    @Override
    public void setList(List<Video> list) {
        setList(new AdapterCallBack<VideoAdapter>() {
            @Override
            public VideoAdapter createAdapter() {
                return new VideoAdapter(context);
            }

            @Override
            public void refreshAdapter() {
                // Sorts the list in place, newest first, by string comparison of issue dates. This
                // only orders correctly for same-format dates. Items with an empty date go last.
                list.sort(new Comparator<Video>() {
                    @Override
                    public int compare(Video o1, Video o2) {
                        if (TextUtils.isEmpty(o1.getIssue_date()) || TextUtils.isEmpty(o2.getIssue_date())) {
                            // With exactly one empty date, Boolean.compare puts false before true:
                            // if o1 is empty and o2 is dated it returns 1, so o1 sorts after o2.
                            // When both are empty it returns 0.
                            return Boolean.compare(TextUtils.isEmpty(o1.getIssue_date()), TextUtils.isEmpty(o2.getIssue_date()));
                        }
                        return o2.getIssue_date().compareTo(o1.getIssue_date());
                    }
                });

                adapter.refresh(list);
            }
        });

    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void getListAsync(int pageIndex) {
        // pageIndex is not passed on; every call requests the same range with both numeric
        // arguments at 0.
        HttpRequest.getVideosList(mRange, 0, 0, this);
    }

    @Override
    public List<Video> parseArray(String json) {
        return JSON.parseArray(json, Video.class);
    }

    @Override
    public Class<Video> getCacheClass() {
        return Video.class;
    }

    @Override
    public String getCacheGroup() {
        // Groups cached entries by range, e.g. RANGE_RECOMMEND gives "range=1", so the two lists
        // are cached apart.
        return "range=" + mRange;
    }

    @Override
    public String getCacheId(Video val) {
        // The id as a decimal string is the key that onItemClick and VideoActivity look up; a null
        // video has no key.
        return val == null ? null : (val.getId() + "");
    }


    @Override
    public void initEvent() {
        super.initEvent();
    }

    @Override
    public void onDragBottom(boolean bCanBack) {
        if (bCanBack) {
            return;
        }

        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        LogUtil.d("VideoListActivity onItemClick id " + id);
        // Ids of zero or below are ignored, just as VideoActivity rejects them.
        if (id <= 0) {
            return;
        }

        // An entry without a video part would not play, so it is turned away here with a toast
        // instead of opening the player.
        Video video = CacheManager.getInstance().get(Video.class, id + "");
        if (video == null || video.getVideo() == null) {
            showLongToast("该视频无效");
            return;
        }

        toActivity(VideoActivity.createIntent(context, id));
    }

    @Override
    public int getCacheCount() {
        return 10;
    }
}
