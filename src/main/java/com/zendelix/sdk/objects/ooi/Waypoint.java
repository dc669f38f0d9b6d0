/*
 * Mutable title and location pair for a point on a route. Both are null until set.
 */
package com.zendelix.sdk.objects.ooi;

import com.zendelix.sdk.objects.ApiLocation;

/** A named point along a route. */
public class Waypoint {

    private String title;
    private ApiLocation point;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public ApiLocation getPoint() {
        return point;
    }

    public void setPoint(ApiLocation point) {
        this.point = point;
    }
}
