/*
 * Builds the home screen's swipeable tab pager: three fixed list pages, then one notes page per
 * channel, with a title strip bound to the pager. The channel list comes from the application when
 * the view is first built, and again in onResume when the static update flag is set. Later lists
 * come back from the channel editor through onActivityResult, or from a one-shot location fix that
 * may put a city channel first. Both of those paths go through setChannelView, which rebuilds the
 * pages with getFragments, refreshes the strip with setMagicIndicator and returns to index 1.
 */
package com.quavivex.wenote.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.utils.route.BaiduMapRoutePlan;
import com.elranex.library.base.BaseFragment;
import com.quavivex.wenote.R;
import com.quavivex.wenote.activity.ChannelActivity;
import com.quavivex.wenote.activity.LoginActivity;
import com.quavivex.wenote.activity.SearchActivity;
import com.quavivex.wenote.adapter.WeBaseFragmentAdapter;
import com.quavivex.wenote.application.WenoteApplication;
import com.quavivex.wenote.fragment.base.WeBaseCompatFragment;
import com.quavivex.wenote.model.Channel;
import com.quavivex.wenote.model.Profile;
import com.quavivex.wenote.util.LogUtil;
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

public class HomeTabFragment extends BaseFragment implements View.OnClickListener {

    public final static int CODE_BANNER = 2000;
    /**
     * Both codes are derived from CODE_BANNER, so CODE_DATA_LIST is 2001 and CODE_USER_INFO is
     * 2002.
     */
    public final static int CODE_USER_INFO = CODE_BANNER + 2;
    public final static int CODE_DATA_LIST = CODE_BANNER + 1;

    public static final String INTENT_STATUS = "INTENT_INDEX";
    public static final String INTENT_RANGE = "INTENT_RANGE";

    /**
     * Request code used to open the channel editor; onActivityResult only reads a channel list for
     * this code.
     */
    public static final int REQUEST_TO_EDIT_CHANNEL = 32;

    private ViewPager viewPager;
    private MagicIndicator magicIndicator;

    private int mCurrentPageIndex = 0;

    private WeBaseFragmentAdapter mAdapter;

    /**
     * Tab titles in the same order as the fragments from getFragments; the navigator adapter reads
     * this field for both its count and its title text, so it must be rebuilt whenever the pages
     * are.
     */
    private List<String> mTabTitleList;
    /**
     * The channel list currently shown as tabs; setChannelView compares incoming lists against it,
     * and onClick hands it to the channel editor.
     */
    private ArrayList<Channel> mChannels;
    /**
     * Passed to the channel editor. It is 3 by default and becomes 4 once the location listener
     * has put a city channel first; onResume resets it to 3 before locating again.
     */
    private int FIX_SIZE =3;

    private String[] mFixTitles ={"关注", "推荐", "问答"};

    /**
     * The fixed page fragments, created once and reused by every rebuild so those pages keep their
     * instances when channels change.
     */
    private List<WeBaseCompatFragment> baseFragment;

    /**
     * Static flag set through setNeedUpdateChannels; onResume consumes it to rebuild all pages and
     * to locate again.
     */
    public static boolean isNeedUpdateChannels = false;

    private int mRange = 0;

    private LinearLayout mLlInputSearch;

    private BDLocation mCurrentBDLocation;
    private LocationClient mLocationClient = null;
    private MyLocationListener mLocationListener;

    public HomeTabFragment() {
    }

    public static HomeTabFragment createInstance() {
        return new HomeTabFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The base class keeps the inflated view, so the view is set up only on the first call;
        // later calls return the same view without running initView a second time.
        if (view == null) {
            setContentView(R.layout.home_tab_fragment);
            initView();
            initData();
            initEvent();
        }
        return view;
    }
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    public static void setNeedUpdateChannels(boolean isUpdateChannels){
        isNeedUpdateChannels = isUpdateChannels;
    }


    @Override
    public void initView() {
        viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        magicIndicator = (MagicIndicator)view.findViewById(R.id.magic_indicator);
        LogUtil.i("channel size="+WenoteApplication.getInstance().getChannels().size());
        mAdapter = new WeBaseFragmentAdapter(getChildFragmentManager(), getFragments(WenoteApplication.getInstance().getChannels()));
        viewPager.setAdapter(mAdapter);

        // Must run after getFragments, because the navigator's count and titles are read from
        // mTabTitleList.
        setMagicIndicator();
        // Opens on index 1, the second of the fixed pages.
        viewPager.setCurrentItem(1);

        mLlInputSearch = (LinearLayout)view.findViewById(R.id.ll_input_search);
        mLlInputSearch.setOnClickListener(this);
        view.findViewById(R.id.iv_edit_channel).setOnClickListener(this);
    }


