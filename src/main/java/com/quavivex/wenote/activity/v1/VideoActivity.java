/*
 * Plays one video chosen by a positive id from the launch intent, and lets the user share it to a
 * WeChat chat. onCreate reads the extras, then runs initView, initData and initEvent in that
 * order, so the VideoView exists before playback starts. initData takes the video from the shared
 * cache or, failing that, from an HTTP request, and passes it to startVideo, which plays it and
 * fetches its thumbnail in the background. The mVideo and mThumbnailBitmap fields link loading to
 * sharing: the share button does nothing until mVideo is set, and uses the app logo until the
 * thumbnail has arrived.
 */
package com.quavivex.wenote.activity.v1;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.elranex.library.base.BaseActivity;
import com.elranex.library.interfaces.OnBottomDragListener;
import com.elranex.library.interfaces.OnHttpResponseListener;
import com.elranex.library.manager.CacheManager;
import com.elranex.library.util.JSON;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.quavivex.wenote.R;
import com.quavivex.wenote.application.WenoteApplication;
import com.quavivex.wenote.model.Video;
import com.quavivex.wenote.util.AppUtil;
import com.quavivex.wenote.util.HttpRequest;
import com.quavivex.wenote.util.LogUtil;

import java.util.List;

public class VideoActivity extends BaseActivity implements View.OnClickListener, OnBottomDragListener {
    private static final String TAG = "VideoActivity";
    public static final String INTENT_RANGE = "INTENT_RANGE";
    public static final int RANGE_ALL = 0;
    public static final int RANGE_RECOMMEND = 1;

    public static Intent createIntent(Context context, int range) {
        return new Intent(context, VideoActivity.class).putExtra(INTENT_RANGE, range);
    }

    public static Intent createIntent(Context context, long id) {
        return new Intent(context, VideoActivity.class).putExtra("INTENT_ID", id);
    }

    /**
     * Adds INTENT_IS_OPEN; when it is true, finish reports RESULT_OK with RESULT_STATUS "openapp"
     * to the caller.
     */
    public static Intent createIntent(Context context, long id, boolean bOpen) {
        return new Intent(context, VideoActivity.class).putExtra("INTENT_ID", id).putExtra("INTENT_IS_OPEN", bOpen);
    }

    private boolean mIsOpen = false;
    private int mRange = RANGE_ALL;
    private long mVideoId = 0;
    private VideoView mVideoNet;
    private Video mVideo;
    /**
     * Set by Glide once the thumbnail is decoded; while it is null, sharing falls back to the
     * bundled logo.
     */
    private Bitmap mThumbnailBitmap = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.video_play_activity, this);

        intent = getIntent();
        mRange = intent.getIntExtra(INTENT_RANGE, mRange);
        mIsOpen = intent.getBooleanExtra("INTENT_IS_OPEN", false);
        mVideoId = intent.getLongExtra("INTENT_ID", mVideoId);
        // A missing INTENT_ID leaves the default 0, so any launch without a positive id ends here
        // with an error instead of loading a video.
        if (mVideoId <= 0) {
            finishWithError("用户不存在！");
            return;
        }

        initView();
        initData();
        initEvent();
    }

    @Override
    public void initView() {
        mVideoNet = (VideoView) findViewById(R.id.video_net);
        // The MediaController gives the VideoView its standard play, pause and seek overlay.
        MediaController mMediaController = new MediaController(this);
        mVideoNet.setMediaController(mMediaController);
    }

    @Override
    public void initData() {
        runUiThread(new Runnable() {
            @Override
            public void run() {
                // The cache key is the id as a decimal string, e.g. 42 becomes "42", the same form
                // the list screen returns from getCacheId, so videos it cached open without a
                // network call.
                mVideo = CacheManager.getInstance().get(Video.class, mVideoId + "");
                if (mVideo == null || mVideo.getVideo() == null) {
                    // A cache miss, or a cached entry without a playable video part, falls back to
                    // fetching the video by id.
                    HttpRequest.getVideoById((int) mVideoId, 122, new OnHttpResponseListener() {

                        @Override
                        public void onHttpResponse(int requestCode, String resultJson, Exception e) {
                            LogUtil.d("resultJson=" + resultJson);
                            if (resultJson == null) {
                                finishWithError("加载失败！");
                                return;
                            }
                            // The response holds one JSON object, and the brackets let parseArray
                            // read it as a one-element list. If that list comes back empty, the
                            // screen stays open without playback.
                            List<Video> videos = JSON.parseArray("[" + resultJson + "]", Video.class);
                            if (videos != null && !videos.isEmpty() && videos.get(0) != null) {
                                mVideo = videos.get(0);
                                startVideo(mVideo);
                            }
                        }
                    });
                    return;
                }

                startVideo(mVideo);
            }
        });
    }

    private void startVideo(Video video) {
        if (video == null) {
            return;
        }
        mVideoNet.setVideoPath(video.getVideo().getUrl());
        mVideoNet.start();

        // The thumbnail download runs after playback has started and only stores the bitmap for
        // sharing; nothing on screen shows it.
        Glide.with(context).asBitmap().load(video.getThumbnail().getUrl()).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                mThumbnailBitmap = resource;
            }
        });
    }


    @Override
    public void initEvent() {
        findView(R.id.tv_share).setOnClickListener(this);
    }

    @Override
    public void onDragBottom(boolean bCanBack) {
        // When bCanBack is true nothing happens; only false closes the screen.
        if (bCanBack) {
            return;
        }

        finish();
    }


    @Override
    public void finish() {
        // Only launches with INTENT_IS_OPEN set to true return a result; all other launches finish
        // without one.
        if (mIsOpen) {
            setResult(Activity.RESULT_OK, new Intent().putExtra("RESULT_STATUS", "openapp"));
        }

        super.finish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_share) {
            shareByWx();
        }

    }

    private void shareByWx() {
        // There is nothing to share until a video has been loaded from the cache or the network.
        if (mVideo == null) {
            return;
        }
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = "https://api.notes-app.example/launch.html?video_id=" + mVideoId;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = mVideo.getName();
        msg.description = "我在学霸笔记发现了一个不错的视频，赶快来看看吧。";

        if (mThumbnailBitmap != null) {
            // The thumbnail is scaled to 150 by 150 pixels with filtering before it is encoded
            // into the message.
            Bitmap thumbBmp = Bitmap.createScaledBitmap(mThumbnailBitmap, 150, 150, true);
            msg.thumbData = AppUtil.bmpToByteArray(thumbBmp, true);
        } else {
            // 分享缩略图
            Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.app_logo_small);
            msg.thumbData = AppUtil.bmpToByteArray(thumb, true);
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = AppUtil.buildTransaction("webpage");
        req.message = msg;
        // WXSceneSession sends the link to a chat rather than to the timeline or to favorites.
        req.scene = SendMessageToWX.Req.WXSceneSession;

        WenoteApplication.getInstance().getWxApi().sendReq(req);
    }


}
