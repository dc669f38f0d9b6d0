package com.zendelix.sdk.api;

import com.zendelix.sdk.BaseRequest;

public final class RequestFactory {

    private RequestFactory() {
    }

    /** A request that answers the given value. */
    public static <T> BaseRequest<T> createResultRequest(T result) {
        return new BaseRequest<>(() -> result);
    }
}
