/*
 * Records piecework for one worker on a style (kuanHao) and a set of processes. The worker comes
 * from a saved setting or an employee-number query, and the style and processes come from pickers
 * or are restored from storage. Each scanned or typed bundle code first resolves its style; a
 * different style switches the screen and opens the process picker before lookup. Found records
 * are stamped with the worker and date, and only codes not yet listed are appended to the adapter.
 * The adapter holds the unsaved rows until a manual menu save or a delayed auto-save sends them.
 * The summary, kuanHao, selectedGongXu and the adapter are shared by all these paths.
 */
package com.obretix.nice.liangyousoft.ui.xuan_kuan_gong_xu_ji_jian

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.Toolbar
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import base.lib.android.core.app.BaseActivity
import common.base.app.core.error.exception.BusinessException
import base.lib.android.core.app.callback.ResultCallback
import base.app.core.lib.common.util.DateFormats
import base.app.core.lib.common.util.PreferenceUtils
import base.lib.android.core.app.util.Toaster

import com.google.zxing.integration.android.IntentIntegrator
import com.obretix.nice.liangyousoft.CustomApplication
import com.obretix.nice.liangyousoft.dao.TalvoViaQueries
import com.obretix.nice.liangyousoft.data.SettingsStore
import com.obretix.nice.liangyousoft.data.entities.MultiGongXu
import com.obretix.nice.liangyousoft.data.entities.ProductionSummary
import com.obretix.nice.liangyousoft.data.entities.TalvoVia
import com.obretix.nice.liangyousoft.data.entities.TalvoViaSummary
import com.obretix.nice.liangyousoft.sheaf.R
import com.obretix.nice.liangyousoft.summary.ProductionSummaryListener
import com.obretix.nice.liangyousoft.ui.bang_ding_gong_xu_ji_jian.TalvoViaRecordAdapter
import com.obretix.nice.liangyousoft.ui.main.ScanActivity
import com.talvovia.android.obretix.widget.HorizontalScrollPanel

class XuanKuanGongXuJiJianActivity : BaseActivity() {

    /**
     * This object holds the current employee. workerNo is the employee number and gates every
     * scan, workerName is shown as the name, and workerId is shown as the private number. All
     * three are copied into each scanned record.
     */
    private val summary = TalvoViaSummary()
    /**
     * Style last chosen by the picker or switched to by a scan. It is restored from preferences in
     * onCreate and written back in onDestroy. Lookups read the tv_kuan_hao label instead of this
     * field.
     */
    private var kuanHao: String? = null
    /**
     * Read once in onCreate. When true, the employee field is disabled, and a successful employee
     * query leaves that field's text and the focus unchanged.
     */
    private var locked: Boolean = false
    /**
     * Processes that bundle lookups run against. Null or empty makes queryTalvoViaByKuanLocal
     * refuse with a toast, and a style change resets it to null.
     */
    private var selectedGongXu: List<MultiGongXu>? = null
    /**
     * Holds the scanned rows not yet saved. The count and total labels are always recomputed from
     * its items.
     */
    private var adapter: TalvoViaRecordAdapter = TalvoViaRecordAdapter()
    /**
     * Runs at most one pending auto-save: scheduleAutoSaveLocal removes every queued callback
     * before posting a new one.
     */
    private val handler = Handler()
    /**
     * True only when the saved employee setting supplied a worker number. It is used only to move
     * the focus to the bundle field at startup.
     */
    private var yuanGongLoaded = false

    /**
     * Registered with the application at the end of onCreate and removed in onDestroy. Each
     * callback also checks isAlive before touching views.
     */
    private val summaryListener = object : ProductionSummaryListener {
        override fun onSummary(summary: ProductionSummary?) {
            val tv = findViewById<TextView>(R.id.chan_liang_summary)
            if (summary != null && tv != null && isAlive()) {
                tv.text = summary.summaryText
            }
        }

        // Only an error whose message contains the no-data text resets the label to the default
        // summary. A null error or any other message leaves the label as it was.
        override fun onError(e: Throwable?) {
            if (e != null) {
                if (e.message?.contains("未查询到数据") == true && isAlive()) {
                    val tv = findViewById<TextView>(R.id.chan_liang_summary)
                    tv.text = ProductionSummary.getDefaultSummary()
                }
            }
        }
    }

