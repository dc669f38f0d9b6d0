/*
 * Immutable latitude, longitude and altitude. A missing altitude is stored as NaN, both through
 * the two-argument constructor and when JSON omits or nulls the altitude field.
 */
package com.zendelix.sdk.objects;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

/** A geographic point; altitude in metres, NaN when unknown. */
public class ApiLocation {

    private final double latitude;
    private final double longitude;
    private final double altitude;

    public ApiLocation(double latitude, double longitude) {
        this(latitude, longitude, Double.NaN);
    }

    public ApiLocation(double latitude, double longitude, double altitude) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
    }

    /**
     * Jackson builds instances through this factory. Altitude is a boxed Double, so an absent or
     * null field arrives as null and becomes NaN.
     */
    @JsonCreator
    static ApiLocation fromJson(@JsonProperty("latitude") double latitude, @JsonProperty("longitude") double longitude,
                                @JsonProperty("altitude") Double altitude) {
        return new ApiLocation(latitude, longitude, altitude == null ? Double.NaN : altitude);
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getAltitude() {
        return altitude;
    }

    @JsonIgnore
    public boolean isValid() {
        // NaN or infinite coordinates fail, as do latitude 91 or longitude -180.5. The bounds 90
        // and 180 themselves pass. Altitude is not checked.
        return Double.isFinite(latitude) && Double.isFinite(longitude)
                && Math.abs(latitude) <= 90 && Math.abs(longitude) <= 180;
    }
}
