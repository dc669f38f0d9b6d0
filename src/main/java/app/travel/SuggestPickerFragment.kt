/*
 * Each edit of the field rebuilds the rows from the sources named in the arguments, in a fixed
 * order: a parsed coordinate, the typed text itself, the last known location when the field is
 * empty, matching recent picks, and then API suggestions once they arrive. entries and the adapter
 * are kept parallel, so a clicked position maps back to its suggestion. A pick is passed to the
 * parent fragment and recorded as a recent pick, stored as JSON in private shared preferences. The
 * typed-text row first runs a search and delivers the first result that has a position.
 */
package app.travel

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.Toast
import com.google.android.material.color.MaterialColors
import com.zendelix.sdk.api.search.SuggestQuery
import com.zendelix.sdk.objects.ApiLocation
import com.zendelix.sdk.objects.search.CoordinateSuggestion
import com.zendelix.sdk.objects.search.LocationSuggestion
import com.zendelix.sdk.objects.search.OoiSuggestion
import com.zendelix.sdk.objects.search.Suggestion
import com.zendelix.showcase.framework.BaseFragment
import de.alpstein.alpregio.Neanderlandsteig.R
import geolocation.LocationProvider
import org.json.JSONArray
import org.json.JSONObject
import utils.LocationMapper
import utils.SuggestionConverter
import viewmodels.SuggestSource.SuggestSourceType

/**
 * A text field with suggestions for it from the given sources. A pick goes to the parent fragment's
 * [SuggestPickerListener].
 */
class SuggestPickerFragment : BaseFragment() {

    /**
     * The parent fragment implements this. deliver casts the parent to it and drops the pick when
     * the parent does not implement it.
     */
    interface SuggestPickerListener {
        fun onCoordinateSuggestionSelected(fragment: SuggestPickerFragment, coordinateSuggestion: CoordinateSuggestion)
        fun onOoiSuggestionSelected(fragment: SuggestPickerFragment, suggestion: OoiSuggestion)
        fun onLocationSuggestionSelected(fragment: SuggestPickerFragment, locationSuggestion: LocationSuggestion)
    }

    companion object {
        private const val RECENT_PREFERENCES = "travel_suggest_recent"
        private const val RECENT_KEY = "recent"
        private const val MAX_RECENT = 10
        /**
         * Matches a latitude with up to two integer digits and a longitude with up to three, each
         * with an optional sign and decimals. The separator is a comma, semicolon or whitespace.
         * "47.5, 11.2" gives the groups 47.5 and 11.2; the range is checked later with isValid.
         */
        private val COORDINATES = Regex("""(-?\d{1,2}(?:\.\d+)?)\s*[,;\s]\s*(-?\d{1,3}(?:\.\d+)?)""")

        /**
         * Sources and types are stored by enum name. The location is stored only when the query
         * has one, so query() can tell "no location" from 0,0 by whether the key is present.
         */
        fun newInstance(sources: List<SuggestSourceType>, query: SuggestQuery, hint: String): SuggestPickerFragment {
            val args = Bundle()
            args.putStringArrayList("sources", ArrayList(sources.map { it.name }))
            args.putStringArrayList("types", ArrayList(query.types.map { it.name }))
            query.location?.let {
                args.putDouble("latitude", it.latitude)
                args.putDouble("longitude", it.longitude)
            }
            args.putString("hint", hint)
            return SuggestPickerFragment().apply { arguments = args }
        }
    }

