/*
 * Robolectric tests that start MainActivity, show the elevation profile inside a fragment and bind
 * tours or tracks to it. They then check the shown distance, time, clock icon, ascent and descent,
 * the handle's visibility, the paths drawn for a highlight, and the map marker placed by touching
 * the chart. Each test calls show() before bind(), because bind() needs the view that show()
 * stores. Touches need the drawer opened with tapHeader() first, so that the chart has a width.
 */
package com.zendelix.showcase.content.verbose.views.elevationprofile;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.mapbox.mapboxsdk.annotations.Marker;
import com.zendelix.sdk.objects.ApiLocation;
import com.zendelix.sdk.objects.ooi.Label;
import com.zendelix.sdk.objects.ooi.Metrics;
import com.zendelix.sdk.objects.ooi.TourClientEdit;
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed;
import com.zendelix.sdk.objects.ooi.verbose.Tour;
import com.zendelix.sdk.objects.ooi.verbose.Track;
import com.zendelix.showcase.MainActivity;
import com.zendelix.showcase.framework.ModuleFragment;
import com.zendelix.showcase.map.MapBoxFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import de.alpstein.alpregio.Neanderlandsteig.R;
import mapstyles.MapStyle;

@RunWith(RobolectricTestRunner.class)
public class OoiElevationProfileViewTest {

    /** A module fragment whose view is the elevation profile, with the map listener made by create(). */
    public static class Host extends ModuleFragment {
        OoiElevationProfileView view;

