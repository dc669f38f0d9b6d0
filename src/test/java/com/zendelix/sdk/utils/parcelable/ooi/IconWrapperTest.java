/*
 * Checks that an Icon written through IconWrapper into a Parcel comes back the same through
 * CREATOR, including a field that was never set.
 */
package com.zendelix.sdk.utils.parcelable.ooi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Parcel;

import com.zendelix.sdk.objects.category.Icon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IconWrapperTest {

    /** Url, color and name come back in their places through CREATOR; a null field stays null. */
    @Test
    public void iconSurvivesParcelRoundTrip() {
        Icon icon = roundTrip(Icon.builder().url("https://img.example.org/hut.png").color("#aa3300").name("hut").build());
        assertEquals("https://img.example.org/hut.png", icon.getUrl());
        assertEquals("#aa3300", icon.getColor());
        assertEquals("hut", icon.getName());
        Icon partial = roundTrip(Icon.builder().url("u").name("peak").build());
        assertNull(partial.getColor());
        assertEquals("peak", partial.getName());
    }

    /**
     * Rewinding the data position to zero is needed because writing leaves it at the end, and
     * reading from there would find no data. The parcel is recycled in finally even when an
     * assertion inside fails.
     */
    private static Icon roundTrip(Icon icon) {
        Parcel parcel = Parcel.obtain();
        try {
            new IconWrapper(icon).writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return IconWrapper.CREATOR.createFromParcel(parcel).getWrapped();
        } finally {
            parcel.recycle();
        }
    }
}