    /** Label and suggestion of each row; a null suggestion is the typed text, searched when picked. */
    private val entries = mutableListOf<Pair<String, Suggestion?>>()
    /**
     * Cleared in onDestroyView; the API callback checks it before it adds rows.
     */
    private var adapter: ArrayAdapter<String>? = null
    /**
     * Kept so that deliver can recognise the my-location row by identity and leave it out of the
     * recent picks.
     */
    private var userLocation: LocationSuggestion? = null
    /**
     * The latest trimmed text. Each API response compares its own query text with it, so stale
     * responses are dropped.
     */
    private var text = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val listAdapter = ArrayAdapter<String>(context, android.R.layout.simple_list_item_1)
        adapter = listAdapter
        val input = EditText(context).apply {
            hint = arguments?.getString("hint")
            setSingleLine()
            addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) = update(s?.toString().orEmpty())
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            })
        }
        val list = ListView(context).apply {
            adapter = listAdapter
            // Positions match entries because show() fills the adapter from entries in the same
            // order.
            setOnItemClickListener { _, _, position, _ -> pick(entries[position].second) }
        }
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            isClickable = true // keeps touches from the form below
            addView(input, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            addView(list, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        }
        root.setBackgroundColor(MaterialColors.getColor(root, android.R.attr.colorBackground))
        // Fills the rows for the empty field, such as my location and every recent pick.
        update("")
        input.requestFocus()
        return root
    }

    override fun onDestroyView() {
        adapter = null
        super.onDestroyView()
    }

    private fun has(source: SuggestSourceType) = arguments?.getStringArrayList("sources")?.contains(source.name) == true

    /**
     * Works on trimmed text, so "  Bonn " is handled as "Bonn". Local rows appear at once; API
     * rows are appended later.
     */
    private fun update(typed: String) {
        val current = typed.trim()
        text = current
        entries.clear()
        if (has(SuggestSourceType.COORDINATE_PICKER)) {
            // matchEntire needs the whole text to be the pair, so "47.5, 11.2 x" adds no
            // coordinate row.
            COORDINATES.matchEntire(current)?.let { match ->
                val point = ApiLocation(match.groupValues[1].toDouble(), match.groupValues[2].toDouble())
                if (point.isValid) {
                    val title = "${point.latitude}, ${point.longitude}"
                    entries += title to CoordinateSuggestion.builder().point(point).title(title).build()
                }
            }
        }
        if (has(SuggestSourceType.DIRECT_TEXT) && current.isNotEmpty()) {
            entries += getString(R.string.travel_search_text, current) to null
        }
        if (has(SuggestSourceType.INITIAL_FALLBACK_INCLUDING_USER_LOCATION) && current.isEmpty()) {
            // The location is looked up again each time the field becomes empty. With no known
            // location, the row is left out and userLocation becomes null.
            userLocation = LocationProvider.lastKnownLocation(context)?.let { LocationMapper.toApiLocation(it) }
                ?.let { locationSuggestion(getString(R.string.travel_my_location), it) }
            userLocation?.let { entries += getString(R.string.travel_my_location) to it }
        }
        if (has(SuggestSourceType.RECENT)) {
            val recent = recentArray()
            for (i in 0 until recent.length()) {
                val item = recent.getJSONObject(i)
                val title = item.getString("title")
                // An empty text matches every recent pick, because every title contains the empty
                // string.
                if (title.contains(current, ignoreCase = true)) {
                    entries += title to locationSuggestion(title, ApiLocation(item.getDouble("latitude"), item.getDouble("longitude")))
                }
            }
        }
        // Local rows are shown before the request, so they do not wait on the network.
        show()
        if (has(SuggestSourceType.API) && current.isNotEmpty()) {
            oax().search().suggest(query(current)).async { result ->
                if (current == text && adapter != null) {
                    result?.forEach { entries += it.title.orEmpty() to it }
                    show()
                }
            }
        }
    }

    private fun show() {
        adapter?.run {
            clear()
            addAll(entries.map { it.first })
        }
    }

    /**
     * A row that carries a suggestion is delivered as it is.
     */
    private fun pick(suggestion: Suggestion?) {
        if (suggestion != null) {
            deliver(suggestion)
            return
        }
        // The typed text: its best match with a position
        oax().search().suggest(query(text)).async { result ->
            val match = result?.firstOrNull { SuggestionConverter.toApiLocation(it) != null }
            if (match != null) {
                deliver(match)
            } else {
                context?.let { Toast.makeText(it, R.string.travel_nothing_found, Toast.LENGTH_SHORT).show() }
            }
        }
    }

    private fun deliver(suggestion: Suggestion) {
        // A detached fragment, or a parent without the listener, drops the pick and also leaves
        // the recent list untouched.
        val listener = (if (isAdded) parentFragment else null) as? SuggestPickerListener ?: return
        // The comparison is by identity, so only this exact my-location object is kept out of the
        // recent picks.
        if (has(SuggestSourceType.RECENT) && suggestion !== userLocation) remember(suggestion)
        when (suggestion) {
            is CoordinateSuggestion -> listener.onCoordinateSuggestionSelected(this, suggestion)
            is OoiSuggestion -> listener.onOoiSuggestionSelected(this, suggestion)
            is LocationSuggestion -> listener.onLocationSuggestionSelected(this, suggestion)
        }
    }

    /**
     * Rebuilds the types and the optional location from the arguments for every request.
     */
    private fun query(text: String): SuggestQuery {
        val args = requireArguments()
        val builder = SuggestQuery.builder()
            .types(args.getStringArrayList("types").orEmpty().map { Suggestion.Type.valueOf(it) }.toMutableSet())
        if (args.containsKey("latitude")) builder.location(args.getDouble("latitude"), args.getDouble("longitude"))
        builder.text(text)
        return builder.build()
    }

    private fun locationSuggestion(title: String, point: ApiLocation): LocationSuggestion =
        LocationSuggestion.builder().point(point).title(title).build()

    /**
     * A missing preference reads as an empty array.
     */
    private fun recentArray() = JSONArray(
        requireContext().getSharedPreferences(RECENT_PREFERENCES, Context.MODE_PRIVATE).getString(RECENT_KEY, null) ?: "[]"
    )

    /** Puts the pick first in the recent picks, without an older one of the same title. */
    private fun remember(suggestion: Suggestion) {
        // A pick without a title or without a position is not remembered.
        val title = suggestion.title ?: return
        val point = SuggestionConverter.toApiLocation(suggestion) ?: return
        val old = recentArray()
        val recent = JSONArray().put(JSONObject().put("title", title).put("latitude", point.latitude).put("longitude", point.longitude))
        // Older entries follow the new one in their old order; any entry with the same title is
        // skipped, and nothing is added beyond MAX_RECENT. With 10 stored and a new title, the
        // oldest entry is lost.
        for (i in 0 until old.length()) {
            val item = old.getJSONObject(i)
            if (recent.length() < MAX_RECENT && item.getString("title") != title) recent.put(item)
        }
        requireContext().getSharedPreferences(RECENT_PREFERENCES, Context.MODE_PRIVATE).edit()
            .putString(RECENT_KEY, recent.toString()).apply()
    }
}