    override fun hasBackNavigation(): Boolean {
        return true
    }

    companion object {
        /**
         * Starts the screen with no extras, so all of its initial state comes from settings and
         * preferences.
         */
        fun start(context: Context) {
            val intent = Intent(context, XuanKuanGongXuJiJianActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_xuan_kuan_gong_xu)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar?.title = "选款工序记件"

        // 员工号
        findViewById<EditText>(R.id.edit_yuan_gong_hao).setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
                // Only the search action is handled. Any other action returns false and keeps the
                // editor's default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // 重置姓名、私号
                    clearSummaryViews()
                    // The views are cleared before the query, and resetCountsViews empties the
                    // adapter. Any unsaved scanned rows are therefore dropped when a new employee
                    // is looked up.
                    queryYuanGongFromInput()
                    return true
                }
                return false
            }
        })

        // 扎码
        findViewById<EditText>(R.id.edit_zha_ma).setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Bundle codes entered here take the same path as scanned ones, starting with
                    // the worker check in queryTalvoVia.
                    queryTalvoViaFromInputLocal()
                    return true
                }
                return false
            }
        })

        // 跳转到选款界面
        findViewById<TextView>(R.id.tv_xuan_ze_kuan_hao).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Manual style pick. Unlike a scan, it does not run a lookup afterwards.
                val dialog = KuanHaoDialog(this@XuanKuanGongXuJiJianActivity)
                dialog.listener = (object : KuanHaoDialog.KuanHaoSelectListener {
                    override fun onPicked(itemCode: String) {
                        // 清空工序
                        findViewById<TextView>(R.id.tv_kuan_hao).text = itemCode
                        kuanHao = itemCode
                        // A new style drops the processes, so no scan is recorded against the old
                        // style's processes until processes are picked again.
                        selectedGongXu = null
                        // An empty list blanks both process labels. The stored process list is not
                        // cleared here.
                        renderGongXuInfo(ArrayList())
                    }
                })
                dialog.show()
            }
        })


        // The setting is read once here; a later change takes effect only when the screen is
        // created again.
        locked = SettingsStore.isQueryProductionOnlyItself(this)

        // The header and the rows share the column list from TalvoVia.getColumns, so both stay
        // aligned.
        val headViews = (findViewById<HorizontalScrollPanel>(R.id.scrollPanel)).getHeadView()
        val columns = TalvoVia.getColumns()
        headViews.setColumns(columns)

        // 设置列表
        val recyclerView = (findViewById<HorizontalScrollPanel>(R.id.scrollPanel)).getRecyclerView()
        recyclerView.setLayoutManager(LinearLayoutManager(this))
        recyclerView.setAdapter(adapter)
        // No item animator is set, so appended or cleared rows appear without animation.
        recyclerView.setItemAnimator(null)

        // 设置扫码
        val textScan = findViewById<TextView>(R.id.text_scan_vertical)
        textScan.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val integrator = IntentIntegrator(this@XuanKuanGongXuJiJianActivity)
                integrator.setCaptureActivity(ScanActivity::class.java)
                integrator.initiateScan()
            }
        })
        val btnScan = findViewById<TextView>(R.id.text_scan_vertical_1)
        btnScan.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val integrator = IntentIntegrator(this@XuanKuanGongXuJiJianActivity)
                integrator.setCaptureActivity(ScanActivity::class.java)
                integrator.initiateScan()
            }
        })

        // A fixed process setting is copied into the summary only when its code is non-empty.
        val gongXuSetting =SettingsStore.getFixedGongXuSetting(this)
        if (gongXuSetting != null && !TextUtils.isEmpty(gongXuSetting.gongXuHao)) {
            summary.gongXuCode = gongXuSetting.gongXuHao
            summary.gongXuName = gongXuSetting.gongXuName
        }

        // A saved employee fills the summary, so bundles can be scanned without an employee query.
        val savedSetting = SettingsStore.getFixedYuanGongSetting(this)
        if (savedSetting != null && !TextUtils.isEmpty(savedSetting.yuanGongHao)) {
            summary.workerId = savedSetting.siHao
            summary.workerName = savedSetting.yuanGongXingMing
            summary.workerNo = savedSetting.yuanGongHao
            yuanGongLoaded = true
        }


        // Runs even when nothing was loaded, which shows whatever name and worker id the summary
        // holds, possibly empty.
        showSummaryViews(summary)

        // Focus moves here only when both settings are present. The check at 230 also moves it
        // when only the employee was loaded.
        if (savedSetting != null
            && gongXuSetting != null
            && !TextUtils.isEmpty(savedSetting.yuanGongHao)
            && !TextUtils.isEmpty(gongXuSetting.gongXuHao)
        ) {
            findViewById<EditText>(R.id.edit_zha_ma).requestFocus()
        }

        //工序号
        findViewById<TextView>(R.id.tv_xuan_ze_gong_xu).setOnClickListener(View.OnClickListener {
            // Picking processes requires workerId, not workerNo, and also a style already
            // shown.
            if (TextUtils.isEmpty(summary.workerId)) {
                Toaster.show(this@XuanKuanGongXuJiJianActivity, "请先扫员工号", Toast.LENGTH_LONG)
                return@OnClickListener
            }
            // 款号
            val kuanHaoText = findViewById<TextView>(R.id.tv_kuan_hao).text.toString()
            // The current bundle text is passed along even when it is empty.
            val tiaoMa = findViewById<EditText>(R.id.edit_zha_ma).text.toString()

            // The check uses the label text, so a style restored in onCreate counts as shown.
            if (kuanHaoText.isEmpty()) {
                Toaster.show(this@XuanKuanGongXuJiJianActivity, "请先扫款号", Toast.LENGTH_LONG)
                return@OnClickListener
            }

            // The last argument is false here and true on the scan path in openGongXuDialog.
            val dialog = MultiSelectDialog(kuanHaoText, tiaoMa, this@XuanKuanGongXuJiJianActivity, false)
            dialog.listener = (object : MultiSelectDialog.MultiSelectListener {
                override fun onSelected(list: List<MultiGongXu>) {
                    selectedGongXu = list
                    renderGongXuInfo(list)
                    // Persisting the list lets onCreate restore it on the next visit.
                    SettingsStore.saveMultiGongXuList(this@XuanKuanGongXuJiJianActivity, list)
                }
            })
            dialog.show()
        })

        // Applies the flag read at 137.
        if (locked) {
            findViewById<EditText>(R.id.edit_yuan_gong_hao).isEnabled = false
        }

        // 款号
        kuanHao = PreferenceUtils.readString(this, "kuanHao")
        if (kuanHao != null) {
            findViewById<TextView>(R.id.tv_kuan_hao).text = kuanHao
        }

        if (yuanGongLoaded) {
            findViewById<EditText>(R.id.edit_zha_ma).requestFocus()
        }


        // The restored processes are not checked against the restored style label.
        val list = SettingsStore.getMultiGongXuList(this)
        if (list.size > 0) {
            selectedGongXu = list
            renderGongXuInfo(list)
        }


        val application = CustomApplication.getInstance()
        // If getInstance returns null, no listener is registered and the summary label is never
        // updated.
        application?.addSummaryListener(summaryListener)
    }

    /**
     * Joins process codes and names with commas and removes the trailing comma. For example, items
     * (A1, cut) and (B2, sew) give "A1,B2" and "cut,sew"; an empty list blanks both labels.
     */
    private fun renderGongXuInfo(list: List<MultiGongXu>) {
        val sbo = StringBuilder()
        val sbn = StringBuilder()
        for (item in list) {
            sbo.append(item.gongXuHao).append(",")
            sbn.append(item.gongXuName).append(",")
        }
        if (sbo.length > 0) {
            sbo.deleteCharAt(sbo.length - 1)
        }

        if (sbn.length > 0) {
            sbn.deleteCharAt(sbn.length - 1)
        }

        findViewById<TextView>(R.id.tv_gong_xu_hao).text = sbo.toString()
        findViewById<TextView>(R.id.tv_gong_xu_ming).text = sbn.toString()
    }


    /**
     * The date label is refreshed on every resume, so returning after midnight shows the new day.
     */
    override fun onResume() {
        super.onResume()
        val date = java.sql.Date(System.currentTimeMillis())
        findViewById<TextView>(R.id.tv_dang_qian_shi_jian).text = DateFormats.DATE_FORMAT.format(date)
    }

    /**
     * Saves kuanHao, which may be null. The listener is removed before super.onDestroy.
     */
    override fun onDestroy() {
        // 保存上次查询的款号
        PreferenceUtils.putString(this, "kuanHao", kuanHao)
        val application = CustomApplication.getInstance()
        application?.removeSummaryListener(summaryListener)
        super.onDestroy()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.zha_ma_record_menu, menu)
        return true
    }

    /**
     * Only the save item is handled here. It runs a manual save, whose success handling differs
     * from an auto-save.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == R.id.menu_action_save) {
            saveAll(false)
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Routes a confirm to whichever input field has focus. When neither field is focused, nothing
     * happens.
     */
    override fun onConfirmInput() {
        if (findViewById<EditText>(R.id.edit_yuan_gong_hao).isFocused) {
            // 重置姓名、私号
            clearSummaryViews()
            queryYuanGongFromInput()
        } else if (findViewById<EditText>(R.id.edit_zha_ma).isFocused) {
            queryTalvoViaFromInputLocal()
        }
    }

    /**
     * 查询总结
     */
    private fun queryYuanGongFromInput() {
        // The raw text is sent as is, with no trim and no empty check.
        val feiZai = findViewById<EditText>(R.id.edit_yuan_gong_hao).text.toString()
        this.queryYuanGong(feiZai)
    }

    /**
     * 查询总结
     * @param feiZai 员工号
     */
    private fun queryYuanGong(feiZai: String) {
        // The loading dialog is dismissed in onComplete, or in onError while the screen is alive.
        showLoadingDialog()
        TalvoViaQueries.getTalvoViaSummary(feiZai, object : ResultCallback<TalvoViaSummary> {
            override fun onSuccess(s: TalvoViaSummary) {
                if(!isAlive()) {
                    return
                }

                // Only the worker fields are replaced; the process fields set in onCreate are
                // kept.
                summary.workerNo = s.workerNo
                summary.workerName = s.workerName
                summary.workerId = s.workerId
                showSummaryViews(summary)
                // When locked, the field keeps its text and the focus is not moved.
                if (!locked) {
                    findViewById<EditText>(R.id.edit_yuan_gong_hao).setText("")
                    // 设置焦点
                    findViewById<EditText>(R.id.edit_zha_ma).requestFocus()
                }
            }

            override fun onComplete() {
                if(!isAlive()) {
                    return
                }

                dismissLoadingDialog()
            }

            override fun onError(e: Throwable) {
                val application = CustomApplication.getInstance()
                // Toasts use the application context, so they still show after this screen is
                // gone. Code 2 means no data; any other BusinessException gets the retry message.
                if (application != null && e is BusinessException) {
                    if (e.code == 2) {
                        Toaster.show(application, "未查询到数据")
                    } else {
                        Toaster.show(application, "查询数据失败, 请重试")
                    }
                }

                // The toasts above run even after the screen is gone; the view updates below do
                // not.
                if(!isAlive()) {
                    return
                }

                // Clearing workerNo blocks bundle scans until a valid employee is queried.
                summary.workerNo = ""
                findViewById<EditText>(R.id.edit_yuan_gong_hao).setText("")
                findViewById<EditText>(R.id.edit_yuan_gong_hao).requestFocus()
                dismissLoadingDialog()
            }
        })
    }

    /**
     * 显示私号、姓名等
     */
    private fun showSummaryViews(summary: TalvoViaSummary) {
        // Only the name and worker id are shown; workerNo has no label in this method.
        findViewById<TextView>(R.id.tv_userName).text = summary.workerName
        findViewById<TextView>(R.id.tv_private_num).text = summary.workerId
    }

    /**
     * 清空私号、姓名等
     */
    private fun clearSummaryViews() {
        findViewById<TextView>(R.id.tv_userName).text = ""
        findViewById<TextView>(R.id.tv_private_num).text = ""
        // Also empties the counts and the adapter, so unsaved rows are lost.
        resetCountsViews()
    }

    /**
     * 重置笔数总数列表
     */
    private fun resetCountsViews() {
        findViewById<TextView>(R.id.tv_bi_shu).text = ""
        findViewById<TextView>(R.id.tv_zong_shu).text = ""
        // The adapter is replaced only when it has rows.
        if (adapter.getItems().size > 0) {
            adapter.setItems(ArrayList<TalvoVia>())
        }
    }

    /**
     * 查询扎码
     */
    private fun queryTalvoViaFromInputLocal() {
        // Passes the raw field text with no trim.
        val tiaoMa = findViewById<EditText>(R.id.edit_zha_ma).text.toString()
        this@XuanKuanGongXuJiJianActivity.queryTalvoVia(tiaoMa)
    }

    /**
     * 查询扎码
     * @param tiaoma 条码
     */
    private fun queryTalvoVia(tiaoma: String) {
        // Bundle lookups are gated on workerNo, while the process picker is gated on workerId.
        if (TextUtils.isEmpty(summary.workerNo)) {
            Toaster.show(this@XuanKuanGongXuJiJianActivity, "请先扫员工号", Toast.LENGTH_LONG)
            return
        }

        queryKuanHaoInfo(tiaoma)
    }

    /**
     * Resolves the bundle's style, then takes one of three paths. An empty style, or one equal to
     * the label, goes straight to lookup. A different style switches the label and the field,
     * clears the processes and opens the picker. For example, with label K1 and a scan resolving
     * to K2, the lookup waits for the picker's onSelected.
     */
    private fun queryKuanHaoInfo(tiaoma: String) {
        TalvoViaQueries.getKuanHao(tiaoma, object: ResultCallback<String?> {

            // On failure the bundle field is left unchanged, so the same code can be submitted
            // again.
            override fun onError(e: Throwable?) {
                if (isAlive()) {
                    Toaster.show(this@XuanKuanGongXuJiJianActivity, "查询款号失败,请重新扫描", Toast.LENGTH_LONG)
                }
            }

            override fun onSuccess(kuanhao: String?) {
                if (!isAlive()) {
                    return;
                }

                if (TextUtils.isEmpty(kuanhao)) {
                    queryTalvoViaByKuanLocal(tiaoma)

                    return
                } else {
                    val currKuan = findViewById<TextView>(R.id.tv_kuan_hao).text.toString()
                    if (!TextUtils.isEmpty(currKuan) && kuanhao == currKuan) {
                        queryTalvoViaByKuanLocal(tiaoma)
                        return
                    }

                    findViewById<TextView>(R.id.tv_kuan_hao).text = kuanhao
                    this@XuanKuanGongXuJiJianActivity.kuanHao = kuanhao
                    // The processes are cleared in memory only; the stored list keeps the old
                    // style's processes until a new pick is saved.
                    selectedGongXu = null
                    findViewById<TextView>(R.id.tv_gong_xu_hao).text = ""
                    findViewById<TextView>(R.id.tv_gong_xu_ming).text = ""

                    // Always non-null at this point, since the empty case returned above.
                    if (kuanhao != null) {
                        openGongXuDialog(kuanhao, tiaoma)
                    }

                    return
                }
            }

        })
    }

    /**
     * Picking processes here saves them and immediately runs the lookup for the bundle that
     * triggered the switch.
     */
    private fun openGongXuDialog(kuanhao: String, tiaoma: String) {
        val dialog = MultiSelectDialog(kuanhao, tiaoma, this@XuanKuanGongXuJiJianActivity, true)
        dialog.listener = (object : MultiSelectDialog.MultiSelectListener {
            override fun onSelected(list: List<MultiGongXu>) {
                selectedGongXu = list
                renderGongXuInfo(list)
                SettingsStore.saveMultiGongXuList(this@XuanKuanGongXuJiJianActivity, list)

                queryTalvoViaByKuanLocal(tiaoma)
            }
        })
        dialog.show()
    }

    /**
     * Rechecks the worker because this also runs later from the picker callback. The style is
     * taken from the label text.
     */
    private fun queryTalvoViaByKuanLocal(tiaoma: String) {
        if (TextUtils.isEmpty(summary.workerNo)) {
            Toaster.show(this@XuanKuanGongXuJiJianActivity, "请先扫员工号", Toast.LENGTH_LONG)
            return
        }

        if (selectedGongXu == null || selectedGongXu!!.size == 0) {
            Toaster.show(this@XuanKuanGongXuJiJianActivity, "工序不能为空", Toast.LENGTH_LONG)
            return
        }

        // 款号currKuan
        val currKuan = findViewById<TextView>(R.id.tv_kuan_hao).text.toString()

        // The current process list is passed as it is held at call time.
        TalvoViaQueries.findTalvoViaByGongXu(tiaoma, currKuan, selectedGongXu, object : ResultCallback<List<TalvoVia>> {
            override fun onComplete() {
                if(!isAlive()) {
                    return
                }

                dismissLoadingDialog()
            }

            // Any failure clears the bundle field and refocuses it, so the next scan can start.
            override fun onError(e: Throwable) {
                val application = CustomApplication.getInstance()
                if (application != null && e is BusinessException) {
                    Log.d("TestIt", "code " + e.code + " msg " + e.message)
                    if (e.code == 2) {
                        Toaster.show(application, "未查询到数据", Toast.LENGTH_LONG)
                    } else {
                        Toaster.show(application, "查询数据失败", Toast.LENGTH_LONG)
                    }
                }

                if (isAlive()) {
                    findViewById<EditText>(R.id.edit_zha_ma).setText("")
                    findViewById<EditText>(R.id.edit_zha_ma).requestFocus()
                    dismissLoadingDialog()
                }
            }

            override fun onSuccess(list: List<TalvoVia>) {
                if(!isAlive()) {
                    return
                }

                // Clears the field for the next scan before the rows are processed.
                findViewById<EditText>(R.id.edit_zha_ma).setText("")
                findViewById<EditText>(R.id.edit_zha_ma).requestFocus()

                // Every returned row gets the current time and the current worker's name, number
                // and id before it is added.
                for (item in list) {
                    item.riQi = java.sql.Date(System.currentTimeMillis())
                    item.xingMing = summary.workerName
                    item.gongHao = summary.workerNo
                    item.workerId = summary.workerId
                }
                // Rows whose code is already listed are skipped; the counts below reflect only
                // what was actually added.
                addTalvoViaRecordsLocal(list)
                // Row count, then the adapter's total quantity.
                findViewById<TextView>(R.id.tv_bi_shu).text = adapter.getItems().size.toString()
                findViewById<TextView>(R.id.tv_zong_shu).text = adapter.getTotalQuantity().toString()

                // Runs even for an empty result, which restarts any pending auto-save timer.
                scheduleAutoSaveLocal()
                // An empty result asks who scanned this bundle, to explain why nothing was found.
                if (list.isEmpty()) {
                    checkScanResult(tiaoma, currKuan, selectedGongXu)
                }
            }
        })
    }

    /**
     * 检查扫码结果
     */

    private fun checkScanResult(tiaoma: String, kuanhao: String, gongxu: List<MultiGongXu>?) {
        // An empty or null name, or an error, gives the does-not-exist message; a name gives the
        // already-scanned message with that name. onComplete does nothing because this path never
        // shows a loading dialog.
        TalvoViaQueries.getWorkerNameByGongXu(tiaoma, kuanhao, gongxu, object : ResultCallback<String> {

            override fun onError(e: Throwable?) {
                if (isAlive()) {
                    Toast.makeText(this@XuanKuanGongXuJiJianActivity, "此货工序不存在或此码不存在，在裁床单核查", Toast.LENGTH_LONG).show()
                }
            }

            override fun onComplete() {}

            override fun onSuccess(username: String?) {
                if (!isAlive()) {
                    return;
                }

                var label: String
                if (username == null || username.length == 0) {
                    label = "此货工序不存在或此码不存在，在裁床单核查"
                } else {
                    label = "此货的工序已被扫，记件人:" + username
                }

                Toast.makeText(this@XuanKuanGongXuJiJianActivity, label, Toast.LENGTH_LONG).show()
            }
        })
    }

    /**
     * Checks codes only against rows already in the adapter. For example, if X is listed, [X, Y]
     * appends only Y, and [X] appends nothing and shows the duplicate toast. Two rows with the
     * same code inside one incoming list are both kept.
     */
    private fun addTalvoViaRecordsLocal(talvoviaList: List<TalvoVia>) {
        val filtered = java.util.ArrayList<TalvoVia>(talvoviaList.size)
        // 排除包含的
        for (talvoVia in talvoviaList) {
            if (!adapter.containsTalvoVia(talvoVia.tiaoMa)) {
                filtered.add(talvoVia)
            }
        }

        if (filtered.size > 0) {
            adapter.appendItems(filtered)
        }

        if (!talvoviaList.isEmpty() && filtered.size == 0) {
            Toaster.show(this@XuanKuanGongXuJiJianActivity, "数据重复", Toast.LENGTH_LONG)
        }

    }

    /**
     * An empty list returns silently. The snapshot fixes which rows this save covers.
     */
    private fun saveAll(auto: Boolean) {
        if (adapter.getItems().size <= 0) {
            return
        }

        showLoadingDialog()
        // The rows sent now; rows scanned while the save runs are kept for the next save.
        val saving = ArrayList(adapter.getItems())
        TalvoViaQueries.saveZhaMas(saving, object : ResultCallback<Boolean> {
            override fun onComplete() {
                if(!isAlive()) {
                    return
                }

                dismissLoadingDialog()
            }

            // Failed rows stay in the adapter, so the next save sends them again.
            override fun onError(e: Throwable) {
                if (auto) {
                    Toaster.show(CustomApplication.getInstance(), "自动保存失败", Toast.LENGTH_LONG)
                } else {
                    Toaster.show(CustomApplication.getInstance(), "保存失败, 请重试", Toast.LENGTH_LONG)
                }
                if(!isAlive()) {
                    return
                }

                dismissLoadingDialog()
            }

            override fun onSuccess(s: Boolean?) {
                // The success toast uses the application context and shows even if the screen has
                // closed.
                Toaster.show(CustomApplication.getInstance(), "保存成功", Toast.LENGTH_LONG)
                if(!isAlive()) {
                    return
                }
                // Rows are matched with equality, so rows added during the save are kept aside
                // before the list is cleared.
                val unsaved = adapter.getItems().filter { it !in saving }

                if (auto) {
                    resetCountsViews() // 清空列表, 笔数, 总数
                    // 设置焦点到扎码输入框
                    findViewById<EditText>(R.id.edit_zha_ma).setText("")
                    findViewById<EditText>(R.id.edit_zha_ma).requestFocus()
                } else {
                    // After a manual save, a saved employee setting keeps the worker. Without one,
                    // the worker is cleared and the employee field must be filled again.
                    val savedUserView = SettingsStore.getFixedYuanGongSetting(this@XuanKuanGongXuJiJianActivity)
                    if (savedUserView != null) {
                        resetCountsViews() // 清空列表, 笔数, 总数
                        // 设置焦点到扎码输入框
                        findViewById<EditText>(R.id.edit_zha_ma).setText("")
                        findViewById<EditText>(R.id.edit_zha_ma).requestFocus()
                    } else {
                        clearSummaryViews() // 清空私号, 姓名
                        summary.workerNo = ""
                        findViewById<EditText>(R.id.edit_yuan_gong_hao).setText("")
                        findViewById<EditText>(R.id.edit_yuan_gong_hao).requestFocus()
                    }
                }
                // Puts back the rows scanned during the save, after the clear above, and recounts.
                if (unsaved.isNotEmpty()) {
                    addTalvoViaRecordsLocal(unsaved)
                    findViewById<TextView>(R.id.tv_bi_shu).text = adapter.getItems().size.toString()
                    findViewById<TextView>(R.id.tv_zong_shu).text = adapter.getTotalQuantity().toString()
                }
            }
        })
    }

    /**
     * parseActivityResult returns null for other requests, which then go to super. Null contents
     * means the scan gave no code. When neither field has focus, the code is dropped.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data)
        if (result != null) {
            val contents = result.contents
            if (contents == null) {
                Toast.makeText(this, "扫码失败, 请重试", Toast.LENGTH_LONG).show()
            } else {
                if (findViewById<EditText>(R.id.edit_yuan_gong_hao).isFocused) {
                    clearSummaryViews() // 先清除
                    queryYuanGong(result.contents)
                } else if (findViewById<EditText>(R.id.edit_zha_ma).isFocused) {
                    queryTalvoVia(result.contents)
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    // region Auto save

    private fun scheduleAutoSaveLocal() {
        // The interval is in seconds; for example, 30 posts the save 30000 ms later. Each
        // successful lookup restarts the timer, so the save runs that long after the last one.
        if (SettingsStore.isAutoSave(this)) {
            val delay = SettingsStore.getAutoSaveInterval(this)
            handler.removeCallbacksAndMessages(null)
            handler.postDelayed(object : Runnable {
                override fun run() {
                    this@XuanKuanGongXuJiJianActivity.saveAll(true)
                }
            }, (delay * 1000).toLong())
        }
    }

    // endregion Auto save
}
