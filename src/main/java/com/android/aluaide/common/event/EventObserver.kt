/*
 * Receives the events of one type posted to the MessageBus.
 */
package com.android.aluaide.common.event

abstract class EventObserver<T> {
    abstract fun onChanged(data: T)
}
