/*
 * One titled date kept as a SugarRecord row: year, month and day are plain ints with no range
 * check, the title column is marked unique, and RecordFragment reads the month as 1 to 12.
 */
package com.base.app.data;

import com.orm.SugarRecord;
import com.orm.dsl.Unique;

public class RecordData extends SugarRecord {

    int m_nYear;
    int m_nMonth;
    int m_nDay;
    @Unique
    String m_strTitle;

    public int getYear() {
        return m_nYear;
    }

    public void setYear(int m_nYear) {
        this.m_nYear = m_nYear;
    }

    public int getMonth() {
        return m_nMonth;
    }

    public void setMonth(int m_nMonth) {
        this.m_nMonth = m_nMonth;
    }

    public int getDay() {
        return m_nDay;
    }

    public void setDay(int m_nDay) {
        this.m_nDay = m_nDay;
    }

    public String getTitle() {
        return m_strTitle;
    }

    public void setTitle(String m_strTitle) {
        this.m_strTitle = m_strTitle;
    }
}
