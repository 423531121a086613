/*
 * Predicate deciding whether a class stays in the API list.
 */
package com.android.aluaide.devutil.apireader

/**
 * 类过滤器接口
 *
 */
interface ClassFilter {

    fun matches(clazz: Class<*>): Boolean

}
