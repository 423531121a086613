/*
 * The summary line of a class: its kind, its package and what it extends.
 */
package com.android.aluaide.devutil.apireader

import java.lang.reflect.Modifier

object ClassInfoUtil {
    @JvmStatic
    fun getDetails(type: Class<*>): String {
        val kind = when {
            type.isInterface -> "interface"
            type.isEnum -> "enum"
            Modifier.isAbstract(type.modifiers) -> "abstract class"
            else -> "class"
        }
        val parent = type.superclass?.simpleName?.let { " extends $it" }.orEmpty()
        return "$kind ${type.`package`?.name.orEmpty()}$parent"
    }
}
