/*
 * One row of the API browser: a loaded class with its names and a one-line summary.
 */
package com.android.aluaide.devutil.apireader

class ClassInfo {
    lateinit var targetClass: Class<*>
    var name: String = ""
    var simpleName: String = ""
    var details: String = ""
}
