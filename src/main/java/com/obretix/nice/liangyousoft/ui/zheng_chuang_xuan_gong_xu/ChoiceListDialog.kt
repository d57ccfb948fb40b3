/*
 * Shows a dialog listing strings loaded for one style number and passes the tapped string back.
 * onCreate hides the search row, sets the row-click handler and calls loadList. loadList uses type
 * to pick listChiMas or listYanSes, and the result callback fills the adapter. The callback may
 * arrive after the dialog has closed, so the spinner is stopped only while the dialog is showing.
 * Error and empty-result toasts are shown either way.
 */
package com.obretix.nice.liangyousoft.ui.zheng_chuang_xuan_gong_xu

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import app.recycler.BaseViewHolder
import app.recycler.FooterListAdapter
import base.lib.android.core.app.callback.ResultCallback
import base.lib.android.core.app.util.Toaster
import com.obretix.nice.liangyousoft.dao.TalvoViaQueries
import com.obretix.nice.liangyousoft.sheaf.R
import com.obretix.nice.liangyousoft.ui.recycler.RecyclerViewDialog

/**
 * Single-choice string list. type picks the query: TYPE_CHI_MA lists the style's sizes
 * (listChiMas) and TYPE_YAN_SE its colours (listYanSes). Any other value loads nothing.
 */
class ChoiceListDialog(
    context: Context,
    private val type: Int,
    private val kuanHao: String
) : RecyclerViewDialog(context) {

    companion object {
        const val TYPE_CHI_MA = 1
        const val TYPE_YAN_SE = 2
    }

    /**
     * Stays null until createAdapter runs. Every later use goes through ?., so a call made before
     * then does nothing.
     */
    private var adapter: TextAdapter? = null

    /**
     * Optional. When it is null, a tap still dismisses the dialog without reporting the choice.
     */
    var listener: OnItemSelectedListener? = null


    /**
     * Builds the adapter only once and returns that same instance on later calls. This keeps the
     * click handler set in onCreate and the items set by loadList on the adapter the list actually
     * displays.
     */
    override fun createAdapter(): FooterListAdapter<*, *> {
        if (adapter == null) {
            adapter = TextAdapter()
        }
        return adapter!!
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 初始化UI和数据

        findViewById<View>(R.id.line_search)?.visibility = View.GONE

        adapter?.setItemClickListener(object : FooterListAdapter.ItemClickListener {
            override fun onItemClick(position: Int) {
                // If adapter is null here, the listener receives an empty string instead of an
                // item.
                listener?.onItemSelected(adapter?.getItem(position) ?: "")
                // Runs after the listener, so the listener handles the choice while the dialog is
                // still open.
                dismiss()
            }
        })

        // type and kuanHao both come from the constructor, so each dialog instance loads one fixed
        // list.
        loadList(type, kuanHao)
    }

    interface OnItemSelectedListener {
        fun onItemSelected(item: String)
    }

    private fun loadList(type: Int, kuanHao: String) {

        startRefreshing()
        if (type == TYPE_CHI_MA) {


            // The lookup answers through a callback, possibly after the dialog is dismissed, which
            // is why each branch checks isShowing before touching the spinner.
            TalvoViaQueries.listChiMas(kuanHao, object : ResultCallback<List<String>> {
                override fun onError(e: Throwable?) {
                    if (isShowing) {
                        stopRefreshing()
                    }
                    // The toast uses the dialog's context and is shown whether or not the dialog
                    // is still showing.
                    Toaster.show(
                        context,
                        "数据请求失败，请稍后重试",
                        Toast.LENGTH_LONG
                    )
                }

                override fun onSuccess(list: List<String>?) {
                    if (isShowing) {
                        stopRefreshing()
                    }
                    // A null or empty result leaves the adapter's current items unchanged and only
                    // shows a hint toast.
                    if (list.isNullOrEmpty()) {
                        Toaster.show(
                            context,
                            "数据为空，请检查是否已选款号",
                            Toast.LENGTH_LONG
                        )
                    } else {
                        adapter?.setItems(list)
                    }
                }

                // Left empty because onError and onSuccess already stop the spinner.
                override fun onComplete() {
                }
            })
        } else if (type == TYPE_YAN_SE) {
            startRefreshing()
            // The colour branch handles errors and empty results exactly as the size branch does.
            TalvoViaQueries.listYanSes(kuanHao, object : ResultCallback<List<String>> {
                override fun onError(e: Throwable?) {
                    if (isShowing) {
                        stopRefreshing()
                    }
                    Toaster.show(
                        context,
                        "数据请求失败，请稍后重试",
                        Toast.LENGTH_LONG
                    )
                }

                override fun onSuccess(list: List<String>?) {
                    if (isShowing) {
                        stopRefreshing()
                    }
                    if (list.isNullOrEmpty()) {
                        Toaster.show(
                            context,
                            "数据为空，请检查是否已选款号",
                            Toast.LENGTH_LONG
                        )
                    } else {
                        adapter?.setItems(list)
                    }
                }

                override fun onComplete() {
                }
            })
        }

    }

    /**
     * Each row inflates single_text and puts the string straight into text1.
     */
    private class TextAdapter : FooterListAdapter<String, BaseViewHolder>() {
        override fun createItemViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder? {
            val inflate = LayoutInflater.from(parent.context)
                .inflate(R.layout.single_text, parent, false)
            return BaseViewHolder(inflate)
        }

        override fun bindItemViewHolder(holder: BaseViewHolder, position: Int) {
            super.bindItemViewHolder(holder, position)

            holder.itemView.findViewById<TextView>(R.id.text1).text = getItem(position)
        }
    }

}
