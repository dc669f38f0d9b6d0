/*
 * Builds two fragment containers in code, a map pane and a module pane, inside one LinearLayout,
 * and sends module navigation into the module pane. onCreate adds both panes, lays them out with
 * update and, on a fresh start only, adds the map fragment and the settings root. navigateTo and
 * openFragment both go through showFragment, which pushes a back stack entry for each screen.
 * onSignedOut empties that stack and puts a new settings root in place. getMapController finds the
 * map fragment by MAP_TAG.
 */
package com.zendelix.showcase;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;

import com.zendelix.navigation.R;
import com.zendelix.showcase.framework.BaseFragment;
import com.zendelix.showcase.framework.ModuleFragment;
import com.zendelix.showcase.map.MapBoxFragment;

import app.settings.SettingsParentFragment;

/**
 * The launcher: a map pane and a module pane. Module fragments are shown in the module pane, the
 * settings root screen first.
 */
public class MainActivity extends AppCompatActivity implements BaseFragment.Callbacks, ModuleFragment.Navigator,
        ModuleFragment.UpdateListener {

    private static final String MAP_TAG = "map";

    private LinearLayout panes;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        panes = new LinearLayout(this);
        FrameLayout mapPane = new FrameLayout(this);
        // Fragment transactions address the panes by these ids, and the fragment manager uses them
        // to put restored fragments back after recreation.
        mapPane.setId(R.id.map_pane);
        FrameLayout modulePane = new FrameLayout(this);
        modulePane.setId(R.id.module_pane);
        panes.addView(mapPane);
        panes.addView(modulePane);
        setContentView(panes);
        // update reads the panes by child position (0 is the map pane, 1 the module pane), so both
        // must be added before it runs.
        update();
        // After recreation the fragment manager restores the existing fragments itself; adding
        // them again would put a second copy in each pane.
        if (savedInstanceState == null) {
            // commitNow runs the transaction before onCreate returns, so getMapController can
            // already find the map fragment afterwards.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.map_pane, new MapBoxFragment(), MAP_TAG)
                    .add(R.id.module_pane, SettingsParentFragment.newInstance(null))
                    .commitNow();
        }
    }

    @Nullable
    public ModuleFragment.MapController getMapController() {
        // Null while no fragment carries MAP_TAG; the cast assumes that tag is only used for a
        // MapBoxFragment.
        return (MapBoxFragment) getSupportFragmentManager().findFragmentByTag(MAP_TAG);
    }

    /**
     * Lays the panes out again: side by side when split screen is forced, or allowed by the device
     * and not suppressed; otherwise the module pane alone.
     */
    @Override
    public void update() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Example: use_split_screen true with the suppress preference set gives false, and setting
        // the force preference as well gives true again.
        boolean split = preferences.getBoolean(getString(R.string.preference_key_app_developer_force_split_screen), false)
                || (getResources().getBoolean(R.bool.use_split_screen)
                && !preferences.getBoolean(getString(R.string.preference_key_app_developer_suppress_split_screen), false));
        panes.setOrientation(LinearLayout.HORIZONTAL);
        View mapPane = panes.getChildAt(0);
        // With the map pane GONE the module pane holds the only weight and fills the width; with
        // both visible each weight of 1 gives half.
        mapPane.setVisibility(split ? View.VISIBLE : View.GONE);
        mapPane.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        panes.getChildAt(1).setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
    }

    /** The shown fragment is the primary navigation fragment, so back first pops its own back stack. */
    @Override
    public void showFragment(Fragment fragment, @Nullable String tag) {
        // replace drops whatever sits in the module pane, and the back stack entry (named by the
        // tag) lets back bring it back.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.module_pane, fragment, tag)
                .setPrimaryNavigationFragment(fragment)
                .addToBackStack(tag)
                .commit();
    }

    @Override
    public void navigateTo(String fragmentClassName) {
        // The fragment manager's factory builds the fragment from its class name; with the default
        // factory that class needs a public no-argument constructor. No tag is given.
        showFragment(getSupportFragmentManager().getFragmentFactory().instantiate(getClassLoader(), fragmentClassName), null);
    }

    @Override
    public void openFragment(ModuleFragment fragment, @Nullable String tag) {
        showFragment(fragment, tag);
    }

    /** Back to the settings root, which now shows the signed-out state. */
    @Override
    public void onSignedOut() {
        // A null name with POP_BACK_STACK_INCLUSIVE pops every entry, so back cannot return to a
        // screen from before sign-out.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // Not added to the back stack, so this root becomes the bottom of the module pane's
        // history.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.module_pane, SettingsParentFragment.newInstance(null))
                .commit();
    }
}
