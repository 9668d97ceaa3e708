// Stand-in for com.blankj.rxbus.RxBus (library not served): an event bus. A posted value goes to every
// subscription whose Callback<T> type argument accepts it, delivered on the main thread; unregister drops all
// subscriptions of a subscriber.
package com.blankj.rxbus

import android.os.Handler
import android.os.Looper
import java.lang.reflect.ParameterizedType
import java.util.concurrent.CopyOnWriteArrayList

class RxBus private constructor() {

    abstract class Callback<T> {
        abstract fun onEvent(t: T?)
    }

    private class Subscription(val subscriber: Any, val callback: Callback<*>, val eventType: Class<*>)

    private val subscriptions = CopyOnWriteArrayList<Subscription>()

    /** Each call adds a subscription, also when the subscriber already has one. */
    fun <T> subscribe(subscriber: Any, callback: Callback<T>) {
        subscriptions.add(Subscription(subscriber, callback, eventTypeOf(callback)))
    }

    /** May be called from any thread. */
    fun post(event: Any) {
        val targets = subscriptions.filter { it.eventType.isInstance(event) }
        if (targets.isEmpty()) return
        Handler(Looper.getMainLooper()).post {
            for (subscription in targets) {
                // A subscriber unregistered after the post gets nothing.
                if (subscriptions.contains(subscription)) {
                    @Suppress("UNCHECKED_CAST")
                    (subscription.callback as Callback<Any>).onEvent(event)
                }
            }
        }
    }

    fun unregister(subscriber: Any) {
        subscriptions.removeIf { it.subscriber === subscriber }
    }

    // The type argument of the callback's class, e.g. Integer for `object : Callback<Int>()`; boxed, so that
    // isInstance matches posted values.
    private fun eventTypeOf(callback: Callback<*>): Class<*> {
        val type = (callback.javaClass.genericSuperclass as? ParameterizedType)?.actualTypeArguments?.get(0)
        return when (type) {
            is Class<*> -> type
            is ParameterizedType -> type.rawType as Class<*>
            else -> Any::class.java
        }
    }

    companion object {
        private val DEFAULT = RxBus()

        fun getDefault(): RxBus = DEFAULT
    }
}
