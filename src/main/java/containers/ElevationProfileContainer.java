/*
 * A frame layout that creates its one elevation profile view in the constructor and hands it out
 * through a getter.
 */
package containers;

import android.content.Context;
import android.widget.FrameLayout;

import com.zendelix.showcase.content.verbose.views.elevationprofile.ElevationProfileView;

/** A pager page holding one elevation profile that fills it. */
public class ElevationProfileContainer extends FrameLayout {

    /**
     * The field is final and set once, so every call to the getter returns the same view.
     */
    private final ElevationProfileView elevationProfileView;

    public ElevationProfileContainer(Context context) {
        super(context);
        elevationProfileView = new ElevationProfileView(context);
        addView(elevationProfileView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public ElevationProfileView getElevationProfileView() {
        return elevationProfileView;
    }
}
