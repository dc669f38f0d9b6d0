/*
 * Collects a start point, a date and time, and a departure or arrival mode, and opens a
 * travel-time result for the destination passed in the arguments. The form's state lives in
 * TravelTimeViewModel, which is created in onCreate before onCreateView reads it, and the fields
 * only mirror it. Start points come from a SuggestPickerFragment shown in a child container, or
 * from a coordinate result posted on the parent fragment manager; both paths end in
 * applySuggestion. The search button reads every value back from the view model, and the
 * destination from the arguments, before opening TravelTimeResultFragment.
 */
package app.travel

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import androidx.annotation.Keep
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import binding.LayoutBinding
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.zendelix.sdk.api.search.SuggestQuery
import com.zendelix.sdk.objects.ApiLocation
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.sdk.objects.routing.TravelTimeSearchMode
import com.zendelix.sdk.objects.search.CoordinateSuggestion
import com.zendelix.sdk.objects.search.LocationSuggestion
import com.zendelix.sdk.objects.search.OoiSuggestion
import com.zendelix.sdk.objects.search.Suggestion
import com.zendelix.sdk.utils.BundleUtils
import com.zendelix.showcase.framework.ModuleFragment
import com.zendelix.showcase.framework.views.StandardButton
import de.alpstein.alpregio.Neanderlandsteig.R
import formatters.OoiFormatter
import geolocation.LocationProvider
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.TimeUnit
import pickers.DatePickerFragment
import pickers.TimePickerFragment
import texts.TextFormatter
import utils.FragmentUtils
import utils.LocationMapper
import utils.SuggestionConverter
import utils.TravelTimeModeLabels
import viewmodels.SuggestSource
import viewmodels.TravelTimeViewModel