    /**
     * Returns the fixed fragments followed by one NotesListFragment per non-null channel, and
     * resets mTabTitleList to match. For example, channels [A, null, B] give 5 fragments and the
     * titles [fixed1, fixed2, fixed3, A, B]. Null channels are skipped in both lists, so title
     * index and page index stay aligned.
     */
    private List<WeBaseCompatFragment> getFragments(ArrayList<Channel> channels) {
        if (mTabTitleList != null) {
            mTabTitleList.clear();
        }
        List<String> defaultTitles = Arrays.asList(mFixTitles);
        // The list from Arrays.asList is fixed-size, so it is copied into an ArrayList; otherwise
        // the addAll below would throw UnsupportedOperationException.
        mTabTitleList = new ArrayList<>(defaultTitles);
        List<WeBaseCompatFragment> fragments = new ArrayList<>();

        if(baseFragment == null){
            baseFragment = new ArrayList<>();
            baseFragment.add(NotesListFragment.createInstance());
            baseFragment.add(NotesListFragment.createInstance());
            baseFragment.add(QuestionsListFragment.createInstance());
        }
        fragments.addAll(baseFragment);

        // The field is stored here as well, so every rebuild path leaves mChannels equal to the
        // list the tabs were built from.
        mChannels = channels;
        if(mChannels != null && mChannels.size()>0) {
            List<String> titles = new ArrayList<>();
            for (Channel channel : channels) {
                if (channel != null) {
                    NotesListFragment fragment =  NotesListFragment.createInstance();
                    fragment.setChannel(channel);
                    fragments.add(fragment);
                    titles.add(channel.getTitle());
                }
            }
            mTabTitleList.addAll(titles);
        }
        return fragments;
    }

    /**
     * Rebuilds the tabs only when the new list differs from mChannels. Two lists count as the same
     * when they have the same nonzero size and the same id at each position, or when both are null
     * or empty. A null entry in the new list is treated as a match at its position. For example,
     * current ids [23, 7] against new ids [23, 7] returns early, while [23, 8] or [7] rebuilds.
     */
    private void setChannelView(ArrayList<Channel> channels){
        boolean isSame = false;
        if(mChannels != null && mChannels.size()>0){
            if(channels != null && channels.size()>0 && channels.size() == mChannels.size()){
                isSame = true;
                int i = 0;
                for(Channel channel : channels){
                    if(channel != null && channel.getId() != mChannels.get(i).getId()){
                        isSame = false;
                        break;
                    }
                    i++;
                }
            }
        }else {
            if(channels == null || channels.size()==0){
                isSame = true;
            }
        }

        if(isSame)return;

        mChannels = channels;
        // Stores the new selection on the profile, when one exists, so the profile carries the
        // same channels as the tabs.
        Profile prof = WenoteApplication.getInstance().getProfile();
        if (prof != null) {
            prof.set_channels(mChannels);
        }

        // Keeps the existing adapter and swaps its fragments; notifyDataSetChanged makes the pager
        // reload its pages before the strip is refreshed.
        mAdapter.setFragments(getFragments(channels));
        mAdapter.notifyDataSetChanged();
        setMagicIndicator();

        viewPager.setCurrentItem(1);
    }

    private void toast(String content) {
        Toast.makeText(context, content, Toast.LENGTH_LONG).show();
    }

