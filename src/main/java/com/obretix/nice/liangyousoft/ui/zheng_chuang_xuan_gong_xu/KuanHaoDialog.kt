/*
 * Lets the user search for a style number and returns the chosen one as a string. onCreate sets
 * the row-click handler and the search button, then loads with an empty query. Each search
 * replaces the adapter's items with the query result, adding a blank entry at the front so the
 * user can choose no style number. Callbacks that arrive after the dialog closes change nothing in
 * the UI.
 */
package com.obretix.nice.liangyousoft.ui.zheng_chuang_xuan_gong_xu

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
import base.lib.android.core.app.callback.ResultCallback
import base.lib.android.core.app.util.Toaster
import com.obretix.nice.liangyousoft.CustomApplication
import com.obretix.nice.liangyousoft.dao.TalvoViaQueries
import com.obretix.nice.liangyousoft.data.entities.KuanHao
import com.obretix.nice.liangyousoft.sheaf.R
import com.obretix.nice.liangyousoft.ui.recycler.RecyclerViewDialog

class KuanHaoDialog(
    context: Context
) : RecyclerViewDialog(context) {

    /**
     * Created together with the dialog, so createAdapter can return it at any time without a null
     * check.
     */
    private val adapter = KuanHaoAdapter()

    var listener: OnKuanHaoSelectedListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 初始化UI和数据
        adapter.setItemClickListener(object : FooterListAdapter.ItemClickListener {
            override fun onItemClick(position: Int) {
                // Choosing the blank first row passes an empty string to the listener.
                listener?.onKuanHaoSelected(adapter.getItem(position).kuanHao)
                dismiss()
            }
        })

        // Each press runs a new query with whatever text is in the field, and the result replaces
        // the current list.
        findViewById<TextView>(R.id.txt_search).setOnClickListener({
            // 根据关键字查询
            val queryStr = findViewById<EditText>(R.id.edit_query).text.toString()
            loadKuanHao(queryStr)
        })

        // The first load uses an empty query string.
        loadKuanHao("")
    }

    private fun loadKuanHao(queryStr: String) {
        startRefreshing()
        TalvoViaQueries.listKuanHaos(queryStr, object : ResultCallback<List<KuanHao>> {
            override fun onError(e: Throwable?) {
                if (isShowing) {
                    // Uses the application context, so the toast does not depend on the dialog's
                    // window.
                    Toaster.show(
                        CustomApplication.getInstance(),
                        "获取款号失败",
                        Toast.LENGTH_LONG
                    )
                    stopRefreshing()
                }
            }

            // Stops the spinner on the completion path. onError also stops it for the failure
            // path.
            override fun onComplete() {
                if (isShowing) {
                    stopRefreshing()
                }
            }

            override fun onSuccess(list: List<KuanHao>?) {
                if (isShowing) {
                    // The blank entry sits at index 0, so the real results start at position 1.
                    val checkKuanHao = KuanHao()
                    checkKuanHao.kuanHao = ""
                    // The blank entry is added only when the result is an ArrayList. Any other
                    // List type is shown without it.
                    if (list is ArrayList) {
                        list.add(0, checkKuanHao)
                    }

                    adapter.setItems(list)
                }
            }
        })
    }


    override fun createAdapter(): FooterListAdapter<*, *> {
        return adapter
    }

    private class KuanHaoAdapter : FooterListAdapter<KuanHao, BaseViewHolder>() {
        override fun createItemViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder? {
            val inflate = LayoutInflater.from(parent.context)
                .inflate(R.layout.single_text, parent, false)
            return BaseViewHolder(inflate)
        }

        override fun bindItemViewHolder(holder: BaseViewHolder, position: Int) {
            super.bindItemViewHolder(holder, position)

            val kuanHao = getItem(position)

            // A null or empty kuanHao is shown as a fixed label instead of blank text.
            holder.itemView.findViewById<TextView>(R.id.text1).text =
                if (TextUtils.isEmpty(kuanHao.kuanHao)) {
                    "无"
                } else {
                    kuanHao.kuanHao
                }
        }
    }

    interface OnKuanHaoSelectedListener {
        fun onKuanHaoSelected(kuanHao: String)
    }
}
