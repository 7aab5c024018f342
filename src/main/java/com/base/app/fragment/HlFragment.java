/*
 * Shows the almanac entry for one day. A caller passes the date through setData. When it differs
 * from the stored one, the fields are updated, the weekday label is set if the view exists, and a
 * background thread fetches that day from a remote almanac service. The answer is posted back to
 * the main thread, and if the date still matches, setHlData parses it into the labels. bindView
 * applies the stored weekday, so setData may come before the view is created.
 */
package com.base.app.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.base.app.R;
import com.base.tools.Tools;

import org.json.JSONException;
import org.json.JSONObject;

public class HlFragment extends Fragment {

    /**
     * These start at 0, so the first setData with any real date counts as a change and triggers a
     * request.
     */
    private int m_nYear;
    private int m_nMonth;
    private int m_nDay;
    private String m_strWeek;

    TextView m_textHlYear;
    TextView m_textWeek;
    TextView m_textDay;
    TextView m_textNLiData;
    TextView m_textYi, m_textJi;
    TextView m_textWux, m_textCs, m_textBj, m_textJs, m_textXs;


    View view;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_hl, container, false);

        bindView();
        return view;
    }

    private void bindView() {
        m_textHlYear = view.findViewById(R.id.hl_year_text);
        m_textWeek = view.findViewById(R.id.hl_week_text);
        m_textDay = view.findViewById(R.id.hl_day_text);
        m_textNLiData = view.findViewById(R.id.hl_nli_text);
        m_textYi = view.findViewById(R.id.hl_yi_text);
        m_textJi = view.findViewById(R.id.hl_ji_text);

        m_textWux = view.findViewById(R.id.hl_wx_text);
        m_textCs = view.findViewById(R.id.hl_cs_text);
        m_textBj = view.findViewById(R.id.hl_pzbj_text);
        m_textJs = view.findViewById(R.id.hl_js_text);
        m_textXs = view.findViewById(R.id.hl_xs_text);

        // Applies a weekday that setData stored before the view existed.
        m_textWeek.setText(m_strWeek);
    }

    public void setData(int nYear, int nMonth, int nDay, String strWeek) {
        // Passing the same date again does nothing, not even a weekday change or a new request.
        if (m_nYear != nYear || m_nMonth != nMonth || m_nDay != nDay) {
            m_nYear = nYear;
            m_nMonth = nMonth;
            m_nDay = nDay;
            m_strWeek = strWeek;
            if (m_textWeek != null) {
                m_textWeek.setText(m_strWeek);
            }
            req_hlData();
        }
    }

    public String getStringDate() {
        // e.g. 2024年5月1日, with no zero padding.
        return m_nYear + "年" + m_nMonth + "月" + m_nDay + "日";
    }

    private void req_hlData() {

        // The date is read now, when the request is scheduled, so a later setData can't change it.
        final int nYear = m_nYear, nMonth = m_nMonth, nDay = m_nDay;
        // The network call runs off the main thread; each date change starts its own thread, and
        // the date check below keeps an answer for an earlier date from being shown.
        new Thread() {
            @Override
            public void run() {
                super.run();
                // Date parts are not zero-padded, e.g. 2024-5-1.
                String strUrl = String.format("http://v.juhe.cn/laohuangli/d?date=%s-%s-%s&key=YOUR_JUHE_API_KEY", nYear, nMonth, nDay);
                final String strResponse = Tools.httpGet(strUrl);
                // An empty response is dropped with nothing shown.
                if (strResponse.length() > 0) {
                    // Views may only be touched on the UI thread. Its looper is used and not the
                    // activity, as today's request starts before the fragment is attached, and an
                    // answer can come after it has left.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // An answer for a day that is no longer shown is dropped.
                            if (nYear == m_nYear && nMonth == m_nMonth && nDay == m_nDay) {
                                setHlData(strResponse);
                            }
                        }
                    });
                }
            }
        }.start();

    }

    /**
     * Writes straight to the views, so it runs on the main thread; a JSON error, a reason other
     * than successed, or an empty result leaves every label as it was.
     */
    public void setHlData(String strResponse) {

        try {
            JSONObject jObject = new JSONObject(strResponse);
            String reason = jObject.optString("reason");
            // result is a nested object; optString returns its JSON text, which is parsed again
            // below.
            String jResult = jObject.optString("result");
            if (reason != null && reason.equals("successed") && jResult != null && jResult.length() > 0) {
                JSONObject dataObject = new JSONObject(jResult);

                String strYinLi = dataObject.optString("yinli");
                if (strYinLi != null && strYinLi.length() > 0) {
                    // yinli is split at its first 年: for text X年Y, X年 goes to the year label and Y
                    // goes to the date label after a 农历· prefix; with no 年, or 年 as the first
                    // character, both are skipped.
                    int nYearIndex = strYinLi.indexOf("年");
                    if (nYearIndex > 0) {
                        String strYear = strYinLi.substring(0, nYearIndex + 1);
                        String strNongli = strYinLi.substring(nYearIndex + 1, strYinLi.length());
                        m_textHlYear.setText(strYear);
                        m_textNLiData.setText("农历·" + strNongli);
                    }
                }

                String wx = dataObject.optString("wuxing");
                // Each field below replaces its label only when non-empty, so a missing field
                // keeps the previous day's text.
                if (wx != null && wx.length() > 0) {
                    m_textWux.setText(wx);
                }
                String chongsha = dataObject.optString("chongsha");
                if (chongsha != null && chongsha.length() > 0) {
                    m_textCs.setText(chongsha);
                }
                String bj = dataObject.optString("baiji");
                if (bj != null && bj.length() > 0) {
                    m_textBj.setText(bj);
                }
                String jishen = dataObject.optString("jishen");
                if (jishen != null && jishen.length() > 0) {
                    m_textJs.setText(jishen);
                }
                String xiongshen = dataObject.optString("xiongshen");
                if (xiongshen != null && xiongshen.length() > 0) {
                    m_textXs.setText(xiongshen);
                }
                String yi = dataObject.optString("yi");
                if (yi != null && yi.length() > 0) {
                    m_textYi.setText(yi);
                }
                String ji = dataObject.optString("ji");
                if (ji != null && ji.length() > 0) {
                    m_textJi.setText(ji);
                }

                // Uses the stored day, not one read from the answer.
                m_textDay.setText(m_nDay + "日");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getYear() {
        return m_nYear;
    }

    public int getMonth() {
        return m_nMonth;
    }

    public int getDay() {
        return m_nDay;
    }
}
