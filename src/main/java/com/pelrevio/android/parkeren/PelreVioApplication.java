/*
 * Sets up process-wide services before any activity runs: analytics logging, a shared three-thread
 * pool for background work, and a one-time asset data load. The static instance and the pool are
 * what other classes reach through getInstance() and operationsQueue.
 */
package com.pelrevio.android.parkeren;

import android.app.Application;

import com.flurry.android.FlurryAgent;
import com.pelrevio.android.parkeren.services.GetAssetsDataService;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class PelreVioApplication extends Application {

    private static final int CORE_POOL_SIZE = 3;
    private static final int MAXIMUM_POOL_SIZE = 3;
    public static ThreadPoolExecutor operationsQueue;
    private static PelreVioApplication app;

    @Override
    public void onCreate() {
        super.onCreate();

        new FlurryAgent.Builder().withLogEnabled(true).build(this, "FLURRY_API_KEY");

        // Core and maximum are both 3 and the queue is unbounded, so at most three tasks run at
        // once and later ones wait in order.
        operationsQueue =
                new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, 100000,
                        TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());

        app = this;
        GetAssetsDataService getAssetsDataService = new GetAssetsDataService(this);
        // Called directly, so the load runs on the main thread and finishes before onCreate
        // returns; it does not go through operationsQueue.
        getAssetsDataService.run();
    }

    public static PelreVioApplication getInstance() {
        return app;
    }
}
