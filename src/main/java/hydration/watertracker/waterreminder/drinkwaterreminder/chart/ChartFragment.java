/*
 * Draws two achartengine time charts, water and weight, for the week, 31 days or 12 months that
 * end on endDate, into two FrameLayouts. refresh drops any loads still running, updates the date
 * label and starts both loads. Each load builds its series off the main thread (or through the
 * report model) and puts a new chart view into its container on the main thread. Refreshes come
 * from the period buttons, the date and weight dialogs, the unit label's ChartMode switch, four
 * local broadcasts and the tab becoming visible. The containers are null whenever no view exists,
 * and both refresh and show use that as their guard.
 */
package hydration.watertracker.waterreminder.drinkwaterreminder.chart;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import hydration.watertracker.waterreminder.drinkwaterreminder.R;
import hydration.watertracker.waterreminder.drinkwaterreminder.database.WaterDbManager;
import hydration.watertracker.waterreminder.drinkwaterreminder.dialog.DateDialog;
import hydration.watertracker.waterreminder.drinkwaterreminder.dialog.UnitsDialog;
import hydration.watertracker.waterreminder.drinkwaterreminder.dialog.WeightDialog;
import hydration.watertracker.waterreminder.drinkwaterreminder.fragments.BaseFragment;
import hydration.watertracker.waterreminder.drinkwaterreminder.model.ChartConfig;
import hydration.watertracker.waterreminder.drinkwaterreminder.report.AnnualReportContract;
import hydration.watertracker.waterreminder.drinkwaterreminder.report.ChartDataProvider;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.DisplayUtils;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.UnitConverter;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * The chart tab: the water drunk and the weight over the week, month or year that ends on the
 * chosen date, and the button that enters a weight. It reloads when records, weight, target or
 * units change.
 */
public class ChartFragment extends BaseFragment {
    private static final int WEEK = 0;
    private static final int MONTH = 1;
    private static final int YEAR = 2;

    /**
     * One of WEEK, MONTH or YEAR; it decides the day span and which chart builders run.
     */
    private int period = WEEK;
    /** The last day shown, at midnight. */
    private final Calendar endDate = today();

    private TextView dateText;
    private TextView unitText;
    private FrameLayout waterContainer;
    private FrameLayout weightContainer;
    /**
     * clear disposes the running loads but keeps the container usable for the next refresh.
     */
    private final CompositeDisposable loads = new CompositeDisposable();

