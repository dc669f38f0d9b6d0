/*
 * Drives the travel-time search form inside a Robolectric-started MainActivity and checks what it
 * hands to the result screen. open() shows the form in the module pane with a fixed destination
 * and title. The tests then fill the start, date, time and mode fields through the child pickers,
 * or through a fragment result from a map pick. After each click or picker call they idle the main
 * looper so that fragment transactions settle. The mode-label and view-model tests also run on
 * their own, without the form.
 */
package app.travel;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.FragmentManager;
import org.robolectric.RuntimeEnvironment;

import com.google.android.material.textfield.TextInputLayout;
import com.zendelix.sdk.objects.ApiLocation;
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet;
import com.zendelix.sdk.objects.routing.TravelTimeSearchMode;
import com.zendelix.sdk.utils.BundleUtils;
import com.zendelix.showcase.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.List;

import de.alpstein.alpregio.Neanderlandsteig.R;
import formatters.OoiFormatter;
import pickers.DatePickerFragment;
import pickers.TimePickerFragment;
import testing.Await;
import utils.TravelTimeModeLabels;
import viewmodels.TravelTimeViewModel;

@RunWith(RobolectricTestRunner.class)
public class TravelTimeFormFragmentTest {

    /**
     * Set again by open() in each test that shows the form; the helpers below read it.
     */
    private MainActivity activity;
    /**
     * The fragment found in the module pane after open(); view() looks its views up through it.
     */
    private TravelTimeFormFragment form;

