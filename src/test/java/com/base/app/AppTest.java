/*
 * Robolectric tests that drive MainActivity and AddRecordDayActivity through their views. They
 * cover the almanac tab and its day picker, tab titles and buttons, the countdown list and adding
 * to it, and the date calculator. Before any test, LaohuangliServer is started on a free port and
 * made the JVM's HTTP proxy, so the app's almanac requests reach it. assertAlmanac checks the
 * shown fields against the same lunar library that the server computes from. Helpers pick dates in
 * the latest picker dialog by setting columns and firing its change listener by hand, then drain
 * the main looper.
 */
package com.base.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.base.app.activity.AddRecordDayActivity;
import com.base.app.activity.MainActivity;
import com.base.app.data.RecordData;
import com.base.app.fragment.HlFragment;
import com.base.tools.SQLiteManager;
import com.nlf.calendar.Lunar;
import com.nlf.calendar.Solar;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;

import juhe.LaohuangliServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /**
     * Indexed by DayOfWeek.ordinal(), which runs from Monday (0) to Sunday (6).
     */
    static final String[] WEEK = {"星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日"};

    @BeforeClass
    public static void startLaohuangli() throws Exception {
        // Port 0 lets the server take any free port; the real port is read back from its address.
        int port = LaohuangliServer.start(0).getAddress().getPort();
        // These standard Java properties route plain HTTP requests made through URL connections to
        // the local server, whatever host the URL names.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Scrolls the latest picker's year, month and day columns to the date, then taps 确定. */
    static void pick(int year, int month, int day) {
        // Always works on the most recently shown dialog, so the picker must have been opened just
        // before.
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Order matters: the day column's range depends on the year and month set before it.
        int[] ids = {R.id.picker_year, R.id.picker_month, R.id.picker_day};
        int[] values = {year, month, day};
        for (int i = 0; i < ids.length; i++) {
            NumberPicker picker = dialog.findViewById(ids[i]);
            int old = picker.getValue();
            // NumberPicker.setValue does not call the change listener, so the test calls it by
            // hand. It passes the value the picker kept after clamping to its range, which makes
            // CustomDatePicker refresh and narrow the next column.
            picker.setValue(values[i]);
            shadowOf(picker).getOnValueChangeListener().onValueChange(picker, old, picker.getValue());
        }
        dialog.findViewById(R.id.picker_ok).performClick();
        // Runs anything queued on the main looper by the OK click before the caller asserts.
        shadowOf(getMainLooper()).idle();
    }

    static MainActivity startMain() {
        // setup() takes the activity through create, start, resume and visible.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static void selectTab(MainActivity activity, int id) {
        ((BottomNavigationView) activity.findViewById(R.id.navigation)).setSelectedItemId(id);
        // Lets queued main-thread work, such as fragment changes, run before the views are read.
        shadowOf(getMainLooper()).idle();
    }

    /** Waits for the almanac of the day to arrive from the stand-in and checks it. */
    static void assertAlmanac(MainActivity activity, LocalDate date) throws InterruptedException {
        // Polls up to 500 times at 20 ms (about 10 s), idling the looper so a result posted from
        // the request thread gets applied. The day text turning into the date marks its arrival,
        // and the asserts below fail if it never comes.
        for (int i = 0; i < 500 && !text(activity, R.id.hl_day_text).equals(date.getDayOfMonth() + "日"); i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        // Expected values come from the lunar library for the same date, so they match what the
        // server sends.
        Lunar lunar = Solar.fromYmd(date.getYear(), date.getMonthValue(), date.getDayOfMonth()).getLunar();
        assertEquals(date.getDayOfMonth() + "日", text(activity, R.id.hl_day_text));
        assertEquals(lunar.getYearInGanZhi() + "(" + lunar.getYearShengXiao() + ")年", text(activity, R.id.hl_year_text));
        assertEquals("农历·" + lunar.getMonthInChinese() + "月" + lunar.getDayInChinese(), text(activity, R.id.hl_nli_text));
        assertEquals(lunar.getDayNaYin(), text(activity, R.id.hl_wx_text));
        assertEquals("冲" + lunar.getDayChongDesc() + " 煞" + lunar.getDaySha(), text(activity, R.id.hl_cs_text));
        assertEquals(lunar.getPengZuGan() + " " + lunar.getPengZuZhi(), text(activity, R.id.hl_pzbj_text));
        assertEquals(String.join(" ", lunar.getDayJiShen()), text(activity, R.id.hl_js_text));
        assertEquals(String.join(" ", lunar.getDayXiongSha()), text(activity, R.id.hl_xs_text));
        assertEquals(String.join(" ", lunar.getDayYi()), text(activity, R.id.hl_yi_text));
        assertEquals(String.join(" ", lunar.getDayJi()), text(activity, R.id.hl_ji_text));
    }

    /** Waits for the almanac requests that are running. */
    static void joinRequests() throws InterruptedException {
        // Joins every live thread whose class name begins with HlFragment's, such as its nested
        // classes, so their results are queued before the test goes on. A thread that already
        // ended returns at once.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getClass().getName().startsWith(HlFragment.class.getName())) {
                thread.join();
            }
        }
    }

    @Test
    public void startsOnTodaysAlmanac() throws Exception {
        // Today's almanac shows also when it comes back before the fragment is attached.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).create();
        // Joining after create() alone makes the answer arrive before start and resume have
        // attached the fragment.
        joinRequests();
        MainActivity activity = main.start().postCreate(null).resume().visible().get();
        LocalDate today = LocalDate.now();
        String title = today.getYear() + "年" + today.getMonthValue() + "月" + today.getDayOfMonth() + "日";
        assertEquals(title, text(activity, R.id.main_titile));
        assertEquals(WEEK[today.getDayOfWeek().ordinal()], text(activity, R.id.hl_week_text));
        assertAlmanac(activity, today);
        // Printed only for the test log; it asserts nothing.
        System.out.println(title + " " + text(activity, R.id.hl_week_text) + " " + text(activity, R.id.hl_year_text)
                + text(activity, R.id.hl_nli_text) + "\n宜 " + text(activity, R.id.hl_yi_text) + "\n忌 " + text(activity, R.id.hl_ji_text));

        // A rotation on another tab shows one almanac, not a new one over the restored ones, and selects its tab.
        selectTab(activity, R.id.naviagtion_rl);
        // recreate() saves and restores state as a rotation does.
        activity = main.recreate().get();
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.mainview)).getChildCount());
        assertEquals(R.id.naviagtion_hl, ((BottomNavigationView) activity.findViewById(R.id.navigation)).getSelectedItemId());
        assertAlmanac(activity, today);

        // An almanac that arrives after the user has left crashes nothing on its thread.
        Throwable[] crash = new Throwable[1];
        // Anything thrown on the request thread is caught here instead of only printed; an array
        // is used so the lambda can write to it.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash[0] = e);
        // After the recreate, fragment 0 is taken to be the almanac.
        HlFragment almanac = (HlFragment) activity.getSupportFragmentManager().getFragments().get(0);
        main.pause().stop().destroy();
        // setData is called on the fragment of a destroyed activity. joinRequests waits for any
        // thread this starts, so a crash is recorded before the handler is reset.
        almanac.setData(2024, 2, 29, "星期四");
        joinRequests();
        // Reset so later tests keep the default behaviour.
        Thread.setDefaultUncaughtExceptionHandler(null);
        assertEquals(null, crash[0]);
    }

    @Test
    public void titleBarPicksAnotherDayUpToToday() throws Exception {
        MainActivity activity = startMain();
        // startMain opens on the almanac tab, the only tab whose title bar opens the picker.
        activity.findViewById(R.id.main_action_bar_layout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        LocalDate today = LocalDate.now();
        NumberPicker year = dialog.findViewById(R.id.picker_year);
        NumberPicker day = dialog.findViewById(R.id.picker_day);
        assertEquals(today.getYear(), year.getValue());
        assertEquals(today.getDayOfMonth(), day.getValue());
        // The range ends today: no later day of this month, and no later year.
        assertEquals(today.getDayOfMonth(), day.getMaxValue());
        assertEquals(today.getYear(), year.getMaxValue());
        // 29 February exists only because 2024 is a leap year.
        pick(2024, 2, 29);
        assertEquals("2024年2月29日", text(activity, R.id.main_titile));
        assertEquals("星期四", text(activity, R.id.hl_week_text));
        assertAlmanac(activity, LocalDate.of(2024, 2, 29));
        // The picker opens on the day shown, and each month offers its own days: February 2023 has 28.
        activity.findViewById(R.id.main_action_bar_layout).performClick();
        // day still refers to the first dialog's column, so these checks rely on the activity
        // reusing one picker dialog.
        assertEquals(29, day.getValue());
        // Setting the year to 2023 first turns 29 Feb 2024 into 28 Feb 2023 through the clamp in
        // the picker's listener.
        pick(2023, 2, 28);
        // February 2023's range ends at 28 because refresh uses getActualMaximum for the selected
        // month.
        assertEquals(28, day.getMaxValue());
        assertEquals("2023年2月28日", text(activity, R.id.main_titile));
    }

    @Test
    public void tabsShowTheirTitlesAndButtons() {
        MainActivity activity = startMain();
        String date = text(activity, R.id.main_titile);
        // The last tab is the almanac again, so its expected title is the date read at startup.
        int[] tabs = {R.id.naviagtion_ls, R.id.naviagtion_rl, R.id.naviagtion_rqjsq, R.id.naviagtion_setting, R.id.naviagtion_hl};
        String[] titles = {"历史", "倒数日", "日期计算器", "设置", date};
        for (int i = 0; i < tabs.length; i++) {
            selectTab(activity, tabs[i]);
            assertEquals(titles[i], text(activity, R.id.main_titile));
            // The add button shows only on the naviagtion_rl tab, and main_next_image only on the
            // almanac tab.
            assertEquals(tabs[i] == R.id.naviagtion_rl, activity.findViewById(R.id.main_add_btn).isShown());
            assertEquals(tabs[i] == R.id.naviagtion_hl, activity.findViewById(R.id.main_next_image).isShown());
        }
        // Only the almanac tab opens the picker from the title bar.
        selectTab(activity, R.id.naviagtion_setting);
        // No new dialog means the latest is unchanged; if no dialog was ever shown, before is null
        // and the check still holds.
        Dialog before = ShadowDialog.getLatestDialog();
        activity.findViewById(R.id.main_action_bar_layout).performClick();
        assertEquals(before, ShadowDialog.getLatestDialog());
    }

    static void assertRow(ViewGroup list, int row, String name, String date, LocalDate day) {
        View item = list.getChildAt(row);
        // Positive for future days, which take 还有. Today and past days take 已经, and the count is
        // always shown unsigned.
        long days = ChronoUnit.DAYS.between(LocalDate.now(), day);
        assertEquals(name + (days > 0 ? "还有" : "已经"), ((TextView) item.findViewById(R.id.item_days_matter_name)).getText());
        assertEquals(date, ((TextView) item.findViewById(R.id.item_days_matter_time)).getText());
        assertEquals(Math.abs(days) + "天", ((TextView) item.findViewById(R.id.item_days_matter_day)).getText());
        int background = shadowOf(item.findViewById(R.id.item_days_matter_left_bg).getBackground()).getCreatedFromResId();
        // Only future rows use the blue_fillet_bg background.
        assertEquals(days > 0, background == R.drawable.blue_fillet_bg);
    }

    @Test
    public void countdownListShowsRecordsNewestFirstThenDefaults() {
        LocalDate today = LocalDate.now();
        LocalDate past = today.minusDays(100), future = today.plusDays(40);
        // Saved past first, then future, so newest-first puts the future record at row 0.
        for (LocalDate date : new LocalDate[]{past, future}) {
            RecordData data = new RecordData();
            data.setTitle("纪念" + date);
            data.setYear(date.getYear());
            data.setMonth(date.getMonthValue());
            data.setDay(date.getDayOfMonth());
            data.save();
        }
        MainActivity activity = startMain();
        selectTab(activity, R.id.naviagtion_rl);
        ViewGroup list = activity.findViewById(R.id.fragment_days_matter_scroll_layout);
        // Two saved records plus two fixed rows.
        assertEquals(4, list.getChildCount());
        // Row dates are shown without zero padding.
        assertRow(list, 0, "纪念" + future, future.getYear() + "-" + future.getMonthValue() + "-" + future.getDayOfMonth(), future);
        assertRow(list, 1, "纪念" + past, past.getYear() + "-" + past.getMonthValue() + "-" + past.getDayOfMonth(), past);
        // National Day is 1 October. Once this year's has passed, the row counts to next year's;
        // on the day itself it stays this year at 0 days.
        LocalDate national = LocalDate.of(today.getYear(), 10, 1);
        national = national.isBefore(today) ? national.plusYears(1) : national;
        assertRow(list, 2, "国庆节", national.getYear() + "-10-01", national);
        assertRow(list, 3, "谷歌成立", "1998-09-04", LocalDate.of(1998, 9, 4));
    }

    @Test
    public void addCountdownSavesItAndTheListShowsIt() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        selectTab(main.get(), R.id.naviagtion_rl);
        main.get().findViewById(R.id.main_add_btn).performClick();
        // The add button starts an activity, and the intent taken from the shadow builds
        // AddRecordDayActivity.
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        AddRecordDayActivity add = Robolectric.buildActivity(AddRecordDayActivity.class, intent).setup().get();
        assertEquals("新增倒数日", add.getSupportActionBar().getTitle());

        // Neither field, then a title but no date: nothing is saved.
        add.findViewById(R.id.add_record_push_btn).performClick();
        assertEquals("请输入名称和日期", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.edit_record_title)).setText("毕业");
        add.findViewById(R.id.add_record_push_btn).performClick();
        assertEquals("请输入名称和日期", ShadowToast.getTextOfLatestToast());
        // Still empty: neither failed attempt saved a record, and the activity stays open.
        assertEquals(0, SQLiteManager.getRecordDataListAll().size());
        assertFalse(add.isFinishing());

        add.findViewById(R.id.add_record_day_select_data).performClick();
        pick(2030, 5, 20);
        assertEquals("2030年5月20日", text(add, R.id.add_record_day_date));
        add.findViewById(R.id.add_record_push_btn).performClick();
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        assertTrue(add.isFinishing());

        // The record appearing at row 0 after pause and resume requires the list to be rebuilt on
        // returning to the activity.
        main.pause().resume();
        assertRow(main.get().findViewById(R.id.fragment_days_matter_scroll_layout), 0, "毕业", "2030-5-20", LocalDate.of(2030, 5, 20));
    }

    @Test
    public void backArrowClosesAddCountdown() {
        AddRecordDayActivity add = Robolectric.buildActivity(AddRecordDayActivity.class).setup().get();
        // android.R.id.home is the action bar's up arrow.
        shadowOf(add).clickMenuItem(android.R.id.home);
        assertTrue(add.isFinishing());
    }

    @Test
    public void calculatorShowsDaysToAPickedDate() {
        MainActivity activity = startMain();
        selectTab(activity, R.id.naviagtion_rqjsq);
        // 30 days ahead; the pick only works if this picker's range allows future dates, unlike
        // the almanac's.
        LocalDate date = LocalDate.now().plusDays(30);
        activity.findViewById(R.id.calculator_sel_end_time_btn).performClick();
        pick(date.getYear(), date.getMonthValue(), date.getDayOfMonth());
        assertEquals("30", text(activity, R.id.calculator_result_distance_day));
        // LocalDate.toString gives zero-padded yyyy-MM-dd.
        assertEquals(date + " " + WEEK[date.getDayOfWeek().ordinal()], text(activity, R.id.calculator_end_time_text));
    }

    @Test
    public void calculatorShowsDaysBeforeAndAfterAStartDate() {
        MainActivity activity = startMain();
        selectTab(activity, R.id.naviagtion_rqjsq);
        ((EditText) activity.findViewById(R.id.calculator_sel_before_edit)).setText("10");
        ((EditText) activity.findViewById(R.id.calculator_sel_later_edit)).setText("5");
        activity.findViewById(R.id.calculator_sel_start_time_btn).performClick();
        // 2024-03-05 minus 10 days is 2024-02-24, since February 2024 has 29 days, and plus 5 days
        // is 2024-03-10. The results are shown unpadded with 公元 in front.
        pick(2024, 3, 5);
        assertEquals("2024-03-05 星期二", text(activity, R.id.calculator_start_time_text));
        assertEquals("公元2024-2-24 星期六", text(activity, R.id.calculator_before_text));
        assertEquals("公元2024-3-10 星期日", text(activity, R.id.calculator_later_text));
        // An empty or zero field leaves its result as it was.
        ((EditText) activity.findViewById(R.id.calculator_sel_before_edit)).setText("");
        ((EditText) activity.findViewById(R.id.calculator_sel_later_edit)).setText("0");
        activity.findViewById(R.id.calculator_sel_start_time_btn).performClick();
        pick(2024, 12, 31);
        assertEquals("2024-12-31 星期二", text(activity, R.id.calculator_start_time_text));
        // Concatenated so one assert shows both results unchanged from the first pick.
        assertEquals("公元2024-2-24 星期六" + "公元2024-3-10 星期日",
                text(activity, R.id.calculator_before_text) + text(activity, R.id.calculator_later_text));
    }
}
