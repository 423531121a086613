/*
 * The TextInputLayout that holds a TextInputEditText.
 */
package com.android.aluaide.common.ext

import android.view.View
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

fun TextInputEditText.textInputLayout(): TextInputLayout {
    var view: View? = this
    // Walks up the parent chain; when no TextInputLayout is above, view ends up null and the cast
    // below throws.
    while (view != null && view !is TextInputLayout) view = view.parent as? View
    return view as TextInputLayout
}
