/*
 * Shows the saved snapshots of one file's local history in a list, loaded by a model name passed
 * in the fragment arguments. Tapping a row copies that snapshot into a fresh cache file and opens
 * it in the text editor. Swiping a row removes it at once from both the model and the list.
 * Writing the change to the store waits until the undo Snackbar is dismissed, so an undo just puts
 * the item back and nothing is saved.
 */
package com.android.aluaide.editor.ui.fragment

import android.annotation.SuppressLint
import android.graphics.Canvas
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.View.OnClickListener
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.aluaide.R
import com.android.aluaide.common.util.ActivityLauncher
import com.android.aluaide.core.util.StorageDirs
import com.android.aluaide.data.Model
import com.android.aluaide.data.ModelStore
import com.android.aluaide.editor.ui.fragment.viewedit.webco.TextEditorActivity
import com.android.aluaide.util.ItemTouchUtil
import com.android.aluaide.project.ProjectPaths
import com.android.aluaide.ui.ToolbarFragment
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.listener.OnItemDragListener
import com.chad.library.adapter.base.listener.OnItemSwipeListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.android.material.snackbar.Snackbar
import java.text.SimpleDateFormat
import java.util.Date

class LocalHistoryFragment : ToolbarFragment() {
    /**
     * Set once in onCreate from the arguments; onViewCreated builds the list only when it is
     * non-empty.
     */
    private var historyName: String = ""

    @SuppressLint("SimpleDateFormat")
    private fun formatDate(timestamp: Long): String {
        // Renders epoch milliseconds in the default time zone as year-month-day hour:minute:second
        // on a 24-hour clock.
        return SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date(timestamp))
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val arguments = getArguments()
        historyName = arguments?.getString(Companion.LOCAL_HISTORY_NAME_KEY).toString()
    }

    public override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.recycler_view, container, false)
    }


    public override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setToolbarTitleRes(R.string.title_local_history)

        val recyclerView: RecyclerView = view.findViewById(R.id.recycler_view)
        recyclerView.setLayoutManager(LinearLayoutManager(requireActivity()))

        // With no name there is nothing to look up, so the view stays an empty list with only the
        // title.
        if (!TextUtils.isEmpty(historyName)) {
            val modelStore = ModelStore()
            val historyModel: Model? = modelStore.findModel(historyName)

            // Strips the project directory's absolute path from the file path, so a file at
            // <project>/src/main.lua shows as /src/main.lua. With no model the subtitle is
            // cleared.
            toolbar.setSubtitle(
                historyModel?.file?.replace(
                    ProjectPaths.getProjectsDir().getAbsolutePath(),
                    ""
                )
            )
            // Reverses the stored list in place, so the positions used by the tap and swipe
            // handlers below index this reversed order; a save turns it back to the stored order.
            historyModel?.list?.reverse()

            val adapter = HistoryAdapter(R.layout.list_item_project_code_cache)
            adapter.setList(historyModel?.list)
            adapter.setOnItemClickListener(object : OnItemClickListener {
                public override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                    // Without a model there is no item to open, so the tap does nothing.
                    if (historyModel != null) {
                        val item: Model.Item = historyModel.list.get(position)
                        val file = StorageDirs.uniqueCacheFile(requireContext())
                        // 将历史内容写入临时文件后以只读方式打开
                        org.apache.commons.io.FileUtils.writeStringToFile(file, item.data!!, Charsets.UTF_8)
                        val intent = TextEditorActivity.createEditableIntent(requireContext(), file, false)
                        ActivityLauncher.launch(intent, this@LocalHistoryFragment.requireActivity())
                    }
                }
            })
            recyclerView.setAdapter(adapter)

            // Only the second listener does any work, removing a swiped row; every callback of the
            // first is empty.
            ItemTouchUtil.attach(recyclerView, object : OnItemDragListener {
                override fun onItemDragStart(viewHolder: RecyclerView.ViewHolder?, position: Int) {
                }

                override fun onItemDragMoving(
                    sourceViewHolder: RecyclerView.ViewHolder?,
                    sourcePosition: Int,
                    targetViewHolder: RecyclerView.ViewHolder?,
                    targetPosition: Int
                ) {
                }

                override fun onItemDragEnd(viewHolder: RecyclerView.ViewHolder?, position: Int) {
                }
            }, object : OnItemSwipeListener {
                override fun onItemSwiped(viewHolder: RecyclerView.ViewHolder?, position: Int) {
                    // Reads the item before removing it so the undo action can put the same object
                    // back at the same index.
                    val item: Model.Item? = historyModel?.list?.get(position)
                    if (item != null) {
                        historyModel!!.list.remove(item)
                        adapter.remove(item)

                        // 记录本次删除是否已被撤销
                        var undone = false

                        // Snackbar calls onDismissed for every way it closes, including after its
                        // action is tapped, so the save decision rests on the undone flag rather
                        // than on the dismissal event.
                        Snackbar.make(this@LocalHistoryFragment.requireView(), R.string.delete_success, Snackbar.LENGTH_LONG)
                            .addCallback(object : Snackbar.Callback() {
                                public override fun onDismissed(transientBottomBar: Snackbar?, event: Int) {
                                    super.onDismissed(transientBottomBar, event)
                                    // 未撤销时才保存删除结果
                                    if (!undone) {
                                        historyModel.list.reverse()
                                        modelStore.save(historyModel)
                                        historyModel.list.reverse()
                                    }
                                }
                            })
                            .setAction(R.string.edit_undo, object : OnClickListener {
                                public override fun onClick(v: View?) {
                                    // Undo runs before the dismissal callback, so setting undone
                                    // here stops the pending save. The model list gets the item
                                    // back at its old index, so a row swiped at 2 returns at 2.
                                    historyModel!!.list.add(position, item)
                                    undone = true
                                    val iAdapter = adapter.data
                                    iAdapter.add(position, item)
                                    adapter.notifyItemInserted(position)
                                }
                            })
                            .show()
                    }
                }

                override fun onItemSwipeMoving(canvas: Canvas?, viewHolder: RecyclerView.ViewHolder?, dX: Float, dY: Float, isCurrentlyActive: Boolean) {
                }

                override fun onItemSwipeStart(viewHolder: RecyclerView.ViewHolder?, position: Int) {
                }

                override fun clearView(viewHolder: RecyclerView.ViewHolder?, position: Int) {
                }
            })
        }
    }

    inner class HistoryAdapter(layoutResId: Int) : BaseQuickAdapter<Model.Item, BaseViewHolder>(layoutResId) {
        /**
         * Shows the formatted time and, in the info view, the data length and the md5, such as 120
         * / followed by the hash.
         */
        override fun convert(holder: BaseViewHolder, item: Model.Item) {
            val timestamp = item.timestamp
            if (timestamp != null) {
                holder.setText(R.id.name, formatDate(timestamp.toLong()))
                holder.setText(R.id.info, (item.data?.length.toString() + " / " + item.md5))
            }
        }
    }

    companion object {
        private const val LOCAL_HISTORY_NAME_KEY = "local_history_name_key"
    }
}
