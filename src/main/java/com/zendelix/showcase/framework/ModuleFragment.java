package com.zendelix.showcase.framework;

import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleOwner;

import com.zendelix.showcase.MainActivity;
import com.zendelix.showcase.map.MapBoxFragment;
import com.zendelix.showcase.map.MapFragment;

/**
 * A screen shown in the module pane of {@link MainActivity}, next to the map.
 */
public class ModuleFragment extends BaseFragment {

    public interface Navigator {
        void showFragment(Fragment fragment, @Nullable String tag);

        /** Opens the fragment of that class, made with its no-arg constructor. */
        void navigateTo(String fragmentClassName);
    }

    public interface UpdateListener {
        void update();
    }

    public interface MapCallback {
        void onMap(MapBoxFragment.MapCameraEvent map);
    }

    public interface MapController {
        void addMapListener(MapFragment.MapListener listener);

        void removeMapListener(MapFragment.MapListener listener);

        void runWithMap(MapCallback callback);
    }

    public Navigator navigator() {
        return (Navigator) requireActivity();
    }

    @Nullable
    public UpdateListener getUpdateListener() {
        return getActivity() instanceof UpdateListener ? (UpdateListener) getActivity() : null;
    }

    @Nullable
    public MapController getMapController() {
        return getActivity() instanceof MainActivity ? ((MainActivity) getActivity()).getMapController() : null;
    }

    public LifecycleOwner resultLifecycleOwner() {
        return this;
    }

    /** The navigation icon goes back one screen. */
    public void setupToolbar(Toolbar toolbar) {
        toolbar.setNavigationIcon(androidx.appcompat.R.drawable.abc_ic_ab_back_material);
        toolbar.setNavigationOnClickListener(v -> getParentFragmentManager().popBackStack());
    }

    /** Pads the view by the system bars. */
    public void setupInsets(@Nullable View view) {
        if (view != null) {
            ViewCompat.setOnApplyWindowInsetsListener(view, (v, insets) -> {
                androidx.core.graphics.Insets bars = insets.getInsets(androidx.core.view.WindowInsetsCompat.Type.systemBars());
                v.setPadding(bars.left, 0, bars.right, bars.bottom);
                return insets;
            });
        }
    }

    /** Runs the callback with the map; without a map nothing runs. */
    public void onMapReady(MapCallback callback) {
        MapController controller = getMapController();
        if (controller != null) {
            controller.runWithMap(callback);
        }
    }
}
