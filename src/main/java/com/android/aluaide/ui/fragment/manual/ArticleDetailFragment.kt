/*
 * Shows one manual article rendered as Markdown. It reads the id from its arguments, loads the
 * article with ArticleLoader and acts as that loader's callback.
 */
package com.android.aluaide.ui.fragment.manual

import android.os.Bundle
import android.view.View
import com.android.aluaide.common.util.LoadingUtil
import com.android.aluaide.util.ToastUtil
import com.android.aluaide.ui.ReaderFragment

class ArticleDetailFragment : ReaderFragment(), ArticleLoader.Callback {

    /**
     * Callers build the arguments here so the keys match what onViewCreated reads.
     */
    companion object args {
        fun createArgs(id: Int, title: String): Bundle {
            val args = Bundle()
            args.putInt("arg_id", id)
            args.putString("arg_title", title)
            return args
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        LoadingUtil.setVisible(progressBar, true)
        // With no arguments the id is null, and the loader keeps its default id of 0.
        val id = arguments?.getInt("arg_id")
        val loader = ArticleLoader(requireActivity())
        loader.setCallback(this)
        if (id != null) {
            loader.setArticleId(id)
        }
        loader.requestArticle()
    }

    override fun onSuccess(text: String) {
        LoadingUtil.setVisible(progressBar, false)
        renderMarkdown(text, true)
    }

    override fun onError(error: String) {

        // The error may arrive after the fragment has left its activity; in that case nothing is
        // shown.
        if(activity!=null)
        requireActivity().runOnUiThread {
            LoadingUtil.setVisible(progressBar, false)
            ToastUtil.showToastText(error, requireActivity())
        }
    }
}
