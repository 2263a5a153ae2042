/*
 * Builds the home tab: a header with a banner, the nearest store, one featured video, a four-slot
 * news grid and section links, above a list of up to five universities. Each onResume not caused
 * by a map tap sends five HTTP requests, each tagged with a request code. onHttpResponse matches
 * the code and fills the matching section, and caches stores, news and videos through their
 * CacheHelper. A store response starts a location fix when permission is held; the location
 * listener then picks the nearest store and may open a driving route. The isClickMap and
 * isNeedOpenMap flags carry a pending map request across the permission dialog, onResume and the
 * location callback.
 */
package com.quavivex.wenote.fragment;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.mapapi.utils.route.BaiduMapRoutePlan;
import com.baidu.mapapi.utils.route.RouteParaOption;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.elranex.library.interfaces.CacheCallBack;
import com.elranex.library.interfaces.OnHttpResponseListener;
import com.elranex.library.util.CommonUtil;
import com.elranex.library.util.JSON;
import com.elranex.library.util.Log;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.quavivex.wenote.R;
import com.quavivex.wenote.activity.StoreListActivity;
import com.quavivex.wenote.activity.v1.NewsActivity;
import com.quavivex.wenote.activity.v1.NewsListActivity;
import com.quavivex.wenote.activity.v1.UniversitiesListActivity;
import com.quavivex.wenote.activity.v1.VideoActivity;
import com.quavivex.wenote.activity.v1.VideosListActivity;
import com.quavivex.wenote.adapter.BaseRecyclerAdapter;
import com.quavivex.wenote.adapter.HomeQuickAdapter;
import com.quavivex.wenote.adapter.SmartViewHolder;
import com.quavivex.wenote.application.WenoteApplication;
import com.quavivex.wenote.fragment.base.WeBaseCompatFragment;
import com.quavivex.wenote.manager.CacheHelper;
import com.quavivex.wenote.model.News;
import com.quavivex.wenote.model.Store;
import com.quavivex.wenote.model.University;
import com.quavivex.wenote.model.Video;
import com.quavivex.wenote.model.WeBanner;
import com.quavivex.wenote.util.AppUtil;
import com.quavivex.wenote.util.HttpRequest;
import com.quavivex.wenote.util.LogUtil;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * 首页Fragment2
 */
