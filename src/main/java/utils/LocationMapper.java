package utils;

import android.location.Location;

import androidx.annotation.Nullable;

import com.zendelix.sdk.objects.ApiLocation;

public final class LocationMapper {

    private LocationMapper() {
    }

    /** The device location as an SDK location (with altitude when known); null when it is not a valid position. */
    @Nullable
    public static ApiLocation toApiLocation(Location location) {
        ApiLocation result = location.hasAltitude()
                ? new ApiLocation(location.getLatitude(), location.getLongitude(), location.getAltitude())
                : new ApiLocation(location.getLatitude(), location.getLongitude());
        return result.isValid() ? result : null;
    }
}
