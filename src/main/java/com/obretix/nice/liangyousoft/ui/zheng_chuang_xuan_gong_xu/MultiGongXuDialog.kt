/*
 * Shows the processes for a style and selection key as a checkbox list and hands back the ticked
 * ones. onCreate hides the search row, shows the confirm row and starts loadData. Each checkbox
 * writes its state into the item's selected flag. On confirm, the dialog reads those flags to
 * build the result, so the adapter's items are the only selection state.
 */
package com.obretix.nice.liangyousoft.ui.zheng_chuang_xuan_gong_xu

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
import base.lib.android.core.app.callback.ResultCallback
import base.lib.android.core.app.util.Toaster
import com.obretix.nice.liangyousoft.CustomApplication
import com.obretix.nice.liangyousoft.dao.TalvoViaQueries
import com.obretix.nice.liangyousoft.data.entities.MultiGongXu
import com.obretix.nice.liangyousoft.sheaf.R
import com.obretix.nice.liangyousoft.ui.recycler.RecyclerViewDialog

/**
 * Multi-select list of processes for the given kuanHao and talvoVia. Confirm hands back every ticked
 * item, and shouldAddSQLCondition is passed through to the query unchanged.
 */
class MultiGongXuDialog(
    private val kuanHao: String,
    private val talvoVia: String,
    context: Context,
    private val shouldAddSQLCondition: Boolean
) : RecyclerViewDialog(context) {

    var listener: OnGongXuSelectedListener? = null

    /**
     * Created together with the dialog, so createAdapter always returns this same instance.
     */
    private val adapter = MultiGongXuAdapter()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 隐藏搜索框
        findViewById<LinearLayout>(R.id.line_search).visibility = View.GONE

        // 显示确定按钮
        findViewById<LinearLayout>(R.id.line_confirm).visibility = View.VISIBLE
        // Collects the ticked items in list order. If none are ticked, the listener still receives
        // an empty list before the dialog closes.
        findViewById<LinearLayout>(R.id.line_confirm).setOnClickListener({

            val selectedList = ArrayList<MultiGongXu>()
            adapter.items.forEach {
                if (it.selected) {
                    selectedList.add(it)
                }
            }
            listener?.onSelected(selectedList)
            dismiss()
        })
        // 初始化数据
        loadData()
    }

    private fun loadData() {
        startRefreshing()
        // shouldAddSQLCondition is passed to the query as is, alongside kuanHao and talvoVia.
        TalvoViaQueries.listMultiGongXu(kuanHao, talvoVia, shouldAddSQLCondition, object : ResultCallback<List<MultiGongXu>> {
            override fun onError(e: Throwable?) {
                if (isShowing) {
                    Toaster.show(
                        CustomApplication.getInstance(),
                        "获取工序失败",
                        Toast.LENGTH_LONG
                    )
                    stopRefreshing()
                }
            }

            // onSuccess leaves the spinner running, so this is where a successful load stops it.
            override fun onComplete() {
                if (isShowing) {
                    stopRefreshing()
                }
            }

            override fun onSuccess(list: List<MultiGongXu>?) {
                if (isShowing) {
                    // Each item's selected value from the query sets its checkbox's initial state.
                    adapter.setItems(list)
                }
            }
        })
    }

    override fun createAdapter(): FooterListAdapter<*, *> {
        return adapter
    }

    interface OnGongXuSelectedListener {
        fun onSelected(selectedList: List<MultiGongXu>)
    }

    private class MultiGongXuAdapter : FooterListAdapter<MultiGongXu, BaseViewHolder>() {

        /**
         * Nothing is bound when holder is null, apart from the base class call.
         */
        override fun bindItemViewHolder(holder: BaseViewHolder?, position: Int) {
            super.bindItemViewHolder(holder, position)

            val gongXu = getItem(position)

            if (holder != null) {

                // tv_text shows gongXuHao and tv_index shows gongXuName.
                holder.itemView.findViewById<TextView>(R.id.tv_text).text = gongXu.gongXuHao
                holder.itemView.findViewById<TextView>(R.id.tv_index).text = gongXu.gongXuName
                holder.itemView.findViewById<CheckBox>(R.id.chk).isChecked = gongXu.selected

                // Reads holder.adapterPosition when the box changes rather than the position
                // captured at bind time, so the flag is written to the item the row shows at that
                // moment.
                holder.itemView.findViewById<CheckBox>(R.id.chk).setOnCheckedChangeListener { buttonView, isChecked ->
                    getItem(holder.adapterPosition).selected = isChecked
                }
            }
        }

        /**
         * Every row inflates dialog_multi_select_gong_xu, which provides the tv_text, tv_index and
         * chk views used in bindItemViewHolder.
         */
        override fun createItemViewHolder(parent: ViewGroup?, viewType: Int): BaseViewHolder {
            val inflate = LayoutInflater.from(parent?.context)
                .inflate(R.layout.dialog_multi_select_gong_xu, parent, false)

            return BaseViewHolder(inflate)
        }
    }

}
