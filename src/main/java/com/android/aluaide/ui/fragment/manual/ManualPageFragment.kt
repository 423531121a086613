/*
 * Lists the articles of one manual category and opens each according to its type. ManualActivity
 * hands in the category through setCategory before the page is shown. onViewCreated then builds
 * the list with ArticleAdapter, and onItemClick looks up the clicked article by position in that
 * same category. Markdown or untyped articles open ArticleDetailFragment inside GeneralActivity.
 * url and lua articles are fetched with ArticleLoader, then either shared as text or written to a
 * cache file and opened in LuaDebugActivity.
 */
package com.android.aluaide.ui.fragment.manual

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.aluaide.R
import com.android.aluaide.common.util.ActivityLauncher
import com.android.aluaide.core.util.StorageDirs
import com.android.aluaide.helper.ShareHelper
import com.android.aluaide.util.ToastUtil
import com.android.aluaide.ui.GeneralActivity
import com.android.aluaide.ui.fragment.manual.model.ArticleItemsModel.DataBean
import com.android.aluaide.ui.fragment.manual.model.ArticleItemsModel.DataBean.ArticleBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import org.apache.commons.io.FileUtils

class ManualPageFragment(layoutId: Int = R.layout.recycler_view) : Fragment(layoutId) ,OnItemClickListener {

    /**
     * The category is held only in this field, not in the fragment arguments; while it is null,
     * every click returns early.
     */
    private var category: DataBean? = null

    fun setCategory(item: DataBean?) {
        this.category = item
    }

    private fun openArticle(articleItem: ArticleBean) {
        // Packs the id and title into the Bundle that ArticleDetailFragment later reads its id
        // from.
        val args = ArticleDetailFragment.args.createArgs(articleItem.id, articleItem.title)
        GeneralActivity.startWithExtras(requireActivity(), 5,args)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val recyclerView = view.findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(activity)
        val articles = category?.article
        val adapter = ArticleAdapter(R.layout.list_item_simple_text)
        recyclerView.setAdapter(adapter)
        adapter.setList(articles)
        adapter.setOnItemClickListener(this)
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // The position indexes category.article directly, so the adapter's rows must follow that
        // list's order; a missing category or list ends the click.
        val target = category?.article?.get(position) ?: return
        when (target.type) {
            // A missing type is handled the same as md.
            null -> openArticle(target)
            "md" -> openArticle(target)
            "url" -> {
                // The text fetched for this id goes to ShareHelper rather than being displayed.
                val loader = ArticleLoader(requireContext())
                loader.setArticleId(target.id)
                loader.setCallback(object : ArticleLoader.Callback {
                    override fun onSuccess(text: String) {
                        if (!isAdded) return
                         ShareHelper(requireActivity()).run {
                            setText(text)
                            share()
                        }
                    }

                    override fun onError(error: String) {
                        if (!isAdded) return
                        ToastUtil.showToast(requireContext(), error)
                    }
                })
                loader.requestArticle()
            }
            "lua" -> {
                val loader = ArticleLoader(requireContext())
                loader.setArticleId(target.id)
                loader.setCallback(object : ArticleLoader.Callback {
                    override fun onSuccess(text: String) {
                        // Each click gets a fresh cache file, which goes through FileUtils.writeStringToFile with
                        // the loaded text and then into LuaDebugActivity's edit intent.
                        if (!isAdded) return
                        val newFile = StorageDirs.uniqueCacheFile(requireActivity())
                        FileUtils.writeStringToFile(newFile, text, Charsets.UTF_8)
                        val clazzIntent = LuaDebugActivity.newEditIntent(activity, newFile)
                        ActivityLauncher.start(clazzIntent, requireActivity())
                    }

                    override fun onError(error: String) {
                        if (!isAdded) return
                        ToastUtil.showToast(requireContext(), error)
                    }
                })
                loader.requestArticle()
            }
            else -> {
                // Any other type string only shows the unsupported-type toast.
                ToastUtil.showToastRes(R.string.toast_unsupported_type, requireContext())
            }
        }
    }

    class ArticleAdapter(layoutResId: Int) :
        BaseQuickAdapter<ArticleBean, BaseViewHolder>(layoutResId) {

        /**
         * Each row shows only the article title, in the text view of list_item_simple_text.
         */
        override fun convert(holder: BaseViewHolder, item: ArticleBean) {
            holder.setText(R.id.text, item.title)
        }

    }

}
