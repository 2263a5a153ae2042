/*
 * Loads one consultant's profile and a Monday-to-Friday grid of bookable hours, then keeps both in
 * step with two HTTP responses. initData attaches the two adapters to mDayList and mHourList and
 * starts the profile request. updateWeek later clears and refills those lists in place, builds the
 * week around mCalendar and starts the work-time request. onHttpResponse routes each reply by
 * request code: the profile fills the header, and the work times overwrite the statuses of
 * matching hour cells. The week buttons move mCalendar by seven days and rebuild; finish adds the
 * link result when mIsOpen is set.
 */
package com.quavivex.wenote.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.elranex.library.base.BaseActivity;
import com.elranex.library.interfaces.OnHttpResponseListener;
import com.elranex.library.util.JSON;
import com.quavivex.wenote.R;
import com.quavivex.wenote.adapter.DayAdapter;
import com.quavivex.wenote.adapter.HourAdapter;
import com.quavivex.wenote.bean.DayBean;
import com.quavivex.wenote.bean.HourBean;
import com.quavivex.wenote.model.Consultant;
import com.quavivex.wenote.util.HttpRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * One consultant with the Monday-to-Friday booking grid of a week. Opened from a shared link it
 * returns RESULT_STATUS "openapp", so the splash screen goes on into the app.
 */
public class ConsultantActivity extends BaseActivity implements View.OnClickListener, OnHttpResponseListener {

    private static final int REQUEST_CONSULTANT = 1;
    private static final int REQUEST_WORKTIMES = 2;

    /**
     * The hours of a day, one grid row each. HourAdapter paints the rows of 9, 14 and 16 white.
     */
    private static final int[] HOURS = {9, 10, 14, 15, 16};

    /**
     * An hour with no work time is shown as rest; a work time brings its own status.
     */
    private static final int STATUS_REST = 3;

    /**
     * Set from INTENT_ID; 0 or below means there is no consultant, and the screen closes before
     * any view is set up.
     */
    private long mConsultantId = 0;
    /**
     * True only when the caller passed INTENT_IS_OPEN; it decides whether finish sets a result.
     */
    private boolean mIsOpen = false;

    /**
     * Monday of the week shown.
     */
    private Calendar mCalendar = Calendar.getInstance();
    private List<DayBean> mDayList = new ArrayList<>();
    private List<HourBean> mHourList = new ArrayList<>();
    private DayAdapter mDayAdapter;
    private HourAdapter mHourAdapter;

    private ImageView mIvAvatar;
    private TextView mTvName, mTvTitle, mTvBrief, mTvPrice, mTvCurrentDate, mTvOrderText;
    private GridView mGvDays, mGvHours;

    public static Intent createIntent(Context context, long id) {
        return new Intent(context, ConsultantActivity.class).putExtra("INTENT_ID", id);
    }

