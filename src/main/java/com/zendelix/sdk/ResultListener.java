/*
 * Receives an async request's result on the main thread; the result is null when the work failed.
 */
package com.zendelix.sdk;

public interface ResultListener<T> {
    void onResult(T result);
}
