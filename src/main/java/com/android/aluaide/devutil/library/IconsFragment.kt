/*
 * The icon library's grid: every SVG of the library folder, drawn with its name.
 */
package com.android.aluaide.devutil.library

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.aluaide.R
import com.android.aluaide.app.glidesvg.GlideSvgs
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import java.io.File

class IconsFragment : Fragment() {
    /**
     * The adapter exists from construction, so a click listener can be attached before the view is
     * created.
     */
    private val adapter = object : BaseQuickAdapter<File, BaseViewHolder>(R.layout.list_item_icon_text_general) {
        override fun convert(holder: BaseViewHolder, item: File) {
            holder.setText(R.id.name, item.nameWithoutExtension)
            // Each SVG file is drawn through GlideSvgs into the row's icon view; the label is the
            // file name without its extension.
            GlideSvgs.with(context).load(item).into(holder.getView<ImageView>(R.id.icon))
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.recycler_view, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The inflated layout's root is the RecyclerView itself, which makes this cast hold.
        val list = view as RecyclerView
        list.layoutManager = GridLayoutManager(requireContext(), 2)
        list.adapter = adapter
        // Files are listed on every view creation, only names ending in .svg, sorted by name; if
        // the folder cannot be listed the grid is empty. The first call may copy the icons out of
        // the assets.
        adapter.setList(IconsStorage.getInstance().iconsDir.listFiles { f -> f.name.endsWith(".svg") }
            ?.sortedBy { it.name }.orEmpty())
    }

    fun setItemClickListener(listener: OnItemClickListener) {
        adapter.setOnItemClickListener(listener)
    }

    companion object {
        @JvmStatic
        fun newInstance() = IconsFragment()
    }
}
