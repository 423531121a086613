/*
 * Walks superclass links from a class upward, so the list starts with the class itself and ends
 * with Object. An interface or primitive yields only itself.
 */
package com.android.aluaide.devutil.apireader

/**
 * 类的继承链
 *
 */
object ClassHierarchy {

    @JvmStatic
    fun getClassHierarchy(targetClass: Class<*>): List<Class<*>> {
        val list = ArrayList<Class<*>>()
        var superCls: Class<*>? = targetClass
        while (superCls != null) {
            list.add(superCls)
            superCls = superCls.superclass
        }
        return list
    }

}
