/*
 * Builds the monthly report chart from stored water records for the screen that uses
 * AnnualReportContract.Model. loadSeries reads one month of daily values starting at the reference
 * date, then builds two things in parallel: one flat dashed line at the month's average, and a set
 * of drink series. In the drink series, days with records are solid lines with filled circle
 * points, and days without records are a plain line at zero that joins onto the neighbouring drink
 * points. The daily values are either percents or totals, depending on the "ChartMode" preference,
 * and getUnitLabel reports the matching unit.
 */
package hydration.watertracker.waterreminder.drinkwaterreminder.report;

import android.content.Context;
import android.graphics.Paint;

import hydration.watertracker.waterreminder.drinkwaterreminder.R;
import hydration.watertracker.waterreminder.drinkwaterreminder.database.WaterDbManager;
import hydration.watertracker.waterreminder.drinkwaterreminder.model.ChartConfig;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.AppPreferences;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.DisplayUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.achartengine.chart.PointStyle;
import org.achartengine.model.TimeSeries;
import org.achartengine.renderer.BasicStroke;
import org.achartengine.renderer.XYSeriesRenderer;

public class ChartDataProvider implements AnnualReportContract.Model {
    private Context context;
    /**
     * Reference date from setReferenceDate. Every builder copies it into a fresh Calendar and
     * never moves it, so it must be set before loadSeries is subscribed.
     */
    private Calendar calendar;
    /**
     * yyyy-MM-dd is the key format of the record maps, so the keys built here line up with the
     * database lookups.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    public ChartDataProvider(Context context){
        this.context=context;
    }

    @Override
    public void setReferenceDate(Calendar calendar) {
        this.calendar = calendar;
    }

    /**
     * Load data from db and transform to chart data series by rx asynchronize.
     *
     * @return source of chart data series list
     */
    @Override
    public Observable<List<ChartConfig>> loadSeries() {

        Observable<HashMap<String, Double>> record = loadRecords();
        // The database read runs on the io scheduler. The two series builders then run side by
        // side on the computation scheduler.
        Observable<List<ChartConfig>> seriesSource = record.subscribeOn(Schedulers.io())
                .flatMap(new Function<HashMap<String, Double>, ObservableSource<List<ChartConfig>>>() {
                    @Override
                    public ObservableSource<List<ChartConfig>> apply(HashMap<String, Double> dailyPercents) {

                        Observable<ChartConfig> averageSource = buildAverageSeries(dailyPercents).subscribeOn(Schedulers.computation());
                        Observable<List<ChartConfig>> drinkSource = buildDrinkSeries(dailyPercents).subscribeOn(Schedulers.computation());

                        // Each source emits exactly one item, so zip produces exactly one combined
                        // list.
                        return Observable.zip(averageSource, drinkSource, (averageSeries, list) -> {
                            List<ChartConfig> result = new ArrayList<>();
                            // The average line goes first in the list, and only when
                            // "ShowWaterAnnual" is on, which is the default.
                            if(AppPreferences.getInstance(context).getBoolean("ShowWaterAnnual",true)) {
                                result.add(averageSeries);
                            }
                            result.addAll(list);
                            return result;
                        });
                    }
                });
        // Subscribers get the list on the Android main thread, so they can hand it straight to the
        // chart view.
        return seriesSource.subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public String getUnitLabel() {
        // Percent mode is the default. In totals mode the label follows the ml/oz unit setting.
        String unitLabel = "%";
        AppPreferences pref=AppPreferences.getInstance(context);
        if(pref.getBoolean("ChartMode",false)){
            if(pref.isMlUnit()){
                unitLabel=context.getString(R.string.ml);
            }else{
                unitLabel=context.getString(R.string.oz);
            }
        }
        return unitLabel;
    }

    /**
     * Query db records of one month starting from the reference date
     */
    private Observable<HashMap<String, Double>> loadRecords() {

        // Observable.create passes any exception thrown here to onError instead of throwing, for
        // example when no reference date is set.
        return Observable.create((ObservableOnSubscribe<HashMap<String, Double>>) e -> {
            Calendar temp = Calendar.getInstance();
            temp.setTime(calendar.getTime());
            String startDate = dateFormat.format(temp.getTime());
            // The end key is 30 days after the start, so a reference date of Mar 1 queries Mar 1
            // to Mar 31.
            temp.add(Calendar.DATE, 30);
            String endDate = dateFormat.format(temp.getTime());

            HashMap<String,Double> data;
            // The map holds daily totals in totals mode and daily percents otherwise. The builders
            // treat both the same way.
            if(AppPreferences.getInstance(context).getBoolean("ChartMode",false)){
                data=WaterDbManager.getInstance().getDailyTotals(context,startDate, endDate);
            }else{
                data=WaterDbManager.getInstance().getDailyPercents(context,startDate, endDate);
            }

            // An empty map stands in for a null result, so the builders can call containsKey
            // without a null check and the chart simply shows no drink days.
            if (data == null) {
                data = new HashMap<>();
            }

            e.onNext(data);
            e.onComplete();
        });
    }

    /**
     * Calculate month average of percents
     *
     * @param percents percent of every day
     * @return 0 if there are no percent records,
     * average of percent otherwise
     */
    private double averageOf(Collection<Double> percents) {
        // An empty month averages to 0 instead of dividing by zero.
        if (percents == null || percents.size() == 0) {
            return 0;
        }
        double sum = 0.0;
        int count = 0;
        for (double d : percents) {
            count++;
            sum += d;
        }
        // For example, values 80, 100 and 60 give 240 / 3 = 80.
        return sum / count;
    }

    private Observable<ChartConfig> buildAverageSeries(HashMap<String, Double> records) {

        return Observable.create((ObservableOnSubscribe<ChartConfig>) e -> {
            ChartConfig averageConfig = new ChartConfig();
            averageConfig.setDataSeries(buildAverageLine(records));
            averageConfig.setRenderer(createAverageRenderer());

            e.onNext(averageConfig);
            e.onComplete();
        });
    }

    /**
     * create a dash line render for month average
     */
    private XYSeriesRenderer createAverageRenderer() {
        XYSeriesRenderer renderer = new XYSeriesRenderer();
        // The dashed style comes from the stroke below: short dashes with long gaps, round caps
        // and bevel joins, drawn 2dp wide.
        int color = context.getResources().getColor(R.color.average_line);
        renderer.setColor(color);
        renderer.setLineWidth(DisplayUtils.dpToPx(context, 2));

        Paint.Cap cap = Paint.Cap.ROUND;
        Paint.Join join = Paint.Join.BEVEL;
        float miter = 5;
        float[] intervals = new float[]{2, 16};
        float phase = 1;
        BasicStroke effect = new BasicStroke(cap, join, miter, intervals, phase);
        renderer.setStroke(effect);
        return renderer;
    }

    /**
     * Calculate the average over the 31 days starting from the reference date and
     * transform to chart series data
     *
     * @param records {@link HashMap} key in format (yyyy-MM-dd) ,value for daily value
     * @return {@link TimeSeries} a straight dash line indicate current month's average
     */
    private TimeSeries buildAverageLine(HashMap<String, Double> records) {
        Calendar temp = Calendar.getInstance();
        temp.setTime(calendar.getTime());
        HashMap<String, Double> validRecords = new HashMap<>();

        // Only days that have a record are kept, so days without records do not pull the average
        // down to zero.
        for (int i = 0; i < 31; i++) {
            String key = dateFormat.format(temp.getTime());
            if (records.containsKey(key)) {
                validRecords.put(key, records.get(key));
            }
            temp.add(Calendar.DATE, 1);
        }
        double average = averageOf(validRecords.values());

        temp.setTime(calendar.getTime());
        TimeSeries averageLine = new TimeSeries(context.getString(R.string.monthly_average));
        // The two end points are one day before the reference date and 31 days after it (-1 then
        // +32). A reference of Mar 1 in a non-leap year gives Feb 28 and Apr 1, so the line spans
        // slightly past the plotted days.
        temp.add(Calendar.DATE, -1);
        averageLine.add(temp.getTime(), average);
        temp.add(Calendar.DATE, 32);
        averageLine.add(temp.getTime(), average);
        return averageLine;
    }

    /**
     * create a circle point renderer for month drink
     */
    private XYSeriesRenderer createWaterRenderer() {
        XYSeriesRenderer renderer = new XYSeriesRenderer();
        int color = context.getResources().getColor(R.color.water_line);
        renderer.setColor(color);
        renderer.setPointStyle(PointStyle.CIRCLE);
        renderer.setFillPoints(true);
        renderer.setLineWidth(DisplayUtils.dpToPx(context, 3));
        return renderer;
    }

    /**
     * Create the chart series and related {@link ChartConfig} for drink line.
     *
     * @param records {@link HashMap} key in format (yyyy-MM-dd) ,value for daily value
     * @return list of {@link ChartConfig}
     */
    private Observable<List<ChartConfig>> buildDrinkSeries(HashMap<String, Double> records) {

        // Example, with days D0 to D4 holding 40, 60, none, 30, 20. This emits drink [D0,D1], then
        // gap [D1,D2,D3], then drink [D3,D4]. Each run of drink days becomes its own circle-point
        // config, and each gap becomes a plain-line config that starts and ends on the
        // neighbouring drink points.
        return Observable.create((ObservableOnSubscribe<List<ChartConfig>>) e -> {
            Calendar temp = Calendar.getInstance();
            temp.setTime(calendar.getTime());

            // This local formatter hides the field and uses the default locale.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            int drinkCount = 0;
            TimeSeries drinkSeries;
            TimeSeries noDrinkSeries;

            List<ChartConfig> result = new ArrayList<>();

            drinkSeries = new TimeSeries(context.getString(R.string.drink));
            noDrinkSeries = new TimeSeries(context.getString(R.string.drink));

            // The walk stops once a day falls after the current moment, so future days in the
            // month are never plotted.
            Date today = Calendar.getInstance().getTime();
            Date lastDate = null;
            double latestPercent = 0;
            // Set while a gap series is open and still needs a closing drink point.
            boolean breakNoDrink = false;
            for (int i = 0; i < 31; i++) {
                if (temp.getTime().after(today)) {
                    break;
                }
                String key = dateFormat.format(temp.getTime());
                if (!records.containsKey(key)) {
                    // On the first missing day after a drink run, the run's last point is added to
                    // the gap series, so the zero line starts at that drink value.
                    if (breakNoDrink == false) {
                        if (drinkCount > 0) {
                            if (noDrinkSeries == null) {
                                noDrinkSeries = new TimeSeries(context.getString(R.string.drink));
                            }
                            noDrinkSeries.add(lastDate, latestPercent);
                        }
                        breakNoDrink = true;
                    }

                    lastDate = temp.getTime();
                    noDrinkSeries.add(lastDate, 0);

                    // A missing day ends the current drink run. The run is emitted as its own
                    // config and a fresh series is started at the next drink day.
                    if (drinkCount > 0) {
                        ChartConfig drinkConfig = new ChartConfig();
                        drinkConfig.setDataSeries(drinkSeries);
                        drinkConfig.setRenderer(createWaterRenderer());
                        result.add(drinkConfig);
                        drinkSeries = null;
                    }
                    drinkCount = 0;
                } else {
                    lastDate = temp.getTime();
                    latestPercent = records.get(key);
                    drinkCount++;

                    if (drinkSeries == null) {
                        drinkSeries = new TimeSeries(context.getString(R.string.drink));
                    }
                    // The first drink day after a gap is also added to the gap series, so the zero
                    // line climbs back up to it.
                    if (drinkCount == 1) {
                        noDrinkSeries.add(lastDate, latestPercent);
                    } else if (drinkCount == 2) {

                        // When the gap series holds only this one point, no gap came before the
                        // run, so the point is dropped.
                        if (noDrinkSeries != null && noDrinkSeries.getItemCount() == 1) {
                            noDrinkSeries.clear();
                        }
                        // A second drink day in a row confirms the gap has ended, so the gap
                        // series is emitted and the flag reset.
                        if (breakNoDrink) {
                            ChartConfig config = new ChartConfig();
                            config.setDataSeries(noDrinkSeries);
                            config.setRenderer(createDrinkRenderer());
                            result.add(config);
                            noDrinkSeries = null;
                            breakNoDrink = false;
                        }
                    }
                    drinkSeries.add(lastDate, latestPercent);
                }
                temp.add(Calendar.DAY_OF_YEAR, 1);
            }

            // A gap still open at the end is emitted only if it holds more than one point, since
            // one point cannot draw a line.
            if (noDrinkSeries != null && noDrinkSeries.getItemCount() > 1) {
                ChartConfig config = new ChartConfig();
                config.setDataSeries(noDrinkSeries);
                config.setRenderer(createDrinkRenderer());
                result.add(config);
            }

            // The last drink run is flushed here, because no missing day came after it to emit it
            // in the loop.
            if (drinkSeries != null && drinkSeries.getItemCount() > 0) {
                ChartConfig config = new ChartConfig();
                config.setDataSeries(drinkSeries);
                config.setRenderer(createWaterRenderer());
                result.add(config);
            }
            e.onNext(result);
            e.onComplete();
        });
    }

    /**
     * create a solid line renderer for month drink
     */
    private XYSeriesRenderer createDrinkRenderer() {
        XYSeriesRenderer renderer = new XYSeriesRenderer();
        int color = context.getResources().getColor(R.color.water_line);
        renderer.setColor(color);
        renderer.setLineWidth(DisplayUtils.dpToPx(context, 3));

        Paint.Cap cap = Paint.Cap.ROUND;
        Paint.Join join = Paint.Join.MITER;
        float miter = 4;
        // Null dash intervals give a solid line, unlike the dashed average renderer.
        float[] intervals = null;
        float phase = 0;
        BasicStroke effect = new BasicStroke(cap, join, miter, intervals, phase);
        renderer.setStroke(effect);

        return renderer;
    }
}