class TravelTimeFormFragment : ModuleFragment(), SuggestPickerFragment.SuggestPickerListener,
    DatePickerFragment.DatePickerListener, TimePickerFragment.TimePickerListener {

    companion object {

        /**
         * The destination snippet and title go into the arguments; the search button later reads
         * them back under the same keys.
         */
        @Keep
        fun newInstance(destination: OoiSnippet, title: String): TravelTimeFormFragment {
            val args = Bundle()
            args.putString("module_title", title)
            BundleUtils.put(args, "ooi_snippet", destination)

            val fragment = TravelTimeFormFragment()
            fragment.arguments = args

            return fragment
        }
    }

    private var viewModel: TravelTimeViewModel? = null

    private var fromEditText: TextInputEditText? = null
    private var dateEditText: TextInputEditText? = null
    private var timeEditText: TextInputEditText? = null
    private var optionsLayout: TextInputLayout? = null
    private var searchButton: StandardButton? = null

    /**
     * Listens on the parent manager, so a coordinate chosen elsewhere can set the start point.
     * Invalid or missing locations are ignored. A valid point at 51.2, 6.9 becomes a suggestion
     * titled "51.2, 6.9".
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        parentFragmentManager.setFragmentResultListener(
            "selected_location_for_segment",
            resultLifecycleOwner()
        ) { _, result ->
            val location: ApiLocation? = BundleUtils.getApiLocation(result, "location")
            if (location != null && location.isValid) {
                val suggestion = CoordinateSuggestion.builder()
                    .point(location)
                    .title("${location.latitude}, ${location.longitude}")
                    .build()
                applySuggestion(suggestion)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        viewModel = ViewModelProvider(this)[TravelTimeViewModel::class.java]
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val layoutBinding = LayoutBinding.LayoutBindingFactory.create(R.layout.fragment_traveltime_form, inflater, container)

        // The toolbar cast is non-null and fails if the view is missing. The other views use
        // nullable casts, and every later use of them is null-safe.
        val toolbar = layoutBinding.findView(R.id.toolbar) as Toolbar
        setupToolbar(toolbar)

        fromEditText = layoutBinding.findView(R.id.traveltime_from_edit_text) as TextInputEditText?
        dateEditText = layoutBinding.findView(R.id.traveltime_date_edit_text) as TextInputEditText?
        timeEditText = layoutBinding.findView(R.id.traveltime_time_edit_text) as TextInputEditText?
        optionsLayout = layoutBinding.findView(R.id.options_layout) as TextInputLayout?
        searchButton = layoutBinding.findView(R.id.button_get_traveltime) as StandardButton?

        optionsLayout?.editText?.setText(com.zendelix.navigation.R.string.departure)
        // The dropdown offers the two mode labels. Choosing one fires the TextWatcher below, which
        // converts the label back into a search mode.
        val adapter = ArrayAdapter(
            requireContext(),
            R.layout.overflow_menu_list_item,
            listOf(
                TravelTimeModeLabels.label(TravelTimeSearchMode.DEPARTURE, requireContext()),
                TravelTimeModeLabels.label(TravelTimeSearchMode.ARRIVAL, requireContext())
            )
        )
        (optionsLayout?.editText as? AutoCompleteTextView)?.setAdapter(adapter)
        optionsLayout?.editText?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) = Unit

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

            // Any text change, including the initial departure text set above, updates the mode.
            // Text the label mapper returns null for falls back to DEPARTURE.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                viewModel?.setMode(
                    TravelTimeModeLabels.fromLabel(
                        TravelTimeSearchMode.ARRIVAL,
                        requireContext(),
                        s.toString()
                    ) ?: TravelTimeSearchMode.DEPARTURE
                )
            }
        })

        // Fills the date and time fields from the view model's current departure time, if it has
        // one.
        updateTimeDisplay()

        fromEditText?.setOnClickListener { showSuggestPicker() }

        // Restores the start title after the view is recreated, because the view model outlives
        // the view.
        viewModel?.fromTitle()?.let { fromTitle ->
            fromEditText?.setText(fromTitle)
        }

        dateEditText?.setOnClickListener { showDatePicker() }
        timeEditText?.setOnClickListener { showTimePicker() }

        // The click handler checks canSearch again and reads each required value. Any null among
        // the destination, start, title, time or mode ends the click without navigating. A missing
        // module title becomes "".
        searchButton?.isEnabled = viewModel?.canSearch() ?: false
        searchButton?.setOnClickListener {
            val viewModel = viewModel ?: return@setOnClickListener

            if (viewModel.canSearch()) {
                val destination = BundleUtils.getOoiSnippet(arguments, "ooi_snippet") ?: return@setOnClickListener
                val from = viewModel.fromLocation() ?: return@setOnClickListener
                val fromTitle = viewModel.fromTitle() ?: return@setOnClickListener
                val travelTime = viewModel.departureTime() ?: return@setOnClickListener
                val mode = viewModel.searchMode() ?: return@setOnClickListener
                val moduleTitle = arguments?.getString("module_title") ?: ""

                navigator().showFragment(
                    TravelTimeResultFragment.newInstance(
                        from,
                        fromTitle,
                        travelTime,
                        mode,
                        destination,
                        moduleTitle
                    ),
                    null
                )
            }
        }

        setupInsets(layoutBinding.root)

        return layoutBinding.root
    }

    override fun onCoordinateSuggestionSelected(fragment: SuggestPickerFragment, coordinateSuggestion: CoordinateSuggestion) {
        applySuggestion(coordinateSuggestion)
    }

    override fun onOoiSuggestionSelected(fragment: SuggestPickerFragment, suggestion: OoiSuggestion) {
        applySuggestion(suggestion)
    }

    override fun onLocationSuggestionSelected(
        fragment: SuggestPickerFragment,
        locationSuggestion: LocationSuggestion
    ) {
        applySuggestion(locationSuggestion)
    }

    /**
     * Starts from every suggestion type and removes the eight listed here, so the picker only
     * offers what remains in the enum.
     */
    private fun showSuggestPicker() {
        val suggestTypes = Suggestion.Type.values().toMutableSet()
        suggestTypes.remove(Suggestion.Type.TOUR)
        suggestTypes.remove(Suggestion.Type.SEARCH)
        suggestTypes.remove(Suggestion.Type.REGION)
        suggestTypes.remove(Suggestion.Type.POI)
        suggestTypes.remove(Suggestion.Type.LODGING)
        suggestTypes.remove(Suggestion.Type.GASTRONOMY)
        suggestTypes.remove(Suggestion.Type.HUT)
        suggestTypes.remove(Suggestion.Type.SKIRESORT)

        val lastLocation: ApiLocation? = LocationProvider.lastKnownLocation(context)?.let {
            LocationMapper.toApiLocation(it)
        }
        var userLocation: ApiLocation? = lastLocation

        // Fall back to the map center when no valid device location is known
        if (lastLocation == null || !lastLocation.isValid) {
            // The callback assigns userLocation later, when the map is ready, so the read below
            // only sees a map center that is already available at that point.
            onMapReady { userLocation = it.position().center }
        }

        val builder: SuggestQuery.Builder = SuggestQuery.builder()
            .types(suggestTypes)

        // A valid position is passed to the query as latitude and longitude. Without one, the
        // query is built with no location.
        val location = userLocation
        if (location != null && location.isValid) {
            builder.location(location.latitude, location.longitude)
        }

        // The picker is added to the back stack under its tag so that applySuggestion can remove
        // it with popBackStackImmediate once a choice arrives.
        childFragmentManager.beginTransaction()
            .replace(
                R.id.fragment_container_sub_module,
                SuggestPickerFragment.newInstance(
                    listOf(
                        SuggestSource.SuggestSourceType.API,
                        SuggestSource.SuggestSourceType.RECENT,
                        SuggestSource.SuggestSourceType.DIRECT_TEXT,
                        SuggestSource.SuggestSourceType.COORDINATE_PICKER,
                        SuggestSource.SuggestSourceType.INITIAL_FALLBACK_INCLUDING_USER_LOCATION
                    ),
                    builder.build(),
                    getString(com.zendelix.navigation.R.string.search_placeholder)
                ),
                "suggest_picker_fragment"
            )
            .addToBackStack("suggest_picker_fragment")
            .commit()
    }

    /**
     * Returns without changes unless FragmentUtils.isActive reports this fragment active. A null
     * suggestion clears the title and sets a null location. The picker is popped first, so the
     * form is showing when its fields update.
     */
    private fun applySuggestion(suggestion: Suggestion?) {
        if (!FragmentUtils.isActive(this)) return

        childFragmentManager.popBackStackImmediate()
        fromEditText?.setText(suggestion?.title)
        viewModel?.setFromLocation(suggestion?.let { SuggestionConverter.toApiLocation(suggestion) })
        viewModel?.setFromTitle(suggestion?.title)
        searchButton?.isEnabled = viewModel?.canSearch() ?: true
    }

    /**
     * The picked date in milliseconds is wrapped in a Calendar for the view model, and then the
     * fields are redrawn from the view model's combined time.
     */
    override fun onDateSet(fragment: DatePickerFragment, newDate: Long) {
        viewModel?.setDate(Calendar.getInstance().apply { timeInMillis = newDate })
        updateTimeDisplay()
    }

    override fun onTimeSet(fragment: TimePickerFragment, hourOfDay: Int, minute: Int) {
        viewModel?.setTime(hourOfDay, minute)
        updateTimeDisplay()
    }

    /**
     * Opens on today and allows dates from 14 days before to 14 days after now, which is
     * 1,209,600,000 ms on each side.
     */
    private fun showDatePicker() {
        showDialog(
            DatePickerFragment.newInstance(
                System.currentTimeMillis(),
                System.currentTimeMillis() - TimeUnit.DAYS.toMillis(14),
                System.currentTimeMillis() + TimeUnit.DAYS.toMillis(14)
            ), "date_picker_fragment"
        )
    }

    /**
     * The picker opens on the current clock time, not on the time stored in the view model.
     */
    private fun showTimePicker() {
        showDialog(
            TimePickerFragment.TimePickerFactory.create(
                Calendar.getInstance().get(Calendar.HOUR_OF_DAY),
                Calendar.getInstance().get(Calendar.MINUTE),
                true
            ), "time_picker_fragment"
        )
    }

    /**
     * Leaves both fields unchanged when there is no departure time. For example, 14:05 is shown as
     * "14:05" by the HH:mm pattern. The date text comes from the OOI date formatter and is passed
     * through TextFormatter with the argument 16.
     */
    private fun updateTimeDisplay() {
        val timeInMillis = viewModel?.departureTime()?.timeInMillis ?: return

        timeEditText?.setText(SimpleDateFormat("HH:mm", Locale.getDefault()).format(timeInMillis))
        dateEditText?.setText(
            TextFormatter.format(
                OoiFormatter.create(requireContext())
                    .dateFormatter()
                    .format(timeInMillis),
                16
            )
        )
    }
}
