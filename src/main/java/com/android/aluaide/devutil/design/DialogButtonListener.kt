/*
 * Shows or hides a colour picker's hex edit field each time the dialog's neutral button is
 * pressed.
 */
package com.android.aluaide.devutil.design

import android.view.View
import com.android.aluaide.ui.view.colorpicker.builder.ColorPickerBuilder

class DialogButtonListener(private val builder: ColorPickerBuilder):View.OnClickListener {

	override fun onClick(v:View){
		builder.colorEdit.visibility = if(builder.colorEdit.isShown) View.GONE else View.VISIBLE
	}
}
