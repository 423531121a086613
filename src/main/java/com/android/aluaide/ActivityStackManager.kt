/*
 * Keeps a process-wide list of live BaseActivity instances so other code can look one up by class.
 * Each activity registers itself, and it is dropped again when its lifecycle reaches ON_DESTROY.
 */
package com.android.aluaide

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver

import com.google.gson.internal.Primitives

class ActivityStackManager private constructor() {
    /**
     * Activities are kept in registration order, so findActivity returns the earliest one that
     * matches.
     */
    private val activities: ArrayList<BaseActivity> = ArrayList()
    fun <T> findActivity(javaClass: Class<T>): T? {
        for (activity in getInstance().activities) {
            // 按简单类名匹配
            if (activity.javaClass.simpleName == javaClass.simpleName) {
                return Primitives.wrap(javaClass).cast(activity)
            }
        }
        return null
    }

    fun registerActivity(activity: BaseActivity) {
        activities.add(activity)
        activity.lifecycle.addObserver(LifecycleEventObserver { _, event: Lifecycle.Event ->
            if (event == Lifecycle.Event.ON_DESTROY) activities.remove(activity)
        })
    }

    companion object {
        private var instance: ActivityStackManager? = null
        fun getInstance(): ActivityStackManager {
            // The single instance is created lazily on the first call.
            if (instance == null) instance = ActivityStackManager()
            return instance!!
        }
    }
}
