/*
 * Hosts one fragment, chosen by an integer code carried in the launching intent. start and
 * startWithExtras store the code under ExtraKeys.fragmentCodeKey. onCreate reads it back, asks
 * FragmentFactory for the fragment and hands it the intent's extras as arguments.
 */
package com.android.aluaide.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ProgressBar
import androidx.fragment.app.FragmentContainerView
import com.android.aluaide.BaseActivity
import com.android.aluaide.R

class GeneralActivity : BaseActivity() {
    /**
     * ToolbarFragment reads this through its host activity.
     */
    lateinit var progressBar: ProgressBar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_general)
        val container = findViewById<FragmentContainerView>(R.id.fragment_container_view)
        progressBar = findViewById(R.id.progressbar)

        // A missing code yields -1, for which FragmentFactory returns null, leaving the container
        // empty.
        val fragmentCode = intent.getIntExtra(ExtraKeys.fragmentCodeKey, -1)
        val fragment = FragmentFactory.create(fragmentCode)
        val extras = intent.extras
        if (extras != null && fragment != null) {
            // The bundle includes the fragment code entry along with any caller extras.
            fragment.arguments = extras
        }
        if (fragment != null && savedInstanceState == null)
            supportFragmentManager.beginTransaction()
                .add(R.id.fragment_container_view, fragment)
                .commit()
    }

    companion object {
        @JvmStatic
        fun start(ctx: Context, fragmentCode: Int) {
            startWithExtras(ctx, fragmentCode, null)
        }

        @JvmStatic
        fun startWithExtras(ctx: Context, fragmentCode: Int, extras: Bundle?) {
            val intent = Intent()
            intent.putExtra(ExtraKeys.fragmentCodeKey, fragmentCode)
            intent.setClass(ctx, GeneralActivity::class.java)
            // Merged after the code, so an entry under the same key in extras replaces it.
            if (extras != null) intent.putExtras(extras)
            ctx.startActivity(intent)
        }
    }
}
