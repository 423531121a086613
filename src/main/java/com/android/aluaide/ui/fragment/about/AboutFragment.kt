/*
 * The about page (GeneralActivity code 2): the app's contributors, from the server's list
 * {code, data:[{avatar_url, name, summary, url}]}; a tap opens the contributor's address. Its own
 * entry above the list opens the groups page (code 6).
 */
package com.android.aluaide.ui.fragment.about

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.aluaide.R
import com.android.aluaide.common.util.LoadingUtil
import com.android.aluaide.helper.HttpRequest
import com.android.aluaide.ui.GeneralActivity
import com.android.aluaide.ui.ToolbarFragment
import com.android.aluaide.util.ToastUtil
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.gson.Gson
import okhttp3.Response

/**
 * Open, so a subclass can replace address, entries and parse to show another list; the base class
 * shows contributors.
 */
open class AboutFragment : ToolbarFragment(), HttpRequest.HttpCallback {
    /** A row: title, detail text and the address it opens. */
    protected class Row(val title: String?, val detail: String?, val url: String?)

    private val adapter = object : BaseQuickAdapter<Row, BaseViewHolder>(R.layout.list_item_project_code_cache) {
        override fun convert(holder: BaseViewHolder, item: Row) {
            // Only the title and detail are shown; url is used when the row is tapped.
            holder.setText(R.id.name, item.title)
            holder.setText(R.id.info, item.detail)
        }
    }

    protected open val address = "https://api.service.example/about/contributors"

    /** Rows shown above the server's list (the first entries.size rows); they open the groups page. */
    protected open val entries: List<Row>
        get() = listOf(Row(getString(R.string.title_about_groups), null, null))

    /**
     * Each element of data becomes a row of name, summary and url, and a missing data array gives
     * no rows. Malformed JSON throws here and is caught in onResponse.
     */
    protected open fun parse(data: String): List<Row> =
        Gson().fromJson(data, ContributeDataModel::class.java).data.orEmpty().map { Row(it.name, it.summary, it.url) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.recycler_view, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setToolbarTitleRes(R.string.title_about)
        val list = view as RecyclerView
        list.layoutManager = LinearLayoutManager(requireContext())
        list.adapter = adapter
        // Positions below entries.size are the fixed rows, and each of them opens the groups page.
        // Later positions index straight into adapter.data; for example, with one fixed row,
        // position 3 is the third server row. A server row without a url does nothing.
        adapter.setOnItemClickListener { _, _, position ->
            if (position < entries.size) GeneralActivity.start(requireContext(), 6)
            else adapter.data[position].url?.let { startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(it))) }
        }
        // The fixed rows show at once, before the request answers.
        adapter.setList(entries)
        LoadingUtil.setVisible(progressBar, true)
        HttpRequest(HttpRequest.RequestMethod.NORMAL).apply {
            setUrl(address)
            setListener(this@AboutFragment)
            execute()
        }
    }

    override fun onResponse(response: Response, data: String) {
        // The answer can come after the fragment is detached, and without this check
        // requireContext would throw.
        if (!isAdded) return
        LoadingUtil.setVisible(progressBar, false)
        // On success the whole list is replaced by the fixed rows followed by the parsed rows, so
        // a second answer does not duplicate rows. On failure the current rows stay and the
        // exception text is shown.
        runCatching { parse(data) }.onSuccess { adapter.setList(entries + it) }
            .onFailure { ToastUtil.showToast(requireContext(), it.toString()) }
    }

    override fun onError(error: String) {
        if (!isAdded) return
        // The loading indicator is hidden on error too, and the fixed rows stay.
        LoadingUtil.setVisible(progressBar, false)
        ToastUtil.showToast(requireContext(), error)
    }

    companion object {
        /**
         * Lets Java callers write AboutFragment.newInstance() without going through the companion.
         */
        @JvmStatic
        fun newInstance() = AboutFragment()
    }
}
