package hydration.watertracker.waterreminder.drinkwaterreminder.utils;

import io.b.k;

import java.util.concurrent.Executors;

public final class RxSchedulers {

    /**
     * Each scheduler runs on its own single thread, so tasks on it run one at a time in submission
     * order.
     */
    private k ioScheduler = io.b.h.a.a(Executors.newSingleThreadExecutor());
    private k backgroundScheduler = io.b.h.a.a(Executors.newSingleThreadExecutor());

    private io.b.b.a disposables = new io.b.b.a();

    private static final class InstanceHolder {
        public static final RxSchedulers INSTANCE;

        static {
            // The property is set before the instance is created so it applies when the schedulers
            // are built.
            System.setProperty("rx2.purge-period-seconds", "3600");
            INSTANCE = new RxSchedulers();
        }
    }

    private RxSchedulers() {
    }

    public static RxSchedulers getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public k getBackgroundScheduler() {
        return backgroundScheduler;
    }

    public void addDisposable(io.b.b.b disposable) {
        disposables.a(disposable);
    }
}
