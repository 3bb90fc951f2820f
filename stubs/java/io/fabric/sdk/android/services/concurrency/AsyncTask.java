// Stand-in for Fabric's io.fabric.sdk.android.services.concurrency.AsyncTask (its copy of Android's AsyncTask).
package io.fabric.sdk.android.services.concurrency;

public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {
}
