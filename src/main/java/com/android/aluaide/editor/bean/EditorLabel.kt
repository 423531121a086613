/*
 * Plain holder for a title and a summary, both starting empty.
 */
package com.android.aluaide.editor.bean

class EditorLabel {
    var title: String = ""
    var summary: String = ""
}
