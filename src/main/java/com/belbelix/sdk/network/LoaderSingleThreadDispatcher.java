package com.belbelix.sdk.network;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * Runs loadables one after the other on one thread; {@link #cancel()} cancels all queued ones.
 */
public class LoaderSingleThreadDispatcher {

    private final ExecutorService executor;
    private final List<Loader.Loadable> queued = new ArrayList<>();

    public LoaderSingleThreadDispatcher(final String threadName) {
        executor = Loader.newExecutor(threadName);
    }

    public synchronized void enqueue(final Loader.Loadable loadable, final Loader.Callback callback) {
        queued.add(loadable);
        executor.execute(() -> {
            synchronized (LoaderSingleThreadDispatcher.this) {
                // Leaving the queue as it starts means cancel() reaches only loads that have not
                // begun.
                queued.remove(loadable);
            }
            Loader.run(loadable, callback);
        });
    }

    public synchronized void cancel() {
        // Canceled loadables still run when their turn comes; Loader.run then reports
        // onLoadCanceled.
        for (Loader.Loadable loadable : queued) {
            loadable.cancelLoad();
        }
        queued.clear();
    }
}
