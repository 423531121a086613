/*
 * Base fragment that takes the host activity's toolbar as its action bar and exposes the
 * activity's progress bar.
 */
package com.android.aluaide.ui

import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.android.aluaide.R

open class ToolbarFragment : Fragment(){
    lateinit var toolbar: Toolbar
    private val hostActivity: GeneralActivity
        get() = requireActivity() as GeneralActivity
    val progressBar: ProgressBar
        get() = hostActivity.progressBar

    fun setToolbarTitleRes(resId: Int) {
        toolbar.setTitle(resId)
    }

    fun setToolbarTitle(title: String) {
        toolbar.title = title
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        // The toolbar is looked up in the activity layout, not the fragment's view, so the title
        // setters work only after this runs.
        toolbar = requireActivity().findViewById(R.id.toolbar)
        hostActivity.setSupportActionBar(toolbar)
    }
}
