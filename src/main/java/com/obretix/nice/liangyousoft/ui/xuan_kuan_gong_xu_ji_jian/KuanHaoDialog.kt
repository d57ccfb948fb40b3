/*
 * A dialog that lists KuanHao entries. It loads them with an empty query when created and again
 * whenever the search text is tapped. When a row is tapped, its kuanHao string is passed to
 * listener and the dialog closes. The results get an extra entry with an empty kuanHao at the
 * front, shown as "无", so the user can pick no value. Every query callback first checks isShowing,
 * so replies that arrive after the dialog is dismissed change nothing.
 */
package com.obretix.nice.liangyousoft.ui.xuan_kuan_gong_xu_ji_jian

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import app.recycler.BaseViewHolder
import app.recycler.FooterListAdapter
import com.obretix.nice.liangyousoft.CustomApplication
import com.obretix.nice.liangyousoft.dao.TalvoViaQueries
import com.obretix.nice.liangyousoft.data.entities.KuanHao
import com.obretix.nice.liangyousoft.sheaf.R
import com.obretix.nice.liangyousoft.ui.recycler.RecyclerViewDialog
import base.lib.android.core.app.callback.ResultCallback
import base.lib.android.core.app.util.Toaster

class KuanHaoDialog(context: Context) : RecyclerViewDialog(context) {

    var listener: KuanHaoSelectListener? = null
    private val adapter = KuanHaoAdapter()

    override fun createAdapter(): FooterListAdapter<*, *> {
        return adapter
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        adapter.setItemClickListener(object : FooterListAdapter.ItemClickListener {
            override fun onItemClick(position: Int) {
                // With no listener set, a tap still dismisses the dialog.
                listener?.apply {
                    // For the prepended entry this is the empty string.
                    val kuanHao = adapter.getItem(position).kuanHao
                    onPicked(kuanHao)
                }
                dismiss()
            }
        })

        findViewById<TextView>(R.id.txt_search).setOnClickListener {
            val editText = findViewById<EditText>(R.id.edit_query)
            val query = editText.text.toString()
            search(query)
        }

        // Initial load: the empty query is passed to listKuanHaos as it is.
        search("")
    }

    private fun search(query: String) {
        // Both onComplete and onError stop the refresh indicator, so an error still clears it.
        startRefreshing()
        TalvoViaQueries.listKuanHaos(
            query,
            object : ResultCallback<List<KuanHao>?> {
                override fun onComplete() {
                    if (isShowing) {
                        stopRefreshing()
                    }
                }

                override fun onSuccess(list: List<KuanHao>?) {
                    if (isShowing) {
                        // 添加无
                        val hao = KuanHao()
                        hao.kuanHao = ""
                        // Only an ArrayList gets the blank entry, at index 0; for example [A, B]
                        // becomes [blank, A, B]. Any other List type is shown without it, and a
                        // null list reaches setItems unchanged.
                        if (list is ArrayList) {
                            list.add(0, hao)
                        }
                        adapter.setItems(list)
                    }
                }

                override fun onError(e: Throwable?) {
                    if (isShowing) {
                        Toaster.show(CustomApplication.getInstance(), "获取款号失败", Toast.LENGTH_LONG)
                        stopRefreshing()
                    }
                }
            })
    }

    /**
     * Shows one single_text row per KuanHao.
     */
    private class KuanHaoAdapter : FooterListAdapter<KuanHao, BaseViewHolder>() {

        override fun createItemViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder? {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.single_text, parent, false)
            return BaseViewHolder(view)
        }

        override fun bindItemViewHolder(holder: BaseViewHolder, position: Int) {
            super.bindItemViewHolder(holder, position)
            val kuanHao = getItem(position)
            holder.itemView.apply {
                // An empty or null kuanHao, such as the prepended entry, is shown as "无".
                findViewById<TextView>(R.id.text1).text = if (TextUtils.isEmpty(kuanHao.kuanHao)) {
                    "无"
                } else {
                    kuanHao.kuanHao
                }
            }
        }
    }

    interface KuanHaoSelectListener {

        fun onPicked(kuanHao: String)
    }
}