        /**
         * Builds the view with no attributes and registers the listener from create(this), which
         * ties chart touches to the activity's map.
         */
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
            view = new OoiElevationProfileView(requireContext(), null);
            view.addListener(OoiElevationProfileView.create(this));
            return view;
        }
    }

    private MainActivity activity;
    private OoiElevationProfileView view;
    private ElevationProfileView profile;

    private void show() {
        // setup() drives the activity to resumed and visible; idling the main looper runs the
        // fragment transaction, so host.view is set before it is read.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host host = new Host();
        activity.showFragment(host, "elevation");
        shadowOf(getMainLooper()).idle();
        view = host.view;
    }

    private void bind(OoiDetailed detailed) {
        // Idles after binding so posted pager work is done, then takes the first child of page 0
        // as the chart; a rebind reassigns profile.
        view.bindDetailed(null, null, null, detailed);
        shadowOf(getMainLooper()).idle();
        profile = (ElevationProfileView) ((ViewGroup) ((ViewGroup) view.findViewById(R.id.view_pager)).getChildAt(0)).getChildAt(0);
    }

    /**
     * Either time may be null, which lets the tests check which one the view prefers.
     */
    private static Metrics metrics(Double moving, Double minimal) {
        Metrics metrics = new Metrics();
        metrics.setDuration(new Metrics.Duration());
        metrics.getDuration().setMoving(moving);
        metrics.getDuration().setMinimal(minimal);
        return metrics;
    }

    private Tour tour() {
        Tour tour = new Tour();
        Metrics metrics = metrics(null, 150.0);
        metrics.setElevation(new Metrics.Elevation());
        metrics.getElevation().setAscent(420.0);
        metrics.getElevation().setDescent(380.0);
        metrics.setDistance(new Metrics.Distance());
        // 12345 m of track distance is shown as "12.3 km"; the length of 999 is not what appears.
        metrics.getDistance().setTrack(12345.0);
        metrics.setLength(999.0);
        tour.setMetrics(metrics);
        // Three points 0.01° of latitude apart with altitudes 100, 200 and 150; the last point, at
        // 51.27, is the one a touch at the right edge selects.
        tour.setGeometry(Arrays.asList(new ApiLocation(51.25, 6.97, 100), new ApiLocation(51.26, 6.97, 200),
                new ApiLocation(51.27, 6.97, 150)));
        return tour;
    }

    private String text(int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private int clockIcon() {
        // Reads the resource id that Robolectric records for the drawable, so the test can tell
        // the two clock icons apart.
        return shadowOf(((ImageView) view.findViewById(R.id.elevation_clock_image)).getDrawable()).getCreatedFromResId();
    }

    private void touch(float x) {
        // Sends a down then an up at the same x and at y = 10 straight to the chart, not through
        // the parent views.
        profile.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 10, 0));
        profile.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 10, 0));
    }

    private Marker marker() {
        // The one-element array carries the result out of the lambda; it stays null if no marker
        // has that id or the callback has not run by return.
        Marker[] found = new Marker[1];
        activity.getMapController().runWithMap(map -> found[0] = map.findMarker("elevation_profile_marker"));
        return found[0];
    }

    /** Opens or closes the drawer as the user does, by tapping the header. */
    private void tapHeader() {
        view.findViewById(R.id.elevation_profile_header_layout).performClick();
        // Advancing the clock by a second lets the drawer's open or close animation finish before
        // the asserts.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void bindsTourAndTouchPutsMarkerOnMap() {
        show();
        bind(tour());
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals("12.3 km", text(R.id.elevation_distance_text));
        // 150 minutes gives "2:30 h"; the moving time is null, so the plain clock icon is
        // expected.
        assertEquals("2:30 h", text(R.id.elevation_clock_text));
        assertEquals("2 hours 30 minutes", view.findViewById(R.id.elevation_clock_text).getContentDescription().toString());
        assertEquals(R.drawable.ic_clock_16dp, clockIcon());
        assertEquals("420 m", text(R.id.elevation_ascent_text));
        assertEquals("380 m", text(R.id.elevation_descent_text));
        tapHeader();
        assertTrue(view.isDrawerOpen());
        // The chart has a width only after the drawer opens, and the touch positions below are
        // computed from that width.
        assertTrue(profile.isShown() && profile.getWidth() > 0);

        touch(profile.getWidth() - 1);
        Marker marker = marker();
        // Two steps of 0.01° of latitude, about 1.11 km each, give "2.2 km"; 150 m is the last
        // point's altitude.
        assertEquals("2.2 km, 150 m", marker.getTitle());
        assertEquals(51.27, marker.getPosition().getLatitude(), 1e-9);
    }

    @Test
    public void durationPrecedenceAndClockIcon() {
        show();
        Track track = new Track();
        track.setMetrics(metrics(90.0, 60.0));
        // For a track, the moving time of 90 min beats the minimal 60, giving "1:30 h" and the
        // moving-time icon.
        bind(track);
        assertEquals("1:30 h", text(R.id.elevation_clock_text));
        assertEquals(R.drawable.ic_clock_moving_time_16dp, clockIcon());
        // The view does not see changes to the same object, so each change is followed by another
        // bind.
        track.getMetrics().getDuration().setMoving(null);
        bind(track);
        assertEquals("1:00 h", text(R.id.elevation_clock_text));
        assertEquals(R.drawable.ic_clock_16dp, clockIcon());

        // A tour shows the minimal time even with a moving time; a client edit wins only when positive.
        Tour tour = new Tour();
        tour.setMetrics(metrics(90.0, 60.0));
        TourClientEdit edit = new TourClientEdit();
        edit.setMetrics(metrics(null, 0.0));
        tour.setClientEdit(edit);
        bind(tour);
        assertEquals("1:00 h", text(R.id.elevation_clock_text));
        assertEquals(R.drawable.ic_clock_16dp, clockIcon());
        edit.getMetrics().getDuration().setMinimal(120.0);
        bind(tour);
        assertEquals("2:00 h", text(R.id.elevation_clock_text));
    }

    @Test
    public void premiumTourWithoutAccessHidesHandle() {
        show();
        Tour tour = tour();
        tour.setLabels(Collections.singletonList(Label.PREMIUM));
        tour.setMeta(new Tour.Meta());
        tour.getMeta().setPremium(new Tour.Premium());
        tour.getMeta().getPremium().setUserAccess(false);
        bind(tour);
        assertEquals(View.GONE, view.findViewById(R.id.elevation_profile_handler).getVisibility());
        // Without access only the handle goes; the metrics are still shown.
        assertEquals("2:30 h", text(R.id.elevation_clock_text));
        tour.getMeta().getPremium().setUserAccess(true);
        bind(tour);
        assertEquals(View.VISIBLE, view.findViewById(R.id.elevation_profile_handler).getVisibility());
    }

    private int drawnPaths() {
        // A fresh canvas on each call keeps the shadow's count of paths from adding up across
        // draws.
        Canvas canvas = new Canvas(Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888));
        profile.draw(canvas);
        return shadowOf(canvas).getPathPaintHistoryCount();
    }

    @Test
    public void highlightRangeOnlyWithinBounds() {
        show();
        bind(tour());
        // The drawer stays closed in this test, so an explicit layout gives the chart its 400 ×
        // 200 size.
        profile.layout(0, 0, 400, 200);
        int plain = drawnPaths();
        // Ranges that are empty, reversed, below 0, above 1, NaN, or empty at the end each leave
        // the drawing unchanged; only (0, 1) adds exactly one path.
        double[][] ignored = {{0.5, 0.5}, {0.6, 0.4}, {-0.1, 0.5}, {0.2, 1.1}, {Double.NaN, 0.5}, {1.0, 1.0}};
        for (double[] range : ignored) {
            view.highlightRange(range[0], range[1]);
            assertEquals(plain, drawnPaths());
        }
        view.highlightRange(0.0, 1.0);
        assertEquals(plain + 1, drawnPaths());
    }

    @Test
    public void drawerOpenAndCloseActivateAndDeactivateListeners() {
        show();
        bind(tour());
        MapBoxFragment map = (MapBoxFragment) activity.getMapController();
        tapHeader();
        // Touching near the left edge selects a point close to the start of the tour.
        touch(1);
        assertNotNull(marker());
        // Active: a style change reactivates, which removes the marker.
        map.setMapStyle(MapStyle.WINTER);
        assertNull(marker());

        touch(profile.getWidth() - 1);
        assertNotNull(marker());
        // Closing the drawer removes the marker that the last touch placed.
        tapHeader();
        assertFalse(view.isDrawerOpen());
        assertNull(marker());
        // Closing reset the selection, so the same point is reported again; inactive, a style change keeps it.
        touch(profile.getWidth() - 1);
        assertNotNull(marker());
        map.setMapStyle(MapStyle.SATELLITE);
        assertNotNull(marker());
    }

    @Test
    public void leavingElevationPageClearsMarker() throws Exception {
        show();
        bind(tour());
        // OoiElevationProfileView has no public way to add pages, so a second page is put in its adapter.
        OoiElevationProfileView.ViewPagerAdapter pages =
                new OoiElevationProfileView.ViewPagerAdapter(Arrays.asList((View) profile.getParent(), new View(activity)));
        // The private field is replaced as well as the pager's adapter, so that the view's own
        // state matches the pager.
        Field field = OoiElevationProfileView.class.getDeclaredField("pagerAdapter");
        field.setAccessible(true);
        field.set(view, pages);
        ((ViewPager) view.findViewById(R.id.view_pager)).setAdapter(pages);
        tapHeader();
        touch(1);
        assertNotNull(marker());
        // Moving to the second page clears the marker; the later touch on the hidden chart adds
        // none.
        view.setPageIndex(1);
        shadowOf(getMainLooper()).idle();
        assertNull(marker());
        touch(profile.getWidth() - 1);
        assertNull(marker());
    }
}
