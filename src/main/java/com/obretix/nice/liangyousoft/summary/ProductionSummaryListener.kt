/*
 * Receives each polled production summary, which may be null, or the error.
 */
package com.obretix.nice.liangyousoft.summary

import com.obretix.nice.liangyousoft.data.entities.ProductionSummary

interface ProductionSummaryListener {

    fun onSummary(summary: ProductionSummary?)

    fun onError(e: Throwable?)
}
