/*
 * Tests the chart tab, reached as a user reaches it. openChartTab starts the launcher, advances 4
 * s of looper time, builds the hub from the intent it started and taps tab 0. RxJava's io and
 * computation schedulers become trampoline, so the loads finish during the idle() that follows
 * each click. Records go straight into WaterDbManager before the tab opens. assertSeries reads the
 * points of the achartengine GraphicalView inside a chart container, keyed by day, and compares
 * them with the expected values divided by a unit factor. The picture test draws the whole window
 * into a bitmap and counts pixels in the line colours.
 */
package hydration.watertracker.waterreminder.drinkwaterreminder.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;

import hydration.watertracker.waterreminder.drinkwaterreminder.HubTestSupport;
import hydration.watertracker.waterreminder.drinkwaterreminder.MainActivity;
import hydration.watertracker.waterreminder.drinkwaterreminder.R;
import hydration.watertracker.waterreminder.drinkwaterreminder.StartActivity;
import hydration.watertracker.waterreminder.drinkwaterreminder.database.MemoryCache;
import hydration.watertracker.waterreminder.drinkwaterreminder.database.WaterDbManager;
import hydration.watertracker.waterreminder.drinkwaterreminder.fcm.FcmSender;
import hydration.watertracker.waterreminder.drinkwaterreminder.model.DrinkRecord;
import hydration.watertracker.waterreminder.drinkwaterreminder.model.UserProfile;
import hydration.watertracker.waterreminder.drinkwaterreminder.model.WeightRecord;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.AppPreferences;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.achartengine.GraphicalView;
import org.achartengine.model.TimeSeries;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The chart tab, opened from the launcher through the hub's first tab. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class ChartFragmentTest {
    /**
     * Millilitres per fluid ounce. Expected ml values are divided by it when oz is shown, so 1000
     * ml reads as about 33.81.
     */
    private static final double ML_PER_OZ = 29.5735296;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by openChartTab, and every helper that looks up views needs it set first.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // The loads run at once instead of on pools.
        HubTestSupport.freshApp();
        // Trampoline runs the work on the calling thread, so no pool thread is left running when
        // idle() returns.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> Schedulers.trampoline());
        // With first boot cleared, the launcher hands over to the hub and not the guide.
        AppPreferences.getInstance(app).setFirstBoot(false);
    }

    @After
    public void tearDown() {
        // reset removes both scheduler handlers, so later tests get the normal schedulers back.
        RxJavaPlugins.reset();
    }

    @Test
    public void weekMonthAndYearSeriesHoldTheDaysTotalsInMlAndOz() {
        drink("2024-02-19", 900);
        drink("2024-02-20", 600);
        drink("2024-03-07", 1500);
        drink("2024-03-09", 500);
        drink("2024-03-10", 300);
        drink("2024-03-10", 700);
        // Only 2024-03-07 gets a stored target, 2000 ml.
        WaterDbManager.getInstance().saveDrinkTarget(app, new UserProfile("2024-03-07", 2000, 0, false, false, 0, 0));
        openChartTab();

        // The date row picks the last day shown; the unit label switches from percents to amounts.
        click(R.id.chart_date);
        Dialog dateDialog = ShadowDialog.getLatestDialog();
        ((DatePicker) dateDialog.findViewById(R.id.datePicker)).updateDate(2024, Calendar.MARCH, 10);
        ((AlertDialog) dateDialog).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Picking March 10 makes the week run from 03-04 to 03-10.
        idle();
        // At first a day shows its percent of that day's target (none stored reads as 0).
        assertEquals("%", ((TextView) main.findViewById(R.id.water_unit)).getText().toString());
        // 1500 of 2000 gives 75 %. The other days have no target and read 0, so 03-09 and 03-10
        // stay at 0 even though they have drinks.
        TreeMap<String, Double> percents = days("2024-03-04", 7, 0);
        percents.put("2024-03-07", 75.0);
        assertSeries(percents, R.id.water_chart, 1);
        click(R.id.water_unit);
        assertEquals("ml", ((TextView) main.findViewById(R.id.water_unit)).getText().toString());

        TreeMap<String, Double> week = days("2024-03-04", 7, 0);
        week.put("2024-03-07", 1500.0);
        week.put("2024-03-09", 500.0);
        // 03-10 holds two drinks, 300 + 700, so a day's point is the total of its drinks.
        week.put("2024-03-10", 1000.0);
        assertSeries(week, R.id.water_chart, 1);

        click(R.id.chart_month);
        // The month ends on 03-10 and spans 31 days back to 02-09, since 2024's February has 29
        // days: 21 February days plus 10 March days.
        TreeMap<String, Double> month = days("2024-02-09", 31, 0);
        month.putAll(week);
        month.put("2024-02-19", 900.0);
        month.put("2024-02-20", 600.0);
        assertSeries(month, R.id.water_chart, 1);

        // A year shows each month's average of its daily totals.
        click(R.id.chart_year);
        TreeMap<String, Double> year = new TreeMap<>();
        // Only days with drinks count toward the average: February (900 + 600) / 2 = 750, March
        // (1500 + 500 + 1000) / 3 = 1000, each keyed on the month's first day.
        year.put("2024-02-01", 750.0);
        year.put("2024-03-01", 1000.0);
        assertSeries(year, R.id.water_chart, 1);

        // The weight dialog's unit button leads to the units dialog; fl oz redraws the charts.
        click(R.id.add_weight);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_NEUTRAL).performClick();
        idle();
        Dialog units = ShadowDialog.getLatestDialog();
        units.findViewById(R.id.CapacityImageOZ).performClick();
        ((AlertDialog) units).getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        // This closes the weight dialog, which stays open under the units dialog.
        ShadowDialog.getLatestDialog().dismiss();
        assertEquals("oz", ((TextView) main.findViewById(R.id.water_unit)).getText().toString());
        // The same data read in oz, for example 750 ml / 29.5735296 ≈ 25.36.
        assertSeries(year, R.id.water_chart, ML_PER_OZ);
        click(R.id.chart_month);
        assertSeries(month, R.id.water_chart, ML_PER_OZ);
        click(R.id.chart_week);
        assertSeries(week, R.id.water_chart, ML_PER_OZ);
    }

    @Test
    public void aWeightEnteredForADateAppearsInTheWeightSeries() {
        openChartTab();
        // day(-2) counts from the real current date, so the expected keys move with the clock.
        String twoDaysAgo = day(-2);

        // Out of range (1..500 kg): nothing is saved.
        enterWeight(twoDaysAgo, "600");
        // An empty expected map skips the range trim in assertSeries, so any weight point at all
        // fails this check.
        assertSeries(new TreeMap<>(), R.id.weight_chart, 1);

        enterWeight(twoDaysAgo, "72.5");
        TreeMap<String, Double> expected = new TreeMap<>();
        expected.put(twoDaysAgo, 72.5);
        assertSeries(expected, R.id.weight_chart, 1);
        click(R.id.chart_month);
        assertSeries(expected, R.id.weight_chart, 1);
        // A year shows each month's average weight.
        click(R.id.chart_year);
        TreeMap<String, Double> year = new TreeMap<>();
        // substring(0, 8) keeps "yyyy-MM-", so the key becomes the first day of that month.
        year.put(twoDaysAgo.substring(0, 8) + "01", 72.5);
        assertSeries(year, R.id.weight_chart, 1);
        // The value must also be stored for that date, not only drawn.
        assertEquals(72.5, WaterDbManager.getInstance().getWeightOnDate(app, twoDaysAgo).getWeight(), 1e-9);
    }

    @Test
    public void thePictureOfTheChartTabShowsTheDrawnSeries() throws Exception {
        drink(day(-3), 1200);
        drink(day(-1), 500);
        drink(day(0), 1000);
        WeightRecord weight = new WeightRecord();
        weight.setDate(day(-2));
        weight.setTime("08:00:00");
        weight.setWeight(70);
        WaterDbManager.getInstance().saveWeightRecord(app, weight);
        openChartTab();
        click(R.id.water_unit);

        // After setup the decor view has its measured size, and the bitmap is made to match it.
        View root = main.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        // The PNG is only written out for viewing; the asserts read the bitmap held in memory.
        new File("target/screenshots").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screenshots/chart-tab.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Only exact colour matches are counted, so anti-aliased edge pixels are left out. The
        // thresholds are lower bounds.
        assertTrue(pixels(picture, R.id.water_chart, app.getColor(R.color.water_line)) > 500);
        assertTrue(pixels(picture, R.id.water_chart, app.getColor(R.color.average_line)) > 50);
        assertTrue(pixels(picture, R.id.weight_chart, app.getColor(R.color.weight_line)) > 50);
    }

    /** The launcher, its timed hand-over to the hub, then a tap on the hub's first tab. */
    private void openChartTab() {
        ActivityController<StartActivity> start = Robolectric.buildActivity(StartActivity.class).setup();
        // 4 s passes the splash hand-over, which falls between 3 and 4 s of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Intent hub = shadowOf(start.get()).getNextStartedActivity();
        // Building the hub from the started intent passes on whatever extras the launcher set.
        main = Robolectric.buildActivity(MainActivity.class, hub).setup().get();
        idle();
        TabLayout tabs = main.findViewById(R.id.main_tab);
        ((View) tabs.getTabAt(0).view).performClick();
        idle();
    }

    private void enterWeight(String date, String value) {
        click(R.id.add_weight);
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView dates = dialog.findViewById(R.id.recycler_view);
        // parseInt drops the leading zero, so "2024-03-05" gives "5" to match the day label.
        String dayOfMonth = String.valueOf(Integer.parseInt(date.substring(8)));
        // Only the rows laid out as children are searched, so the wanted date must be among them.
        for (int i = 0; i < dates.getChildCount(); i++) {
            View item = dates.getChildAt(i);
            if (((TextView) item.findViewById(R.id.date_day)).getText().toString().equals(dayOfMonth)) {
                item.performClick();
            }
        }
        idle();
        ((TextInputLayout) dialog.findViewById(R.id.weight_input_layout)).getEditText().setText(value);
        ((AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * The chart's points by day (yyyy-MM-dd), the highest where series share a day, from the first
     * to the last expected day (the intake series of a week runs on past the week, out of view).
     */
    private void assertSeries(TreeMap<String, Double> expected, int chartId, double unit) {
        // The GraphicalView is the container's first child.
        GraphicalView chart = (GraphicalView) ((ViewGroup) main.findViewById(chartId)).getChildAt(0);
        Map<String, Double> actual = new TreeMap<>();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        for (TimeSeries series : chart.getDataset().getSeries()) {
            // Only the drink and weight series count, so lines such as the average one are
            // skipped.
            if (!series.getTitle().equals(app.getString(R.string.drink)) && !series.getTitle().equals(app.getString(R.string.weight))) {
                continue;
            }
            for (int i = 0; i < series.getItemCount(); i++) {
                // merge with Math::max keeps the highest value where series share a day.
                actual.merge(format.format(new Date((long) series.getX(i))), series.getY(i), Math::max);
            }
        }
        // WeightChart's empty placeholder sits at 1970-01-01.
        actual.remove("1970-01-01");
        if (!expected.isEmpty()) {
            // Days outside the expected span are dropped, which hides the week's intake points
            // that run past the view.
            actual.keySet().removeIf(day -> day.compareTo(expected.firstKey()) < 0 || day.compareTo(expected.lastKey()) > 0);
        }
        assertEquals(expected.keySet(), actual.keySet());
        for (Map.Entry<String, Double> entry : expected.entrySet()) {
            // Expected values are converted to the shown unit and compared within 0.01.
            assertEquals(entry.getKey(), entry.getValue() / unit, actual.get(entry.getKey()), 0.01);
        }
    }

    private int pixels(Bitmap picture, int viewId, int color) {
        View view = main.findViewById(viewId);
        Rect box = new Rect();
        // getGlobalVisibleRect gives window coordinates, which match the bitmap drawn from the
        // decor view.
        view.getGlobalVisibleRect(box);
        int count = 0;
        for (int y = box.top; y < box.bottom; y++) {
            for (int x = box.left; x < box.right; x++) {
                if (picture.getPixel(x, y) == color) {
                    count++;
                }
            }
        }
        return count;
    }

    private void click(int viewId) {
        main.findViewById(viewId).performClick();
        idle();
    }

    private static void idle() {
        // Each idle moves the main looper 1 s on, running the work that dialogs and clicks posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private void drink(String date, double ml) {
        DrinkRecord record = new DrinkRecord();
        record.setDate(date);
        record.setTime("10:00:00");
        record.setUnit("ML");
        record.setCapacity(ml);
        record.setImage("cup1");
        // Records are inserted before openChartTab runs, so the tab's first load already sees
        // them.
        WaterDbManager.getInstance().insertDrinkRecord(app, record);
    }

    private static TreeMap<String, Double> days(String first, int count, double value) {
        TreeMap<String, Double> days = new TreeMap<>();
        Calendar calendar = Calendar.getInstance();
        // java.sql.Date.valueOf parses "yyyy-MM-dd" as local midnight of that day.
        calendar.setTime(java.sql.Date.valueOf(first));
        for (int i = 0; i < count; i++) {
            days.put(new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(calendar.getTime()), value);
            // Calendar.add carries over month ends, so in 2024 02-29 is followed by 03-01.
            calendar.add(Calendar.DATE, 1);
        }
        return days;
    }

    private static String day(int offset) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, offset);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(calendar.getTime());
    }
}