    private final BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refresh();
        }
    };

    @Override
    protected int getLayoutResId() {
        return R.layout.chart_fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        dateText = (TextView) view.findViewById(R.id.chart_date);
        unitText = (TextView) view.findViewById(R.id.water_unit);
        waterContainer = (FrameLayout) view.findViewById(R.id.water_chart);
        weightContainer = (FrameLayout) view.findViewById(R.id.weight_chart);

        ((RadioGroup) view.findViewById(R.id.chart_period)).setOnCheckedChangeListener((group, checkedId) -> {
            // Any checked id other than month or year means WEEK.
            period = checkedId == R.id.chart_month ? MONTH : checkedId == R.id.chart_year ? YEAR : WEEK;
            refresh();
        });
        dateText.setOnClickListener(v -> showDateDialog());
        // The unit label switches the water chart between percent of the goal and amounts drunk.
        unitText.setOnClickListener(v -> {
            // Flips the stored flag. Nothing here caches it, and the loads read it again during
            // refresh.
            preferences.setBoolean("ChartMode", !preferences.getBoolean("ChartMode", false));
            refresh();
        });
        view.findViewById(R.id.add_weight).setOnClickListener(v -> showWeightDialog());

        IntentFilter filter = new IntentFilter();
        filter.addAction("hydration.watertracker.waterreminder.drinkwaterreminder.action.update_chart");
        filter.addAction("hydration.watertracker.waterreminder.drinkwaterreminder.action.weight_changed");
        filter.addAction("hydration.watertracker.waterreminder.drinkwaterreminder.action.target_changed");
        filter.addAction("hydration.watertracker.waterreminder.drinkwaterreminder.action.unit_changed");
        // Registered here and unregistered in onDestroyView, so the receiver lives exactly as long
        // as the view.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(updateReceiver, filter);

        refresh();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Drinks logged on the water tab show when the tab comes back into view.
        if (isVisibleToUser && waterContainer != null) {
            refresh();
        }
    }

    @Override
    public void onDestroyView() {
        // Clearing the loads stops late results, and nulling the containers makes refresh and show
        // ignore any later calls.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(updateReceiver);
        loads.clear();
        waterContainer = null;
        weightContainer = null;
        super.onDestroyView();
    }

    /** Redraws both charts for the chosen period and date. */
    public void refresh() {
        if (waterContainer == null || getContext() == null) {
            return;
        }
        // Cancels loads from an earlier refresh, so a slow result cannot replace a newer chart
        // after a quick period or date change.
        loads.clear();
        dateText.setText(DateFormat.getDateInstance(DateFormat.MEDIUM).format(endDate.getTime()));
        loadWaterChart();
        loadWeightChart();
    }

    private void showDateDialog() {
        DateDialog dialog = new DateDialog(getContext(), (picker, year, month, day) -> {
            // set(year, month, day) leaves the time fields at zero from today(), so endDate stays
            // at midnight. The month is 0-based, as the picker gives it.
            endDate.set(year, month, day);
            refresh();
        }, endDate.get(Calendar.YEAR), endDate.get(Calendar.MONTH), endDate.get(Calendar.DAY_OF_MONTH));
        dialog.setTitle(getString(R.string.date));
        showDialog(dialog);
    }

    private void showWeightDialog() {
        // Cancel does nothing, save redraws the charts, and a unit change opens UnitsDialog, which
        // reopens this weight dialog when it finishes.
        WeightDialog dialog = new WeightDialog(getContext(), true, new WeightDialog.Callback() {
            @Override
            public void onUnitChangeRequested() {
                // As on the target menu: choose the units, then enter the weight again.
                UnitsDialog units = new UnitsDialog(getContext(), source -> showWeightDialog());
                units.setTitle(getString(R.string.choose_unit));
                showDialog(units);
            }

            @Override
            public void onCancelled() {
            }

            @Override
            public void onSaved() {
                refresh();
            }
        });
        showDialog(dialog);
    }

    /**
     * Week and month: the daily series of the report model (percent of the goal, or amounts in
     * ChartMode). Year: one point per month, the month's daily average.
     */
    private void loadWaterChart() {
        // The context is taken once, so the background lambdas never call getContext after the
        // fragment has detached.
        Context context = getContext();
        AnnualReportContract.Model model = new ChartDataProvider(context);
        unitText.setText(model.getUnitLabel());
        if (period == YEAR) {
            // Year view: the twelve months from the first of the month 11 months back through
            // endDate's month.
            Calendar first = firstMonthOfYear();
            loads.add(Observable.fromCallable(() -> monthlyWaterSeries(context, first))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(configs -> {
                        Calendar last = (Calendar) endDate.clone();
                        last.set(Calendar.DAY_OF_MONTH, 1);
                        // Half a month in milliseconds (15 × 86,400,000 = 1,296,000,000). It pads
                        // the x range so the first and last monthly points are not on the chart
                        // edges: from 15 days before the first point to 15 days after the first of
                        // endDate's month.
                        long half = 15L * 24 * 60 * 60 * 1000;
                        show(waterContainer, buildWaterChart(configs, first.getTimeInMillis() - half,
                                last.getTimeInMillis() + half, "MMM", 12, model.getUnitLabel()));
                    }, Throwable::printStackTrace));
            return;
        }
        // Month means a fixed 31 days, not the calendar month.
        int days = period == WEEK ? 7 : 31;
        Calendar start = (Calendar) endDate.clone();
        // start = endDate − (days − 1), so a week covers endDate and the 6 days before it.
        start.add(Calendar.DATE, 1 - days);
        model.setReferenceDate(start);
        loads.add(model.loadSeries().subscribe(configs -> {
            if (period == WEEK) {
                // The week chart uses WaterChart's own layout; the 31-day chart goes through
                // buildWaterChart with day-of-month labels.
                show(waterContainer, new WaterChart(context).buildChart(configs, start, model.getUnitLabel()));
            } else {
                // The x range runs from 12 hours before start to start + 31 days, which is one day
                // past endDate's midnight, so the last point sits inside the range.
                long minX = start.getTimeInMillis() - 12L * 60 * 60 * 1000;
                show(waterContainer, buildWaterChart(configs, minX, start.getTimeInMillis() + 31L * 24 * 60 * 60 * 1000,
                        "dd", 16, model.getUnitLabel()));
            }
        }, Throwable::printStackTrace));
    }

    /** Week: WeightLogChart; month: WeightChart; year: monthly averages in WaterChartBuilder. */
    private void loadWeightChart() {
        Context context = getContext();
        // The weight unit is read once here and used for the week and month chart labels.
        String unit = preferences.getWeightUnit();
        Calendar end = (Calendar) endDate.clone();
        if (period == YEAR) {
            Calendar first = firstMonthOfYear();
            // Year view: the stored monthly average weights from the first month to endDate, drawn
            // by WaterChartBuilder.
            loads.add(Observable.fromCallable(() -> weightSeries(context, WaterDbManager.getInstance()
                    .getMonthlyAverageWeight(context, format(first), format(end))))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(configs -> show(weightContainer,
                            new WaterChartBuilder(context).createWaterChart(configs, end, null)),
                            Throwable::printStackTrace));
            return;
        }
        int days = period == WEEK ? 7 : 31;
        Calendar start = (Calendar) endDate.clone();
        start.add(Calendar.DATE, 1 - days);
        // last ends on endDate again, so the weight query covers the same days as the water chart.
        Calendar last = (Calendar) start.clone();
        last.add(Calendar.DATE, days - 1);
        loads.add(Observable.fromCallable(() -> weightSeries(context, WaterDbManager.getInstance()
                .getWeightsByDate(context, format(start), format(last))))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(configs -> show(weightContainer, period == WEEK
                        ? new WeightLogChart(context).buildChart(configs, start, unit)
                        : new WeightChart(context).buildChart(configs, start, unit)), Throwable::printStackTrace));
    }

    /** The first of the month eleven months before the chosen date's month. */
    private Calendar firstMonthOfYear() {
        // Example: endDate on the 20th of month M gives the first of M, then the first of M−11;
        // Calendar.add moves the year back when needed.
        Calendar first = (Calendar) endDate.clone();
        first.set(Calendar.DAY_OF_MONTH, 1);
        first.add(Calendar.MONTH, -11);
        return first;
    }

    /** Monthly averages of the daily totals (in the water unit) or, without ChartMode, of the daily percents. */
    private List<ChartConfig> monthlyWaterSeries(Context context, Calendar first) {
        // Both bounds are yyyy-MM-dd strings, and the range ends on endDate itself, not at the end
        // of its month.
        String from = format(first);
        String to = format(endDate);
        boolean amounts = preferences.getBoolean("ChartMode", false);
        // ChartMode picks average amounts drunk; without it, the average percent of the goal.
        HashMap<String, Double> values = amounts
                ? WaterDbManager.getInstance().getMonthlyAverageIntake(context, from, to)
                : WaterDbManager.getInstance().getMonthlyAveragePercent(context, from, to);
        TimeSeries series = new TimeSeries(context.getString(R.string.drink));
        if (values != null) {
            // A TreeMap sorts the yyyy-MM-dd keys, which sort as dates, so points are added in
            // time order.
            for (Map.Entry<String, Double> entry : new java.util.TreeMap<>(values).entrySet()) {
                double value = entry.getValue();
                // The monthly intake is summed in ml whatever the unit.
                if (amounts && !preferences.isMlUnit()) {
                    // Converted only when amounts are shown and the unit is not ml; percents stay
                    // as they are.
                    value = UnitConverter.mlToFlOz(value);
                }
                // A key that is not in yyyy-MM-dd form throws inside fromCallable. The error
                // handler then prints it and no chart is drawn.
                series.add(parse(entry.getKey()), value);
            }
        }
        // The water line is drawn 3 dp wide.
        return config(series, renderer(context, R.color.water_line, 3));
    }

    /** One series of weights by date (yyyy-MM-dd keys), kg converted to the weight unit. */
    private List<ChartConfig> weightSeries(Context context, HashMap<String, Double> weights) {
        TimeSeries series = new TimeSeries(context.getString(R.string.weight));
        // A null map gives an empty series, so an empty chart is still drawn.
        if (weights != null) {
            for (Map.Entry<String, Double> entry : new java.util.TreeMap<>(weights).entrySet()) {
                series.add(parse(entry.getKey()), preferences.convertWeightForDisplay(entry.getValue()));
            }
        }
        return config(series, renderer(context, R.color.weight_line, 2));
    }

    /** A line with filled dots, in the colour and width (dp) given. */
    private static XYSeriesRenderer renderer(Context context, int colorResId, int widthDp) {
        XYSeriesRenderer renderer = new XYSeriesRenderer();
        renderer.setColor(context.getResources().getColor(colorResId));
        renderer.setPointStyle(PointStyle.CIRCLE);
        renderer.setFillPoints(true);
        renderer.setLineWidth(DisplayUtils.dpToPx(context, widthDp));
        return renderer;
    }

    /**
     * Wraps one series and its renderer as the one-element list the chart builders take.
     */
    private static List<ChartConfig> config(TimeSeries series, XYSeriesRenderer renderer) {
        ChartConfig config = new ChartConfig();
        config.setDataSeries(series);
        config.setRenderer(renderer);
        List<ChartConfig> configs = new ArrayList<>();
        configs.add(config);
        return configs;
    }

    /**
     * The month and year water charts: the series over minX..maxX, styled like the weekly
     * WaterChart, the y axis rounded up above the highest value.
     */
    private GraphicalView buildWaterChart(List<ChartConfig> configs, long minX, long maxX, String format, int xLabels, String unit) {
        Context context = getContext();
        XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
        XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
        // Empty series are skipped, so maxValue stays 0 when there is no data.
        double maxValue = 0;
        for (ChartConfig config : configs) {
            dataset.addSeries(config.getDataSeries());
            renderer.addSeriesRenderer(config.getRenderer());
            if (config.getDataSeries().getItemCount() > 0) {
                maxValue = Math.max(maxValue, config.getDataSeries().getMaxY());
            }
        }
        // The y step is 50 for percents, 500 for ml amounts and 20 for the other unit.
        double step = !preferences.getBoolean("ChartMode", false) ? 50 : preferences.isMlUnit() ? 500 : 20;
        // yMax is the first step above 110% of the highest value, but never less than two steps.
        // Example in ml: a max of 1800 gives 1980 / 500 = 3.96, so floor 3 + 1 = 4 and yMax =
        // 2000. In percent mode with no data, yMax = max(100, 50) = 100.
        double yMax = Math.max(2 * step, (Math.floor(maxValue * 1.1 / step) + 1) * step);
        // The lower y bound is one twentieth of yMax below zero, for example −100 when yMax is
        // 2000.
        new WaterChart(context).applyStyle(renderer, getString(R.string.water_chart), getString(R.string.date),
                String.format(getString(R.string.finish), unit), minX, maxX, -yMax / 20, yMax,
                context.getResources().getColor(R.color.chart_grid), context.getResources().getColor(R.color.chart_axes),
                true, xLabels, 8);
        // Sets the range the chart opens at; x matches the styled range.
        renderer.setInitialRange(new double[]{minX, maxX, 0, yMax});
        // format sets the x labels: "MMM" gives month names for the year chart, "dd" gives day
        // numbers for the month chart.
        return ChartFactory.getTimeChartView(context, dataset, renderer, format);
    }

    private static void show(FrameLayout container, View chart) {
        // Results that arrive after onDestroyView find a null container and are dropped.
        if (container == null) {
            return;
        }
        // Replaces the previous chart, so each container holds exactly one.
        container.removeAllViews();
        container.addView(chart, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private static Calendar today() {
        Calendar calendar = Calendar.getInstance();
        // Midnight today, so endDate and the dates derived from it line up with whole days.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    private static String format(Calendar calendar) {
        // Locale.ENGLISH keeps the digits ASCII, so the strings keep the yyyy-MM-dd form used as
        // query bounds and parsed back from keys.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(calendar.getTime());
    }

    private static java.util.Date parse(String date) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(date);
        } catch (ParseException e) {
            // Rethrown unchecked so the exception can pass through the lambdas, where the
            // subscriber's error handler receives it.
            throw new IllegalArgumentException(date, e);
        }
    }
}
