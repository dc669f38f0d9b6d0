package com.zendelix.sdk.objects.ooi;

/** Labels a tour can carry. */
public enum Label {
    PREMIUM, TOP, FAMILY_FRIENDLY
}