    /**
     * Builds and sets up a fresh activity, then shows the form for a destination named "Summit"
     * with module title "Trip". The looper has to run before the pane lookup, or the pending
     * transaction would not have added the fragment yet.
     */
    private void open() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        OoiSnippet destination = new OoiSnippet();
        destination.setTitle("Summit");
        destination.setPoint(new ApiLocation(51.25, 6.95));
        activity.showFragment(TravelTimeFormFragment.Companion.newInstance(destination, "Trip"), null);
        idle();
        form = (TravelTimeFormFragment) fm().findFragmentById(com.zendelix.navigation.R.id.module_pane);
    }

    private FragmentManager fm() {
        return activity.getSupportFragmentManager();
    }

    /**
     * requireView() throws if the form has no view, so this is only valid after open().
     */
    private View view(int id) {
        return form.requireView().findViewById(id);
    }

    /**
     * Runs every task queued on the paused main looper, such as fragment commits and posted UI
     * updates.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Collects the shown text depth first, one line per TextView. An EditText is a TextView, so
     * its text counts and its children are not visited. Any other non-group view gives an empty
     * string, because the loop condition fails at once.
     */
    private static String texts(View v) {
        if (v instanceof TextView) return ((TextView) v).getText() + "\n";
        StringBuilder all = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            all.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return all.toString();
    }

    @Test
    public void filledFormSearchShowsTravelTime() {
        // Sends insets of 1, 2, 3, 4 for left, top, right, bottom. The asserted padding is 1, 0,
        // 3, 4, so the form takes every system-bar side except the top.
        open();
        // The form is padded by the system bars
        ViewCompat.dispatchApplyWindowInsets(form.requireView(), new WindowInsetsCompat.Builder()
                .setInsets(WindowInsetsCompat.Type.systemBars(), Insets.of(1, 2, 3, 4)).build());
        assertEquals(List.of(1, 0, 3, 4), List.of(form.requireView().getPaddingLeft(), form.requireView().getPaddingTop(),
                form.requireView().getPaddingRight(), form.requireView().getPaddingBottom()));
        view(R.id.traveltime_from_edit_text).performClick();
        idle();
        back(); // closes only the picker
        // Back must remove only the suggestion picker, leaving the form in the pane rather than
        // popping it.
        assertNull(form.getChildFragmentManager().findFragmentByTag("suggest_picker_fragment"));
        assertSame(form, fm().findFragmentById(com.zendelix.navigation.R.id.module_pane));
        view(R.id.traveltime_from_edit_text).performClick();
        idle();
        // The picker is looked up by its tag. Its first child is the query field and its second
        // the suggestion list.
        ViewGroup picker = (ViewGroup) form.getChildFragmentManager().findFragmentByTag("suggest_picker_fragment").requireView();
        ((EditText) picker.getChildAt(0)).setText("51.2, 6.9");
        idle();
        ListView list = (ListView) picker.getChildAt(1);
        // Typing a coordinate pair offers that same text as the first suggestion.
        assertEquals("51.2, 6.9", list.getAdapter().getItem(0));
        // Choosing the suggestion sets the start and closes the picker.
        list.performItemClick(null, 0, 0);
        idle();
        assertNull(form.getChildFragmentManager().findFragmentByTag("suggest_picker_fragment"));

        // Three days ahead stays within the date picker's two-week limit, so the date is not
        // clamped.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 3);
        // The picker callbacks are called directly with the chosen values instead of going through
        // the dialog widgets.
        view(R.id.traveltime_date_edit_text).performClick();
        idle();
        ((DatePickerFragment) form.getChildFragmentManager().findFragmentByTag("date_picker_fragment"))
                .onDateSet(null, day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        view(R.id.traveltime_time_edit_text).performClick();
        idle();
        ((TimePickerFragment) form.getChildFragmentManager().findFragmentByTag("time_picker_fragment"))
                .onTimeSet(null, 7, 45);
        // The time field shows two-digit hours, so 7 and 45 become "07:45".
        assertEquals("07:45", ((TextView) view(R.id.traveltime_time_edit_text)).getText().toString());
        ((TextInputLayout) view(R.id.options_layout)).getEditText().setText("Arrival");

        // A complete form replaces itself in the module pane with the result fragment, whose
        // arguments carry the search.
        view(R.id.button_get_traveltime).performClick();
        idle();
        TravelTimeResultFragment result = (TravelTimeResultFragment) fm().findFragmentById(com.zendelix.navigation.R.id.module_pane);
        Bundle args = result.requireArguments();
        assertEquals(51.2, args.getDouble("from_latitude"), 1e-9);
        assertEquals(6.9, args.getDouble("from_longitude"), 1e-9);
        // The "Arrival" label typed into the options field reaches the arguments as the enum name
        // "ARRIVAL".
        assertEquals("ARRIVAL", args.getString("mode"));
        assertEquals("Trip", args.getString("module_title"));
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(args.getLong("travel_time"));
        // The stored instant joins the picked day with the picked time, checked here by day of
        // year, hour and minute.
        assertEquals(day.get(Calendar.DAY_OF_YEAR), time.get(Calendar.DAY_OF_YEAR));
        assertEquals(7, time.get(Calendar.HOUR_OF_DAY));
        assertEquals(45, time.get(Calendar.MINUTE));
        // The travel time appears only after a background load, so the test polls until that text
        // is present.
        Await.until(() -> texts(result.requireView()).contains("Travel time: "));
        String shown = texts(result.requireView());
        assertTrue(shown, shown.contains("From: 51.2, 6.9\nTo: Summit\nArrival: "));
        assertTrue(shown, shown.contains("Travel time: 1 h 38 min"));

        // Back on the form, it shows the mode that it searches with.
        back();
        // After returning, the options field still shows the mode that the last search used, and
        // searching again sends it unchanged.
        assertEquals("Arrival", ((TextInputLayout) view(R.id.options_layout)).getEditText().getText().toString());
        view(R.id.button_get_traveltime).performClick();
        idle();
        assertEquals("ARRIVAL", fm().findFragmentById(com.zendelix.navigation.R.id.module_pane).requireArguments().getString("mode"));
    }

    /**
     * Goes through the activity's back dispatcher, as a system back press would, then settles the
     * looper.
     */
    private void back() {
        activity.getOnBackPressedDispatcher().onBackPressed();
        idle();
    }

    /**
     * Simulates a location chosen on the map by setting the fragment result the form listens for,
     * with the location under "location".
     */
    private void mapPick(double lat, double lng) {
        Bundle result = new Bundle();
        BundleUtils.put(result, "location", new ApiLocation(lat, lng));
        fm().setFragmentResult("selected_location_for_segment", result);
        idle();
    }

    @Test
    public void searchNeedsAValidStartFromTheMap() {
        open();
        View search = view(R.id.button_get_traveltime);
        TextView from = (TextView) view(R.id.traveltime_from_edit_text);
        assertFalse(search.isEnabled());
        // A latitude of 95 lies outside the valid range of -90 to 90, so the form ignores it and
        // leaves both the field and the button unchanged.
        mapPick(95, 6.9);
        assertFalse(search.isEnabled());
        assertEquals("", from.getText().toString());
        // A valid pick fills the start field as "lat, lng" and enables the search.
        mapPick(51.3, 7.1);
        assertTrue(search.isEnabled());
        assertEquals("51.3, 7.1", from.getText().toString());
        search.performClick();
        idle();
        assertTrue(fm().findFragmentById(com.zendelix.navigation.R.id.module_pane) instanceof TravelTimeResultFragment);
    }

    @Test
    public void modeLabelsRoundTrip() {
        // Uses only the application context; no activity is needed.
        Context context = RuntimeEnvironment.getApplication();
        for (TravelTimeSearchMode mode : TravelTimeSearchMode.values()) {
            // For every search mode, turning its label back into a mode returns the same mode.
            assertEquals(mode, TravelTimeModeLabels.fromLabel(mode, context, TravelTimeModeLabels.label(mode, context)));
        }
        assertNotEquals(TravelTimeModeLabels.label(TravelTimeSearchMode.ARRIVAL, context),
                TravelTimeModeLabels.label(TravelTimeSearchMode.DEPARTURE, context));
        // fromLabel returns null when the label belongs to a different mode than the one passed
        // in.
        assertNull(TravelTimeModeLabels.fromLabel(TravelTimeSearchMode.ARRIVAL, context,
                TravelTimeModeLabels.label(TravelTimeSearchMode.DEPARTURE, context)));
    }

    @Test
    public void dateAndTimeCombineIntoDepartureTime() {
        TravelTimeViewModel model = new TravelTimeViewModel();
        // A new model starts at the current time, allowed to be off by up to one minute.
        assertEquals(System.currentTimeMillis(), model.departureTime().getTimeInMillis(), 60_000);
        // The time is set before the date, yet the result keeps 22:05. So setDate takes only the
        // day from its Calendar and drops the 08:30:15 time of day, and the seconds end up as
        // zero.
        model.setTime(22, 5);
        Calendar date = Calendar.getInstance();
        date.set(2030, Calendar.MARCH, 9, 8, 30, 15);
        model.setDate(date);
        assertEquals("2030-03-09 22:05:00", String.format("%tF %<tT", model.departureTime()));

        // The date picker keeps the picked date within its bounds (two weeks ahead at most)
        open();
        view(R.id.traveltime_date_edit_text).performClick();
        idle();
        Calendar far = Calendar.getInstance();
        far.add(Calendar.DAY_OF_MONTH, 30);
        ((DatePickerFragment) form.getChildFragmentManager().findFragmentByTag("date_picker_fragment"))
                .onDateSet(null, far.get(Calendar.YEAR), far.get(Calendar.MONTH), far.get(Calendar.DAY_OF_MONTH));
        // 30 days ahead minus 16 gives 14 days ahead, the latest date the picker allows, shown in
        // the app's own date format.
        far.add(Calendar.DAY_OF_MONTH, -16);
        assertEquals(OoiFormatter.create(activity).dateFormatter().format(far.getTimeInMillis()),
                ((TextView) view(R.id.traveltime_date_edit_text)).getText().toString());
    }
}
