/*
 * The features page (GeneralActivity code 4): what the app can do, one line each.
 */
package com.android.aluaide.ui.base.feature

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.aluaide.R
import com.android.aluaide.ui.ToolbarFragment
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class FeatureFragment : ToolbarFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.recycler_view, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setToolbarTitleRes(R.string.title_feature)
        // The root of the recycler_view layout is the RecyclerView itself, so the inflated view is
        // cast directly; a different root element would make this cast throw.
        val list = view as RecyclerView
        list.layoutManager = LinearLayoutManager(requireContext())
        // Each string in the feature_items array becomes one row of list_item_simple_text. The
        // array is copied into a mutable list because the adapter takes a MutableList as its data.
        list.adapter = object : BaseQuickAdapter<String, BaseViewHolder>(
            R.layout.list_item_simple_text, resources.getStringArray(R.array.feature_items).toMutableList()
        ) {
            override fun convert(holder: BaseViewHolder, item: String) {
                holder.setText(R.id.text, item)
            }
        }
    }
}
