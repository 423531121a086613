/*
 * The about detail page (GeneralActivity code 6): the app's groups, from the server's list
 * {data:{groups:[{title, uri}]}}; a tap opens the group's address.
 */
package com.android.aluaide.ui.fragment.about.detail

import com.android.aluaide.ui.fragment.about.AboutFragment
import com.android.aluaide.ui.fragment.about.GroupModel
import com.google.gson.Gson

class AboutDetailFragment : AboutFragment() {
    override val address = "https://api.service.example/about/groups"
    override val entries: List<Row>
        get() = emptyList()

    override fun parse(data: String): List<Row> =
        Gson().fromJson(data, GroupModel::class.java).data.groups.orEmpty().map { Row(it.title, it.uri, it.uri) }
}
