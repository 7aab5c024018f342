/*
 * Shows a dialog of five NumberPicker columns (year, month, day, hour, minute) and keeps one
 * selected instant, m_selected, held between the start and end times, all given as yyyy-MM-dd
 * HH:mm strings. Every column change rebuilds m_selected from all five columns. refresh() then
 * clamps it and resets each column's range and value, so a later column is narrowed only while
 * every earlier one sits on the start or end boundary. show(time) must be called to set the first
 * selection and ranges. The picker_ok button hands the selection back, formatted, through
 * ResultHandler.
 */
package com.base.app.control;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import com.base.app.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * A dialog of year, month, day, hour and minute columns that picks a time between start and end,
 * all in the form yyyy-MM-dd HH:mm.
 */
public class CustomDatePicker {

    /**
     * Receives the chosen time in yyyy-MM-dd HH:mm form when picker_ok is pressed.
     */
    public interface ResultHandler {
        void handle(String time);
    }

    // The Calendar field of each column, in the order of m_pickers.
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE};

    /**
     * One pattern parses the start, end and shown times and formats the result, so every string
     * passed in must follow it.
     */
    private final SimpleDateFormat m_format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
    /**
     * Each Calendar starts at the current time and stays there if its string fails to parse in
     * setTime.
     */
    private final Calendar m_start = Calendar.getInstance();
    private final Calendar m_end = Calendar.getInstance();
    private final Calendar m_selected = Calendar.getInstance();
    private final Dialog m_dialog;
    private final NumberPicker[] m_pickers;
    /**
     * Read only in refresh(), so a change takes effect at the next show or column change.
     */
    private boolean m_isLoop;

    public CustomDatePicker(Context context, final ResultHandler handler, String strStart, String strEnd) {
        setTime(m_start, strStart);
        setTime(m_end, strEnd);
        m_dialog = new Dialog(context);
        m_dialog.setContentView(R.layout.custom_date_picker);
        m_pickers = new NumberPicker[]{m_dialog.findViewById(R.id.picker_year),
                m_dialog.findViewById(R.id.picker_month), m_dialog.findViewById(R.id.picker_day),
                m_dialog.findViewById(R.id.picker_hour), m_dialog.findViewById(R.id.picker_minute)};
        NumberPicker.OnValueChangeListener listener = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // clear() zeroes seconds and milliseconds, which the five-argument set below does
                // not touch, so the result never carries stray seconds.
                m_selected.clear();
                // The day is first set to 1 so that changing the month cannot roll over. For
                // example, 31 Jan 2023 with the month column moved to 2 would otherwise become 3
                // March, but here it becomes 1 Feb and is then clamped to 28.
                m_selected.set(m_pickers[0].getValue(), m_pickers[1].getValue() - 1, 1,
                        m_pickers[3].getValue(), m_pickers[4].getValue());
                // A day past the end of the newly chosen month becomes its last day.
                m_selected.set(Calendar.DAY_OF_MONTH, Math.min(m_pickers[2].getValue(),
                        m_selected.getActualMaximum(Calendar.DAY_OF_MONTH)));
                // refresh() may pull the selection back inside start..end and rewrites every
                // column, including the one being scrolled.
                refresh();
            }
        };
        for (NumberPicker picker : m_pickers) {
            picker.setOnValueChangedListener(listener);
        }
        m_dialog.findViewById(R.id.picker_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_dialog.dismiss();
            }
        });
        m_dialog.findViewById(R.id.picker_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_dialog.dismiss();
                // The handler receives the selection as last clamped by refresh().
                handler.handle(m_format.format(m_selected.getTime()));
            }
        });
    }

    /**
     * A string not in the pattern only prints the ParseException and leaves the calendar as it
     * was.
     */
    private void setTime(Calendar calendar, String time) {
        try {
            calendar.setTime(m_format.parse(time));
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the selection within start..end and gives each column the values that the columns
     * before it allow.
     */
    private void refresh() {
        // Clamping comes first, so the column ranges below are built around a selection inside
        // start..end.
        if (m_selected.before(m_start)) {
            m_selected.setTime(m_start.getTime());
        }
        if (m_selected.after(m_end)) {
            m_selected.setTime(m_end.getTime());
        }
        // atStart and atEnd stay true only while every earlier column equals the start or end
        // value, and only then is a column bounded by start or end rather than by the Calendar's
        // own limits. With a start of 2020-05-10, year 2020 gives months 5..12, while year 2021
        // gives 1..12.
        boolean atStart = true, atEnd = true;
        for (int i = 0; i < FIELDS.length; i++) {
            int field = FIELDS[i];
            // Calendar.MONTH counts from 0; the month column shows 1 to 12.
            int offset = field == Calendar.MONTH ? 1 : 0;
            m_pickers[i].setMinValue((atStart ? m_start.get(field) : m_selected.getActualMinimum(field)) + offset);
            m_pickers[i].setMaxValue((atEnd ? m_end.get(field) : m_selected.getActualMaximum(field)) + offset);
            m_pickers[i].setValue(m_selected.get(field) + offset);
            m_pickers[i].setWrapSelectorWheel(m_isLoop);
            // Updated after the column is set, so column i+1 sees whether columns 0..i all match.
            atStart &= m_selected.get(field) == m_start.get(field);
            atEnd &= m_selected.get(field) == m_end.get(field);
        }
    }

    /**
     * Must be called to open the dialog: it sets the first selection, clamped by refresh(), and
     * fills the column ranges, which are unset before.
     */
    public void show(String time) {
        setTime(m_selected, time);
        refresh();
        m_dialog.show();
    }

    /**
     * Shows or hides the hour and minute columns (indices 3 and 4). Hidden columns keep their
     * values and still enter the result.
     */
    public void showSpecificTime(boolean show) {
        setColumnsShown(3, show, show);
    }

    public void setIsLoop(boolean isLoop) {
        m_isLoop = isLoop;
    }

    /**
     * Affects columns 0 to 2 only. A hidden column still counts in the selected time.
     */
    public void setCustomShow(boolean showYear, boolean showMonth, boolean showDay) {
        setColumnsShown(0, showYear, showMonth, showDay);
    }

    /**
     * Sets consecutive columns starting at first, one per flag. GONE also frees their space in the
     * layout.
     */
    private void setColumnsShown(int first, boolean... shown) {
        for (int i = 0; i < shown.length; i++) {
            m_pickers[first + i].setVisibility(shown[i] ? View.VISIBLE : View.GONE);
        }
    }
}