    @Override
    public void initData() {

       // Starts a location lookup; its result may replace the channel tabs.
       startLocation();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared first so the rebuild runs once per request. This path replaces the
        // adapter outright instead of going through setChannelView's comparison.
        if(isNeedUpdateChannels) {
            isNeedUpdateChannels = false;
            // The city channel is worked out again by the startLocation call below, so the
            // editor's count returns to 3 until that happens.
            FIX_SIZE =3;
            LogUtil.i("channel size="+WenoteApplication.getInstance().getChannels().size());
            mAdapter = new WeBaseFragmentAdapter(getChildFragmentManager(), getFragments(WenoteApplication.getInstance().getChannels()));
            viewPager.setAdapter(mAdapter);
            viewPager.setCurrentItem(1);
            mAdapter.notifyDataSetChanged();
            setMagicIndicator();
            startLocation();
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // The client exists only after startLocation has run.
        if (mLocationClient != null){
            mLocationClient.stop();
        }

        //退出百度地图路线规划
        BaiduMapRoutePlan.finish(context);
    }

    @Override
    public void initEvent() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_input_search:
                toActivity(SearchActivity.createIntent(context));
                break;
            case R.id.iv_edit_channel:
                // When the user is not logged in, isLoggedIn opens the login screen and the editor
                // is skipped. Otherwise the editor is started for a result, so the edited list
                // comes back through onActivityResult.
                if(isLoggedIn()){
                    toActivity(ChannelActivity.createIntent(context,mChannels,FIX_SIZE),REQUEST_TO_EDIT_CHANNEL,true);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Has a side effect: when the user is not logged in, it starts LoginActivity before returning
     * false.
     */
    private boolean isLoggedIn() {
        if (!WenoteApplication.getInstance().isLoggedIn()) {
            toActivity(LoginActivity.createIntent(context));
            return false;
        }
        return true;
    }

    /**
     * 处理Activity执行结果
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent extras) {
        super.onActivityResult(requestCode, resultCode, extras);
        // Cancelled or other results leave the tabs unchanged.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_TO_EDIT_CHANNEL && extras != null) {
            // A missing list arrives as null, which setChannelView treats as an empty channel
            // list.
            ArrayList<Channel> channels = extras.getParcelableArrayListExtra("result_channel_ids");
            setChannelView(channels);
        }
    }

    /**
     * Created once; later calls only notify it, so it reads the count and titles from
     * mTabTitleList again.
     */
    private CommonNavigator commonNavigator;
    private void setMagicIndicator(){
        if(commonNavigator != null){
            commonNavigator.notifyDataSetChanged();
            return;
        }

        commonNavigator = new CommonNavigator(context);
        commonNavigator.setSkimOver(true);
        commonNavigator.setScrollPivotX(0.25f);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // Guards against mTabTitleList being null before the first getFragments call.
                return mTabTitleList == null ? 0 : mTabTitleList.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                SimplePagerTitleView simplePagerTitleView = new ColorFlipPagerTitleView(context);
                simplePagerTitleView.setText(mTabTitleList.get(index));
                simplePagerTitleView.setNormalColor(ContextCompat.getColor(context,R.color.app_bg));
                simplePagerTitleView.setSelectedColor(ContextCompat.getColor(context,R.color.title_bar_text_slt));
                simplePagerTitleView.setTextSize(16);
                simplePagerTitleView.setMinimumWidth(180);
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Passing false jumps straight to the page instead of scrolling smoothly
                        // through the pages in between.
                        viewPager.setCurrentItem(index, false);
                    }
                });
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                // In MODE_EXACTLY the line uses the fixed 20dp width set below, not the width of
                // the title.
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setLineHeight(UIUtil.dip2px(context,2));
                indicator.setLineWidth(UIUtil.dip2px(context,20));
                indicator.setRoundRadius(UIUtil.dip2px(context,3));
                indicator.setStartInterpolator(new AccelerateInterpolator());
                indicator.setEndInterpolator(new DecelerateInterpolator(2.0f));

