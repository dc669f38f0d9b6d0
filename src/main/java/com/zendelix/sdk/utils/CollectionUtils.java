package com.zendelix.sdk.utils;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public final class CollectionUtils {

    private CollectionUtils() {
    }

    /** A mutable list holding the item, empty for null. */
    public static <T> List<T> wrap(@Nullable T item) {
        List<T> list = new ArrayList<>();
        if (item != null) {
            list.add(item);
        }
        return list;
    }
}
