/*
 * Date calculator screen with two pickers. Picking a start date shows that date with its weekday.
 * For each box holding a day count above zero, it also shows the date that many days earlier or
 * later. Picking a second date shows the count Tools.calculatorDay gives for it. The buttons are
 * wired in bindView before the pickers exist, which works because no tap can arrive until
 * onCreateView returns. Results are recomputed only when a date is picked, not when a box is
 * edited.
 */
package com.base.app.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.base.app.R;
import com.base.app.control.CustomDatePicker;
import com.base.tools.Tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CalculatorDayFragment extends Fragment {

    LinearLayout m_btnStart, m_btnDistance;
    TextView m_textSelStartTime, m_textSelDistanceTime, m_textResultBeforeTime,
            m_textResultLaterTime, m_textResultDisanceDay;

    EditText m_editBefore, m_editLater;

    private Activity mActivity;

    /**
     * Built once per view creation by DatePickerStart and DatePickerDistance, and shown from the
     * two buttons.
     */
    private CustomDatePicker customDatePickerStart, customDatePickerDistance;

    /**
     * Root of the inflated layout; bindView looks every widget up in it, so it must be set first.
     */
    private View view;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_calculator_day, container, false);
        mActivity = getActivity();

        // The button listeners set here use the pickers created on the next two lines; this works
        // because a tap can only come after onCreateView returns.
        bindView();
        DatePickerStart();
        DatePickerDistance();
        return view;
    }

    private void bindView() {

        m_btnStart = view.findViewById(R.id.calculator_sel_start_time_btn);
        m_btnDistance = view.findViewById(R.id.calculator_sel_end_time_btn);
        m_textSelStartTime = view.findViewById(R.id.calculator_start_time_text);
        m_textSelDistanceTime = view.findViewById(R.id.calculator_end_time_text);
        m_textResultBeforeTime = view.findViewById(R.id.calculator_before_text);
        m_textResultLaterTime = view.findViewById(R.id.calculator_later_text);

        m_textResultDisanceDay = view.findViewById(R.id.calculator_result_distance_day);

        m_editBefore = view.findViewById(R.id.calculator_sel_before_edit);
        m_editLater = view.findViewById(R.id.calculator_sel_later_edit);
        m_btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on the current moment, given in the same yyyy-MM-dd HH:mm form
                // the picker is built with.
                String now = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date());
                customDatePickerStart.show(now);
            }
        });
        m_btnDistance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String now = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date());
                customDatePickerDistance.show(now);
            }
        });

        // Both date labels start at today's yyyy-MM-dd date followed by the weekday text
        // Tools.getWeek gives for Calendar.DAY_OF_WEEK.
        Calendar calendar = Calendar.getInstance();
        String strDate = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date()) + " " + Tools.getWeek(calendar.get(Calendar.DAY_OF_WEEK));
        m_textSelDistanceTime.setText(strDate);
        m_textSelStartTime.setText(strDate);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    private void DatePickerStart() {
        // Earliest start date the picker allows; the latest is 2300-12-12.
        String beginTime = "1990-01-01 00:00";
        // 通过日期字符串初始化日期，格式请用：yyyy-MM-dd HH:mm
        customDatePickerStart = new CustomDatePicker(getContext(), new CustomDatePicker.ResultHandler() {
            @Override
            public void handle(String time) { // 回调接口，获得选中的时间
                // Keeps only the yyyy-MM-dd part of the picked value and drops the time.
                String dateStr = time.substring(0, 10);
                Log.d("Fragment_fortune", dateStr);

                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                Calendar calendar = Calendar.getInstance();
                try {
                    Date date = simpleDateFormat.parse(dateStr);
                    calendar.setTime(date);

                    String strDate = dateStr + " " + Tools.getWeek(calendar.get(Calendar.DAY_OF_WEEK));
                    m_textSelStartTime.setText(strDate);

                    // The before and after results are only refreshed when their box holds a count
                    // above zero; otherwise the text left from an earlier pick stays.
                    if (m_editBefore.getText().toString().trim().length() > 0) {
                        int day = Integer.parseInt(m_editBefore.getText().toString());
                        if (day > 0) {
                            // A lenient Calendar carries a day below 1 into earlier months, e.g.
                            // 2024-03-05 minus 10 gives day -5, which normalizes to 2024-02-24.
                            calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) - day);
                            // Calendar.MONTH is zero-based, so one is added; the fields are not
                            // zero-padded, giving e.g. 公元2024-2-24 and the weekday.
                            String beforeText = String.format("公元%d-%d-%d %s", calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH), Tools.getWeek(calendar.get(Calendar.DAY_OF_WEEK)));
                            m_textResultBeforeTime.setText(beforeText);
                            // Adds the count back so the later result starts from the picked date
                            // again: 2024-02-24 plus 10 is day 34 of February, which returns to
                            // 2024-03-05.
                            calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + day);
                        }
                    }
                    if (m_editLater.getText().toString().trim().length() > 0) {
                        int day = Integer.parseInt(m_editLater.getText().toString());
                        if (day > 0) {
                            calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + day);
                            String laterText = String.format("公元%d-%d-%d %s", calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH), Tools.getWeek(calendar.get(Calendar.DAY_OF_WEEK)));
                            m_textResultLaterTime.setText(laterText);
                            // Restores the picked date, as was done after the before result.
                            calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) - day);
                        }
                    }
                } catch (ParseException e) {
                    // A date that can't be parsed leaves every label unchanged.
                    e.printStackTrace();
                }
            }
        }, beginTime, "2300-12-12 00:00"); // 初始化日期格式请用：yyyy-MM-dd HH:mm，否则不能正常运行
        customDatePickerStart.showSpecificTime(false); // 不显示时和分
        customDatePickerStart.setIsLoop(true); // 允许循环滚动


        customDatePickerStart.setCustomShow(true, true, true);
    }

    private void DatePickerDistance() {
        // The picker's range starts at the current moment, so only today or later can be chosen,
        // up to 2299-12-30.
        String strStartTime = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date());
        String endTime = "2299-12-30 00:00";
        // 通过日期字符串初始化日期，格式请用：yyyy-MM-dd HH:mm
        customDatePickerDistance = new CustomDatePicker(getContext(), new CustomDatePicker.ResultHandler() {
            @Override
            public void handle(String time) { // 回调接口，获得选中的时间
                String dateStr = time.substring(0, 10);
                Log.d("Fragment_fortune", dateStr);

                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                Calendar calendar = Calendar.getInstance();
                try {
                    Date date = simpleDateFormat.parse(dateStr);
                    calendar.setTime(date);

                    String strDate = dateStr + " " + Tools.getWeek(calendar.get(Calendar.DAY_OF_WEEK));
                    m_textSelDistanceTime.setText(strDate);

                    // Calendar.MONTH is zero-based, and calculatorDay takes the month as 1 to 12.
                    int nDateDay = Tools.calculatorDay(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
                    // The count from calculatorDay is shown as is, sign included, with no unit.
                    m_textResultDisanceDay.setText(nDateDay + "");
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }, strStartTime, endTime); // 初始化日期格式请用：yyyy-MM-dd HH:mm，否则不能正常运行
        customDatePickerDistance.showSpecificTime(false); // 不显示时和分
        customDatePickerDistance.setIsLoop(true); // 允许循环滚动


        customDatePickerDistance.setCustomShow(true, true, true);
    }
}
