/*
 * App-wide events by type: post delivers to every observer subscribed to that type.
 */
package com.android.aluaide.common

import com.android.aluaide.common.event.EventObserver
import java.util.concurrent.CopyOnWriteArrayList

class MessageBus private constructor() {
    /**
     * A plain HashMap is enough because it is reached only through the synchronized with().
     */
    private val channels = HashMap<Class<*>, Channel<*>>()

    class Channel<T> {
        // The copy-on-write list lets post iterate over a snapshot while other threads subscribe.
        // An observer subscribed twice gets each event twice.
        private val observers = CopyOnWriteArrayList<EventObserver<T>>()

        fun subscribe(observer: EventObserver<T>) {
            observers.add(observer)
        }

        // Observers run on the posting thread, in the order they subscribed.
        fun post(data: T) = observers.forEach { it.onChanged(data) }
    }

    @Suppress("UNCHECKED_CAST")
    @Synchronized
    fun <T> with(type: Class<T>): Channel<T> = channels.getOrPut(type) { Channel<T>() } as Channel<T>

    companion object {
        private val instance = MessageBus()

        @JvmStatic
        fun get() = instance
    }
}
