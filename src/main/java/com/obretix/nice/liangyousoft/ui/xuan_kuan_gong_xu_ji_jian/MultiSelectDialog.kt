/*
 * A dialog that loads MultiGongXu rows once when it is created and shows each row with a checkbox.
 * On confirm it passes every row whose selected flag is set to listener, then closes. The check
 * state is stored on the item objects themselves. Binding copies selected into the checkbox, and
 * the checkbox listener writes changes back, so confirming only has to filter adapter.items. The
 * layout's search row is hidden and its confirm row is shown instead.
 */
package com.obretix.nice.liangyousoft.ui.xuan_kuan_gong_xu_ji_jian

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import app.recycler.BaseViewHolder
import app.recycler.FooterListAdapter
import com.obretix.nice.liangyousoft.CustomApplication
import com.obretix.nice.liangyousoft.dao.TalvoViaQueries
import com.obretix.nice.liangyousoft.data.entities.MultiGongXu
import com.obretix.nice.liangyousoft.sheaf.R
import com.obretix.nice.liangyousoft.ui.recycler.RecyclerViewDialog
import base.lib.android.core.app.callback.ResultCallback
import base.lib.android.core.app.util.Toaster

/**
 * Lists gongxu entries for kuanHao and talvoVia. shouldAddSQLCondition is passed unchanged to the
 * query. Several rows can be ticked and are confirmed together.
 */
class MultiSelectDialog(
    private val kuanHao: String,
    private val talvoVia: String,
    context: Context,
    private val shouldAddSQLCondition: Boolean
) : RecyclerViewDialog(context) {

    private val adapter = MultiSelectAdapter()
    var listener: MultiSelectListener? = null

    override fun createAdapter(): FooterListAdapter<*, *> {
        return adapter
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The search row and confirm row belong to the RecyclerViewDialog layout; this dialog only
        // switches which one is visible.
        findViewById<LinearLayout>(R.id.line_search).visibility = View.GONE
        findViewById<LinearLayout>(R.id.line_confirm).visibility = View.VISIBLE

        findViewById<LinearLayout>(R.id.line_confirm).setOnClickListener {
            val items = adapter.items
            // If nothing is ticked, an empty list is still delivered.
            val list = items.filter { it.selected }
            // With no listener set, confirm still dismisses the dialog.
            listener?.onSelected(list)
            dismiss()
        }

        loadItems()
    }

    private fun loadItems() {
        startRefreshing()
        // The selected flags come from the query results, so a row may already be ticked when it
        // first appears.
        TalvoViaQueries.listMultiGongXu(kuanHao, talvoVia, shouldAddSQLCondition, object : ResultCallback<List<MultiGongXu>> {

            override fun onComplete() {
                // The isShowing checks keep a reply that arrives after dismissal from touching the
                // dialog.
                if (isShowing) {
                    stopRefreshing()
                }
            }

            override fun onSuccess(list: List<MultiGongXu>?) {
                if (isShowing) {
                    // A null list reaches setItems unchanged.
                    adapter.setItems(list)
                }
            }

            override fun onError(e: Throwable?) {
                if (isShowing) {
                    Toaster.show(CustomApplication.getInstance(), "获取工序失败", Toast.LENGTH_LONG)
                    // On error the list keeps what it showed before, and only the refresh
                    // indicator stops.
                    stopRefreshing()
                }
            }
        })
    }

    private class MultiSelectAdapter : FooterListAdapter<MultiGongXu, BaseViewHolder>() {

        /**
         * Each row inflates dialog_multi_select_gong_xu, which holds the two text views and the
         * checkbox.
         */
        override fun createItemViewHolder(parent: ViewGroup?, viewType: Int): BaseViewHolder {
            val view = LayoutInflater.from(parent?.context)
                .inflate(R.layout.dialog_multi_select_gong_xu, parent, false)
            return BaseViewHolder(view)
        }

        override fun bindItemViewHolder(holder: BaseViewHolder?, position: Int) {
            super.bindItemViewHolder(holder, position)
            val item = getItem(position)
            // A null holder is left unbound.
            if (holder != null) {
                holder.itemView.apply {
                    findViewById<TextView>(R.id.tv_text).text = item.gongXuHao
                    findViewById<TextView>(R.id.tv_index).text = item.gongXuName
                    // The checkbox is set before the new listener is attached. A listener left
                    // from an earlier bind of this recycled view refers to the same holder, so it
                    // writes this item's own value back.
                    findViewById<CheckBox>(R.id.chk).isChecked = item.selected
                    // Writes the check state back to the item at the holder's current position
                    findViewById<CheckBox>(R.id.chk).setOnCheckedChangeListener { _, isChecked ->
                        getItem(holder.adapterPosition).selected = isChecked
                    }
                }
            }
        }
    }

    interface MultiSelectListener {

        fun onSelected(list: List<MultiGongXu>)
    }
}
