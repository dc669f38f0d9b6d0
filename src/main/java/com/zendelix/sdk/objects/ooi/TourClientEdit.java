package com.zendelix.sdk.objects.ooi;

/** The user's own edits of a tour; its metrics win over the server's. */
public class TourClientEdit {

    private Metrics metrics;

    public Metrics getMetrics() {
        return metrics;
    }

    public void setMetrics(Metrics metrics) {
        this.metrics = metrics;
    }
}
