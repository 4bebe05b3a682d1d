/*
 * Shows a bottom-anchored, full-width birthday picker made of three WheelView columns for year,
 * month and day, each filled by a NumericWheelAdapter. After the dialog is shown, setupWheels
 * fills the wheels from a starting date. It also attaches year and month change listeners that
 * rebuild the month and day ranges, so each month shows its real length, including leap
 * Februaries. In the current year those listeners cap the months and days at the date the dialog
 * was created. The confirm button turns the three wheel positions back into a date string for the
 * DateSelectListener.
 */
package com.dallevex.biuu.user.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dallevex.biuu.R;
import com.dallevex.biuu.common.AppUtils;
import com.dallevex.biuu.common.UiHelper;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class BirthDialog extends AlertDialog implements DialogInterface.OnCancelListener, View.OnClickListener {
    /**
     * Year shown at wheel index 0; every year index is an offset from it, so index 90 means 1990.
     */
    private static int firstYear = 1900;

    public interface WheelChangeListener {
        void onWheelChanged(WheelView wheel, int oldValue, int newValue);
    }


    public interface WheelScrollListener {
        void onScrollingStarted(WheelView wheel);

        void onScrollingFinished(WheelView wheel);
    }

    public interface DateSelectListener{
        void onDateSelected(View v,String date);
    }

    private OnCancelListener dismissListener;
    private TextView confirmButton;
    private TextView cancelButton;
    private View.OnClickListener cancelListener;
    private DateSelectListener dateSelectListener;
    /**
     * 是否有时间
     */
    private int dateType;
    /**
     * 年
     */
    private WheelView yearWheel;
    /**
     * 月
     */
    private WheelView monthWheel;
    /**
     * 日
     */
    private WheelView dayWheel;
    /**
     * Today's date, captured once in the constructor with a 1-based month (January = 1); the
     * listeners use it as the upper bound when the current year is selected.
     */
    private int currentYear;
    private int currentMonth;
    private int currentDay;
    private Context context;

    public BirthDialog(Context context) {
        super(context, R.style.FullWidthDialog);
        this.context = context;
        // Selects the year-month-day layout; setupWheels and getSelectedDate both branch on this
        // value, where 2 means year only and 0 adds a trailing space to the result.
        this.dateType = 1;

        Calendar calendar = Calendar.getInstance();
        currentYear = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so the + 1 lets currentMonth compare directly with the
        // month labels 1 to 12.
        currentMonth = calendar.get(Calendar.MONTH) + 1;
        currentDay = calendar.get(Calendar.DAY_OF_MONTH);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_birth);

        cancelButton = findViewById(R.id.button_cancel);
        confirmButton = findViewById(R.id.button_ok);

        yearWheel = findViewById(R.id.birth_dialog_year);
        monthWheel = findViewById(R.id.birth_dialog_month);
        dayWheel = findViewById(R.id.birth_dialog_day);

        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        initWindow();
    }

    private void initWindow() {
        Window window = this.getWindow();
        // Applied after setContentView so the dialog sits on the bottom edge and spans the full
        // screen width.
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
    }

    public void setCancelListener(View.OnClickListener listener) {
        this.cancelListener = listener;
    }

    public void setDateSelectListener(DateSelectListener listener){
        this.dateSelectListener = listener;
    }

    /**
     * The wheels are looked up in onCreate, which runs during the first show, so show must come
     * before setupWheels or the wheel fields would still be null. month is a zero-based index (0 =
     * January) while day is 1-based, and hour and minute are passed as 0.
     */
    public void showWithDate(int year, int month, int day) {
        super.show();
        setupWheels(year, month, day, 0, 0);
    }

    /**
     * Configures the wheels for the current dateType and registers yearLis and monthLis on the
     * year and month wheels; mHour and mMinute are not read here.
     */
    public void setupWheels(int toYear, int month, int day, int mHour, int mMinute) {
        // Month numbers as strings, matched against (index + 1) + "", decide whether the day wheel
        // gets 31 or 30 entries; February is whatever falls into neither list.
        final String[] monthD_31 = {"1", "3", "5", "7", "8", "10", "12"};
        final String[] monthD_30 = {"4", "6", "9", "11"};
        List<String> monthD31_list = Arrays.asList(monthD_31);
        List<String> monthD30_list = Arrays.asList(monthD_30);

        WheelChangeListener yearLis = new WheelChangeListener() {

            @Override
            public void onWheelChanged(WheelView wheel, int oldValue, int newValue) {
                // Wheel index back to a year, e.g. newValue 124 gives 2024.
                int y = firstYear + newValue;
                //判断是否是今天的年份如果是不能超过今天月份
                if (y == currentYear) {

                    // In the current year the month wheel only offers January through the month
                    // the dialog was created, and is reset to January.
                    monthWheel.setAdapter(new NumericWheelAdapter(1, currentMonth));
                    monthWheel.setCurrentItem(0);

                    //如果当前年份，月份已经调整成当前月份那么日期也跟着成已选择
                    if ((monthWheel.getCurrentItem() + 1) >= currentMonth) {
                        // Only reached when the current month is January (currentMonth == 1), so
                        // the days stop at today; otherwise control falls to the month-length
                        // checks below with January selected, giving 31 days.
                        dayWheel.setAdapter(new NumericWheelAdapter(1, currentDay));
                        dayWheel.setCurrentItem(0);
                        return;
                    }
                } else {//不是今天的年份每个年份都有12个月份
                    // Any other year offers all twelve months.
                    monthWheel.setAdapter(new NumericWheelAdapter(1, 12));
                }

                //31天
                if (monthD31_list.contains((monthWheel.getCurrentItem() + 1) + "")){
                    // From here the day range follows the selected month: 31 or 30 from the lists,
                    // otherwise February, and the day resets to the 1st.
                    dayWheel.setAdapter(new NumericWheelAdapter(1, 31));
                    dayWheel.setCurrentItem(0);
                //30天
                } else if (monthD30_list.contains((monthWheel.getCurrentItem() + 1) + "")) {
                    dayWheel.setAdapter(new NumericWheelAdapter(1, 30));
                    dayWheel.setCurrentItem(0);
                //是闰年
                } else if (((y % 4 == 0 && y % 100 != 0)
                        || (y % 400 == 0))) {
                    //闰年2月29天
                    dayWheel.setAdapter(new NumericWheelAdapter(1, 29));
                    dayWheel.setCurrentItem(0);
                } else {
                    // Reached for February when the leap test fails (divisible by 4 but not by
                    // 100, or divisible by 400), e.g. 1900 gets 28 days while 2000 gets 29.
                    dayWheel.setAdapter(new NumericWheelAdapter(1, 28));
                    dayWheel.setCurrentItem(0);
                }
            }
        };

        WheelChangeListener monthLis = new WheelChangeListener() {

            @Override
            public void onWheelChanged(WheelView wheel, int oldValue, int newValue) {
                // Month index to month number, 0 becoming 1.
                int m = newValue + 1;
                //如果选择的是当前年份的月份，只能显示到今天
                if (m >= currentMonth
                        && ((yearWheel.getCurrentItem() + firstYear) == currentYear)) {
                    // For the current year, a month at or past currentMonth caps the days at
                    // today, e.g. if the dialog was created on 15 March, picking March gives days
                    // 1 to 15.
                    dayWheel.setAdapter(new NumericWheelAdapter(1, currentDay));
                    dayWheel.setCurrentItem(0);

                    return;
                }

                // Same month-length rules as the year listener, but the leap-test year comes from
                // the year wheel's index plus firstYear, because only the month value is passed
                // in.
                if (monthD31_list.contains(m + "")) {
                    dayWheel.setAdapter(new NumericWheelAdapter(1, 31));
                    dayWheel.setCurrentItem(0);
                } else if (monthD30_list.contains(m + "")) {
                    dayWheel.setAdapter(new NumericWheelAdapter(1, 30));
                    dayWheel.setCurrentItem(0);
                } else if (((yearWheel.getCurrentItem() + firstYear) % 4 == 0 && (yearWheel.getCurrentItem() + firstYear) % 100 != 0)
                        || ((yearWheel.getCurrentItem() + firstYear) % 400 == 0)) {
                    //闰年2月29天
                    dayWheel.setAdapter(new NumericWheelAdapter(1, 29));
                    dayWheel.setCurrentItem(0);
                } else {
                    //非闰年2月28天
                    dayWheel.setAdapter(new NumericWheelAdapter(1, 28));
                    dayWheel.setCurrentItem(0);
                }
            }
        };

        // dateType 2 hides the month and day wheels and attaches no listeners, so only the year
        // wheel is set up.
        if (dateType == 2) {//只显示年
            dayWheel.setVisibility(View.GONE); //隐藏日
            monthWheel.setVisibility(View.GONE); //隐藏月
            yearWheel.setAdapter(new NumericWheelAdapter(firstYear, currentYear));//选取显示年
            yearWheel.setCyclic(true);
            yearWheel.setLabel("年");
            // Index from the year, e.g. toYear 1990 selects item 90; the wheel's range ends at
            // currentYear.
            yearWheel.setCurrentItem(toYear - firstYear);
        } else if (dateType == 0) {
            //显示年月日不显示时分
            yearWheel.setAdapter(new NumericWheelAdapter(firstYear, currentYear));
            yearWheel.setCyclic(true);
            yearWheel.setLabel("年");
            yearWheel.setCurrentItem(toYear - firstYear);

            monthWheel.setAdapter(new NumericWheelAdapter(1, 12));
            monthWheel.setCyclic(true);
            monthWheel.setLabel("月");
            // month is used directly as a zero-based index here and in the length checks below,
            // where month + 1 is the calendar month.
            monthWheel.setCurrentItem(month);

            dayWheel.setCyclic(true);
            //判断大小月及是否闰年,用来确定"日"的数据
            if (monthD31_list.contains((month + 1) + "")) {//31天
                dayWheel.setAdapter(new NumericWheelAdapter(1, 31));
            } else if (monthD30_list.contains((month + 1) + "")) {//30天
                dayWheel.setAdapter(new NumericWheelAdapter(1, 30));
            } else if (((toYear % 4 == 0) && toYear % 100 != 0)
                    || (toYear % 400 == 0)) {//闰年
                dayWheel.setAdapter(new NumericWheelAdapter(1, 29));
            } else {//非闰年
                dayWheel.setAdapter(new NumericWheelAdapter(1, 28));
            }
            dayWheel.setLabel("日");
            // The day wheel starts at 1, so day - 1 is its index.
            dayWheel.setCurrentItem(day - 1);
            yearWheel.addChangingListener(yearLis);
            monthWheel.addChangingListener(monthLis);
        } else if (dateType == 1) {
            //显示年月日
            yearWheel.setAdapter(new NumericWheelAdapter(firstYear, currentYear));
            // Same setup as dateType 0; the two layouts differ only in wheel padding and the
            // trailing space in getSelectedDate.
            yearWheel.setCyclic(true);
            yearWheel.setLabel("年");
            yearWheel.setCurrentItem(toYear - firstYear);

            monthWheel.setAdapter(new NumericWheelAdapter(1, 12));
            monthWheel.setCyclic(true);
            monthWheel.setLabel("月");
            monthWheel.setCurrentItem(month);

            dayWheel.setCyclic(true);
            //判断大小月及是否闰年,用来确定"日"的数据
            if (monthD31_list.contains((month + 1) + "")) {
                dayWheel.setAdapter(new NumericWheelAdapter(1, 31));
            } else if (monthD30_list.contains((month + 1) + "")) {
                dayWheel.setAdapter(new NumericWheelAdapter(1, 30));
            } else if (((toYear % 4 == 0) && toYear % 100 != 0)
                    || (toYear % 400 == 0)) {//闰年
                dayWheel.setAdapter(new NumericWheelAdapter(1, 29));
            } else {//非闰年
                dayWheel.setAdapter(new NumericWheelAdapter(1, 28));
            }
            dayWheel.setLabel("日");
            dayWheel.setCurrentItem(day - 1);
            yearWheel.addChangingListener(yearLis);
            monthWheel.addChangingListener(monthLis);
        }

        // Padding is a share of the screen width, divided by 100 first with integer division: a
        // 1080 px screen gives 10 * 4 = 40 for dateType 1, and 1079 px also gives 40. The casts
        // need the dialog's context to be an Activity.
        int wheelPadding = 0;
        if (dateType == 0) {
            wheelPadding = (UiHelper.getScreenWidth((Activity)context) / 100) * 3;
        } else if (dateType == 1) {
            wheelPadding = (UiHelper.getScreenWidth((Activity)context) / 100) * 4;
        } else if (dateType == 2) {
            wheelPadding = (UiHelper.getScreenWidth((Activity)context) / 100) * 6;
        }

        dayWheel.padding = wheelPadding;
        monthWheel.padding = wheelPadding;
        yearWheel.padding = wheelPadding;
    }

    /**
     * Builds the result from wheel indices rather than labels: the year adds firstYear back, month
     * and day add 1, and nothing is zero-padded, so indices 90, 2 and 6 give "1990-3-7".
     */
    private String getSelectedDate() {
        StringBuffer sb = new StringBuffer();
        if (dateType == 1) {
            sb.append((yearWheel.getCurrentItem() + firstYear)).append("-")
                    .append((monthWheel.getCurrentItem() + 1)).append("-")
                    .append((dayWheel.getCurrentItem() + 1));
        } else if (dateType == 0) {
            // dateType 0 ends the string with a space after the day.
            sb.append((yearWheel.getCurrentItem() + firstYear)).append("-")
                    .append((monthWheel.getCurrentItem() + 1)).append("-")
                    .append((dayWheel.getCurrentItem() + 1)).append(" ");
        } else if (dateType == 2) {
            sb.append((yearWheel.getCurrentItem() + firstYear));
        }
        return sb.toString();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Forwards the cancellation only when a dismissListener has been stored.
        if (dismissListener != null) {
            dismissListener.onCancel(dialog);
        }
    }

    @Override
    public void onClick(View v) {
        // Neither button dismisses the dialog here; closing it is left to the listeners, and a
        // button with no listener does nothing.
        if (v.equals(cancelButton)){
            if (cancelListener != null){
                cancelListener.onClick(v);
            }
        } else if (v.equals(confirmButton)){
            if (dateSelectListener != null){
                dateSelectListener.onDateSelected(v,getSelectedDate());
            }
        }
    }
}
