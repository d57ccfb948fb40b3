/*
 * Polls the production summary for today and the current user on its own background thread. Each
 * result or error is passed to the listeners in an ObserverList, which calls them on the main
 * thread. start() sets the volatile running flag and schedules the first run after one second.
 * stop() removes pending runs and clears the flag, which every run checks first. A run with no
 * application instance or no current user sends nothing to listeners, but the next run has already
 * been scheduled.
 */
package com.obretix.nice.liangyousoft.summary

import android.os.Handler
import android.os.HandlerThread
import android.util.Log
import com.obretix.nice.liangyousoft.CustomApplication
import com.obretix.nice.liangyousoft.dao.TalvoViaQueries
import com.obretix.nice.liangyousoft.data.entities.ProductionSummary
import base.lib.android.core.app.callback.ResultCallback
import base.app.core.lib.common.util.DateFormats

class ProductionSummaryFetcher(
    private val mListeners: ObserverList<ProductionSummaryListener>
) {

    /**
     * This is volatile because start() and stop() may run on a different thread from the fetch
     * thread that reads the flag.
     */
    @Volatile
    private var running = false

    private val fetchThread = HandlerThread("chan-liang-fetcher").apply { start() }
    /**
     * fetchTask is only posted to this handler, so runs execute one at a time on the fetch thread.
     */
    private val handler = Handler(fetchThread.looper)

    /**
     * While running, the task reposts itself before anything else, so polling continues every 10 s
     * even when there is no app instance or user. Only stop() ends it.
     */
    private val fetchTask = Runnable {
        if (!running) return@Runnable
        // 10秒轮询一次
        schedule(10000)
        val app = CustomApplication.getInstance() ?: return@Runnable
        val user = app.getCurrentUser() ?: return@Runnable
        val (dateOf, dateEnd) = buildDateRange()
        TalvoViaQueries.getProductionSummary(user.userNo, dateOf, dateEnd, object : ResultCallback<ProductionSummary?> {
            override fun onComplete() {}

            override fun onSuccess(summary: ProductionSummary?) {
                Log.d("ChanLiangSummaryFetcher", "data:$summary")
                mListeners.forEachListener { it.onSummary(summary) }
            }

            override fun onError(e: Throwable?) {
                mListeners.forEachListener { it.onError(e) }
                // Listeners are told about every error, even a null one; only the log line needs a
                // non-null throwable.
                if (e != null) {
                    Log.e("ChanLiangSummaryFetcher", "onError", e)
                }
            }

        })
    }


    fun start() {
        if (running) {
            return
        }
        running = true
        // The first fetch comes after 1 s. After that, each run posts the next one 10 s later.
        schedule(1000)
    }

    fun stop() {
        if (!running) {
            return
        }
        // If a run on the fetch thread reposts itself after this call, that later run sees running
        // as false and returns without scheduling again.
        handler.removeCallbacks(fetchTask)
        running = false
    }

    private fun schedule(
        delay: Long
    ) {
        handler.postDelayed(fetchTask, delay)
    }

    private fun buildDateRange(): Pair<String?, String?> {
        // Both ends are the same day, for example today formatted by DateFormats.DATE_FORMAT as
        // start and end.
        val today = DateFormats.DATE_FORMAT.format(java.util.Date())
        return Pair(today, today)
    }
}
