/*
 * Turns a list of ApiLocations into an elevation profile and lets the user pick points on it.
 * setPoints copies the geometry, and rebuild derives the drawn points, their distances along the
 * route and a padded elevation range. x and y map distance and elevation into the padded plot
 * area, and onDraw paints fill, highlight, line, markers, user line, selection and labels from
 * that state. select turns a touch x back into a distance, finds the nearest drawn point by binary
 * search and tells the listeners. Setters that change the points rebuild first, and most others
 * just invalidate.
 */
package com.zendelix.showcase.content.verbose.views.elevationprofile;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.zendelix.sdk.objects.ApiLocation;
import com.zendelix.sdk.objects.geojson.GeoJsonFeatureCollection;
import com.zendelix.sdk.objects.ooi.Waypoint;
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet;
import com.zendelix.sdk.objects.ooi.verbose.Tour;
import com.zendelix.sdk.objects.ooi.verbose.Track;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import de.alpstein.alpregio.Neanderlandsteig.R;
import formatting.OoiFormatter;
import units.DensityUtils;

/**
 * Draws elevation over distance from a route's points. Touch selects the nearest point and reports it,
 * with a distance and elevation text, to the InteractionListeners.
 */
public class ElevationProfileView extends View {

    public interface InteractionListener {
        void onInteractionStart();

        void onInteractionEnd();

        void onLocationSelected(@Nullable ApiLocation location, @Nullable String text);
    }

    /** PERSISTENT keeps the selected point after the finger lifts; TRANSIENT clears it (reporting null). */
    public enum InteractionMode {
        PERSISTENT,
        TRANSIENT
    }

    /**
     * Mean Earth radius in metres, used by the haversine distance in metres().
     */
    private static final double EARTH_RADIUS = 6371008.8;
    private static final double SIMPLIFY_DISTANCE = 10; // metres between kept points
    private static final double MAX_MARKER_OFFSET = 250; // metres from the route for POIs and waypoints
    private static final double MIN_ELEVATION_SPAN = 20; // metres, so flat routes are not stretched
    /**
     * Wanted height, which onMeasure shrinks or overrides only when the parent's spec demands it.
     */
    private static final float DEFAULT_HEIGHT_DP = 160f;

    /**
     * Called in the order they were added; addInteractionListener keeps duplicates out.
     */
    private final List<InteractionListener> listeners = new ArrayList<>();
    private final OoiFormatter.NumberFormatter distanceFormatter;
    private final OoiFormatter.NumberFormatter elevationFormatter;
    /**
     * Marker and selection radius, also used as the gap around the plot area.
     */
    private final float dot;
    private final Paint linePaint = paint(0xFF1565C0, Paint.Style.STROKE);
    private final Paint fillPaint = paint(0x401565C0, Paint.Style.FILL);
    private final Paint highlightPaint = paint(0x80FF9800, Paint.Style.FILL);
    private final Paint selectionPaint = paint(0xFFD32F2F, Paint.Style.FILL_AND_STROKE);
    private final Paint userPaint = paint(0xFF2E7D32, Paint.Style.STROKE);
    private final Paint poiPaint = paint(0xFF6A1B9A, Paint.Style.FILL);
    private final Paint waypointPaint = paint(0xFF00838F, Paint.Style.FILL);
    private final Paint textPaint = paint(0xDE000000, Paint.Style.FILL);

    /**
     * The unfiltered copy, kept so rebuild can run again when simplification is toggled.
     */
    private List<ApiLocation> source = Collections.emptyList();
    // Points with altitude (after simplification) and their distance along the route in metres.
    private final List<ApiLocation> points = new ArrayList<>();
    /**
     * distances[i] belongs to points.get(i) and never decreases, which nearestIndex's binary
     * search needs.
     */
    private double[] distances = new double[0];
    /**
     * Kept at least MIN_ELEVATION_SPAN apart by rebuild, so y never divides by zero.
     */
    private double minElevation;
    private double maxElevation;
    private List<ApiLocation> pois = Collections.emptyList();
    private List<ApiLocation> waypoints = Collections.emptyList();
    private boolean withWayInfo;
    private boolean withPois;
    private boolean withWaypoints;
    private boolean isStatic;
    private boolean simplificationEnabled;
    private InteractionMode interactionMode = InteractionMode.PERSISTENT;
    /**
     * -1 for no selection, otherwise an index into points; rebuild resets it because indexes
     * change.
     */
    private int selected = -1;
    /**
     * NaN turns the highlight off, since any comparison with NaN is false.
     */
    private double highlightStart = Double.NaN; // fractions of the route length
    private double highlightEnd = Double.NaN;
    private double userDistance = Double.NaN; // metres

