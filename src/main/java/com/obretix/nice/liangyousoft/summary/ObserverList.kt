/*
 * Keeps a listener list that is only read or changed inside posts to the main-thread Handler, so
 * add, remove and notify take effect later, on the main thread, in the order they were posted.
 */
package com.obretix.nice.liangyousoft.summary

import android.os.Handler
import android.os.Looper

class ObserverList<T> {

    private val items = mutableListOf<T>()
    private val handler = Handler(Looper.getMainLooper())

    fun add(item: T) {
        handler.post {
            // An item that is already present is not added a second time.
            if (item !in items) {
                items.add(item)
            }
        }
    }

    fun remove(item: T) {
        handler.post {
            items.remove(item)
        }
    }

    fun forEachListener(action: (T) -> Unit) {
        handler.post {
            items.forEach { t ->
                try {
                    action(t)
                } catch (e: Exception) {
                    // The exception is printed, and the remaining listeners are still called.
                    e.printStackTrace()
                }
            }
        }
    }
}
