/*
 * The API browser's list: classes by simple name with their summary, narrowed by a filter.
 */
package com.android.aluaide.devutil.apireader

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.android.aluaide.R

open class ClassAdapter(private val context: Context, data: List<ClassInfo>) : RecyclerView.Adapter<ClassViewHolder>() {
    /**
     * Keeps the full data apart from what is shown, so a new filter always runs over all classes
     * and never narrows an already narrowed list.
     */
    private var all: List<ClassInfo> = data
    private var shown: List<ClassInfo> = data
    private var filter: ClassFilter? = null

    /**
     * Returns the shown list, whose positions match the rows, not the full data.
     */
    fun getListData(): List<ClassInfo> = shown

    fun setData(data: List<ClassInfo>) {
        // New data goes through the current filter, so the filter survives a reload.
        all = data
        applyFilter()
    }

    /** Shows only the classes the filter matches; null shows all. */
    fun setFilter(filter: ClassFilter?) {
        this.filter = filter
        applyFilter()
    }

    private fun applyFilter() {
        val current = filter
        // Rebuilds shown from all and rebinds every row: with three classes and one match,
        // getItemCount becomes 1 and position 0 is that match.
        shown = if (current == null) all else all.filter { current.matches(it.targetClass) }
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ClassViewHolder =
        ClassViewHolder(LayoutInflater.from(context).inflate(R.layout.list_item_project_code_cache, parent, false))

    override fun onBindViewHolder(holder: ClassViewHolder, position: Int) {
        val info = shown[position]
        holder.name.text = info.simpleName
        holder.info.text = info.details
    }

    override fun getItemCount(): Int = shown.size
}

class ClassViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val name: TextView = view.findViewById(R.id.name)
    val info: TextView = view.findViewById(R.id.info)
}
