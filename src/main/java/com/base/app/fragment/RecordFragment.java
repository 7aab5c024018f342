/*
 * Builds a day-count list on every resume. It shows all stored RecordData rows in the reverse of
 * the order SQLiteManager returns, then two fixed entries. Each entry shows its date and the
 * absolute value of the count Tools.calculatorDay gives. getViewItem labels positive counts with
 * 还有 and a blue background, and all other counts with 已经.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.base.app.R;
import com.base.app.data.RecordData;
import com.base.tools.SQLiteManager;
import com.base.tools.Tools;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class RecordFragment extends Fragment {

    LinearLayout scrollLayout;

    private Activity mActivity;

    private View view;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_days_matter, container, false);
        mActivity = getActivity();

        initView();
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void initView() {
        scrollLayout = view.findViewById(R.id.fragment_days_matter_scroll_layout);
    }

    private void handlerData() {


        // Clears the items from the previous resume so rows aren't listed twice.
        if (scrollLayout.getChildCount() > 0) {
            scrollLayout.removeAllViews();
        }

        List<RecordData> dateList = SQLiteManager.getRecordDataListAll();
        Collections.reverse(dateList);
        for (int i = 0; i < dateList.size(); i++) {
            RecordData data = dateList.get(i);
            // Stored dates are not zero-padded, e.g. 2024-5-1, while the fixed entries are.
            String strDate = String.format("%d-%d-%d", data.getYear(), data.getMonth(), data.getDay());
            View viewItem = getViewItem(Tools.calculatorDay(data.getYear(), data.getMonth(), data.getDay()), data.getTitle(), strDate);
            scrollLayout.addView(viewItem);
        }


        // The fixed entries always come after the stored rows.
        addDefaultData();
    }

    private void addDefaultData() {
        Date date = new Date();
        // Date.getYear counts from 1900.
        int nYear = 1900 + date.getYear();
        // zero-based month: 9 is October
        int nMonth = date.getMonth();
        int nDay = date.getDate();

        // once October 1st has passed, show next year's National Day
        if (nMonth > Calendar.OCTOBER) {
            nYear += 1;
        } else if (nMonth == Calendar.OCTOBER) {
            // On October 1 itself nDay is 1, so the current year's date is used; from October 2 it
            // moves to the next year.
            if (nDay > 1) {
                nYear += 1;
            }
        }

        // calculatorDay takes a 1-based month, so October is 10 here, unlike nMonth above.
        View viewItem = getViewItem(Tools.calculatorDay(nYear, 10, 1), "国庆节", String.format("%d-10-01", nYear));
        scrollLayout.addView(viewItem);

        // A fixed past date, with month 9 given 1-based.
        viewItem = getViewItem(Tools.calculatorDay(1998, 9, 4), "谷歌成立", String.format("%d-09-04", 1998));
        scrollLayout.addView(viewItem);
    }

    private View getViewItem(int nDay, String strDayName, String strDate) {
        // A fresh item layout is inflated for every entry; nothing is reused between rebuilds.
        View viewItem = View.inflate(getContext(), R.layout.item_days_matter, null);

        TextView textViewName = viewItem.findViewById(R.id.item_days_matter_name);
        TextView textViewDate = viewItem.findViewById(R.id.item_days_matter_time);
        TextView textViewDay = viewItem.findViewById(R.id.item_days_matter_day);

        String strName = strDayName;
        // Zero falls to the else branch, so a count of 0 reads 已经 and 0天; a negative count such as
        // -3 shows as 3天.
        if (nDay > 0) {
            strName = strDayName + "还有";
            LinearLayout layout = viewItem.findViewById(R.id.item_days_matter_left_bg);
            layout.setBackgroundResource(R.drawable.blue_fillet_bg);
        } else {
            strName += "已经";
        }
        textViewDate.setText(strDate);
        textViewName.setText(strName);
        textViewDay.setText(Math.abs(nDay) + "天");
        return viewItem;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads from the database on each resume, so rows saved since the last one appear.
        handlerData();
        Log.v("RecordFragment", "onResume");
    }
}
