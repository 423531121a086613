/*
 * Drag to reorder rows of a BRVAH list, and swipe rows away when a swipe listener is given: the
 * adapter's data is reordered while dragging, and the listeners hear each step.
 */
package com.android.aluaide.util

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemDragListener
import com.chad.library.adapter.base.listener.OnItemSwipeListener
import java.util.Collections

/**
 * Attaches an ItemTouchHelper whose callback lets any row be dragged in four directions, and
 * swiped sideways only when a swipe listener is given. Each drag step swaps the two rows in the
 * adapter's data, shifted by the header count, and reports the step to the drag listener. A
 * dragging flag, set in onSelectedChanged, tells clearView whether the gesture that just ended was
 * a drag. A drag end goes to the drag listener; any other clear goes to the swipe listener. The
 * RecyclerView's adapter must be a BaseQuickAdapter, because onMove casts it.
 */
object ItemTouchUtil {
    @JvmStatic
    fun attach(recyclerView: RecyclerView, dragListener: OnItemDragListener?, swipeListener: OnItemSwipeListener?) {
        ItemTouchHelper(object : ItemTouchHelper.Callback() {
            private var dragging = false

            override fun getMovementFlags(rv: RecyclerView, holder: RecyclerView.ViewHolder): Int = makeMovementFlags(
                ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.START or ItemTouchHelper.END,
                if (swipeListener != null) ItemTouchHelper.START or ItemTouchHelper.END else 0
            )

            override fun onMove(rv: RecyclerView, from: RecyclerView.ViewHolder, to: RecyclerView.ViewHolder): Boolean {
                val adapter = rv.adapter as BaseQuickAdapter<*, *>
                val fromPos = from.bindingAdapterPosition
                val toPos = to.bindingAdapterPosition
                // Adapter positions count the header rows while data does not: with one header,
                // dragging position 3 over 4 swaps data indices 2 and 3, and notifyItemMoved still
                // gets the adapter positions.
                Collections.swap(adapter.data, fromPos - adapter.headerLayoutCount, toPos - adapter.headerLayoutCount)
                adapter.notifyItemMoved(fromPos, toPos)
                dragListener?.onItemDragMoving(from, fromPos, to, toPos)
                return true
            }

            override fun onSelectedChanged(holder: RecyclerView.ViewHolder?, actionState: Int) {
                super.onSelectedChanged(holder, actionState)
                if (holder == null) return
                if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
                    dragging = true
                    dragListener?.onItemDragStart(holder, holder.bindingAdapterPosition)
                } else if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                    swipeListener?.onItemSwipeStart(holder, holder.bindingAdapterPosition)
                }
            }

            override fun clearView(rv: RecyclerView, holder: RecyclerView.ViewHolder) {
                super.clearView(rv, holder)
                // A swipe never sets dragging, so when a swipe ends, clearView goes to the swipe
                // listener rather than the drag listener.
                if (dragging) {
                    dragging = false
                    dragListener?.onItemDragEnd(holder, holder.bindingAdapterPosition)
                } else {
                    swipeListener?.clearView(holder, holder.bindingAdapterPosition)
                }
            }

            override fun onSwiped(holder: RecyclerView.ViewHolder, direction: Int) {
                swipeListener?.onItemSwiped(holder, holder.bindingAdapterPosition)
            }
        }).attachToRecyclerView(recyclerView)
    }
}
