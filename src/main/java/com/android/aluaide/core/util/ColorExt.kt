/*
 * Kotlin form of ColorUtil.withAlpha.
 */
package com.android.aluaide.core.util

fun Int.withAlpha(alpha: Float): Int = ColorUtil.withAlpha(this, alpha)
