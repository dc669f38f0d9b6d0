/*
 * The factory inflates a layout without attaching it to the container, which only supplies the
 * layout params, and wraps the resulting root. findView then searches that root's hierarchy by id.
 */
package binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/** An inflated layout and lookups of its views. */
public final class LayoutBinding {

    public static final class LayoutBindingFactory {

        private LayoutBindingFactory() {
        }

        public static LayoutBinding create(@LayoutRes int layout, LayoutInflater inflater, @Nullable ViewGroup container) {
            return new LayoutBinding(inflater.inflate(layout, container, false));
        }
    }

    private final View root;

    private LayoutBinding(View root) {
        this.root = root;
    }

    @Nullable
    public View findView(@IdRes int id) {
        // Returns null when no view in the tree has the id.
        return root.findViewById(id);
    }

    @NonNull
    public View getRoot() {
        return root;
    }
}
