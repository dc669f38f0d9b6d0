/*
 * Reads the content type and the title from its arguments, which newInstance writes. It then lists
 * that type's entries from OfflineContent, each labelled with its total size on disk. The sizes
 * are computed while the view is being built. When there are no entries, a text replaces the list.
 */
package app.travel

import android.content.Context
import android.os.Bundle
import android.text.format.Formatter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.zendelix.navigation.R
import com.zendelix.showcase.framework.ModuleFragment
import com.zendelix.showcase.offline.OfflineContent
import java.io.File

/** Lists the saved offline content of one type with its size on disk. */
class OfflineContentFragment : ModuleFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val args = requireArguments()
        val toolbar = Toolbar(context).apply { title = args.getString(ARG_TITLE) }
        setupToolbar(toolbar)
        // The type is stored by its enum name. A missing or unknown name throws here, so the
        // arguments must come from newInstance.
        val type = OfflineContent.Type.valueOf(args.getString(ARG_TYPE)!!)
        val entries = OfflineContent.list(context, type).map {
            // Walks the entry and everything below it, adding up the lengths of files only; a
            // plain file counts just its own length. Files of 1000 and 2500 bytes give 3500, shown
            // in a short form.
            val size = it.walkTopDown().filter(File::isFile).sumOf(File::length)
            "${it.name} (${Formatter.formatShortFileSize(context, size)})"
        }
        val content: View = if (entries.isEmpty()) {
            TextView(context).apply { setText(R.string.screens_offline_empty) }
        } else {
            ListView(context).apply { adapter = ArrayAdapter(context, android.R.layout.simple_list_item_1, entries) }
        }
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(toolbar)
            // A height of 0 with weight 1 lets the content take all the height the toolbar leaves.
            addView(content, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        }
    }

    companion object {
        private const val ARG_TYPE = "type"
        private const val ARG_TITLE = "title"

        @JvmStatic
        fun newInstance(context: Context, type: OfflineContent.Type): ModuleFragment = OfflineContentFragment().apply {
            arguments = Bundle().apply {
                putString(ARG_TYPE, type.name)
                // The map type gets the maps title; every other type gets the general content
                // title.
                putString(ARG_TITLE, context.getString(
                        if (type == OfflineContent.Type.MAP) R.string.screens_offline_maps else R.string.screens_offline_content))
            }
        }
    }
}
