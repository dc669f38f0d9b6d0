/*
 * Full form of a tour as a mutable bean: labels, premium metadata, server metrics, the user's
 * client edit and an ordered point geometry, with apply routing it to handle(Tour). The lists
 * start empty, while meta, metrics and clientEdit start null. Reading premium access therefore
 * needs null checks on meta and premium before userAccess.
 */
package com.zendelix.sdk.objects.ooi.verbose;

import com.zendelix.sdk.objects.ApiLocation;
import com.zendelix.sdk.objects.ooi.Label;
import com.zendelix.sdk.objects.ooi.Metrics;
import com.zendelix.sdk.objects.ooi.TourClientEdit;

import java.util.ArrayList;
import java.util.List;

/** A tour: labels, premium access, metrics, the user's edits and the geometry (points with altitude, in order). */
public class Tour extends OoiDetailed {

    private List<Label> labels = new ArrayList<>();
    private Meta meta;
    private Metrics metrics;
    /**
     * Holds the user's own metrics apart from the server metrics above. Nothing in this class
     * merges the two.
     */
    private TourClientEdit clientEdit;
    /**
     * Points in route order. An ApiLocation's altitude is NaN where it is unknown.
     */
    private List<ApiLocation> geometry = new ArrayList<>();

    @Override
    public void apply(OoiDetailedAction action) {
        action.handle(this);
    }

    /**
     * Linear contains over the label list, so duplicate entries make no difference.
     */
    public boolean hasLabel(Label label) {
        return labels.contains(label);
    }

    public List<Label> getLabels() {
        return labels;
    }

    public void setLabels(List<Label> labels) {
        this.labels = labels;
    }

    public Meta getMeta() {
        return meta;
    }

    public void setMeta(Meta meta) {
        this.meta = meta;
    }

    public Metrics getMetrics() {
        return metrics;
    }

    public void setMetrics(Metrics metrics) {
        this.metrics = metrics;
    }

    public TourClientEdit getClientEdit() {
        return clientEdit;
    }

    public void setClientEdit(TourClientEdit clientEdit) {
        this.clientEdit = clientEdit;
    }

    public List<ApiLocation> getGeometry() {
        return geometry;
    }

    public void setGeometry(List<ApiLocation> geometry) {
        this.geometry = geometry;
    }

    public static class Meta {
        private Premium premium;

        public Premium getPremium() {
            return premium;
        }

        public void setPremium(Premium premium) {
            this.premium = premium;
        }
    }

    public static class Premium {
        /**
         * The boxed Boolean keeps three states: true, false, and null for not known.
         */
        private Boolean userAccess;

        /** Whether the signed-in user may see the premium content; null when unknown. */
        public Boolean isUserAccess() {
            return userAccess;
        }

        public void setUserAccess(Boolean userAccess) {
            this.userAccess = userAccess;
        }
    }
}
