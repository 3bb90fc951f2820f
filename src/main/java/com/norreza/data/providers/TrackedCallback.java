/*
 * Decorates a Retrofit callback. Each instance stays in a static list from construction until its
 * call finishes, so cancelByTag can find and cancel every pending call that shares a tag. Results
 * are forwarded to the delegate, except a failure that arrives after cancellation.
 */
package com.norreza.data.providers;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Wraps a callback and keeps it registered until the call completes,
 * so pending calls can be cancelled by their tag.
 */
public class TrackedCallback<T> implements Callback<T> {
    private final Callback<T> delegate;
    private Context context;
    /**
     * Set only by cancelByTag, so the failure Retrofit reports for a cancelled call is not
     * forwarded.
     */
    private boolean cancelled = false;
    private static List<TrackedCallback> pendingCalls = new ArrayList<>();
    private Object tag = null;
    private Call call;

    public TrackedCallback(Context ctx, Callback<T> delegate, Call call, Object tag) {
        this.context = ctx;
        this.delegate = delegate;
        this.tag = tag;
        this.call = call;
        pendingCalls.add(this);
    }

    public static void cancelByTag(Object tag) {
        if (tag == null) {
            return;
        }
        Iterator<TrackedCallback> i = pendingCalls.iterator();
        while (i.hasNext()) {
            TrackedCallback call = i.next();
            // equals is called on the argument, so entries with a null tag never match. For
            // example, cancelling the suggestion tag cancels every pending suggestion call and
            // leaves calls with other tags registered.
            if (tag.equals(call.tag)) {
                call.cancelled = true;
                call.call.cancel();
                // Removing through the iterator avoids a ConcurrentModificationException while
                // walking the list.
                i.remove();
            }
        }
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        delegate.onResponse(call, response);
        // Deregistration follows the delegate call; remove does nothing if cancelByTag already
        // took the entry out.
        pendingCalls.remove(this);
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        if (!cancelled) {
            delegate.onFailure(call, t);
        }
        pendingCalls.remove(this);
    }
}
