/*
 * Full form of a recorded track: metrics, which may be null, and an ordered point list that starts
 * empty. apply routes it to handle(Track).
 */
package com.zendelix.sdk.objects.ooi.verbose;

import com.zendelix.sdk.objects.ApiLocation;
import com.zendelix.sdk.objects.ooi.Metrics;

import java.util.ArrayList;
import java.util.List;

/** A recorded track: metrics and geometry (points with altitude, in order). */
public class Track extends OoiDetailed {

    private Metrics metrics;
    /**
     * Starts empty, so a track without geometry reads as zero points, not null.
     */
    private List<ApiLocation> geometry = new ArrayList<>();

    @Override
    public void apply(OoiDetailedAction action) {
        action.handle(this);
    }

    public Metrics getMetrics() {
        return metrics;
    }

    public void setMetrics(Metrics metrics) {
        this.metrics = metrics;
    }

    public List<ApiLocation> getGeometry() {
        return geometry;
    }

    public void setGeometry(List<ApiLocation> geometry) {
        this.geometry = geometry;
    }
}
