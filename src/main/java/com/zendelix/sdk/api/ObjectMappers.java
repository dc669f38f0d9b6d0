package com.zendelix.sdk.api;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

/** The SDK's Jackson mappers: a lenient shared one and a validating one that rejects unknown properties. */
public final class ObjectMappers {

    private static final ObjectMapper SHARED =
            new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    private static final ObjectMapper VALIDATING =
            new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, true);

    private ObjectMappers() {
    }

    public static ObjectMapper getSharedMapper() {
        return SHARED;
    }

    public static ObjectMapper getSharedValidatingMapper() {
        return VALIDATING;
    }
}
