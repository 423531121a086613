/*
 * Common base for the app's activities: on creation each one applies the current theme and
 * registers with ActivityStackManager. Any toolbar passed to setSupportActionBar becomes a titled
 * action bar with an up button that finishes the activity, except in MainActivity.
 */
package com.android.aluaide

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.android.aluaide.theme.ThemeManager

open class BaseActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ThemeManager.getInstance().applyTheme(self)
        // Registration lets ActivityStackManager.findActivity locate this instance until it is
        // destroyed.
        ActivityStackManager.getInstance().registerActivity(self)
    }

    fun launchActivityForResult(
        activity: Class<out Activity?>?,
        requestCode: Int
    ) {
        val intent = Intent()
        intent.setClass(this, activity!!)
        startActivityForResult(intent, requestCode)
    }

    override fun setSupportActionBar(toolbar: Toolbar?) {
        super.setSupportActionBar(toolbar)
        // MainActivity keeps the toolbar exactly as the superclass sets it up.
        if (self !is MainActivity) {
            val title = if (toolbar != null) toolbar.getTitle() else null
            if (supportActionBar != null) {
                supportActionBar!!.setTitle(title)
            }
            if (supportActionBar != null) {
                supportActionBar!!.setHomeButtonEnabled(true)
            }
            if (supportActionBar != null) {
                supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            }
            if ((toolbar != null)) {
                // The navigation icon closes this activity rather than navigating to a parent.
                toolbar.setNavigationOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        finish()
                    }
                })
            }
        }
    }

    val self: BaseActivity
        get() = this

    /** Hides the screen's loading bar, if its layout has one. */
    fun hideLoading() {
        findViewById<View>(R.id.progressbar)?.visibility = View.GONE
    }
}
