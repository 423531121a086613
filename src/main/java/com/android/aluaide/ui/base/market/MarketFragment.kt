/*
 * The market page of the main screen. It has no content source yet, so it shows that it is empty;
 * the floating button does nothing here.
 */
package com.android.aluaide.ui.base.market

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.android.aluaide.R
import com.android.aluaide.ui.base.BaseFragment

class MarketFragment : BaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        TextView(inflater.context).apply {
            gravity = Gravity.CENTER
            setText(R.string.message_market_empty)
        }

    override fun initView(view: View) {}
}
