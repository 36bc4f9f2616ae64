/*
 * Interface only: setReferenceDate moves the window, loadSeries delivers its series as an RxJava
 * Observable of a list, and getUnitLabel gives the text for their unit.
 */
package hydration.watertracker.waterreminder.drinkwaterreminder.report;

import hydration.watertracker.waterreminder.drinkwaterreminder.model.ChartConfig;

import io.reactivex.Observable;

import java.util.Calendar;
import java.util.List;

/**
 * Contract of the intake report: the model loads the chart series of the 31 days from a reference
 * date and names the unit they are in.
 */
public interface AnnualReportContract {

    interface Model {
        void setReferenceDate(Calendar calendar);

        Observable<List<ChartConfig>> loadSeries();

        String getUnitLabel();
    }
}
