/*
 * Lets the user create a countdown record from a typed title and a date chosen in a
 * CustomDatePicker, then saves it as a RecordData and closes. onCreate sets the action bar title
 * and up arrow, wires the views in bindView and builds the picker in DatePickerStart. Picking a
 * date fills m_calendar and the date label through the picker's callback. The save button later
 * reads m_calendar, so a date has to be picked before saving can succeed.
 */
package com.base.app.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.base.app.R;
import com.base.app.control.CustomDatePicker;
import com.base.app.data.RecordData;
import com.base.tools.UITools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class AddRecordDayActivity extends AppCompatActivity {

    /**
     * Null until the picker callback sets it; the save button checks for null, so a record cannot
     * be saved before a date is chosen.
     */
    Calendar m_calendar;
    EditText m_editName;
    LinearLayout m_btnSelectDate;
    TextView m_textDate;
    private CustomDatePicker customDatePicker;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_record_day);
        UITools.setTitle("新增倒数日",getSupportActionBar());
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
        }
        bindView();
        // The picker is built here in onCreate, so it already exists when the date row's click
        // listener calls show on it.
        DatePickerStart();
    }
    private void bindView(){
        m_editName = findViewById(R.id.edit_record_title);
        m_btnSelectDate = findViewById(R.id.add_record_day_select_data);
        m_textDate = findViewById(R.id.add_record_day_date);
        Button btnPush = findViewById(R.id.add_record_push_btn);
        btnPush.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both a non-empty title and a picked date are required; otherwise only a hint
                // toast appears and the screen stays open.
                if(m_editName.getText().toString().length() > 0 && m_calendar != null){
                    RecordData data = new RecordData();
                    data.setTitle(m_editName.getText().toString());
                    data.setYear(m_calendar.get(Calendar.YEAR));
                    // Calendar.MONTH counts from 0, so the stored month runs from 1 to 12,
                    // matching the text shown in m_textDate.
                    data.setMonth(m_calendar.get(Calendar.MONTH)+1);
                    data.setDay(m_calendar.get(Calendar.DAY_OF_MONTH));
                    data.save();
                    Toast.makeText(getApplicationContext(),"添加成功",Toast.LENGTH_SHORT).show();
                    // Closing right after saving returns the user to the screen that launched this
                    // one.
                    finish();
                }
                else
                Toast.makeText(getApplicationContext(),"请输入名称和日期",Toast.LENGTH_SHORT).show();
            }
        });
        m_btnSelectDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
                // The current moment is formatted in the same yyyy-MM-dd HH:mm pattern as the
                // picker's range bounds before being handed to show.
                String now = sdf.format(new Date());
                customDatePicker.show(now);
            }
        });
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow enabled in onCreate arrives as android.R.id.home and closes the screen.
        if(id == android.R.id.home)
        {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
    private void DatePickerStart()
    {
        customDatePicker = new CustomDatePicker(this, new CustomDatePicker.ResultHandler() {
            @Override
            public void handle(String time) {
                // The picker result follows the yyyy-MM-dd HH:mm pattern of its bounds, so the
                // first ten characters are the date alone, with the time part cut off.
                String str = time.substring(0, 10);
                Log.d("Fragment_fortune", str);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                m_calendar = Calendar.getInstance();
                try{
                    m_calendar.setTime(sdf.parse(str));
                    // Calendar.MONTH counts from 0, so one is added and a picked May is shown as
                    // 5月.
                    String text = String.format("%d年%d月%d日",m_calendar.get(Calendar.YEAR),m_calendar.get(Calendar.MONTH)+1,m_calendar.get(Calendar.DAY_OF_MONTH));
                    m_textDate.setText(text);
                }catch (ParseException e){
                    e.printStackTrace();
                }
            }
        }, "1990-01-01 00:00", "2300-12-12 00:00");

        customDatePicker.showSpecificTime(false);
        customDatePicker.setIsLoop(true);
        customDatePicker.setCustomShow(true,true,true);
    }
}
