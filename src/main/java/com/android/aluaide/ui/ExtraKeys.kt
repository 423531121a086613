/*
 * Holds the intent extra key that carries GeneralActivity's fragment code.
 */
package com.android.aluaide.ui

object ExtraKeys {
    const val fragmentCodeKey = "fragment_code_key"
}
