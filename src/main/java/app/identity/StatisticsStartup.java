/*
 * Runs the startup fetch of advertising-ID data on a worker thread and reports the result through
 * an optional callback. start() blocks until the worker finishes, then sets the complete flag. It
 * then hands the result to the callback, passing null if the fetch threw.
 */
package app.identity;

import android.content.Context;

import java.util.concurrent.atomic.AtomicBoolean;

import collectors.StartupResult;
import storage.DataCache;

public class StatisticsStartup {

    public static interface AdIdCallback {
        void onAdIdReady(StartupResult adId);
    }

    public final Context context;
    /**
     * Becomes true only after the worker thread has ended, so a true value from getComplete means
     * the result is final.
     */
    public AtomicBoolean complete = new AtomicBoolean(false);
    /**
     * Must be assigned before start() to receive the result; it is read once, at the end.
     */
    public AdIdCallback callback;
    public String TAG = "YzStatisticsStartup";

    public StatisticsStartup(Context context, DataCache dataCache) {
        this.context = context;
    }

    private class ResultHolder {

        private StartupResult adId;

        public StartupResult getAdId() {
            return adId;
        }

        public void setAdId(StartupResult adId) {
            this.adId = adId;
        }

    }

    public AtomicBoolean getComplete() {
        return complete;
    }

    public void start() {

        final ResultHolder holder = new ResultHolder();


        Thread adIdThread = new Thread() {

            @Override
            public void run() {
                AnalyticsLogger.logDebug(TAG, "Starting advertising id retrieval");
                StartupResult adId = null;
                try {
                    adId = StartupResult.fetch(context);
                    holder.setAdId(adId);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                AnalyticsLogger.logDebug(TAG, "Completed advertising id retrieval");
            }
        };
        try {
            adIdThread.start();
            // Joining right after starting means the caller waits as long as the fetch takes, as
            // if it ran inline. holder is written before the thread ends and read after join, so
            // this thread sees the value.
            adIdThread.join();
        } catch (Exception ex) {
            AnalyticsLogger.logDebug(TAG, "Error on retrieving ad id + referral "+ ex.getLocalizedMessage());
        }
        AnalyticsLogger.logDebug(TAG, "Set complete");
        // Set even when the fetch failed or the join was interrupted.
        complete.set(true);

        if (callback != null) {
            callback.onAdIdReady(holder.getAdId());
        }
    }

}
