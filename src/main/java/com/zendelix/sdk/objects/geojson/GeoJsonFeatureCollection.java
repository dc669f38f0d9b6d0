/*
 * Jackson-bound model of a GeoJSON collection whose geometries hold position arrays, with unknown
 * JSON properties skipped at every level. getCoordinates flattens the positions of all features
 * into ApiLocation points, turning GeoJSON's longitude-first order into latitude-first.
 */
package com.zendelix.sdk.objects.geojson;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.zendelix.sdk.objects.ApiLocation;

import java.util.ArrayList;
import java.util.List;

/** GeoJSON features with LineString geometries; coordinates are [lng, lat, alt]. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GeoJsonFeatureCollection {

    /**
     * Starts empty, so a document without a features field yields no points.
     */
    private List<Feature> features = new ArrayList<>();

    public List<Feature> getFeatures() {
        return features;
    }

    public void setFeatures(List<Feature> features) {
        this.features = features;
    }

    /** All line points of all features, in order; altitude NaN where a position has none. */
    @JsonIgnore
    public List<ApiLocation> getCoordinates() {
        List<ApiLocation> points = new ArrayList<>();
        for (Feature feature : features) {
            // Features without a geometry or without coordinates are skipped instead of failing.
            if (feature.geometry == null || feature.geometry.coordinates == null) continue;
            for (List<Double> c : feature.geometry.coordinates) {
                // [11.4, 47.2, 900] becomes latitude 47.2, longitude 11.4, altitude 900, and
                // [11.4, 47.2] gets altitude NaN. Each position needs at least two numbers.
                points.add(new ApiLocation(c.get(1), c.get(0), c.size() > 2 ? c.get(2) : Double.NaN));
            }
        }
        return points;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Feature {
        private Geometry geometry;

        public Geometry getGeometry() {
            return geometry;
        }

        public void setGeometry(Geometry geometry) {
            this.geometry = geometry;
        }
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Geometry {
        private List<List<Double>> coordinates;

        public List<List<Double>> getCoordinates() {
            return coordinates;
        }

        public void setCoordinates(List<List<Double>> coordinates) {
            this.coordinates = coordinates;
        }
    }
}
