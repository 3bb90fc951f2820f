package com.belbelix.sdk.mediation;

import android.os.SystemClock;

/**
 * How long an adapter spent fetching its resources from the CDN.
 */
public class Latency {

    public final long cdnMillis;

    private Latency(long cdnMillis) {
        this.cdnMillis = cdnMillis;
    }

    @Override
    public String toString() {
        return "cdn:" + cdnMillis + "ms";
    }

    public static class Builder {

        private long cdnStart;
        private long cdnMillis;

        public Builder startCdnMeasure() {
            // elapsedRealtime is monotonic, so wall clock changes do not skew the measure.
            cdnStart = SystemClock.elapsedRealtime();
            return this;
        }

        public Builder stopCdnMeasure() {
            // A stop without a start keeps the last value, 0 at first; clearing cdnStart makes a
            // second stop a no-op. Example: start at 10,000 and stop at 10,250 give "cdn:250ms".
            if (cdnStart > 0) {
                cdnMillis = SystemClock.elapsedRealtime() - cdnStart;
                cdnStart = 0;
            }
            return this;
        }

        public Latency build() {
            return new Latency(cdnMillis);
        }
    }
}
