/*
 * newInstance flattens a query into arguments, and onCreateView rebuilds it from them.
 * onCreateView writes the from, to and when lines, then adds a result line that starts with a
 * loading text. When the destination has a point, the routing request replaces that line with the
 * formatted duration, or with the none text when the result is null. Without a point, the none
 * text is shown at once.
 */
package app.travel

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.zendelix.sdk.objects.ApiLocation
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.sdk.objects.routing.TravelTimeSearchMode
import com.zendelix.sdk.utils.BundleUtils
import com.zendelix.showcase.framework.ModuleFragment
import de.alpstein.alpregio.Neanderlandsteig.R
import formatters.OoiFormatter
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import utils.TravelTimeModeLabels

/** The travel time for a query (start, departure or arrival time, destination), computed by the SDK's routing. */
class TravelTimeResultFragment : ModuleFragment() {

    companion object {

        fun newInstance(
            from: ApiLocation,
            fromTitle: String,
            travelTime: Calendar,
            mode: TravelTimeSearchMode,
            destination: OoiSnippet,
            moduleTitle: String
        ): TravelTimeResultFragment {
            val args = Bundle()
            args.putDouble("from_latitude", from.latitude)
            args.putDouble("from_longitude", from.longitude)
            args.putString("from_title", fromTitle)
            // The time is passed as epoch milliseconds. Its time zone is not stored, so the time
            // is read back in the default zone.
            args.putLong("travel_time", travelTime.timeInMillis)
            args.putString("mode", mode.name)
            BundleUtils.put(args, "ooi_snippet", destination)
            args.putString("module_title", moduleTitle)
            return TravelTimeResultFragment().apply { arguments = args }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val args = requireArguments()
        val from = ApiLocation(args.getDouble("from_latitude"), args.getDouble("from_longitude"))
        val time = Calendar.getInstance().apply { timeInMillis = args.getLong("travel_time") }
        // A missing mode falls back to departure; an unknown name throws.
        val mode = TravelTimeSearchMode.valueOf(args.getString("mode") ?: TravelTimeSearchMode.DEPARTURE.name)
        val destination = BundleUtils.getOoiSnippet(args, "ooi_snippet")

        val toolbar = Toolbar(context)
        toolbar.title = args.getString("module_title")
        setupToolbar(toolbar)

        val root = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        root.addView(toolbar, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        val padding = (16 * resources.displayMetrics.density).toInt()
        // Each call appends a padded TextView to root and returns it, so the last line can be
        // updated later.
        fun line(text: String) = TextView(context).apply {
            this.text = text
            setPadding(padding, padding / 2, padding, padding / 2)
            root.addView(this)
        }

        val date = OoiFormatter.create(context).dateFormatter().format(time.timeInMillis)
        // A 24-hour clock, such as 14:05, placed after the formatted date.
        val clock = SimpleDateFormat("HH:mm", Locale.getDefault()).format(time.time)
        line(getString(R.string.travel_result_from, args.getString("from_title")))
        line(getString(R.string.travel_result_to, destination?.title.orEmpty()))
        line(getString(R.string.travel_result_when, TravelTimeModeLabels.label(mode, context), "$date $clock"))
        val result = line(getString(R.string.travel_result_loading))

        val to = destination?.point
        if (to == null) {
            result.setText(R.string.travel_result_none)
        } else {
            oax().routing().travelTime(from, time, mode, to).async { minutes ->
                if (isAdded) {
                    result.text = minutes?.let { getString(R.string.travel_result_time, duration(it)) }
                        ?: getString(R.string.travel_result_none)
                }
            }
        }
        return root
    }

    /**
     * An hour or more is split into hours and remaining minutes: 135 gives 2 and 15. Below 60,
     * such as 45, only the minutes are shown.
     */
    private fun duration(minutes: Long): String =
        if (minutes >= 60) getString(R.string.travel_duration_hours, minutes / 60, minutes % 60)
        else getString(R.string.travel_duration_minutes, minutes)
}
