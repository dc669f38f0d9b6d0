/*
 * Shows the elevation profile of a tour or track inside a sliding drawer, with a header for
 * distance, duration, ascent and descent, and passes touches on the profile to registered
 * listeners that mirror them as a marker on a map. Detail data arrives through bindDetailed, which
 * hands this object to the detailed item; of the handle overloads, only the Tour and Track ones
 * make the view visible, fill the header metrics and feed the profile while no template is set.
 * Opening and closing the drawer calls activate and deactivate on every ProfileListener, and touch
 * positions on the profile become showTouchMarker calls. The pager's page count drives the dots,
 * the pager margin and the drawer's expanded offset in updateLayout. A change in visibility waits
 * for the next global layout and then asks a MainActivity host to update.
 */
package com.zendelix.showcase.content.verbose.views.elevationprofile

import android.animation.LayoutTransition
import android.content.Context
import android.location.Location
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import formatting.OoiFormatter

import com.google.android.material.tabs.TabLayout
import com.mapbox.mapboxsdk.annotations.Marker
import com.mapbox.mapboxsdk.geometry.LatLng
import com.zendelix.framework.views.SlidingDrawer
import com.zendelix.sdk.GlideRequests
import com.zendelix.sdk.OAX
import com.zendelix.sdk.objects.ApiLocation
import com.zendelix.sdk.objects.geojson.GeoJsonFeatureCollection
import com.zendelix.sdk.objects.geojson.edit.Segment
import com.zendelix.sdk.objects.ooi.Label
import com.zendelix.sdk.objects.ooi.Metrics
import com.zendelix.sdk.objects.ooi.TourClientEdit
import com.zendelix.sdk.objects.ooi.Waypoint
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.sdk.objects.ooi.verbose.AccessibilityReport
import com.zendelix.sdk.objects.ooi.verbose.AvalancheReport
import com.zendelix.sdk.objects.ooi.verbose.Basket
import com.zendelix.sdk.objects.ooi.verbose.Challenge
import com.zendelix.sdk.objects.ooi.verbose.Comment
import com.zendelix.sdk.objects.ooi.verbose.Condition
import com.zendelix.sdk.objects.ooi.verbose.CrossCountrySkiRun
import com.zendelix.sdk.objects.ooi.verbose.CustomPage
import com.zendelix.sdk.objects.ooi.verbose.Document
import com.zendelix.sdk.objects.ooi.verbose.Event
import com.zendelix.sdk.objects.ooi.verbose.Facility
import com.zendelix.sdk.objects.ooi.verbose.Gastronomy
import com.zendelix.sdk.objects.ooi.verbose.Guide
import com.zendelix.sdk.objects.ooi.verbose.Hut
import com.zendelix.sdk.objects.ooi.verbose.Image
import com.zendelix.sdk.objects.ooi.verbose.KnowledgePage
import com.zendelix.sdk.objects.ooi.verbose.LandingPage
import com.zendelix.sdk.objects.ooi.verbose.Literature
import com.zendelix.sdk.objects.ooi.verbose.Lodging
import com.zendelix.sdk.objects.ooi.verbose.MountainLift
import com.zendelix.sdk.objects.ooi.verbose.Offer
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailedAction
import com.zendelix.sdk.objects.ooi.verbose.Organization
import com.zendelix.sdk.objects.ooi.verbose.Poi
import com.zendelix.sdk.objects.ooi.verbose.Product
import com.zendelix.sdk.objects.ooi.verbose.Region
import com.zendelix.sdk.objects.ooi.verbose.SkiResort
import com.zendelix.sdk.objects.ooi.verbose.SkiRun
import com.zendelix.sdk.objects.ooi.verbose.SledgingTrack
import com.zendelix.sdk.objects.ooi.verbose.SnowShoeingTrack
import com.zendelix.sdk.objects.ooi.verbose.SocialGroup
import com.zendelix.sdk.objects.ooi.verbose.Story
import com.zendelix.sdk.objects.ooi.verbose.Task
import com.zendelix.sdk.objects.ooi.verbose.TeamActivity
import com.zendelix.sdk.objects.ooi.verbose.Tour
import com.zendelix.sdk.objects.ooi.verbose.Track
import com.zendelix.sdk.objects.ooi.verbose.User
import com.zendelix.sdk.objects.ooi.verbose.Webcam
import com.zendelix.sdk.objects.ooi.verbose.WinterHikingTrack
import com.zendelix.sdk.utils.CollectionUtils
import com.zendelix.showcase.MainActivity
import com.zendelix.showcase.framework.ModuleFragment
import com.zendelix.showcase.framework.views.LockableViewPager
import com.zendelix.showcase.map.MapBoxFragment
import com.zendelix.showcase.map.MapFragment

