/*
 * Shows a Monday-to-Friday week in two grids: gv holds one cell per day and gv2 one cell per open
 * hour slot. One Calendar is shared by the previous and next buttons, which move it seven days and
 * rebuild both lists in place through updateAdapterByWeek, leaving the calendar on the Monday of
 * the shown week. A month-grid builder with leap-year and month-length helpers fills a 7-column
 * layout with days of the shown month and of its neighbors.
 */
package com.quavivex.wenote.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.quavivex.wenote.R;
import com.quavivex.wenote.adapter.DayAdapter;
import com.quavivex.wenote.adapter.HourAdapter;
import com.quavivex.wenote.bean.DayBean;
import com.quavivex.wenote.bean.HourBean;
import com.quavivex.wenote.util.LogUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SampleWeekActivity extends AppCompatActivity {

    private TextView tvCurrentDate;
    /**
     * Bound to the previous-week and next-week buttons, whatever the field names say.
     */
    private Button tvPreMonth;
    private Button tvNextMonth;
    private GridView gv;
    private GridView gv2;

    public static Intent createIntent(Context context) {
        return new Intent(context, SampleWeekActivity.class);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.week_view);
        initView();
    }


    private void initView() {
        tvCurrentDate = (TextView) findViewById(R.id.tvCurrentDate);
        tvPreMonth = (Button) findViewById(R.id.btn_pre_week);
        tvNextMonth = (Button) findViewById(R.id.btn_next_week);
        gv = (GridView) findViewById(R.id.gv);
        gv2 = (GridView) findViewById(R.id.gv2);

        initAdapter();
    }

    private void initAdapter() {
        // The adapters keep these list objects, so updates must clear and refill the same lists
        // rather than replace them.
        final List<DayBean> dataList = new ArrayList<DayBean>();
        final DayAdapter adapter = new DayAdapter(dataList, this);

        final List<HourBean> hourList = new ArrayList<HourBean>();
        final HourAdapter hourAdapter = new HourAdapter(hourList, this);

        gv.setAdapter(adapter);
        gv2.setAdapter(hourAdapter);

        // Starts at today; this one instance is captured by both click listeners and carries the
        // current week between clicks.
        final Calendar calendar = Calendar.getInstance();
        setCurrentDate(calendar);
        updateAdapterByWeek(calendar, dataList, adapter, hourList, hourAdapter);

        tvPreMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The calendar rolls a date below 1 into the previous month; with a 30-day
                // previous month, day 3 minus 7 becomes day 26 of that month.
                calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) - 7);

                updateAdapterByWeek(calendar, dataList, adapter, hourList, hourAdapter);
            }
        });
        tvNextMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) + 7);

                updateAdapterByWeek(calendar, dataList, adapter, hourList, hourAdapter);
            }
        });
    }

    private void updateAdapterByWeek(Calendar calendar, List<DayBean> dataList, DayAdapter adapter, List<HourBean> hourList, HourAdapter hourAdapter) {
        dataList.clear();
        hourList.clear();
        // The header takes its month from the calendar before it moves to Sunday, so it shows the
        // month of the day the week starts from.
        setCurrentDate(calendar);
        int weekday = 1;
        // go to Sunday of this week, the loop below then fills Monday to Friday
        calendar.setFirstDayOfWeek(Calendar.SUNDAY);
        // With Sunday as the first day of the week, DAY_OF_WEEK 1 moves to that week's Sunday; the
        // loop advances one day before each entry, so it records Monday through Friday.
        calendar.set(Calendar.DAY_OF_WEEK, weekday);

        for (int i = 0; i < 5; i++) {
            calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) + 1);
            DayBean bean = new DayBean();
            bean.setYear(calendar.get(Calendar.YEAR));
            // Calendar months are 0-based, so 1 is added to store the first month as 1.
            bean.setMonth(calendar.get(Calendar.MONTH) + 1);
            bean.setDay(calendar.get(Calendar.DAY_OF_MONTH));
            dataList.add(bean);

            for (int j = 0; j < 24; j++) {
                // Only hours 9, 10, 14, 15 and 16 get a slot, so each day adds 5 and a week fills
                // gv2 with 25 cells in day order.
                if (j >= 9 && j <= 10 ||
                        j >= 14 && j <= 16) {
                    HourBean hourBean = new HourBean();
                    hourBean.setYear(calendar.get(Calendar.YEAR));
                    hourBean.setMonth(calendar.get(Calendar.MONTH) + 1);
                    hourBean.setDay(calendar.get(Calendar.DAY_OF_MONTH));
                    hourBean.setHour(j);
                    LogUtil.d("++" + " " + hourBean.toDateString());
                    hourList.add(hourBean);
                }

            }
        }

        // back from Friday to Monday
        calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) - 4);


        // Both grids are told to redraw only after both lists are fully rebuilt.
        adapter.notifyDataSetChanged();
        hourAdapter.notifyDataSetChanged();
    }


    /**
     * Builds a 7-column month grid: leading days of the previous month, every day of the shown
     * month, then days of the next month numbered from 1. Afterwards the calendar is back on day 1
     * of the shown month.
     */
    private void updateAdapterByMonth(Calendar calendar, List<DayBean> dataList, DayAdapter adapter) {
        dataList.clear();

        setCurrentDate(calendar);
        calendar.set(Calendar.DATE, 1); // 把日期设置为当月第一天
        // Number of leading cells: a month starting on Sunday gets 0, one starting on Wednesday
        // gets 3.
        int posFirst= calendar.get(Calendar.DAY_OF_WEEK) - 1;
        calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) - 1); // 设置为上个月
        // getMonth expects months numbered from 1, hence the added 1.
        int maxDateOfLastMonth = getMonth(calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.YEAR));
        for (int i = 0; i < posFirst; ++i) {
            DayBean bean = new DayBean();
            bean.setYear(calendar.get(Calendar.YEAR));
            bean.setMonth(calendar.get(Calendar.MONTH) + 1);
            // Fills the leading cells with the last days of the previous month; with 3 leading
            // cells and a 30-day previous month they are 28, 29 and 30.
            bean.setDay(maxDateOfLastMonth - posFirst + i + 1);
            bean.setCurrentDay(false);
            bean.setCurrentMonth(false);
            dataList.add(bean);

        }

        calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) + 1); // 设置为当前月
        int maxDate = getMonth(calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.YEAR));
        for (int i = 0; i < maxDate; ++i) {
            DayBean bean = new DayBean();
            bean.setYear(calendar.get(Calendar.YEAR));
            bean.setMonth(calendar.get(Calendar.MONTH) + 1);
            bean.setDay(i + 1);
            // Compares unpadded year-month-day strings, so the shown month's day 5 matches only
            // when today's formatted date ends in "-5" in the same year and month.
            if (getFormatTime("yyyy-M-d", Calendar.getInstance().getTime()).contentEquals(
                    getFormatTime("yyyy-M-", calendar.getTime()) + (i + 1))
                    ) {// 当天
                bean.setCurrentDay(true);
            } else {
                bean.setCurrentDay(false);
            }

            bean.setCurrentMonth(true);
            dataList.add(bean);

        }

        calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) + 1); // 设置为下个月
        // The calendar sits on day 1 of the next month here, so endIndex is that day's weekday
        // counted from 0 for Sunday, and 7 - endIndex cells are added.
        int endIndex = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        for (int i = 0; i < (7 - endIndex); ++i) {
            DayBean bean = new DayBean();
            bean.setYear(calendar.get(Calendar.YEAR));
            bean.setMonth(calendar.get(Calendar.MONTH) + 1);
            bean.setDay(i + 1);
            bean.setCurrentDay(false);
            bean.setCurrentMonth(false);
            dataList.add(bean);

        }

        adapter.notifyDataSetChanged();
        // Moves back to the shown month so the next call starts from it.
        calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) - 1);
    }


    private void setCurrentDate(Calendar calendar) {
        tvCurrentDate.setText(calendar.get(Calendar.YEAR) + "年"
                + (calendar.get(Calendar.MONTH) + 1) + "月");
    }

    /**
     * 是否为闰年
     */
    public boolean isRunYear(int year) {
        // Divisible by 4 but not by 100, or divisible by 400, so a century year is leap only when
        // divisible by 400.
        return (year % 4 == 0 && year % 100 != 0) || (year % 400 == 0);
    }


    public static String getFormatTime(String format, Date date) {
        // A new formatter per call, using the Chinese locale.
        SimpleDateFormat formatter = new SimpleDateFormat(format, Locale.CHINESE);
        return formatter.format(date);
    }

    /**
     * 计算该月共多少天
     */
    public int getMonth(int month, int year) {
        // Starts at 31 and is lowered only for February and the four 30-day months; month is
        // numbered from 1 here.
        int date = 31;

        switch (month) {
            case 2:
                if (isRunYear(year)) { // 是闰年
                    date = 29;
                } else {// 非闰年
                    date = 28;
                }
                break;
            case 4:
            case 6:
            case 9:
            case 11:
                date = 30;
                break;
        }
        return date;
    }
}