public class HomeTabFragment2 extends WeBaseCompatFragment<University>
        implements OnHttpResponseListener, View.OnClickListener, CacheCallBack<University> {
    public static final int CODE_DATA_LIST = 123;
    /**
     * Request codes passed to HttpRequest and handed back in onHttpResponse, whose if-else chain
     * matches them by equality to pick the section a response fills; if two were equal, the first
     * matching branch would take both.
     */
    public static final int CODE_BANNER = 2000;
    public static final int CODE_STORE = 2001;
    public static final int CODE_VIDEO = 2002;
    public static final int CODE_NEWS = 2003;
    public static final int CODE_UNIVERSITY = 2004;
    /**
     * Request code sent with the runtime permission request in checkPermissionAndOpenMap.
     */
    private static final int LOCATION_CODE = 1001;
    private HomeQuickAdapter mAdapter;
    private FrameLayout header;
    private Banner banner;
    private LocationClient mLocationClient;
    private MyLocationListener mLocationListener;
    private BDLocation mCurrentBDLocation;
    private LinearLayout llNoContent, llFullContent;
    private CacheHelper<News> mNewsCacheHelper;
    private CacheHelper<Video> mVideoCacheHelper;
    private CacheHelper<Store> mStoreCacheHelper;
    private RecyclerView rvRecyclerView;
    /**
     * Only assigned here, so every cache group built from it in this class is "range=0".
     */
    private int mRange = 0;
    /**
     * Set by onResume when a map tap finds no location fix or nearest store yet; the location
     * listener clears it and opens the route once a fix arrives.
     */
    private boolean isNeedOpenMap = false;
    private TextView tvStoreName, tvStoreAddress;
    /**
     * Four parallel id arrays: index i in setNewsGrid selects slot i's image, title, read count
     * and clickable container. The loop is bounded by newsViewIds.length, so the other arrays must
     * be at least that long.
     */
    private int[] newsImageIds = new int[]
            {R.id.iv_news_image_1, R.id.iv_news_image_2,
                    R.id.iv_news_image_3, R.id.iv_news_image_4,};
    private int[] newstTitleIds = new int[]
            {R.id.tv_news_title_1, R.id.tv_news_title_2,
                    R.id.tv_news_title_3, R.id.tv_news_title_4,};
    private int[] newsReadIds = new int[]
            {R.id.tv_news_read_number_1, R.id.tv_news_read_number_2,
                    R.id.tv_news_read_number_3, R.id.tv_news_read_number_4,};
    private int[] newsViewIds = new int[]
            {R.id.rc_layout_1, R.id.rc_layout_2,
                    R.id.rc_layout_3, R.id.rc_layout_4,};
    private BaseRecyclerAdapter<Void> mVideoAdapter;
    /**
     * Set when the map icon is tapped and read in the next onResume, which then works toward
     * opening the route instead of refreshing data; checkPermissionAndOpenMap clears it early when
     * the route can open at once.
     */
    private boolean isClickMap = false;
    /**
     * Nearest store chosen by findNearStore. Only stores whose location contains a comma are ever
     * assigned here, which openBaiduMap relies on when it splits the string.
     */
    private Store mNearStore = null;
    /**
     * Latest store list parsed from a CODE_STORE response, scanned by findNearStore.
     */
    private List<Store> mStoreList = null;

    public static HomeTabFragment2 createInstance() {
        return new HomeTabFragment2();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // view is already set when the fragment's view is reused, so binding, cache setup and
        // listeners run once per view. initView must precede initEvent because initEvent reads the
        // header inflated there. initCache(this) registers this fragment's own CacheCallBack
        // methods for the university list.
        if (view == null) {
            setContentView(R.layout.home_tab_fragment2);
            unbinder = ButterKnife.bind(this, view);
            initCache(this);
            initCacheHelper();
            initView();
            initData();
            initEvent();
        }
        return view;
    }

    /**
     * Five independent requests whose responses can arrive in any order; each is routed by its
     * code in onHttpResponse, so no section depends on another having loaded first.
     */
    private void refreshDataFromServer() {
        HttpRequest.getBannerList("homepage", CODE_BANNER, this);
        HttpRequest.getStoreList(0, 0, CODE_STORE, this);
        HttpRequest.getVideosList(0, 0, CODE_VIDEO, this);
        HttpRequest.getNewsList(0, 0, CODE_NEWS, this);
        HttpRequest.getUniversitiesList(0, 0, CODE_UNIVERSITY, this);
    }

    private void initCacheHelper() {
        // Each of the three helpers groups entries by "range=" + mRange, keys them by id as a
        // string and keeps a count of 10. A News with id 42 is stored under id "42" in group
        // "range=0"; a null item gets a null id.
        mNewsCacheHelper = new CacheHelper<>(context, new CacheCallBack<News>() {
            @Override
            public Class<News> getCacheClass() {
                return News.class;
            }

            @Override
            public String getCacheGroup() {
                return "range=" + mRange;
            }

            @Override
            public String getCacheId(News data) {
                return data == null ? null : "" + data.getId();
            }

            @Override
            public int getCacheCount() {
                return 10;
            }
        });

        mVideoCacheHelper = new CacheHelper<>(context, new CacheCallBack<Video>() {
            @Override
            public Class<Video> getCacheClass() {
                return Video.class;
            }

            @Override
            public String getCacheGroup() {
                return "range=" + mRange;
            }

            @Override
            public String getCacheId(Video data) {
                return data == null ? null : "" + data.getId();
            }

            @Override
            public int getCacheCount() {
                return 10;
            }
        });

        mStoreCacheHelper = new CacheHelper<>(context, new CacheCallBack<Store>() {
            @Override
            public Class<Store> getCacheClass() {
                return Store.class;
            }

            @Override
            public String getCacheGroup() {
                return "range=" + mRange;
            }

            @Override
            public String getCacheId(Store data) {
                return data == null ? null : "" + data.getId();
            }

            @Override
            public int getCacheCount() {
                return 10;
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The helpers are dereferenced without a null check, so initCacheHelper must already have
        // run in onCreateView. The location client is stopped only if startLocation ever created
        // it.
        mNewsCacheHelper.onDestroy();
        mVideoCacheHelper.onDestroy();
        mStoreCacheHelper.onDestroy();
        if (mLocationClient != null) {
            mLocationClient.stop();
        }
        BaiduMapRoutePlan.finish(context);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A map tap returns here after the permission dialog or the map screen; the flag is
        // cleared first so a later resume does a normal data refresh.
        if (isClickMap) {
            isClickMap = false;
            if (hasLocationPermission()) {
                // With a fix and a nearest store, the route opens at once. Otherwise location
                // starts and isNeedOpenMap tells the listener to open the route after it finds the
                // nearest store.
                if (mCurrentBDLocation != null && mNearStore != null) {
                    openBaiduMap();
                } else {
                    isNeedOpenMap = true;
                    startLocation();
                }
            }
        } else {
            // Without permission the store card shows a prompt in place of a store, but data is
            // still refreshed.
            if (!hasLocationPermission()) {
                tvStoreName.setText("未知位置");
                tvStoreAddress.setText("请前往 “设置/应用程序” 打开位置权限");
            }
            // The no-content panel is hidden before refreshing; onHttpResponse shows it again if
            // any response comes back null.
            llNoContent.setVisibility(View.GONE);
            refreshDataFromServer();
        }
    }

    /**
     * Either permission is enough here, while checkPermissionAndOpenMap requires both.
     */
    private boolean hasLocationPermission() {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void initView() {
        rvRecyclerView = findViewById(R.id.recyclerView);
        RefreshLayout layout = findViewById(R.id.refreshLayout);
        mAdapter = new HomeQuickAdapter(context);

        rvRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        rvRecyclerView.setAdapter(mAdapter);

        // Data is refetched only when a network is available, and the spinner closes after a fixed
        // 2000 ms whether or not the responses have arrived.
        layout.setOnRefreshListener(new OnRefreshListener() {//刷新
            @Override
            public void onRefresh(final RefreshLayout refreshLayout) {
                if (isNetworkConnected(context)) {
                    refreshDataFromServer();
                } else {
                    showLongToast("网络未连接，请检查您的网络");
                }
                refreshLayout.getLayout().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.finishRefresh();
                    }
                }, 2000);
            }
        });

        // Loading more re-runs the full refresh, which always asks for the same lists, and closes
        // the footer at once.
        layout.setOnLoadMoreListener(new OnLoadMoreListener() {//加载
            @Override
            public void onLoadMore(final RefreshLayout layout) {
                refreshDataFromServer();
                layout.finishLoadMore();
            }
        });
        // Inflated with the RecyclerView as parent for layout params but not attached; the adapter
        // adds it as a header. The header's child views are looked up once here and reused by the
        // other methods.
        header = (FrameLayout) LayoutInflater.from(getContext()).inflate(R.layout.home_tab_fragment2_header, rvRecyclerView, false);
        banner = header.findViewById(R.id.banner);
        llFullContent = header.findViewById(R.id.ll_full_content);
        llNoContent = header.findViewById(R.id.ll_no_content);
        tvStoreName = header.findViewById(R.id.tv_store_name);
        tvStoreAddress = header.findViewById(R.id.tv_store_address);
        mAdapter.addHeaderView(header);
        mAdapter.openLoadAnimation();

        // This second list is hidden, and each row its adapter binds shows the same fixed title
        // text.
        RecyclerView view = header.findViewById(R.id.recyclerView2);
        view.setVisibility(View.GONE);
        mVideoAdapter = new BaseRecyclerAdapter<Void>(R.layout.home_tab_video_list_item) {
            @Override
            protected void onBindViewHolder(SmartViewHolder holder, Void model, int position) {
                ((TextView) holder.itemView.findViewById(R.id.tv_video_title)).setText("ceececeece");
            }
        };
        view.setAdapter(mVideoAdapter);
    }

    /**
     * Returns a fixed-size list of 19 null elements; with Void items only the element count means
     * anything to an adapter.
     */
    private Collection<Void> initData2() {
        return Arrays.asList(null, null, null, null, null, null, null, null, null, null,
                null, null, null, null, null, null, null, null, null);
    }

    private void showLongToast(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Fills the news slots in list order. Items beyond the fourth are ignored, and slots with no
     * item keep their previous content. Each image is loaded as a bitmap, given corners of radius
     * 35 and then set. A News without image1 passes null to Glide. Each slot's click opens that
     * news item by id.
     */
    private void setNewsGrid(List<News> list) {
        int i = 0;
        for (final News news : list) {
            // A list of six items fills slots 0 to 3; when i reaches 4 the loop stops.
            if (i >= newsViewIds.length) break;
            ((TextView) header.findViewById(newstTitleIds[i])).setText(news.getTitle());
            ((TextView) header.findViewById(newsReadIds[i])).setText(" " + news.getView_count() + " 人阅读");
            final ImageView ivNews = header.findViewById(newsImageIds[i]);
            Glide.with(context).asBitmap().load(news.getImage1() == null ? null : news.getImage1().getUrl()).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                    ivNews.setImageBitmap(CommonUtil.toRoundCorner(resource, 35));
                }
            });
            header.findViewById(newsViewIds[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toActivity(NewsActivity.createIntent(context, news.getId()));
                }
            });
            i++;
        }
    }

    /**
     * Only the first video is shown. A null or empty list returns early and keeps whatever the
     * card showed before.
     */
    private void setVideoList(List<Video> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        final Video video = list.get(0);
        ((TextView) header.findViewById(R.id.tv_consultant_item_name)).setText(video.getName());
        ((TextView) header.findViewById(R.id.tv_consultant_item_title)).setText(video.getDescription());
        final ImageView ivNews = header.findViewById(R.id.iv_consultant_item_avatar);
        Glide.with(context).asBitmap().load(video.getThumbnail().getUrl()).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                ivNews.setImageBitmap(CommonUtil.toRoundCorner(resource, 35));
            }
        });
        header.findViewById(R.id.rc_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toActivity(VideoActivity.createIntent(context, video.getId()));
            }
        });
    }

    @Override
    public void initData() {
    }

    @Override
    public void initEvent() {
        // The four "more" links and the map icon share this fragment's onClick.
        header.findViewById(R.id.ll_service_more).setOnClickListener(this);
        header.findViewById(R.id.ll_videos_more).setOnClickListener(this);
        header.findViewById(R.id.ll_news_more).setOnClickListener(this);
        header.findViewById(R.id.ll_university_more).setOnClickListener(this);
        header.findViewById(R.id.iv_store_map).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each "more" link opens its list activity with 0 as the argument. The map icon records
        // the tap before starting the permission flow, so onResume can finish the request after a
        // dialog.
        switch (v.getId()) {
            case R.id.ll_service_more:
                toActivity(StoreListActivity.createIntent(context, 0));
                break;
            case R.id.ll_videos_more:
                toActivity(VideosListActivity.createIntent(context, 0));
                break;
            case R.id.ll_news_more:
                toActivity(NewsListActivity.createIntent(context, 0));
                break;
            case R.id.ll_university_more:
                toActivity(UniversitiesListActivity.createIntent(context, 0));
                break;
            case R.id.iv_store_map:
                isClickMap = true;
                checkPermissionAndOpenMap();
                break;
        }
    }

    /**
     * Needs both a location fix and a non-empty store list; otherwise nothing changes. mNearStore
     * is not reset first, so if no store has a usable location it keeps its earlier value. An
     * exception thrown while parsing or measuring ends the scan and is printed, and the card text,
     * which is set only after the loop, keeps its prior value.
     */
    private void findNearStore() {
        try {

            if (mCurrentBDLocation != null && mStoreList != null && mStoreList.size() > 0) {
                // -1 marks that no store has been measured yet. The first valid store is always
                // taken, and later ones only when strictly closer, so ties keep the earlier store:
                // distances 800, 300, 300 select the second store.
                double minDis = -1;
                for (Store store : mStoreList) {
                    LatLng start = new LatLng(mCurrentBDLocation.getLatitude(), mCurrentBDLocation.getLongitude());

                    // 门店坐标格式为 "纬度,经度"
                    String location = store.getLocation();
                    if (location == null || location.lastIndexOf(',') < 0) {
                        continue;
                    }
                    // The location is split at its last comma, so "30.5,114.3" gives latitude
                    // "30.5" and longitude "114.3". A missing value or one without a comma is skipped.
                    Double latitude = AppUtil.string2double(location.substring(0, location.lastIndexOf(',')));
                    Double longitude = AppUtil.string2double(location.substring(location.lastIndexOf(',') + 1));
                    LatLng end = new LatLng(latitude, longitude);
                    double dis2 = DistanceUtil.getDistance(start, end);
                    if (minDis == -1) {
                        mNearStore = store;
                        minDis = dis2;
                    }
                    if (dis2 < minDis) {
                        mNearStore = store;
                        minDis = dis2;
                    }
                    LogUtil.d("---------- start=" + start.toString() + " end=" + end.toString());
                    LogUtil.d("dis2=" + dis2 + " dis=" + minDis + ", store=" + store.toString());
                }
                // The card shows the chosen store's name and address.
                if (mNearStore != null) {
                    LogUtil.d("mNearStore=" + mNearStore.toString());
                    tvStoreName.setText(mNearStore.getName());
                    tvStoreAddress.setText(mNearStore.getAddress());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 手机是否需要权限管理
     */
    public boolean showCheckPermissions() {
        // True from API 23, where location permissions are granted at runtime and not at install.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * 权限配置
     */
    public void checkPermissionAndOpenMap() {
        // Before API 23 the permissions are already held, so the route is tried at once.
        // isClickMap is cleared only when the route can actually open; otherwise it stays set and
        // the next onResume starts location.
        if (!showCheckPermissions()) {
            if (mCurrentBDLocation != null && mNearStore != null) {
                isClickMap = false;
            }
            openBaiduMap();
        } else {
            // Both permissions are required here, while onResume's hasLocationPermission accepts
            // either one.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                if (mCurrentBDLocation != null && mNearStore != null) {
                    isClickMap = false;
                }
                openBaiduMap();
            } else {
                // isClickMap stays true, so when the fragment resumes after the dialog, onResume
                // checks permission again and either opens the route or starts location.
                ActivityCompat.requestPermissions(context,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION},
                        LOCATION_CODE);
            }
        }
    }

    /**
     * Does nothing until both a fix and a nearest store exist. The store location is split at its
     * last comma, as in findNearStore, to form the destination. A failure to launch the driving
     * route is caught and printed.
     */
    private void openBaiduMap() {
        if (mCurrentBDLocation != null && mNearStore != null) {
            LatLng start = new LatLng(mCurrentBDLocation.getLatitude(), mCurrentBDLocation.getLongitude());
            String location = mNearStore.getLocation();
            Double latitude = AppUtil.string2double(location.substring(0, location.lastIndexOf(',')));
            Double longitude = AppUtil.string2double(location.substring(location.lastIndexOf(',') + 1));
            LatLng end = new LatLng(latitude, longitude);
            RouteParaOption option = new RouteParaOption().startPoint(start).endPoint(end);
            try {
                BaiduMapRoutePlan.openBaiduMapDrivingRoute(option, context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each parse helper turns a JSON array from a response into a list of the named model type.
     */
    public List<University> parseArray(String json) {
        return JSON.parseArray(json, University.class);
    }

    public List<Store> parseStoreArray(String json) {
        return JSON.parseArray(json, Store.class);
    }

    public List<News> parseNewsArray(String json) {
        return JSON.parseArray(json, News.class);
    }

    public List<Video> parseVideoArray(String json) {
        return JSON.parseArray(json, Video.class);
    }

    public List<WeBanner> parseBannerArray(String json) {
        return JSON.parseArray(json, WeBanner.class);
    }

    /**
     * This fragment's CacheCallBack for universities, registered by initCache(this), uses the same
     * group, id and count scheme as the three helpers.
     */
    @Override
    public Class<University> getCacheClass() {
        return University.class;
    }

    @Override
    public String getCacheGroup() {
        return "range=" + mRange;
    }

    @Override
    public String getCacheId(University data) {
        return data == null ? null : "" + data.getId();
    }

    @Override
    public int getCacheCount() {
        return 10;
    }

    @Override
    public void onHttpResponse(final int requestCode, final String resultJson, final Exception e) {
        LogUtil.d("requestCode " + requestCode + ", resultJson=" + resultJson);
        // A null body hides the full content, shows the no-content panel and empties the
        // university list, whichever request failed. A later non-null response shows the content
        // panel again.
        if (resultJson == null) {
            llNoContent.setVisibility(View.VISIBLE);
            llFullContent.setVisibility(View.GONE);
            List<University> list = new ArrayList<>();
            mAdapter.replaceData(list);
            return;
        } else {
            llFullContent.setVisibility(View.VISIBLE);
            llNoContent.setVisibility(View.GONE);
        }

        if (requestCode == CODE_BANNER) {
            if (banner != null) {
                // The banner is set up again on every banner response. Its loader reads each
                // WeBanner's image URL, pages turn every 3000 ms, and a tap shows a toast with the
                // page position.
                banner.setImageLoader(new BannerImageLoader());
                banner.setImages(parseBannerArray(resultJson));
                banner.setDelayTime(3000);
                banner.setOnBannerListener(new OnBannerListener() {
                    @Override
                    public void OnBannerClick(int position) {
                        showLongToast("点击了第" + position + "页");
                    }
                });
                banner.start();
            }
        } else if (requestCode == CODE_STORE) {
            // The nearest store is computed later by the location listener, and only if permission
            // is held; otherwise the card keeps the prompt set in onResume. The list is cached as
            // page 0.
            mStoreList = parseStoreArray(resultJson);
            if (hasLocationPermission()) {
                startLocation();
            }
            mStoreCacheHelper.onLoadSucceed(0, mStoreList);
        } else if (requestCode == CODE_NEWS) {
            List<News> list = parseNewsArray(resultJson);
            setNewsGrid(list);
            mNewsCacheHelper.onLoadSucceed(0, list);
        } else if (requestCode == CODE_VIDEO) {
            List<Video> list = parseVideoArray(resultJson);
            setVideoList(list);
            mVideoCacheHelper.onLoadSucceed(0, list);
        } else if (requestCode == CODE_UNIVERSITY) {
            // Parsing runs on a worker through runThread. In this branch requestCode equals
            // CODE_UNIVERSITY, which is positive, so page is 0 and the warning is logged. A
            // negative code such as -2 from getListAsync(2) would give page 2.
            runThread(TAG + ": onHttpResponse", new Runnable() {
                @Override
                public void run() {
                    int page = requestCode > 0 ? 0 : -requestCode;
                    if (requestCode > 0) {
                        Log.w(TAG, "requestCode > 0, 应该用BaseListFragment#getListAsync(int page)中的page的负数作为requestCode!");
                    }
                    onResponse(page, parseArray(resultJson), e);
                }
            });
        }

    }

    /**
     * An empty or null list counts as a failure only when an exception came with it; an empty list
     * with no exception is passed to onLoadSucceed as is.
     */
    public void onResponse(int page, List<University> list, Exception e) {
        if (list == null || list.isEmpty()) {
            if (e != null) {
                onLoadFailed(page, e);
                return;
            }
        }

        onLoadSucceed(page, list);
    }

    @Override
    public void setList(List<University> list) {
        // The list is sorted in place, newest updated_at first. Comparing strings matches time
        // order only when all timestamps share one fixed-width format. Universities with an
        // empty timestamp go last.
        AppUtil.sortDataList(list);
        // Only the first five sorted entries reach the adapter: eight universities give five rows,
        // and three give three.
        List<University> arrayList = new ArrayList<>();
        for (University university : list) {
            if (arrayList.size() >= 5) {
                break;
            }
            arrayList.add(university);
        }

        mAdapter.replaceData(arrayList);
    }

    @Override
    public void getListAsync(int page) {
        LogUtil.d("****getListAsync page=" + page);
        HttpRequest.getUniversitiesList(0, page, -page, this);
    }

    /**
     * 检查网络是否已连接
     */
    public boolean isNetworkConnected(Context context) {
        // Returns false for a null context or when there is no active network; otherwise it
        // returns whether the active network is available.
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }

    /**
     * path is one element of the list passed to banner.setImages, so it is expected to be a
     * WeBanner. The bitmap is center-cropped only once it has loaded.
     */
    private class BannerImageLoader extends ImageLoader {
        @Override
        public void displayImage(Context context, Object path, final ImageView imageView) {
            Glide.with(getContext())
                    .asBitmap()
                    .load(((WeBanner) path).getImage().getUrl())
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            imageView.setImageBitmap(resource);
                        }
                    });
        }
    }

    /*********************************************
     *          定位服务相关代码                *
     *******************************************/
    /*****
     * 开始定位
     *****/
    private void startLocation() {
        // The client is created and configured on the first call and reused afterwards. The
        // listener stops it after each fix, so every call starts a new lookup.
        if (mLocationClient == null) {
            initLocationOption();
        }
        mLocationClient.start();
    }

    /**
     * 设置相关参数
     **/
    private void initLocationOption() {
        //定位服务的客户端。宿主程序在客户端声明此类，并调用，目前只支持在主线程中启动
        mLocationClient = new LocationClient(WenoteApplication.getInstance());
        //声明LocationClient类实例并配置定位参数
        mLocationListener = new MyLocationListener();
        //注册监听函数
        mLocationClient.registerLocationListener(mLocationListener);
        LocationClientOption locationOption = new LocationClientOption();
        //可选，设置定位模式，默认高精度   LocationMode.Hight_Accuracy：高精度  LocationMode. Battery_Saving：低功耗  LocationMode. Device_Sensors：仅使用设备
        locationOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        //可选，设置坐标系类型，默认gcj02，gcj02：国测局坐标；bd09ll：百度经纬度坐标；bd09：百度墨卡托坐标；海外地区定位，无需设置坐标类型，统一返回wgs84类型坐标
        locationOption.setCoorType("bd09ll");
        //可选，是否需要地址信息，默认为不需要，即参数为false
        //如果开发者需要获得当前点的地址信息，此处必须为true
        locationOption.setIsNeedAddress(true);
        //可选，是否需要位置描述信息，默认为不需要，即参数为false
        //如果开发者需要获得当前点的位置信息，此处必须为true
        locationOption.setIsNeedLocationDescribe(true);
        //可选，设置是否需要设备方向结果
        locationOption.setNeedDeviceDirect(false);
        //设置是否当GPS有效时按照1S/1次频率输出GPS结果，默认false
        locationOption.setLocationNotify(true);
        //设置是否在stop的时候杀死这个进程，默认（建议）不杀死，即setIgnoreKillProcess(true)
        locationOption.setIgnoreKillProcess(true);
        //可选，是否需要位置描述信息，默认为不需要，即参数为false
        locationOption.setIsNeedLocationDescribe(true);
        //可选，是否需要周边POI信息，默认为不需要，即参数为false
        locationOption.setIsNeedLocationPoiList(true);
        //可选，设置是否收集Crash信息，默认收集，即参数为false
        locationOption.SetIgnoreCacheException(false);
        locationOption.setOpenGps(true);//可选，设置是否使用gps，默认false
        locationOption.setIsNeedAltitude(false);//可选，设置是否需要海拔高度信息，默认不需要，即参数为false
        //可选，开启自动回调位置模式
        locationOption.setOpenAutoNotifyMode();
        // Options take effect on the start() that startLocation calls right after this method
        // returns. The client is built on the application context, not this fragment's activity.
        mLocationClient.setLocOption(locationOption);
    }

    /*****
     *
     * 定位结果回调，重写onReceiveLocation方法
     *
     */
    public class MyLocationListener extends BDAbstractLocationListener {
        /**
         * Order matters here: the fix is stored and the client stopped before the nearest store is
         * recomputed from the current mStoreList. Only then is a pending route opened, so the
         * route targets the fresh choice.
         */
        @Override
        public void onReceiveLocation(BDLocation location) {
            //此处的BDLocation为定位结果信息类，通过它的各种get方法可获取定位相关的全部结果
            //以下只列举部分获取经纬度相关（常用）的结果信息
            //更多结果信息获取说明，请参照类参考中BDLocation类中的说明
            mCurrentBDLocation = location;
            double latitude = location.getLatitude();    //获取纬度信息
            double longitude = location.getLongitude();    //获取经度信息
            float radius = location.getRadius();    //获取定位精度，默认值为0.0f
            String coorType = location.getCoorType();
            //获取经纬度坐标类型，以LocationClientOption中设置过的坐标类型为准
            int errorCode = location.getLocType();
            //获取定位类型、定位错误返回码，具体信息可参照类参考中BDLocation类中的说明
            LogUtil.d(latitude + "," + longitude + ", errorCode=" + errorCode);

            // Stopping here turns the automatic-notify client into a single lookup per
            // startLocation call.
            mLocationClient.stop();
            findNearStore();
            // Set only by onResume's map branch when a fix or store was missing, and cleared
            // before opening the route so a later fix does not open it again.
            if (isNeedOpenMap) {
                isNeedOpenMap = false;
                openBaiduMap();
            }
        }
    }
}
