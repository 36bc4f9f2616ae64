/*
 * Lazily holds one shared instance with two single-thread executor schedulers and a
 * CompositeDisposable for collecting subscriptions. Work posted to the background scheduler runs
 * one task at a time, in submission order.
 */
package hydration.watertracker.waterreminder.drinkwaterreminder.utils;

import io.reactivex.Scheduler;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.Executors;

public final class RxSchedulers {

    private Scheduler ioScheduler = Schedulers.from(Executors.newSingleThreadExecutor());
    private Scheduler backgroundScheduler = Schedulers.from(Executors.newSingleThreadExecutor());

    private CompositeDisposable disposables = new CompositeDisposable();

    private static final class InstanceHolder {
        public static final RxSchedulers INSTANCE;

        static {
            // Sets RxJava's scheduler purge period to 3600 seconds. It is set inside the holder's
            // static block, so it runs before the instance and its schedulers are created on first
            // getInstance.
            System.setProperty("rx2.purge-period-seconds", "3600");
            INSTANCE = new RxSchedulers();
        }
    }

    private RxSchedulers() {
    }

    public static RxSchedulers getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public Scheduler getBackgroundScheduler() {
        return backgroundScheduler;
    }

    public void addDisposable(Disposable disposable) {
        disposables.add(disposable);
    }
}
