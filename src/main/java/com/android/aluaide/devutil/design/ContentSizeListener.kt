/*
 * Resizes the icon's content view to a square whose side follows the seek bar, converted from dp
 * to pixels.
 */
package com.android.aluaide.devutil.design

import android.view.View
import com.android.aluaide.common.util.ResUtil

class ContentSizeListener(contentView:View, contentSizeSeekBar:com.android.aluaide.ui.view.SeekBar):android.widget.SeekBar.OnSeekBarChangeListener{

	private val contentView=contentView
	private val contentSizeSeekBar=contentSizeSeekBar
	
	/**
	 * Uses the bar's getValue (its own 64–128 range), not p1, so 96 becomes dp2px(96) pixels;
	 * setting layoutParams again applies the new size.
	 */
	override fun onProgressChanged(p0: android.widget.SeekBar?, p1: Int, p2: Boolean) {
		var viewGroup=contentView.layoutParams
		viewGroup.width=ResUtil.dp2px(contentSizeSeekBar.getValue())
		viewGroup.height=ResUtil.dp2px(contentSizeSeekBar.getValue())
		contentView.layoutParams=viewGroup
	}

	override fun onStartTrackingTouch(p0: android.widget.SeekBar?) {}

	override fun onStopTrackingTouch(p0: android.widget.SeekBar?) {}
	
}
