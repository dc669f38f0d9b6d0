package com.zendelix.sdk;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.Nullable;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** A unit of SDK work: sync() on the calling thread, async() on the shared executor with the result on the main thread. */
public class BaseRequest<T> {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private final Callable<T> work;

    public BaseRequest(Callable<T> work) {
        this.work = work;
    }

    /** The result, or null when the work failed. */
    @Nullable
    public T sync() {
        try {
            return work.call();
        } catch (Exception e) {
            Log.w("OAX", "request failed", e);
            return null;
        }
    }

    public void async(@Nullable ResultListener<T> listener) {
        EXECUTOR.execute(() -> {
            T result = sync();
            if (listener != null) {
                new Handler(Looper.getMainLooper()).post(() -> listener.onResult(result));
            }
        });
    }
}
