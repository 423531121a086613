/*
 * Fetches one manual article by id and delivers its content to a Callback. Call setArticleId and
 * setCallback first, then requestArticle, which sends one request whose JSON reply is parsed into
 * ArticleDataModel.
 */
package com.android.aluaide.ui.fragment.manual

import android.content.Context
import com.android.aluaide.R
import com.android.aluaide.helper.HttpRequest
import com.android.aluaide.util.ToastUtil
import com.android.aluaide.ui.fragment.manual.model.ArticleDataModel
import com.google.gson.Gson
import okhttp3.Response

class ArticleLoader(private val context: Context) : HttpRequest.HttpCallback {

    private var callback: Callback? = null
    /**
     * The id stays 0 unless setArticleId runs before requestArticle, because requestArticle reads
     * it into the URL.
     */
    private var articleId = 0

    interface Callback {
        fun onSuccess(text: String)
        fun onError(error: String)
    }

    fun setCallback(callback: Callback?) {
        this.callback = callback
    }

    fun requestArticle() {
        val request = HttpRequest(HttpRequest.RequestMethod.NORMAL)
        request.setUrl("https://manual.example/api/article.php?id=$articleId")
        request.setListener(this)
        request.execute()
    }

    override fun onError(error: String) {
        callback?.onError(error)
    }

    override fun onResponse(response: Response, data: String) {
        try {
            val res = Gson().fromJson(data, ArticleDataModel::class.java)
            // Only status 0 with non-null content reaches onSuccess. A bad status or a parse
            // failure is shown as a toast here and is also passed to the callback's onError.
            if (res.status ==0 && res.data?.content != null) {
                callback?.onSuccess(res.data?.content!!)
            } else {
                ToastUtil.showToastRes(R.string.toast_load_failed, context)
                callback?.onError(context.getString(R.string.toast_load_failed))
            }
        }
        catch (err: Exception) {
            ToastUtil.showToast(context, err.toString())
            callback?.onError(err.toString())
        }
    }

    fun setArticleId(id: Int) {
        this.articleId = id
    }
}
