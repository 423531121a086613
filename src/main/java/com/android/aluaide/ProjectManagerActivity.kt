/*
 * The project manager and repair tool screen: the tool grid of supercontrol.ToolTableView, read from
 * the asset tool/config.json. Its url tools open WebViewActivity and its native tools start an
 * activity of this app by class name.
 */
package com.android.aluaide

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

import com.android.supercontrol.ToolTableView

class ProjectManagerActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(ToolTableView(this))
    }
}