    public static Intent createIntent(Context context, long id, boolean isOpen) {
        return new Intent(context, ConsultantActivity.class).putExtra("INTENT_ID", id).putExtra("INTENT_IS_OPEN", isOpen);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.consultant_activity, this);
        intent = getIntent();
        mIsOpen = intent.getBooleanExtra("INTENT_IS_OPEN", false);
        mConsultantId = intent.getLongExtra("INTENT_ID", mConsultantId);
        // The check runs before initView, so an invalid id never starts a request.
        if (mConsultantId <= 0) {
            finishWithError("顾问不存在！");
            return;
        }
        initView();
        initData();
        initEvent();
    }

    @Override
    public void initView() {
        findView(R.id.tv_top_left_back).setOnClickListener(this);
        findView(R.id.btn_pre_week).setOnClickListener(this);
        findView(R.id.btn_next_week).setOnClickListener(this);
        mIvAvatar = findView(R.id.iv_consultant_avatar);
        mTvName = findView(R.id.tv_consultant_name);
        mTvTitle = findView(R.id.tv_consultant_title);
        mTvBrief = findView(R.id.tv_consultant_brief);
        mTvPrice = findView(R.id.tv_consultant_price);
        mTvCurrentDate = findView(R.id.tv_current_date);
        mTvOrderText = findView(R.id.tv_order_text);
        mGvDays = findView(R.id.gv_days);
        mGvHours = findView(R.id.gv_hours);
    }

    @Override
    public void initData() {
        mDayAdapter = new DayAdapter(mDayList, this);
        mHourAdapter = new HourAdapter(mHourList, this);
        mGvDays.setAdapter(mDayAdapter);
        mGvHours.setAdapter(mHourAdapter);

        // The profile request is sent once; changing weeks repeats only the work-time request.
        HttpRequest.getConsultantById((int) mConsultantId, REQUEST_CONSULTANT, this);

        // Moves mCalendar to the Monday of its current week; which week that is depends on the
        // default locale's first day of the week.
        mCalendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        updateWeek();
    }

    @Override
    public void initEvent() {
    }

    /**
     * Fills five days of five hours each, in day order as HourAdapter reads them, all at rest, and
     * asks for the consultant's work times of those days.
     */
    private void updateWeek() {
        mDayList.clear();
        mHourList.clear();
        // The header shows Monday's year and month; Calendar.MONTH is zero-based, hence the +1.
        mTvCurrentDate.setText(mCalendar.get(Calendar.YEAR) + "年" + (mCalendar.get(Calendar.MONTH) + 1) + "月");

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Calendar day = (Calendar) mCalendar.clone();
        // dateGte is taken before the loop moves day, so it is Monday.
        String dateGte = format.format(day.getTime());
        for (int i = 0; i < 5; i++) {
            // The first pass stays on Monday; each later pass steps one day, so day ends on
            // Friday.
            if (i > 0) {
                day.add(Calendar.DATE, 1);
            }
            DayBean dayBean = new DayBean();
            dayBean.setYear(day.get(Calendar.YEAR));
            dayBean.setMonth(day.get(Calendar.MONTH) + 1);
            dayBean.setDay(day.get(Calendar.DAY_OF_MONTH));
            mDayList.add(dayBean);

            // Cells go day by day and hour by hour, so a cell's index is day * 5 + hour index:
            // Wednesday 14:00 is 2 * 5 + 2 = 12.
            for (int hour : HOURS) {
                HourBean hourBean = new HourBean();
                hourBean.setYear(day.get(Calendar.YEAR));
                hourBean.setMonth(day.get(Calendar.MONTH) + 1);
                hourBean.setDay(day.get(Calendar.DAY_OF_MONTH));
                hourBean.setHour(hour);
                // Every cell starts at rest and keeps that status unless a work time for its slot
                // arrives.
                hourBean.setStatus(STATUS_REST);
                mHourList.add(hourBean);
            }
        }
        // day now stands on Friday, the last of the five days, which bounds the request.
        String dateLte = format.format(day.getTime());

        // Both grids redraw now with rest cells, before the work times come back.
        mDayAdapter.notifyDataSetChanged();
        mHourAdapter.notifyDataSetChanged();

        HttpRequest.getConsultantWorktimesList(0, 0, mConsultantId, dateGte, dateLte, REQUEST_WORKTIMES, this);
    }

    /**
     * Called by HourAdapter when a free hour is picked.
     */
    public void setOrderText(HourBean hourBean) {
        // Shows the picked hour in the same toDateString text that setWorktimes matches on.
        mTvOrderText.setText("预约时间：" + hourBean.toDateString());
    }

    private void setConsultant(Consultant consultant) {
        // Glide is skipped when there is no avatar object, so the image keeps what the layout
        // gives it.
        if (consultant.getAvatar() != null) {
            Glide.with(context).load(consultant.getAvatar().getUrl()).into(mIvAvatar);
        }
        mTvName.setText(consultant.getName());
        mTvTitle.setText(consultant.getTitle());
        mTvBrief.setText(consultant.getBrief());
        mTvPrice.setText("￥" + consultant.getService_price() + "  已服务" + consultant.getCompleted_number() + "次");
    }

    /**
     * A work time is {date: "yyyy-MM-dd", hour, status}. It sets the status of the matching hour of
     * the week shown; one of another week matches none.
     */
    private void setWorktimes(List<JSONObject> worktimes) {
        for (JSONObject worktime : worktimes) {
            // For a cell to match, HourBean.toDateString has to give this same text: hour 9
            // becomes "09:00" after the date and a space.
            String slot = String.format(Locale.US, "%s %02d:00", worktime.getString("date"), worktime.getIntValue("hour"));
            // Each work time is checked against all 25 cells, and each match takes the server's
            // status in place of rest.
            for (HourBean hourBean : mHourList) {
                if (slot.equals(hourBean.toDateString())) {
                    hourBean.setStatus(worktime.getIntValue("status"));
                }
            }
        }
        // One redraw after all work times are applied.
        mHourAdapter.notifyDataSetChanged();
    }

    @Override
    public void onHttpResponse(int requestCode, String resultJson, Exception e) {
        switch (requestCode) {
            case REQUEST_CONSULTANT:
                // JSON.parseObject gives null for a reply it cannot parse; then a toast is shown
                // and the header stays unfilled.
                Consultant consultant = JSON.parseObject(resultJson, Consultant.class);
                if (consultant == null) {
                    showShortToast("顾问信息加载失败");
                    return;
                }
                setConsultant(consultant);
                break;
            case REQUEST_WORKTIMES:
                List<JSONObject> worktimes = JSON.parseArray(resultJson, JSONObject.class);
                // An unparsable work-time reply leaves the whole grid at rest.
                if (worktimes != null) {
                    setWorktimes(worktimes);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_top_left_back:
                finish();
                break;
            case R.id.btn_pre_week:
                // A step of seven days keeps mCalendar on a Monday, so updateWeek builds the
                // previous or next Monday-to-Friday.
                mCalendar.add(Calendar.DATE, -7);
                updateWeek();
                break;
            case R.id.btn_next_week:
                mCalendar.add(Calendar.DATE, 7);
                updateWeek();
                break;
            default:
                break;
        }
    }

    @Override
    public void finish() {
        // Only a screen opened with INTENT_IS_OPEN sets RESULT_STATUS; otherwise the caller gets
        // the default RESULT_CANCELED.
        if (mIsOpen) {
            setResult(RESULT_OK, new Intent().putExtra("RESULT_STATUS", "openapp"));
        }
        super.finish();
    }
}