                indicator.setColors(ContextCompat.getColor(context,R.color.title_bar_text_slt));
                return indicator;
            }

        });
        magicIndicator.setNavigator(commonNavigator);
        // Binding forwards the pager's scroll and selection events to the strip, so the strip
        // follows swipes.
        ViewPagerHelper.bind(magicIndicator, viewPager);
    }

    /**
     * Creates and configures the client on first use; each later call restarts the same client,
     * for example from onResume.
     */
    private void startLocation(){
        if(mLocationClient == null) {
            initLocationOption();
        }
        mLocationClient.start();
    }

    /**
     * Sets up a single location request with a scan span of 0, plus address details, so that the
     * listener receives a city name. The listener stops the client after its callback.
     */
    private void initLocationOption(){
        mLocationClient = new LocationClient(WenoteApplication.getInstance());
        mLocationListener = new MyLocationListener();
        mLocationClient.registerLocationListener(mLocationListener);

        //声明LocationClient类实例并配置定位参数
        LocationClientOption locationOption = new LocationClientOption();
        locationOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式
        locationOption.setCoorType("bd09ll");

        locationOption.setScanSpan(0);//可选，设置发起定位请求的间隔，int类型，单位ms
//如果设置为0，则代表单次定位，即仅定位一次，默认为0
//如果设置非0，需设置1000ms以上才有效
        locationOption.setIsNeedAddress(true);//可选，设置是否需要地址信息，默认不需要

        locationOption.setIsNeedLocationDescribe(true);//可选，是否需要位置描述信息，默认为不需要，即参数为false
//如果需要位置描述信息，请设置为true，否则设置为false

        locationOption.setNeedDeviceDirect(false);//可选，设置是否需要设备方向结果

        locationOption.setLocationNotify(true);//可选，默认false，设置是否当gps有效时按照1S/1次频率输出GPS结果

        locationOption.setIgnoreKillProcess(false);//可选，默认true，定位SDK内部是一个SERVICE，并放到了独立进程，设置是否在stop的时候杀死这个进程，默认（建议）不杀死，即setIgnoreKillProcess(true)

        locationOption.setIsNeedLocationDescribe(true);

        locationOption.setIsNeedLocationPoiList(true);//可选，默认false，设置是否需要POI结果，可以在BDLocation.getPoiList()中获得

        locationOption.SetIgnoreCacheException(false);//可选，默认false，设置是否收集CRASH信息，默认收集

        locationOption.setOpenGps(true);//可选，默认false,设置是否开启Gps定位

        locationOption.setIsNeedAltitude(false);//可选，默认false，设置定位时是否需要海拔信息，默认不需要，除基础定位版本都可用

        locationOption.setOpenAutoNotifyMode();//设置打开自动回调位置模式，该开关打开后，期间只要定位SDK检测到位置变化就会主动回调给开发者，该模式下开发者无需再关心定位间隔是多少，定位SDK本身发现位置变化就会及时回调给开发者


        mLocationClient.setLocOption(locationOption);

    }

    /**
     * 实现定位回调监听
     */

    public class MyLocationListener extends BDAbstractLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location){
            //此处的BDLocation为定位结果信息类，通过它的各种get方法可获取定位相关的全部结果
            //以下只列举部分获取经纬度相关（常用）的结果信息

            mCurrentBDLocation = location;

            double latitude = location.getLatitude();    //获取纬度信息
            double longitude = location.getLongitude();    //获取经度信息

            float radius = location.getRadius();    //获取定位精度，默认值为0.0f

            String coorType = location.getCoorType();
            //获取经纬度坐标类型，以LocationClientOption中设置过的坐标类型为准

            int errorCode = location.getLocType();
            //获取定位类型、定位错误返回码
            LogUtil.i("location="+location.getCity()+","+location.getCityCode());
            LogUtil.d(latitude+","+longitude+", errorCode="+errorCode);
            // 定位失败时城市为空
            String city = location.getCity() == null ? "" : location.getCity();
            // An empty city matches none of the prefixes, so a failed fix changes nothing.
            if(city.startsWith("北京")) {
                Channel channel = new Channel();
                channel.setId(23);
                channel.setTitle("北京");
                channel.setProvince("北京");
                channel.setCity("北京");
                ArrayList<Channel> ret = new ArrayList<>();
                ret.add(channel);
                ArrayList<Channel> channels = getMyChannelsWithoutCity();
                ret.addAll(channels);
                setChannelView(ret);

                // Set after the rebuild, so from now on the editor is told there are 4 leading
                // tabs.
                FIX_SIZE =4;
            }else if(city.startsWith("上海")){
                Channel channel = new Channel();
                channel.setId(24);
                channel.setTitle("上海");
                channel.setProvince("上海");
                channel.setCity("上海");
                ArrayList<Channel> ret = new ArrayList<>();
                ret.add(channel);
                ArrayList<Channel> channels = getMyChannelsWithoutCity();
                ret.addAll(channels);
                setChannelView(ret);

                FIX_SIZE =4;
            }else if(city.startsWith("成都")){
                Channel channel = new Channel();
                channel.setId(25);
                channel.setTitle("成都");
                channel.setProvince("四川");
                channel.setCity("成都");
                ArrayList<Channel> ret = new ArrayList<>();
                ret.add(channel);
                ArrayList<Channel> channels = getMyChannelsWithoutCity();
                ret.addAll(channels);
                setChannelView(ret);

                FIX_SIZE =4;
            }
            mLocationClient.stop();
        }

        /**
         * Removes the entries with ids 23, 24 and 25 from the list returned by the application, so
         * the city channel is not listed twice. After each removal the index steps back, so the
         * element that shifts into slot i is checked too. For example, with ids [23, 24, 7], i=0
         * removes 23 to leave [24, 7], i returns to 0 and removes 24, leaving [7].
         */
        private ArrayList<Channel> getMyChannelsWithoutCity(){
            ArrayList<Channel> channels = WenoteApplication.getInstance().getChannels();

            for(int i=0;i<channels.size(); i++){
                if(channels.get(i).getId() == 23){
                    channels.remove(i--);
                }else if(channels.get(i).getId() == 24){
                    channels.remove(i--);
                }else if(channels.get(i).getId() == 25){
                    channels.remove(i--);
                }
            }

            return channels;
        }
    }

}