    public ElevationProfileView(Context context) {
        super(context);
        OoiFormatter formatter = OoiFormatter.builder(context);
        distanceFormatter = formatter.distanceFormatter();
        elevationFormatter = formatter.elevationFormatter();
        dot = DensityUtils.dpToPx(context, 4f);
        float stroke = DensityUtils.dpToPx(context, 2f);
        linePaint.setStrokeWidth(stroke);
        selectionPaint.setStrokeWidth(stroke / 2);
        userPaint.setStrokeWidth(stroke);
        // Sp units follow the user's font scale.
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
    }

    private static Paint paint(int color, Paint.Style style) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setStyle(style);
        return paint;
    }

    public void addInteractionListener(InteractionListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void setData(Tour tour) {
        setPoints(tour.getGeometry());
    }

    public void setData(Track track) {
        setPoints(track.getGeometry());
    }

    /** Shows the template's line; a user location is placed on it as the user distance (else none). */
    public void applyTemplate(GeoJsonFeatureCollection template, @Nullable ApiLocation userLocation) {
        setPoints(template.getCoordinates());
        // No distance limit here, unlike markers: a user far off the route is placed at the
        // closest drawn point.
        int index = userLocation == null ? -1 : nearestPoint(userLocation);
        // -1 (no location, or no points) becomes NaN, which hides the user line.
        setUserDistance(index < 0 ? Double.NaN : distances[index]);
    }

    private void setPoints(@Nullable List<ApiLocation> geometry) {
        // The list is copied, so later changes to the caller's list need another setData to show.
        source = geometry == null ? Collections.emptyList() : new ArrayList<>(geometry);
        rebuild();
    }

    /** Distances run over every valid point; only points with altitude are drawn. Clears the selection. */
    private void rebuild() {
        points.clear();
        List<Double> along = new ArrayList<>();
        double total = 0;
        ApiLocation previous = null;
        ApiLocation lastKept = null;
        for (int i = 0; i < source.size(); i++) {
            ApiLocation point = source.get(i);
            if (point == null || !point.isValid()) {
                continue;
            }
            // Distance grows over every valid point, also those dropped below; for A, B without
            // altitude, C, the distance at C is AB + BC, not AC.
            total += previous == null ? 0 : metres(previous, point);
            previous = point;
            boolean last = i == source.size() - 1;
            // Points without altitude are skipped; with simplification, so are points under 10 m
            // from the last kept one, except the final source entry. From a kept point, points 4 m
            // and 9 m away are dropped and one 12 m away is kept.
            if (!Double.isFinite(point.getAltitude())
                    || simplificationEnabled && lastKept != null && !last && metres(lastKept, point) < SIMPLIFY_DISTANCE) {
                continue;
            }
            points.add(point);
            along.add(total);
            lastKept = point;
        }
        // Copied into a primitive array for Arrays.binarySearch.
        distances = new double[along.size()];
        // With no points the loop leaves these at their starting values; max - min is then
        // -Infinity, so the span check below gives a range of -10 to 10.
        minElevation = Double.MAX_VALUE;
        maxElevation = -Double.MAX_VALUE;
        for (int i = 0; i < distances.length; i++) {
            distances[i] = along.get(i);
            minElevation = Math.min(minElevation, points.get(i).getAltitude());
            maxElevation = Math.max(maxElevation, points.get(i).getAltitude());
        }
        // Example: elevations 100 to 108 m span 8 m, so the range becomes 94 to 114 m around the
        // middle of 104 m.
        if (maxElevation - minElevation < MIN_ELEVATION_SPAN) {
            double middle = (minElevation + maxElevation) / 2;
            minElevation = middle - MIN_ELEVATION_SPAN / 2;
            maxElevation = middle + MIN_ELEVATION_SPAN / 2;
        }
        // Old indexes point at different points now.
        selected = -1;
        invalidate();
    }

    public void setSimplificationEnabled(boolean enabled) {
        // An unchanged value skips the rebuild.
        if (enabled != simplificationEnabled) {
            simplificationEnabled = enabled;
            rebuild();
        }
    }

    /**
     * Only the coordinates are kept; snapping them to the route happens at draw time.
     */
    public void setPois(List<OoiSnippet> pois) {
        List<ApiLocation> locations = new ArrayList<>();
        for (OoiSnippet poi : pois) {
            if (poi.getPoint() != null) {
                locations.add(poi.getPoint());
            }
        }
        this.pois = locations;
        invalidate();
    }

    public void setWaypoints(List<Waypoint> waypoints) {
        List<ApiLocation> locations = new ArrayList<>();
        for (Waypoint waypoint : waypoints) {
            if (waypoint.getPoint() != null) {
                locations.add(waypoint.getPoint());
            }
        }
        this.waypoints = locations;
        invalidate();
    }

    /** Axis labels: highest and lowest elevation, route length. */
    public void setWithWayInfo(boolean withWayInfo) {
        this.withWayInfo = withWayInfo;
        invalidate();
    }

    /** POIs within 250 m of the route are marked on the profile. */
    public void setWithPois(boolean withPois) {
        this.withPois = withPois;
        invalidate();
    }

    public void setWithWaypoints(boolean withWaypoints) {
        this.withWaypoints = withWaypoints;
        invalidate();
    }

    /** A static profile ignores touch. */
    public void setStatic(boolean isStatic) {
        this.isStatic = isStatic;
    }

    public void setInteractionMode(InteractionMode interactionMode) {
        this.interactionMode = interactionMode;
    }

    /** Metres along the route where the user is, marked by a line; NaN for none. */
    public void setUserDistance(double userDistance) {
        this.userDistance = userDistance;
        invalidate();
    }

    /** Highlights the part between two fractions of the route length (0..1), e.g. 0.25 to 0.5. */
    public void highlightRange(double start, double end) {
        highlightStart = start;
        highlightEnd = end;
        invalidate();
    }

    public void resetSelection() {
        selected = -1;
        invalidate();
    }

    /**
     * The distance of the last drawn point, so trailing points without altitude do not add to the
     * length.
     */
    private double length() {
        return distances.length == 0 ? 0 : distances[distances.length - 1];
    }

    private boolean hasProfile() {
        // Two points and a nonzero length are needed, or x would divide by zero.
        return points.size() > 1 && length() > 0;
    }

    private static double metres(ApiLocation a, ApiLocation b) {
        double lat1 = Math.toRadians(a.getLatitude());
        double lat2 = Math.toRadians(b.getLatitude());
        double sinLat = Math.sin((lat2 - lat1) / 2);
        double sinLng = Math.sin(Math.toRadians(b.getLongitude() - a.getLongitude()) / 2);
        double h = sinLat * sinLat + Math.cos(lat1) * Math.cos(lat2) * sinLng * sinLng;
        // Haversine formula; min(1, ...) keeps rounding from pushing the asin argument above 1.
        return 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    /** Index of the profile point closest to location, -1 without points. */
    private int nearestPoint(ApiLocation location) {
        int best = -1;
        double bestMetres = Double.MAX_VALUE;
        for (int i = 0; i < points.size(); i++) {
            double m = metres(points.get(i), location);
            if (m < bestMetres) {
                bestMetres = m;
                best = i;
            }
        }
        return best;
    }

    /** Index of the profile point closest to a distance along the route. */
    private int nearestIndex(double distance) {
        // A miss returns -(insertion point) - 1. With distances {0, 100, 250} and 180 m it returns
        // -3, so i = 2; 180 - 100 = 80 is more than 250 - 180 = 70, giving index 2. A tie picks
        // the earlier point.
        int i = Arrays.binarySearch(distances, distance);
        if (i >= 0) {
            return i;
        }
        i = -i - 1;
        if (i == 0) {
            return 0;
        }
        if (i >= distances.length) {
            return distances.length - 1;
        }
        return distance - distances[i - 1] <= distances[i] - distance ? i - 1 : i;
    }

    private RectF plotArea() {
        // One and a half text heights are kept above and below for the labels.
        float label = withWayInfo ? textPaint.getTextSize() * 1.5f : 0;
        return new RectF(getPaddingLeft() + dot, getPaddingTop() + label + dot,
                getWidth() - getPaddingRight() - dot, getHeight() - getPaddingBottom() - label - dot);
    }

    private float x(RectF area, double distance) {
        // The fraction is clamped to 0..1, so a distance past the end, such as 1200 m on a 1000 m
        // route, lands on the right edge.
        return area.left + (float) (Math.max(0, Math.min(1, distance / length())) * area.width());
    }

    private float y(RectF area, double elevation) {
        // The lowest elevation maps to the bottom, since canvas y grows downwards.
        return area.bottom - (float) ((elevation - minElevation) / (maxElevation - minElevation) * area.height());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = Math.round(DensityUtils.dpToPx(getContext(), DEFAULT_HEIGHT_DP));
        // The width is whatever the parent offers; resolveSize uses the parent's exact height,
        // caps 160 dp at its limit, or keeps 160 dp when unconstrained.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        RectF area = plotArea();
        // Nothing is drawn without a profile or when padding and labels leave no room.
        if (!hasProfile() || area.width() <= 0 || area.height() <= 0) {
            return;
        }
        Path line = new Path();
        for (int i = 0; i < points.size(); i++) {
            float x = x(area, distances[i]);
            float y = y(area, points.get(i).getAltitude());
            if (i == 0) {
                line.moveTo(x, y);
            } else {
                line.lineTo(x, y);
            }
        }
        // Closing the line down to the bottom corners gives the area under the profile for fill
        // and highlight.
        Path fill = new Path(line);
        fill.lineTo(area.right, area.bottom);
        fill.lineTo(area.left, area.bottom);
        fill.close();
        canvas.drawPath(fill, fillPaint);
        if (highlightStart < highlightEnd) {
            canvas.save();
            // Fractions become metres through the length: 0.25 to 0.5 of a 4000 m route clips to
            // 1000 m to 2000 m.
            canvas.clipRect(x(area, highlightStart * length()), area.top, x(area, highlightEnd * length()), area.bottom);
            canvas.drawPath(fill, highlightPaint);
            canvas.restore();
        }
        canvas.drawPath(line, linePaint);
        if (withPois) {
            drawMarkers(canvas, area, pois, poiPaint);
        }
        if (withWaypoints) {
            drawMarkers(canvas, area, waypoints, waypointPaint);
        }
        // Drawn after the markers so the user line stays visible on top.
        if (!Double.isNaN(userDistance)) {
            float x = x(area, userDistance);
            canvas.drawLine(x, area.top, x, area.bottom, userPaint);
        }
        if (selected >= 0) {
            float x = x(area, distances[selected]);
            canvas.drawLine(x, area.top, x, area.bottom, selectionPaint);
            canvas.drawCircle(x, y(area, points.get(selected).getAltitude()), dot, selectionPaint);
        }
        if (withWayInfo) {
            float below = area.bottom + dot + textPaint.getTextSize();
            // The top label sits above the plot, its descent lifted clear of the gap.
            canvas.drawText(elevationFormatter.format(maxElevation).toString(), area.left, area.top - dot - textPaint.descent(), textPaint);
            canvas.drawText(elevationFormatter.format(minElevation).toString(), area.left, below, textPaint);
            String length = distanceFormatter.format(length()).toString();
            canvas.drawText(length, area.right - textPaint.measureText(length), below, textPaint);
        }
    }

    private void drawMarkers(Canvas canvas, RectF area, List<ApiLocation> locations, Paint paint) {
        for (ApiLocation location : locations) {
            // Each marker snaps to its nearest drawn point and is only drawn when that point lies
            // within MAX_MARKER_OFFSET.
            int i = nearestPoint(location);
            if (i >= 0 && metres(points.get(i), location) <= MAX_MARKER_OFFSET) {
                canvas.drawCircle(x(area, distances[i]), y(area, points.get(i).getAltitude()), dot, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isStatic || !hasProfile()) {
            // Returning false on the first down means this view gets no further events of that
            // gesture.
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    // Stops a scrolling parent from taking over the move events while the finger
                    // drags along the profile.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                for (InteractionListener listener : listeners) {
                    listener.onInteractionStart();
                }
                select(event.getX());
                break;
            case MotionEvent.ACTION_MOVE:
                select(event.getX());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // In TRANSIENT mode the selection is cleared and null is reported before
                // onInteractionEnd; PERSISTENT leaves both untouched.
                if (interactionMode == InteractionMode.TRANSIENT) {
                    resetSelection();
                    for (InteractionListener listener : listeners) {
                        listener.onLocationSelected(null, null);
                    }
                }
                for (InteractionListener listener : listeners) {
                    listener.onInteractionEnd();
                }
                break;
            default:
                break;
        }
        return true;
    }

    /** Selects the point nearest to x and reports it when it changed. */
    private void select(float x) {
        RectF area = plotArea();
        if (area.width() <= 0) {
            return;
        }
        // Example: area left 10 px, width 200 px, length 2000 m, touch at 60 px gives 0.25 × 2000
        // = 500 m. A touch outside the plot gives a distance nearestIndex clamps to the first or
        // last point.
        int index = nearestIndex((x - area.left) / area.width() * length());
        // Moving within the same point does not report it again.
        if (index == selected) {
            return;
        }
        selected = index;
        invalidate();
        ApiLocation point = points.get(index);
        // The selection text combines the formatted distance along the route and the point's
        // elevation.
        String text = getContext().getString(R.string.elevation_profile_selection,
                distanceFormatter.format(distances[index]), elevationFormatter.format(point.getAltitude()));
        for (InteractionListener listener : listeners) {
            listener.onLocationSelected(point, text);
        }
    }
}
