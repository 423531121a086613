/*
 * One API class in pages: its hierarchy (the class first, Object last), constructors, methods
 * and fields, each a list of signatures.
 */
package com.android.aluaide.devutil.apireader

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.aluaide.R
import com.android.aluaide.helper.ClassResolver
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class ClassDetailsActivity : BaseMultiPageActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra becomes an empty name, which does not load; runCatching turns any load
        // failure into null and the screen closes.
        val name = intent.getStringExtra(EXTRA_CLASS_NAME).orEmpty()
        val type = runCatching { ClassResolver.getInstance().loadClass(name) }.getOrNull()
        if (type == null) {
            finish()
            return
        }
        supportActionBar?.title = type.simpleName
        supportActionBar?.subtitle = type.name
        // A linked map keeps insertion order, so page i of the pager and title i of the indicator
        // come from the same entry. Methods and fields are the public ones, inherited included,
        // sorted by signature text; constructors keep the order reflection gives.
        val pages = linkedMapOf(
            "继承" to ClassHierarchy.getClassHierarchy(type).map { it.name },
            "构造" to type.constructors.map { it.toGenericString() },
            "方法" to type.methods.map { it.toGenericString() }.sorted(),
            "字段" to type.fields.map { it.toGenericString() }.sorted()
        )
        viewPager.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                // Every pager page is a RecyclerView of its own, inflated from the shared layout
                // with a vertical layout manager.
                val list = LayoutInflater.from(parent.context).inflate(R.layout.recycler_view, parent, false) as RecyclerView
                list.layoutManager = LinearLayoutManager(parent.context)
                return object : RecyclerView.ViewHolder(list) {}
            }

            // Binding gives the page a fresh list adapter over a mutable copy of that entry's
            // signatures, one text row each.
            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                (holder.itemView as RecyclerView).adapter = object : BaseQuickAdapter<String, BaseViewHolder>(
                    R.layout.list_item_simple_text, pages.values.elementAt(position).toMutableList()
                ) {
                    override fun convert(holder: BaseViewHolder, item: String) {
                        holder.setText(R.id.text, item)
                    }
                }
            }

            override fun getItemCount() = pages.size
        }
        // The indicator gets the titles in the same order as the adapter's pages.
        setupIndicator(pages.keys.toList())
    }

    companion object {
        private const val EXTRA_CLASS_NAME = "class_name"

        /**
         * Builds the intent carrying the full class name that onCreate reads back.
         */
        fun newIntent(context: Context, className: String): Intent =
            Intent(context, ClassDetailsActivity::class.java).putExtra(EXTRA_CLASS_NAME, className)
    }
}
