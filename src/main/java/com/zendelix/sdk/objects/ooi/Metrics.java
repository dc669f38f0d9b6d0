/*
 * Plain holder of route metrics, grouped into duration, elevation and distance objects plus a flat
 * length. Every value is boxed, so an absent value stays null rather than 0.
 */
package com.zendelix.sdk.objects.ooi;

/** Route metrics; every value is null when unknown. Durations in minutes, lengths in metres. */
public class Metrics {

    /**
     * Each group object may itself be null, so reading, for example, the elevation ascent needs
     * two null checks.
     */
    private Duration duration;
    private Elevation elevation;
    private Distance distance;
    /**
     * Boxed Double, so an unknown length is null and is not mistaken for a zero-metre route.
     */
    private Double length;

    public Duration getDuration() {
        return duration;
    }

    public void setDuration(Duration duration) {
        this.duration = duration;
    }

    public Elevation getElevation() {
        return elevation;
    }

    public void setElevation(Elevation elevation) {
        this.elevation = elevation;
    }

    public Distance getDistance() {
        return distance;
    }

    public void setDistance(Distance distance) {
        this.distance = distance;
    }

    public Double getLength() {
        return length;
    }

    public void setLength(Double length) {
        this.length = length;
    }

    public static class Duration {
        /**
         * Both durations are in minutes and can be null independently.
         */
        private Double moving;
        private Double minimal;

        public Double getMoving() {
            return moving;
        }

        public void setMoving(Double moving) {
            this.moving = moving;
        }

        public Double getMinimal() {
            return minimal;
        }

        public void setMinimal(Double minimal) {
            this.minimal = minimal;
        }
    }

    public static class Elevation {
        /**
         * Ascent and descent are separate metre totals, and either can be null while the other is
         * set.
         */
        private Double ascent;
        private Double descent;

        public Double getAscent() {
            return ascent;
        }

        public void setAscent(Double ascent) {
            this.ascent = ascent;
        }

        public Double getDescent() {
            return descent;
        }

        public void setDescent(Double descent) {
            this.descent = descent;
        }
    }

    public static class Distance {
        /**
         * In metres. Callers check the Distance object for null and then track.
         */
        private Double track;

        public Double getTrack() {
            return track;
        }

        public void setTrack(Double track) {
            this.track = track;
        }
    }
}
