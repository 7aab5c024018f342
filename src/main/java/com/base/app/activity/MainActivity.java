/*
 * Hosts five tab fragments under a bottom navigation bar and a custom title bar that replaces the
 * hidden action bar. Switching tabs hides the current fragment and shows the chosen one, adding it
 * first if needed, while mFramentIndex tracks which one is visible and drives the title text, the
 * add button and the arrow image. On the date tab, tapping the title bar opens a CustomDatePicker
 * preset to the fragment's current date, and the picked date is pushed back into HlFragment and
 * re-read into the title. The add button starts AddRecordDayActivity.
 */
package com.base.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.bottomnavigation.LabelVisibilityMode;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.base.app.R;
import com.base.app.control.CustomDatePicker;
import com.base.app.fragment.CalculatorDayFragment;
import com.base.app.fragment.HistoryFragment;
import com.base.app.fragment.HlFragment;
import com.base.app.fragment.RecordFragment;
import com.base.app.fragment.SettingFragment;
import com.base.tools.Tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class MainActivity extends AppCompatActivity {

    private TextView m_textTitle;
    private LinearLayout m_layoutActionBar;
    /**
     * Indexes 0 to 4 match the five navigation items; the array stays empty until initFragment
     * fills it, so that must run before anything reads index 0.
     */
    private Fragment[] mFragmennts = new Fragment[0]; // 保存所有的Fragment
    /**
     * switchFragment, setTitle and the title-bar click all branch on this index.
     */
    private int mFramentIndex = 0; // 当前前端的Fragment
    private CustomDatePicker customDatePicker;
    ImageButton m_btnAdd;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The saved fragments are not restored: initFragment adds new ones in their place.
        super.onCreate(null);
        setContentView(R.layout.activity_main);
        // Runs first because initData, setTitle and the picker callback all read mFragmennts[0].
        initFragment();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar!= null){
            actionBar.hide();
        }
        m_imageNext = findViewById(R.id.main_next_image);
        m_textTitle = findViewById(R.id.main_titile);
        m_layoutActionBar = findViewById(R.id.main_action_bar_layout);
        m_layoutActionBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the date tab reacts to a tap on the title bar, matching the arrow image
                // that setTitle shows only on that tab.
                if(mFramentIndex == 0){
                    HlFragment hlFragment = (HlFragment)mFragmennts[0];
                    int m = hlFragment.getMonth();
                    int d = hlFragment.getDay();
                    // Month and day are padded to two digits so the string fits the picker's
                    // yyyy-MM-dd HH:mm pattern; month 3 and day 15 give -03-15 00:00.
                    String now = String.format("%s-%s-%s 00:00",hlFragment.getYear(),
                            m>9?m:("0"+m),
                            d>9?d:("0"+d));
                    customDatePicker.show(now);
                }
            }
        });
        m_btnAdd = findViewById(R.id.main_add_btn);
        m_btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button that starts this is visible only on tab 2, where setTitle shows it.
                Intent i = new Intent(getApplicationContext(), AddRecordDayActivity.class);
                startActivity(i);
            }
        });
        // The picker and the initial date are set before setTitle, which reads its text from the
        // fragment on tab 0.
        DatePicker();
        initData();
        setTitle();
    }
    private void initData(){
        Calendar calendar = Calendar.getInstance();
        if(mFragmennts[0] != null){
            HlFragment hlFragment = (HlFragment)mFragmennts[0];
            // Seeds the date tab with today; the month is shifted up from Calendar's 0-based value
            // and the weekday number is turned into text by Tools.getWeek.
            hlFragment.setData(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH)+1,calendar.get(Calendar.DAY_OF_MONTH),Tools.getWeek(calendar.get(Calendar.DAY_OF_WEEK)));
        }
    }
    void setTitle(){
        // Fallback title, used on tab 0 only when the date fragment is missing.
        String strTitle = "日期";
        // Hidden first so that only the tab 2 branch shows it again; every other tab leaves it
        // gone.
        m_btnAdd.setVisibility(View.GONE);
        if(mFramentIndex == 0){
            if(mFragmennts[0] != null){
                HlFragment hlFragment = (HlFragment)mFragmennts[0];
                strTitle = hlFragment.getStringDate();
            }
        }
        else if(mFramentIndex == 1)
        {
            strTitle = "历史";
        }
        else if(mFramentIndex == 2)
        {
            strTitle = "倒数日";
            m_btnAdd.setVisibility(View.VISIBLE);
        }
        else if(mFramentIndex == 3)
        {
            strTitle = "日期计算器";
        }
        else if(mFramentIndex == 4)
        {
            strTitle = "设置";
        }
        m_textTitle.setText(strTitle);
        m_imageNext.setVisibility(mFramentIndex == 0?View.VISIBLE:View.GONE);
    }
    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 切换Fragment
     *
     * @param index 要跳转的Fragment下标
     */
    private void switchFragment(int index) {
        // 相同按钮点击禁止刷新
        if (index == mFramentIndex) {
            return;
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        // Fragments are hidden instead of replaced, so each one keeps its views and state between
        // tab switches.
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // 将当前Fragment隐藏
        transaction.hide(mFragmennts[mFramentIndex]);

        // 如果要显示的Fragment没有添加则添加，否则只是显示
        if (!mFragmennts[index].isAdded()) {
            transaction.add(R.id.mainview, mFragmennts[index]);
        } else {
            transaction.show(mFragmennts[index]);
        }

        // 提交事务
        transaction.commit();

        // 设置选中的Fragment下标
        mFramentIndex = index;
        // Refreshes the title, add button and arrow for the tab just shown.
        setTitle();
    }

    /**
     * 初始化主界面Fragment
     */
    private void initFragment() {
        // 初始化Fragment集合
        mFragmennts = new Fragment[]{new HlFragment(),
                new HistoryFragment(),
                new RecordFragment(),
                new CalculatorDayFragment(),
                new SettingFragment()};
        mFramentIndex = 0;

        // 显示默认值
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Only the first fragment is attached here; switchFragment adds each of the others the
        // first time its tab is chosen.
        transaction.add(R.id.mainview, mFragmennts[0]);
        transaction.commit();

        // 查找BottomNavigationView并设置OnNavigationItemSelectedListener监听器
        BottomNavigationView navigation = this.findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        // Not restored either, so after a rotation the first tab is selected, as shown.
        navigation.setSaveEnabled(false);
        // A null tint list lets the icons keep their own colours instead of being tinted by
        // selection state.
        navigation.setItemIconTintList(null);
        // Labels are shown on every item, not only on the selected one.
        navigation.setLabelVisibilityMode(LabelVisibilityMode.LABEL_VISIBILITY_LABELED);
    }

    /**
     * 底部导航条选择监听
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener = new BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            // Each item id maps to one fragment index; returning true marks the item as selected,
            // while an unknown id returns false and leaves the selection unchanged.
            switch (item.getItemId()) {
                case R.id.naviagtion_hl:
                    switchFragment(0);
                    // Invalidating the menu makes the framework call onCreateOptionsMenu again.
                    supportInvalidateOptionsMenu();
                    return true;

                case R.id.naviagtion_ls:
                    switchFragment(1);
                    supportInvalidateOptionsMenu();
                    return true;

                case R.id.naviagtion_rl:
                    switchFragment(2);
                    supportInvalidateOptionsMenu();
                    return true;
                case R.id.naviagtion_rqjsq:
                    switchFragment(3);
                    supportInvalidateOptionsMenu();
                    return true;
                case R.id.naviagtion_setting:
                    switchFragment(4);
                    supportInvalidateOptionsMenu();
                    return true;
                default:
                    break;
            }

            return false;
        }
    };

    private ImageView m_imageNext;
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the options menu has no items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Consumes every item without acting on it.
        return true;
    }
    private void DatePicker()
    {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        String now = sdf.format(new Date());
        // Unlike the picker in AddRecordDayActivity, this one takes the current moment as its
        // second bound instead of a fixed date.
        customDatePicker = new CustomDatePicker(this, new CustomDatePicker.ResultHandler() {
            @Override
            public void handle(String time) {
                // Keeps only the yyyy-MM-dd part of the picker's yyyy-MM-dd HH:mm result before
                // parsing.
                String str = time.substring(0, 10);
                Log.d("Fragment_fortune", str);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                Calendar calendar = Calendar.getInstance();
                try{
                    calendar.setTime(sdf.parse(str));
                    if(mFragmennts[0] != null){
                        HlFragment hlFragment = (HlFragment)mFragmennts[0];
                        hlFragment.setData(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH)+1,calendar.get(Calendar.DAY_OF_MONTH),Tools.getWeek(calendar.get(Calendar.DAY_OF_WEEK)));
                        // Runs after setData so the title picks up the newly chosen date from the
                        // fragment.
                        setTitle();
                    }
                }catch (ParseException e){
                    e.printStackTrace();
                }
            }
        }, "1990-01-01 00:00", now);

        customDatePicker.showSpecificTime(false);
        customDatePicker.setIsLoop(true);
        customDatePicker.setCustomShow(true,true,true);
    }
}