import de.alpstein.alpregio.Neanderlandsteig.R

import units.DensityUtils

import tracking.TrackingMode

import icons.MarkerIconUtils

import markers.MarkerIconFactory
import markers.MarkerOptionsBuilder

import mapstyles.MapStyle

import listeners.TrackingListener

import modules.OoiDetailsModule

import containers.ElevationProfileContainer

import activities.ActivityUtils

import kotlin.math.abs

/**
 * The first init block inflates the layout before the findViewById field initializers run, because
 * Kotlin runs property initializers and init blocks in declaration order; moving a field above
 * that block would look up views that do not exist yet.
 */
class OoiElevationProfileView(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs), OoiDetailsModule, OoiDetailedAction, ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Listener for the drawer state and for touch positions on the elevation profile.
     */
    interface ProfileListener {
        /**
         * Called for every listener when the drawer finishes opening.
         */
        fun activate()
        /**
         * Called for every listener when the drawer closes, after the profile selection has been
         * reset.
         */
        fun deactivate()
        /**
         * Called when the pager moves off the elevation page and when this view is detached from
         * the window.
         */
        fun clearMarker()
        /**
         * shouldDrawTouchMarker receives isElevationPageCurrent at the time of the touch, so a
         * false value means the marker should be removed rather than drawn.
         */
        fun showTouchMarker(location: ApiLocation?, markerTitle: String?, shouldDrawTouchMarker: Boolean)
    }

    /**
     * Implementation of a [ProfileListener] that tells a [MapFragment] to draw and remove a marker from the map.
     */
    open class MapProfileListener(moduleFragment: ModuleFragment) : ProfileListener {
        /**
         * Both the update listener and the map controller are read once at construction and may be
         * null; every use goes through a safe call, so with a null controller all marker work is
         * silently skipped.
         */
        private val updateListener: ModuleFragment.UpdateListener? = moduleFragment.getUpdateListener()
        private val mapController: ModuleFragment.MapController? = moduleFragment.getMapController()

        /**
         * requireContext throws if the fragment is not attached, so this listener can only be
         * built from an attached fragment.
         */
        private val context: Context = moduleFragment.requireContext()

        /**
         * True between activate and deactivate; it is the only state onMapStyleChanged consults.
         */
        private var isActive = false

        /**
         * Only onMapStyleChanged does any work; every other callback is a no-op, and the two
         * Boolean callbacks return fixed values (true for a snippet click, false for a long
         * click).
         */
        private val mapListener: MapFragment.MapListener = object : MapFragment.MapListener {
            override fun onLocationUpdate(mapFragment: MapFragment, location: Location) = Unit

            override fun onSnippetClick(
                mapFragment: MapFragment,
                ooiSnippet: OoiSnippet,
                latLng: LatLng
            ): Boolean {
                return true
            }

            override fun onSnippetsClicked(
                mapFragment: MapFragment,
                latLng: LatLng,
                ooiSnippets: List<OoiSnippet>
            ) = Unit

            override fun onSnippetSelected(mapFragment: MapFragment, ooiSnippet: OoiSnippet) = Unit

            override fun getMarkerInfoWindow(mapFragment: MapFragment, key: String, marker: Marker): View? = null

            override fun getSnippetInfoWindow(mapFragment: MapFragment, ooiSnippet: OoiSnippet): View? = null

            override fun onMarkerClick(mapFragment: MapFragment, key: String, marker: Marker) = Unit

            override fun onSnippetDeselected(mapFragment: MapFragment, ooiSnippet: OoiSnippet) = Unit

            override fun onSnippetDragged(
                mapFragment: MapFragment,
                ooiSnippet: OoiSnippet,
                from: LatLng,
                to: LatLng
            ) = Unit

            override fun onMarkerDragStart(mapFragment: MapFragment, key: String, marker: Marker) = Unit

            override fun onSnippetInfoWindowClick(mapFragment: MapFragment, ooiSnippet: OoiSnippet) = Unit

            override fun onTrackingModeChanged(mapFragment: MapFragment, trackingMode: TrackingMode) = Unit

            override fun onMarkerDragEnd(mapFragment: MapFragment, key: String, marker: Marker) = Unit

            // Acts only while isActive is true, so a style change while the drawer is closed
            // leaves the map untouched.
            override fun onMapStyleChanged(mapFragment: MapFragment, mapStyle: MapStyle) {
                if (isActive) {
                    mapController?.runWithMap { it.reactivate() }
                }
            }

            override fun onSegmentClick(mapFragment: MapFragment, segment: Segment, latLng: LatLng) = Unit

            override fun onSnippetMoved(
                mapFragment: MapFragment,
                ooiSnippet: OoiSnippet,
                from: LatLng,
                to: LatLng
            ) = Unit

            override fun onMapLongClick(mapFragment: MapFragment, latLng: LatLng): Boolean {
                return false
            }

            override fun onSegmentLongClick(mapFragment: MapFragment, segment: Segment, latLng: LatLng) = Unit

            override fun onSnippetAdded(mapFragment: MapFragment, ooiSnippet: OoiSnippet?) = Unit

            override fun onSnippetsLongClicked(
                mapFragment: MapFragment,
                latLng: LatLng,
                ooiSnippets: List<OoiSnippet>
            ) = Unit

            override fun onMapAction(mapFragment: MapFragment, action: MapFragment.MapAction) = Unit
        }

        /**
         * Registered for the lifetime of this object; unregister removes it, and
         * OoiElevationProfileView calls unregister on detach only for listeners that were added to
         * it.
         */
        init {
            mapController?.addMapListener(mapListener)
        }

        private fun MapBoxFragment.MapCameraEvent.reactivate() {
            deactivate()
            activate()
        }

        /**
         * A null text leaves any existing touch marker as it is instead of removing it.
         */
        private fun MapBoxFragment.MapCameraEvent.updateTouchMarker(
            markerText: String?,
            location: ApiLocation
        ) {
            markerText?.let {
                placeMarker(it, location)
            }
        }

        private fun MapBoxFragment.MapCameraEvent.removeMarker() {
            deleteMarker(TOUCH_MARKER_TAG)
        }

        /**
         * Looks the marker up by its tag and moves and retitles it when found, so dragging along
         * the profile keeps a single marker instead of adding one per touch event.
         */
        private fun MapBoxFragment.MapCameraEvent.placeMarker(
            text: String,
            location: ApiLocation
        ) {
            val marker = findMarker(TOUCH_MARKER_TAG)
            if (marker != null) {
                marker.setTitle(text)
                marker.position = LatLng(location.latitude, location.longitude)
            } else {
                addMarker(TOUCH_MARKER_TAG, MarkerOptionsBuilder()
                    .title(text)
                    .position(LatLng(location.latitude, location.longitude))
                    .icon(MarkerIconFactory
                        .getInstance(context)
                        .createIcon(MarkerIconUtils.getMarkerIcon(context))))
            }
        }

        /**
         * Removes the marker by the same tag that placeMarker uses.
         */
        override fun clearMarker() {
            mapController?.runWithMap { it.removeMarker() }
        }

        /**
         * Any case other than a drawable touch with a location clears the marker; for example, a
         * null location, or a touch made while another pager page is showing, both end in
         * clearMarker.
         */
        override fun showTouchMarker(
            location: ApiLocation?,
            markerText: String?,
            shouldDrawTouchMarker: Boolean
        ) {
            if (shouldDrawTouchMarker && location != null) {
                mapController?.runWithMap { it.updateTouchMarker(markerText, location) }
            } else {
                clearMarker()
            }
        }

        /**
         * Clears the flag first, then removes the marker, then notifies the update listener, so
         * the update sees the inactive state with no marker left on the map.
         */
        override fun deactivate() {
            isActive = false

            clearMarker()

            updateListener?.update()
        }

        override fun activate() {
            isActive = true

            updateListener?.update()
        }

        /**
         * After this call, style changes no longer reach this listener, so it can no longer redraw
         * itself.
         */
        fun unregister() {
            mapController?.removeMapListener(mapListener)
        }

        companion object {
            /**
             * One shared tag for find, add and delete keeps at most one touch marker on the map.
             */
            private const val TOUCH_MARKER_TAG = "elevation_profile_marker"
        }
    }

    /**
     * Pages are fixed at construction: the list is copied once, and nothing in this class adds or
     * removes pages afterwards.
     */
    class ViewPagerAdapter(views: List<View>?) : PagerAdapter() {
        private val views = ArrayList<View>()

        init {
            // Both null and empty lists throw IllegalArgumentException, so getCount is never 0.
            if (views.isNullOrEmpty()) {
                throw IllegalArgumentException("You must not pass an empty list of views")
            }

            this.views.addAll(views)
        }

        /**
         * Returns a new list, so callers cannot change the adapter's pages, but the list holds the
         * same view instances, which makes indexOf and identity checks on it valid.
         */
        fun getViews(): List<View> = views.toMutableList()

        override fun getCount(): Int = views.size

        /**
         * instantiateItem returns the page view itself as its key, so identity comparison is
         * enough here.
         */
        override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj

        override fun instantiateItem(collection: ViewGroup, position: Int): Any {
            val view = views[position]

            // A view has to be detached from its parent before it can be added to the collection.
            // Otherwise an IllegalStateException will be thrown.
            (view.parent as? ViewGroup)?.removeView(view)

            collection.addView(view)

            return view
        }

        /**
         * The view stays in the adapter's list, so a later instantiateItem re-adds the same
         * instance rather than creating a new one.
         */
        override fun destroyItem(container: ViewGroup, position: Int, view: Any) {
            container.removeView(view as View)
        }
    }

    init {
        // Must stay ahead of the view fields below, which look up children of this inflated
        // layout.
        inflate(context, R.layout.ooi_details_module_elevation_profile_view, this)
    }

    private val headerLayout: ViewGroup = findViewById(R.id.elevation_profile_header_layout)
    private val clockText: TextView = findViewById(R.id.elevation_clock_text)
    private val descentText: TextView = findViewById(R.id.elevation_descent_text)
    private val ascentText: TextView = findViewById(R.id.elevation_ascent_text)
    private val distanceText: TextView = findViewById(R.id.elevation_distance_text)
    private val drawer: SlidingDrawer = findViewById(R.id.elevation_profile_sliding_drawer)
    private val handlerLayout: RelativeLayout = findViewById(R.id.elevation_profile_handler)
    private val toggleImage: ImageView = findViewById(R.id.elevation_profile_image_toggle)
    private val clockImage: ImageView = findViewById(R.id.elevation_clock_image)
    private val viewPager: LockableViewPager = findViewById(R.id.view_pager)
    private val pagerDots: TabLayout = findViewById(R.id.elevation_profile_pager_dots)
    private val pagerDotsDivider: View = findViewById(R.id.elevation_profile_pager_dots_divider)

    /**
     * The profile page of the pager; its elevationProfileView is the chart that every profile call
     * below delegates to.
     */
    private val profileContainer = ElevationProfileContainer(context)

    private val elevationProfileView: ElevationProfileView = profileContainer.elevationProfileView

    /**
     * Kept free of duplicates by addListener; drawer, touch, page and detach events are each sent
     * to all entries in order.
     */
    private val listeners = mutableListOf<ProfileListener>()

    /**
     * Starts with a single page, the profile container, so isElevationPageCurrent is true until
     * the adapter holds more pages.
     */
    private var pagerAdapter: ViewPagerAdapter = ViewPagerAdapter(CollectionUtils.wrap(profileContainer))

    private val distanceFormatter = OoiFormatter.builder(context).distanceFormatter()
    private val elevationFormatter = OoiFormatter.builder(context).elevationFormatter()
    private val durationFormatter = OoiFormatter.builder(context).durationFormatter()

    /**
     * Read only inside updateMetrics; changing it does not reformat a duration that is already
     * shown until the next Tour or Track is handled.
     */
    private var timeFormatWithSeconds = false

    val currentPageIndex
        get() = viewPager.currentItem

    /**
     * While non-null, handle(tour) and handle(track) skip setData, so the template stays in charge
     * of the chart. Setting null only calls setUserDistance(NaN) on the chart.
     */
    var template: GeoJsonFeatureCollection? = null
        set(value) {
            field = value
            if (value != null) {
                elevationProfileView.applyTemplate(value, null)
            } else {
                elevationProfileView.setUserDistance(Double.NaN)
            }
        }

    /**
     * Height of the view pager while this view is visible and the drawer is open, otherwise 0.
     */
    val drawerHeight: Int
        get() = if (visibility == View.VISIBLE && isDrawerOpen) {
            viewPager.measuredHeight
        } else 0

    /**
     * Measured height, which is 0 before the first measure pass.
     */
    val handlerHeight: Int
        get() = handlerLayout.measuredHeight

    /**
     * Falls back to DRAWER_HEADER_HEIGHT_DP converted to pixels while the header has not been
     * measured yet (measuredHeight is 0).
     */
    val headerHeight: Int
        get() {
            val height = headerLayout.measuredHeight
            return if (height == 0) getDefaultHeaderHeight(context) else height
        }

    /**
     * This is the height of the pager dots, not of the view pager.
     */
    val pagerHeight: Int
        get() = pagerDots.measuredHeight

    init {
        // The LayoutTransition animates height changes of the children, such as the dots appearing
        // or the drawer resizing.
        orientation = VERTICAL

        // Add a height animator to the views container.
        // This will create the height change animation for the panel elements.
        layoutTransition = LayoutTransition()
        // Uses this view's layout params if any are set, otherwise a new MATCH_PARENT pair; in
        // either case the height becomes the screen height in pixels and that same object is then
        // given to the drawer.
        var layoutParams = layoutParams
        if (layoutParams == null) {
            layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        }
        layoutParams.height = context.resources.displayMetrics.heightPixels
        drawer.layoutParams = layoutParams

        // Tapping the header opens or closes the drawer with animation; setEnabled(false) turns
        // this off by making the header unclickable.
        headerLayout.setOnClickListener { toggleDrawer(true) }

        drawer.setOnDrawerOpenListener {
            rotateToggle()
            listeners.forEach { it.activate() }
        }

        // Resetting the selection before deactivate means a closed drawer keeps no selected point;
        // a MapProfileListener also removes its marker in deactivate.
        drawer.setOnDrawerCloseListener {
            rotateToggle()
            elevationProfileView.resetSelection()
            listeners.forEach { it.deactivate() }
        }

        // Only a change in width, abs(left - right), relayouts the chart; for example, bounds
        // going from 0..1080 to 0..1920 trigger it, while a pure shift from 0..1080 to 100..1180
        // does not.
        drawer.addOnLayoutChangeListener { _, left, _, right, _, oldLeft, _, oldRight, _ ->
            if (abs(left - right) != abs(oldLeft - oldRight)) {
                elevationProfileView.requestLayout()
            }
        }

        // Keeps up to two pages on each side of the current one alive, so switching pages does not
        // rebuild the chart.
        viewPager.offscreenPageLimit = 2
        elevationProfileView.setWithWayInfo(true)
        elevationProfileView.setWithPois(true)
        elevationProfileView.setWithWaypoints(true)

        // While the user drags on the chart, the drawer and the pager are locked so the gesture is
        // not taken as a drawer slide or a page swipe; both are unlocked when the interaction
        // ends.
        elevationProfileView.addInteractionListener(object : ElevationProfileView.InteractionListener {
            override fun onInteractionEnd() {
                drawer.unlock()
                viewPager.setLocked(false)
            }

            override fun onInteractionStart() {
                drawer.lock()
                viewPager.setLocked(true)
            }

            // The current page is read once per touch and passed as shouldDrawTouchMarker, so
            // touches while another page is showing remove the marker instead of drawing it.
            override fun onLocationSelected(location: ApiLocation?, text: String?) {
                val isElevationPageVisible = isElevationPageCurrent
                listeners.forEach { listener ->
                    listener.showTouchMarker(location, text, isElevationPageVisible)
                }
            }
        })

        // Redraws the drawer after every layout change of the chart.
        elevationProfileView.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
            drawer.invalidate()
        }

        viewPager.adapter = pagerAdapter
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            // Leaving the profile page clears the markers; coming back does not restore them until
            // the next touch on the chart.
            override fun onPageSelected(position: Int) {
                if (!isElevationPageCurrent) {
                    listeners.forEach { it.clearMarker() }
                }
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })
        // With autoRefresh true, the dots follow later changes to the adapter's data.
        pagerDots.setupWithViewPager(viewPager, true)

        // Applies the single-page state to the pager, dots and drawer, since the adapter starts
        // with one page.
        updateLayout()

        // Hide the view unless it is in edit mode
        if (!isInEditMode) {
            // Stays hidden until handle(tour) or handle(track) sets it visible; the overridden
            // setVisibility also schedules a host update on the next global layout.
            visibility = GONE
        }
    }

    /**
     * Duplicates, by equals, are ignored, so each listener is notified only once per event.
     */
    fun addListener(listener: ProfileListener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener)
        }
    }

    /**
     * Unregisters map listeners and clears all markers before detaching, so no marker is left on
     * the map once this view leaves the window.
     */
    override fun onDetachedFromWindow() {
        for (listener in listeners) {
            if (listener is MapProfileListener) {
                listener.unregister()
            }
            listener.clearMarker()
        }
        super.onDetachedFromWindow()
    }

    fun setSimplificationEnabled(enabled: Boolean) {
        elevationProfileView.setSimplificationEnabled(enabled)
    }

    fun setPois(pois: List<OoiSnippet>) {
        elevationProfileView.setPois(pois)
    }

    fun setWaypoints(waypoints: List<Waypoint>) {
        elevationProfileView.setWaypoints(waypoints)
    }

    /**
     * Takes effect at the next updateMetrics call.
     */
    fun setTimeFormatWithSecondsEnabled(timeFormatWithSeconds: Boolean) {
        this.timeFormatWithSeconds = timeFormatWithSeconds
    }

    fun setStaticEnabled(enabled: Boolean) {
        elevationProfileView.setStatic(enabled)
    }

    fun setInteractionMode(interactionMode: ElevationProfileView.InteractionMode) {
        elevationProfileView.setInteractionMode(interactionMode)
    }

    /**
     * The index is passed straight to the ViewPager; onPageSelected then clears markers if the new
     * page is not the profile page.
     */
    fun setPageIndex(index: Int) {
        viewPager.currentItem = index
    }

    /**
     * Padding goes to the header and to each page instead of this layout, since super.setPadding
     * is never called; the profile container is itself a page, so it receives the same values
     * twice.
     */
    override fun setPadding(left: Int, top: Int, right: Int, bottom: Int) {
        headerLayout.setPadding(left, top, right, bottom)
        profileContainer.setPadding(left, top, right, bottom)
        for (view in pagerAdapter.getViews()) {
            view.setPadding(left, top, right, bottom)
        }
    }

    /**
     * Only a real change registers the one-shot global layout listener, and it is registered
     * before super.setVisibility so the layout that this change causes reaches onGlobalLayout.
     */
    override fun setVisibility(visibility: Int) {
        if (this.visibility != visibility) {
            // Wait for the next layout change to update the main view
            viewTreeObserver.addOnGlobalLayoutListener(this)
            super.setVisibility(visibility)
        }
    }

    /**
     * Disabling makes the header unclickable and locks the drawer; enabling reverses both.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)

        if (isEnabled) {
            headerLayout.isClickable = true
            drawer.unlock()
        } else {
            headerLayout.isClickable = false
            drawer.lock()
        }
    }

    override fun setTrackingListener(listener: TrackingListener?) = Unit // This module supports no TrackingListener

    /**
     * Rotation is relative, so each open or close adds 180 degrees and the icon faces its first
     * direction again after two toggles.
     */
    fun rotateToggle() {
        toggleImage.animate().rotationBy(180f)
    }

    val isDrawerOpen: Boolean
        get() = drawer.isOpened()

    /**
     * With animate true, the drawer's animated open and close run; otherwise it jumps straight to
     * the target state.
     */
    fun toggleDrawer(animate: Boolean) {
        if (drawer.isOpened()) {
            if (animate) {
                drawer.animateClose()
            } else {
                drawer.close()
            }
        } else if (animate) {
            drawer.animateOpen()
        } else {
            drawer.open()
        }
    }

    /**
     * Accepts only non-NaN values with 0 <= start < end <= 1; for example (0.2, 0.5) is passed on,
     * while (0.5, 0.5), (0.0, 1.2) or (1.0, 1.0) are ignored without notice.
     */
    fun highlightRange(startPercent: Double, endPercent: Double) {
        if (!startPercent.isNaN() && !endPercent.isNaN()
            && startPercent < 1.0 && endPercent <= 1.0
            && startPercent >= 0.0 && endPercent > 0.0
            && endPercent > startPercent
        ) {
            elevationProfileView.highlightRange(startPercent, endPercent)
        }
    }

    /**
     * With one page, the profile page is always current; otherwise the current index is compared
     * with the container's position in the adapter's page list.
     */
    val isElevationPageCurrent: Boolean
        get() = pagerAdapter.count == 1 || viewPager.currentItem == pagerAdapter.getViews().indexOf(profileContainer)

    /**
     * Everything here follows from whether the adapter holds more than one page. Each value is
     * written only when it differs, to avoid needless relayouts.
     */
    fun updateLayout() {
        val hasMultiplePages = pagerAdapter.getViews().size > 1

        val dotsVisibility = if (hasMultiplePages) View.VISIBLE else View.GONE
        if (dotsVisibility != pagerDots.visibility) {
            pagerDots.visibility = dotsVisibility
        }

        if (dotsVisibility != pagerDotsDivider.visibility) {
            pagerDotsDivider.visibility = dotsVisibility
        }

        // The cast throws ClassCastException if the pager's layout params are not
        // MarginLayoutParams.
        val pagerParams = viewPager.layoutParams as MarginLayoutParams

        val currentMargin = pagerParams.bottomMargin

        // The bottom margin is PAGER_DOTS_BOTTOM_MARGIN dp with several pages and
        // PAGER_DOTS_BOTTOM_MARGIN_NONE dp with one.
        val newMargin = DensityUtils.dpToPx(context, if (hasMultiplePages) PAGER_DOTS_BOTTOM_MARGIN else PAGER_DOTS_BOTTOM_MARGIN_NONE).toInt()
        if (currentMargin != newMargin) {
            pagerParams.bottomMargin = newMargin
            viewPager.layoutParams = pagerParams
        }

        val newHeight = context.resources.displayMetrics.heightPixels
        // The expanded offset is the screen height minus a dp amount in pixels; for example, a
        // 2000 px screen with 260 dp converting to 780 px gives an offset of 1220.
        val newExpandedOffset = newHeight - DensityUtils.dpToPx(context, if (hasMultiplePages) 280f else EXPANDED_TOP_OFFSET).toInt()
        if (drawer.expandedOffset != newExpandedOffset) {
            drawer.expandedOffset = newExpandedOffset
            drawer.updatePosition()
        }
    }

    /**
     * Fills the header texts from the item's metrics, preferring values from a client edit where
     * one is given.
     */
    private fun updateMetrics(
        metrics: Metrics?,
        clientEdit: TourClientEdit?,
        showAccurateTimeWithClockIcon: Boolean
    ) {
        // The first match wins: moving time when accurate time is requested and present, then a
        // client-edit minimal duration greater than 0, then the metrics' minimal duration, and 0.0
        // if that is null. For example, a tour whose client edit has minimal 0 falls through to
        // metrics.duration.minimal.
        val duration = when {
            showAccurateTimeWithClockIcon && metrics?.duration?.moving != null -> metrics.duration?.moving
            clientEdit?.metrics?.duration?.minimal?.takeIf { it > 0 } != null -> clientEdit.metrics?.duration?.minimal
            else -> metrics?.duration?.minimal
        } ?: 0.0

        // Unlike duration, a client-edit ascent of 0 is kept, because only null falls through to
        // the metrics value.
        val elevationAscent = clientEdit?.metrics?.elevation?.ascent
                ?: metrics?.elevation?.ascent
                ?: 0

        val elevationDescent = clientEdit?.metrics?.elevation?.descent
                ?: metrics?.elevation?.descent
                ?: 0

        // Uses the same test as the first branch of duration, so the moving-time clock icon
        // appears exactly when the moving time is shown.
        val isShowingAccurateDuration = showAccurateTimeWithClockIcon && metrics?.duration?.moving != null

        // The track distance takes priority over the plain length, and the value is 0 when both
        // are null.
        val trackLength = metrics?.distance?.track ?: metrics?.length ?: 0

        distanceText.text = distanceFormatter.format(trackLength)
        // The duration is formatted twice: once as visible text, with seconds when
        // timeFormatWithSeconds is set, and once as a spoken description.
        clockText.text = durationFormatter.format(duration).toText(timeFormatWithSeconds, true)
        clockText.contentDescription = durationFormatter.format(duration).toContentDescription(timeFormatWithSeconds)
        ascentText.text = elevationFormatter.format(elevationAscent)
        descentText.text = elevationFormatter.format(elevationDescent)

        clockImage.setImageResource(when {
            isShowingAccurateDuration -> R.drawable.ic_clock_moving_time_16dp
            else -> R.drawable.ic_clock_16dp
        })
    }

    //region - View Tree Observer

    override fun onGlobalLayout() {
        // Removed first, so each registration from setVisibility produces exactly one host update.
        viewTreeObserver.removeOnGlobalLayoutListener(this)

        // Update the main view after the layout change
        val activity = ActivityUtils.findActivity(this)
        // Hosts other than MainActivity get no update.
        if (activity is MainActivity) {
            activity.update()
        }
    }

    //endregion

    //region - OoiDetailedAction

    override fun bindDetailed(oa: OAX?, requests: GlideRequests?, formatter: OoiFormatter?, detailed: OoiDetailed) {
        // Passes this action to the detailed item; of the handle overloads below, only the Tour
        // and Track ones change the view.
        detailed.apply(this)
    }

    /**
     * All types except Tour and Track are ignored, so the view keeps whatever visibility it had.
     */
    override fun handle(accessibilityReport: AccessibilityReport) {}

    override fun handle(avalancheReport: AvalancheReport) {}

    override fun handle(basket: Basket) {}

    override fun handle(challenge: Challenge) {}

    override fun handle(comment: Comment) {}

    override fun handle(condition: Condition) {}

    override fun handle(crossCountrySkiRun: CrossCountrySkiRun) {}

    override fun handle(customPage: CustomPage) {}

    override fun handle(document: Document) {}

    override fun handle(event: Event) {}

    override fun handle(facility: Facility) {}

    override fun handle(gastronomy: Gastronomy) {}

    override fun handle(guide: Guide) {}

    override fun handle(hut: Hut) {}

    override fun handle(image: Image) {}

    override fun handle(knowledgePage: KnowledgePage) {}

    override fun handle(landingPage: LandingPage) {}

    override fun handle(literature: Literature) {}

    override fun handle(lodging: Lodging) {}

    override fun handle(mountainLift: MountainLift) {}

    override fun handle(offer: Offer) {}

    override fun handle(organization: Organization) {}

    override fun handle(poi: Poi) {}

    override fun handle(product: Product) {}

    override fun handle(region: Region) {}

    override fun handle(skiResort: SkiResort) {}

    override fun handle(skiRun: SkiRun) {}

    override fun handle(sledgingTrack: SledgingTrack) {}

    override fun handle(snowShoeingTrack: SnowShoeingTrack) {}

    override fun handle(socialGroup: SocialGroup) {}

    override fun handle(story: Story) {}

    override fun handle(task: Task) {}

    override fun handle(teamActivity: TeamActivity) {}

    override fun handle(tour: Tour) {
        visibility = VISIBLE
        // The drawer handle is hidden for tours labelled PREMIUM unless the premium meta grants
        // the user access; a missing meta or premium entry counts as no access.
        handlerLayout.visibility = if (tour.hasLabel(Label.PREMIUM) && !(tour.meta?.premium?.isUserAccess
                ?: false)) GONE else VISIBLE
        // Tours show the minimal duration (or the client-edit one) with the plain clock icon,
        // never the moving time.
        updateMetrics(tour.metrics, tour.clientEdit, false)

        // A set template takes precedence over the tour's own data in the chart.
        if (template == null) {
            elevationProfileView.setData(tour)
        }
    }

    override fun handle(track: Track) {
        visibility = VISIBLE
        handlerLayout.visibility = VISIBLE
        // Tracks have no client edit and ask for accurate time, so the moving time and its clock
        // icon are shown whenever the metrics have one.
        updateMetrics(track.metrics, null, true)

        if (template == null) {
            elevationProfileView.setData(track)
        }
    }

    override fun handle(user: User) {}

    override fun handle(webcam: Webcam) {}

    override fun handle(winterHikingTrack: WinterHikingTrack) {}

    //endregion

    companion object {
        /**
         * dp subtracted from the screen height to get the drawer's expanded offset when there is
         * only one page.
         */
        private const val EXPANDED_TOP_OFFSET = 260f
        /**
         * Pager bottom margin, in dp, when the dots are shown.
         */
        private const val PAGER_DOTS_BOTTOM_MARGIN = 25f
        /**
         * Pager bottom margin, in dp, when there is a single page and the dots are hidden.
         */
        private const val PAGER_DOTS_BOTTOM_MARGIN_NONE = 1f
        /**
         * Header height, in dp, used by headerHeight before the header is measured.
         */
        private const val DRAWER_HEADER_HEIGHT_DP = 22

        /**
         * The returned listener is already registered with the fragment's map controller; add it
         * with addListener so that detaching this view unregisters it.
         */
        @JvmStatic
        fun create(moduleFragment: ModuleFragment): ProfileListener {
            return MapProfileListener(moduleFragment)
        }

        /**
         * Returns 0 for a null context instead of converting.
         */
        @JvmStatic
        fun getDefaultHeaderHeight(context: Context?): Int {
            return if (context != null) {
                DensityUtils.dpToPx(context, DRAWER_HEADER_HEIGHT_DP.toFloat()).toInt()
            } else 0
        }
    }
}
