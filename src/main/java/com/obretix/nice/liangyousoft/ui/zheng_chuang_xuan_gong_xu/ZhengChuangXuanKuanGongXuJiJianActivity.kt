/*
 * Runs a work-recording screen in which a worker is identified, a kuanHao and a list of
 * MultiGongXu are chosen, and codes that are typed or scanned are turned into TalvoVia rows and
 * saved in batches. The worker comes either from the fixed worker setting or from a
 * TalvoViaQueries worker query, and is kept in the shared talvoViaSummary. A code goes through
 * validateTalvoVia, then queryKuanHao, then submitTalvoVia. A change of kuanHao inserts the
 * MultiGongXu dialog before submitting. Returned rows are stamped with the worker, appended to the
 * adapter without duplicates, and saved manually or by a delayed auto-save. A worker must be known
 * (workerNo not empty) and selectedGongXu must not be empty before any code is sent.
 */
package com.obretix.nice.liangyousoft.ui.zheng_chuang_xuan_gong_xu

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
import com.obretix.nice.liangyousoft.data.entities.TalvoVia
import com.obretix.nice.liangyousoft.data.entities.TalvoViaSummary
import com.obretix.nice.liangyousoft.sheaf.R
import com.obretix.nice.liangyousoft.ui.bang_ding_gong_xu_ji_jian.TalvoViaRecordAdapter
import com.obretix.nice.liangyousoft.ui.main.ScanActivity
import com.talvovia.android.obretix.widget.HorizontalScrollPanel

/**
 * Callbacks from TalvoViaQueries can return after the screen is gone, so each one checks the
 * inherited isAlive before touching views. Toasts from such callbacks use the application instance
 * instead.
 */
class ZhengChuangXuanKuanGongXuJiJianActivity : BaseActivity() {

    /**
     * Read once in onCreate from isQueryProductionOnlyItself. When true, the worker field is
     * disabled, and a successful query leaves its text and focus where they are.
     */
    private var yuanGongLocked: Boolean = false
    /**
     * Codes can only be sent while this is non-null and non-empty. It is filled from the dialog or
     * the saved list, and set to null whenever kuanHao changes.
     */
    private var selectedGongXu: List<MultiGongXu>? = null
    /**
     * Restored from the "kuanHao" preference in onCreate and written back in onDestroy. Searches
     * read the tv_kuan_hao label rather than this field.
     */
    private var kuanHao: String? = null
    /**
     * The text of these views is sent with every search; a missing view sends an empty string.
     */
    private var chiMaView: TextView? = null
    private var yanSeView: TextView? = null

    /**
     * Set only when the fixed worker setting has a non-empty yuanGongHao, and used to move the
     * first focus to the code field.
     */
    private var hasSavedYuanGong: Boolean = false

    /**
     * Shared holder for the current worker and gongXu. Its worker fields are copied onto every row
     * that a search returns.
     */
    private val talvoViaSummary = TalvoViaSummary()
    /**
     * Holds the rows scanned but not yet saved; containsTalvoVia checks a code against these rows
     * to reject duplicates.
     */
    private var adapter = TalvoViaRecordAdapter()

    /**
     * Built with no Looper argument, so it posts to the Looper of the thread that constructs the
     * activity; auto-save is the only thing it posts.
     */
    private val handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_zheng_chuang_xuan_kuan_gong_xu)
        var toolbar = findViewById<Toolbar>(R.id.toolbar)
        if (toolbar != null) {
            toolbar.title = "\u6574\u5e8a\u9009\u6b3e\u5de5\u5e8f\u8bb0\u4ef6"
        }

        chiMaView = findViewById<TextView>(R.id.tv_content_chi_ma)
        yanSeView = findViewById<TextView>(R.id.tv_content_yan_se)

        // The keyboard search action clears the shown worker and the row list before querying the
        // typed number.
        findViewById<EditText>(R.id.edit_yuan_gong_hao).setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    clearYuanGongInfo()
                    readYuanGongInput()
                    return true
                }
                return false
            }
        })

        // The keyboard search action on the code field starts the same validate, kuanHao and
        // submit chain that a scan does.
        findViewById<EditText>(R.id.edit_zha_ma).setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    readTalvoViaInput()
                    return true
                }
                return false
            }
        })

        findViewById<TextView>(R.id.tv_xuan_ze_kuan_hao).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Picking a kuanHao here only updates the label and the field, and clears the
                // processes; it does not start a search.
                var dialog = KuanHaoDialog(this@ZhengChuangXuanKuanGongXuJiJianActivity)
                dialog.listener = (object : KuanHaoDialog.OnKuanHaoSelectedListener {
                    override fun onKuanHaoSelected(name: String) {
                        var view = findViewById<TextView>(R.id.tv_kuan_hao)
                        view.text = name
                        kuanHao = name
                        // The old style's processes are dropped until processes are picked again.
                        selectedGongXu = null
                        showGongXu(ArrayList<MultiGongXu>())
                    }
                })
                dialog.show()
            }

        })

        // Read before the worker field is disabled further down in onCreate.
        yuanGongLocked = SettingsStore.isQueryProductionOnlyItself(this)

        var phv = findViewById<HorizontalScrollPanel>(R.id.scrollPanel).headView
        // The header columns come from TalvoVia.getColumns, so they line up with the rows that the
        // adapter draws.
        phv.setColumns(TalvoVia.getColumns())

        var pRecyclerView = findViewById<HorizontalScrollPanel>(R.id.scrollPanel).recyclerView
        pRecyclerView.layoutManager = LinearLayoutManager(this)
        pRecyclerView.adapter = adapter
        pRecyclerView.itemAnimator = null

        // Both scan buttons start the same scanner. onActivityResult sends the result to whichever
        // EditText has focus, not to the button that was pressed.
        findViewById<TextView>(R.id.text_scan_vertical).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val integrator = IntentIntegrator(this@ZhengChuangXuanKuanGongXuJiJianActivity)
                integrator.setCaptureActivity(ScanActivity::class.java)
                integrator.initiateScan()
            }
        })

        findViewById<TextView>(R.id.text_scan_vertical_1).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val integrator = IntentIntegrator(this@ZhengChuangXuanKuanGongXuJiJianActivity)
                integrator.setCaptureActivity(ScanActivity::class.java)
                integrator.initiateScan()
            }
        })

        // The fixed gongXu fills only gongXuCode and gongXuName in the summary. Searches send
        // selectedGongXu instead.
        val gongXuSetting = SettingsStore.getFixedGongXuSetting(this)
        if (gongXuSetting != null && gongXuSetting.gongXuHao != null && !TextUtils.isEmpty(gongXuSetting.gongXuHao)) {
            talvoViaSummary.gongXuCode = gongXuSetting.gongXuHao
            talvoViaSummary.gongXuName = gongXuSetting.gongXuName
        }

        val yuanGongSetting = SettingsStore.getFixedYuanGongSetting(this)
        if (yuanGongSetting != null && yuanGongSetting.yuanGongHao != null && !TextUtils.isEmpty(yuanGongSetting.yuanGongHao)) {
            // workerId is taken from siHao, while the query path copies result.workerId.
            talvoViaSummary.workerId = yuanGongSetting.siHao
            talvoViaSummary.workerName = yuanGongSetting.yuanGongXingMing
            talvoViaSummary.workerNo = yuanGongSetting.yuanGongHao
            hasSavedYuanGong = true
        }

        showSummary(talvoViaSummary)

        // hasSavedYuanGong is only true when yuanGongSetting was non-null, and the !! depends on
        // that.
        if (hasSavedYuanGong && gongXuSetting != null && !TextUtils.isEmpty(yuanGongSetting!!.yuanGongHao)
                && !TextUtils.isEmpty(gongXuSetting.gongXuHao)) {
            findViewById<EditText>(R.id.edit_zha_ma).requestFocus()
        }

        findViewById<TextView>(R.id.tv_xuan_ze_gong_xu).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // This button checks workerId, which the fixed worker setting fills from
                // siHao and a worker query copies from its result.
                if (TextUtils.isEmpty(talvoViaSummary.workerId)) {
                    Toaster.show(this@ZhengChuangXuanKuanGongXuJiJianActivity, "\u8bf7\u5148\u626b\u5458\u5de5\u53f7", Toast.LENGTH_LONG)
                    return
                }
                // Reads the label rather than the kuanHao field; the code text may be empty and is
                // passed on as it is.
                var kuanHao = findViewById<TextView>(R.id.tv_kuan_hao).text.toString()
                var talvoVia = findViewById<EditText>(R.id.edit_zha_ma).text.toString()
                if (kuanHao.isEmpty()) {
                    Toaster.show(this@ZhengChuangXuanKuanGongXuJiJianActivity, "\u8bf7\u5148\u626b\u6b3e\u53f7", Toast.LENGTH_LONG)
                } else {
                    // This call passes false as the last argument, where showGongXuDialog on the
                    // scan path passes true.
                    var dialog = MultiGongXuDialog(kuanHao, talvoVia,
                            this@ZhengChuangXuanKuanGongXuJiJianActivity, false)
                    dialog.listener = (object : MultiGongXuDialog.OnGongXuSelectedListener {
                        override fun onSelected(gongXuList: List<MultiGongXu>) {
                            selectedGongXu = gongXuList
                            showGongXu(gongXuList)
                            // Saved so that the next onCreate restores the same list through
                            // getMultiGongXuList.
                            SettingsStore.saveMultiGongXuList(this@ZhengChuangXuanKuanGongXuJiJianActivity, gongXuList)
                        }
                    })
                    dialog.show()
                }
            }
        })

        if (yuanGongLocked) {
            findViewById<EditText>(R.id.edit_yuan_gong_hao).isEnabled = false
        }

        // A null result leaves the label with its layout text.
        kuanHao = PreferenceUtils.readString(this, "kuanHao")
        if (kuanHao != null) {
            findViewById<TextView>(R.id.tv_kuan_hao).text = kuanHao
        }
        if (hasSavedYuanGong) {
            findViewById<EditText>(R.id.edit_zha_ma).requestFocus()
        }

        // With a restored list, a code whose kuanHao matches the label is sent straight away,
        // without opening the dialog.
        var savedGongXu = SettingsStore.getMultiGongXuList(this)
        if (savedGongXu.size > 0) {
            selectedGongXu = savedGongXu
            showGongXu(savedGongXu)
        }

        (findViewById<View>(R.id.tv_xuan_ze_chi_ma))?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                var kuanHao = findViewById<TextView>(R.id.tv_kuan_hao).text.toString()
                // The chiMa choices are fetched for the current label's kuanHao; a selection
                // changes only the view's text, which the next search reads.
                var dialog = ChoiceListDialog(this@ZhengChuangXuanKuanGongXuJiJianActivity, ChoiceListDialog.TYPE_CHI_MA, kuanHao)
                dialog.listener = (object : ChoiceListDialog.OnItemSelectedListener {
                    override fun onItemSelected(title: String) {
                        (chiMaView)?.setText(title)
                    }
                })
                dialog.show()
            }
        })

        (findViewById<View>(R.id.tv_xuan_ze_yan_se))?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                var kuanHao = findViewById<TextView>(R.id.tv_kuan_hao).text.toString()
                // The same as the chiMa picker, but for yanSe.
                var dialog = ChoiceListDialog(this@ZhengChuangXuanKuanGongXuJiJianActivity, ChoiceListDialog.TYPE_YAN_SE, kuanHao)
                dialog.listener = (object : ChoiceListDialog.OnItemSelectedListener {
                    override fun onItemSelected(title: String) {
                        (yanSeView)?.setText(title)
                    }
                })
                dialog.show()
            }
        })
    }

    /**
     * Joins the hao and name values with commas and drops the trailing comma. For example, entries
     * with hao "A" and "B" give "A,B", and an empty list blanks both labels.
     */
    private fun showGongXu(gongXuList: List<MultiGongXu>) {
        var gongXuHaoBuilder = StringBuilder()
        var gongXuMingBuilder = StringBuilder()
        for (gongXu in gongXuList) {
            gongXuHaoBuilder.append(gongXu.gongXuHao).append(",")
            gongXuMingBuilder.append(gongXu.gongXuName).append(",")
        }
        // The length check keeps deleteCharAt from running on an empty builder, which happens when
        // the list is empty.
        if (gongXuHaoBuilder.length > 0) {
            gongXuHaoBuilder.deleteCharAt(gongXuHaoBuilder.length - 1)
        }
        if (gongXuMingBuilder.length > 0) {
            gongXuMingBuilder.deleteCharAt(gongXuMingBuilder.length - 1)
        }
        findViewById<TextView>(R.id.tv_gong_xu_hao).text = gongXuHaoBuilder.toString()
        findViewById<TextView>(R.id.tv_gong_xu_ming).text = gongXuMingBuilder.toString()
    }

    override fun onResume() {
        super.onResume()
        // Set on each resume only; the label does not keep ticking while the screen is open.
        findViewById<TextView>(R.id.tv_dang_qian_shi_jian).text =
                DateFormats.TIME_FORMAT.format(java.sql.Date(System.currentTimeMillis()))
    }

    override fun onDestroy() {
        // Stores the field's value, which the dialog and the scan path keep up to date, for the
        // next onCreate to restore.
        PreferenceUtils.putString(this, "kuanHao", kuanHao)
        super.onDestroy()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.zha_ma_record_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.menu_action_save) {
            saveRecords(false)
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Sends the confirm key to the field that has focus, as the editor actions do. If neither
     * field has focus, nothing happens.
     */
    override fun onConfirmInput() {
        if (findViewById<EditText>(R.id.edit_yuan_gong_hao).isFocused) {
            clearYuanGongInfo()
            readYuanGongInput()
        } else if (findViewById<EditText>(R.id.edit_zha_ma).isFocused) {
            readTalvoViaInput()
        }
    }

    private fun readYuanGongInput() {
        queryYuanGong(findViewById<EditText>(R.id.edit_yuan_gong_hao).text.toString())
    }

    /**
     * Shows the loading dialog before the async query. onComplete dismisses it, and onError also
     * dismisses it while the screen is alive.
     */
    private fun queryYuanGong(yuanGongHao: String?) {
        showLoadingDialog()
        TalvoViaQueries.getTalvoViaSummary(yuanGongHao, object : ResultCallback<TalvoViaSummary> {
            override fun onComplete() {
                if (isAlive()) {
                    dismissLoadingDialog()
                }
            }

            override fun onSuccess(result: TalvoViaSummary) {
                if (!isAlive()) {
                    return
                }
                // Only the three worker fields are overwritten; gongXuCode and gongXuName keep
                // their values.
                talvoViaSummary.workerNo = result.workerNo
                talvoViaSummary.workerName = result.workerName
                talvoViaSummary.workerId = result.workerId
                showSummary(talvoViaSummary)
                // A locked worker field keeps the number it shows; otherwise it is emptied and
                // focus moves on to codes.
                if (!yuanGongLocked) {
                    findViewById<EditText>(R.id.edit_yuan_gong_hao).setText("")
                    findViewById<EditText>(R.id.edit_zha_ma).requestFocus()
                }
            }

            override fun onError(error: Throwable) {
                // Uses the application instance so the toast can still show after the activity has
                // gone.
                var myApp = CustomApplication.getInstance()
                if (myApp != null) {
                    if (error is BusinessException) {
                        // Code 2 gets its own message and other BusinessException codes get a generic
                        // one. Other errors show no toast but still reset the worker input.
                        if (error.code == 2) {
                            Toaster.show(myApp, "\u672a\u67e5\u8be2\u5230\u6570\u636e")
                        } else {
                            Toaster.show(myApp, "\u67e5\u8be2\u6570\u636e\u5931\u8d25, \u8bf7\u91cd\u8bd5")
                        }
                    }
                }
                if (isAlive()) {
                    // Clearing workerNo makes later code scans refuse until a worker is found.
                    talvoViaSummary.workerNo = ""
                    findViewById<EditText>(R.id.edit_yuan_gong_hao).setText("")
                    findViewById<EditText>(R.id.edit_yuan_gong_hao).requestFocus()
                    dismissLoadingDialog()
                }
            }
        })
    }

    /**
     * Shows workerName and workerId; workerNo is kept in the summary but is not displayed.
     */
    private fun showSummary(summary: TalvoViaSummary) {
        findViewById<TextView>(R.id.tv_userName).text = summary.workerName
        findViewById<TextView>(R.id.tv_private_num).text = summary.workerId
    }

    /**
     * Clears only the labels and the row list. The worker fields in talvoViaSummary keep their
     * values, so code checks still see the old workerNo.
     */
    private fun clearYuanGongInfo() {
        findViewById<TextView>(R.id.tv_userName).text = ""
        findViewById<TextView>(R.id.tv_private_num).text = ""
        clearTalvoViaList()
    }

    private fun clearTalvoViaList() {
        findViewById<TextView>(R.id.tv_bi_shu).text = ""
        findViewById<TextView>(R.id.tv_zong_shu).text = ""
        // The list is replaced only when it has rows, so an empty adapter is left alone.
        if (adapter.getItems().size > 0) {
            adapter.setItems(ArrayList<TalvoVia>())
        }
    }

    private fun readTalvoViaInput() {
        validateTalvoVia(findViewById<EditText>(R.id.edit_zha_ma).text.toString())
    }

    private fun validateTalvoVia(tiaoMa: String?) {
        // workerNo is the gate for having a worker. It is filled by the fixed worker setting or
        // a successful query, and cleared on a query error or a manual save without a fixed
        // worker.
        if (TextUtils.isEmpty(talvoViaSummary.workerNo)) {
            Toaster.show(this, "\u8bf7\u5148\u626b\u5458\u5de5\u53f7", Toast.LENGTH_LONG)
            return
        }
        queryKuanHao(tiaoMa)
    }

    /**
     * There are three outcomes. An empty kuanHao result sends the code under the current label. A
     * result equal to a non-empty label also sends it. Any other result, for example "K2" while
     * the label shows "K1" or is empty, replaces the label, clears the processes, and opens the
     * dialog, which sends the code after a selection.
     */
    private fun queryKuanHao(talvoVia: String?) {
        TalvoViaQueries.getKuanHao(talvoVia, object : ResultCallback<String> {
            override fun onSuccess(kuanHao: String?) {
                if (!isAlive()) {
                    return
                }
                if (!TextUtils.isEmpty(kuanHao)) {
                    var oldKuanHaoTv = findViewById<TextView>(R.id.tv_kuan_hao)
                    var oldKuanHao = oldKuanHaoTv.text.toString()
                    if (!TextUtils.isEmpty(oldKuanHao) && kuanHao == oldKuanHao) {
                        submitTalvoVia(talvoVia)
                    } else {
                        // a new style number: the processes have to be chosen again
                        oldKuanHaoTv.text = kuanHao
                        this@ZhengChuangXuanKuanGongXuJiJianActivity.kuanHao = kuanHao
                        // Cleared so that submitTalvoVia refuses to send anything until the dialog
                        // supplies processes for the new style.
                        selectedGongXu = null
                        findViewById<TextView>(R.id.tv_gong_xu_hao).text = ""
                        findViewById<TextView>(R.id.tv_gong_xu_ming).text = ""
                        if (kuanHao != null) {
                            showGongXuDialog(kuanHao, talvoVia)
                        }
                    }
                } else {
                    submitTalvoVia(talvoVia)
                }
            }

            // Only a toast is shown; the code stays in its field so it can be sent again.
            override fun onError(error: Throwable?) {
                if (isAlive()) {
                    Toaster.show(this@ZhengChuangXuanKuanGongXuJiJianActivity, "\u67e5\u8be2\u6b3e\u53f7\u5931\u8d25,\u8bf7\u91cd\u65b0\u626b\u63cf", Toast.LENGTH_LONG)
                }
            }
        })
    }

    private fun showGongXuDialog(kuanHao: String?, talvoVia: String?) {
        // Null values reach the dialog as empty strings.
        val dialog = MultiGongXuDialog(kuanHao ?: "", talvoVia ?: "", this, true)
        dialog.listener = (object : MultiGongXuDialog.OnGongXuSelectedListener {
            override fun onSelected(gongXuList: List<MultiGongXu>) {
                selectedGongXu = gongXuList
                showGongXu(gongXuList)
                SettingsStore.saveMultiGongXuList(this@ZhengChuangXuanKuanGongXuJiJianActivity, gongXuList)
                // Sends the code that triggered the dialog right after the selection, so it does
                // not have to be scanned again.
                submitTalvoVia(talvoVia)
            }
        })
        dialog.show()
    }

    private fun submitTalvoVia(talvoVia: String?) {
        // The check is repeated because this method is also reached from dialog callbacks, by
        // which time a save or a failed query may have emptied workerNo.
        if (TextUtils.isEmpty(talvoViaSummary.workerNo)) {
            Toaster.show(this, "\u8bf7\u5148\u626b\u5458\u5de5\u53f7", Toast.LENGTH_LONG)
            return
        }
        var gongXuList = selectedGongXu
        if (gongXuList == null || gongXuList.size == 0) {
            Toaster.show(this, "\u5de5\u5e8f\u4e0d\u80fd\u4e3a\u7a7a", Toast.LENGTH_LONG)
            return
        }
        // The label's kuanHao, which queryKuanHao may just have replaced, is sent together with
        // selectedGongXu, the same list checked above.
        val kuanHao = findViewById<TextView>(R.id.tv_kuan_hao).text.toString()
        var chiMa = chiMaView?.text?.toString() ?: ""
        var yanSe = yanSeView?.text?.toString() ?: ""
        TalvoViaQueries.searchRecords(talvoVia, kuanHao, selectedGongXu, chiMa, yanSe, object : ResultCallback<List<TalvoVia>> {
            override fun onComplete() {
                if (isAlive()) {
                    dismissLoadingDialog()
                }
            }

            override fun onError(error: Throwable) {
                var myApp = CustomApplication.getInstance()
                if (myApp != null) {
                    if (error is BusinessException) {
                        Log.d("TestIt", "code " + error.code + " msg " + error.message)
                        if (error.code == 2) {
                            Toaster.show(myApp, "\u672a\u67e5\u8be2\u5230\u6570\u636e", Toast.LENGTH_LONG)
                        } else {
                            Toaster.show(myApp, "\u67e5\u8be2\u6570\u636e\u5931\u8d25", Toast.LENGTH_LONG)
                        }
                    }
                }

                // The code field is emptied and focused so that the next scan starts clean; the
                // rows in the table stay.
                if (isAlive()) {
                    findViewById<EditText>(R.id.edit_zha_ma).setText("")
                    findViewById<EditText>(R.id.edit_zha_ma).requestFocus()
                    dismissLoadingDialog()
                }
            }

            override fun onSuccess(result: List<TalvoVia>) {
                if (!isAlive()) {
                    return
                }
                findViewById<EditText>(R.id.edit_zha_ma).setText("")
                findViewById<EditText>(R.id.edit_zha_ma).requestFocus()

                // Each row gets the time it arrived and the worker that is current at that moment,
                // not the worker that was current when the code was scanned.
                for (dataModel in result) {
                    dataModel.riQi = java.sql.Date(System.currentTimeMillis())
                    dataModel.xingMing = talvoViaSummary.workerName
                    dataModel.gongHao = talvoViaSummary.workerNo
                    dataModel.workerId = talvoViaSummary.workerId
                }
                addTalvoViaItems(result)
                // tv_bi_shu shows the number of rows and tv_zong_shu shows
                // adapter.getTotalQuantity over all rows still unsaved.
                findViewById<TextView>(R.id.tv_bi_shu).text = adapter.getItems().size.toString()
                findViewById<TextView>(R.id.tv_zong_shu).text = adapter.getTotalQuantity().toString()
                // Called after every successful search, including an empty one, so the auto-save
                // timer restarts from the latest scan.
                scheduleAutoSave()
                // An empty result is not an error; it only produces this toast.
                if (result.isEmpty()) {
                    Toast.makeText(this@ZhengChuangXuanKuanGongXuJiJianActivity, "\u6b64\u8d27\u5df2\u626b\u6216\u5de5\u5e8f\u4e0d\u5b58\u5728\uff0c\u8bf7\u5230\u624e\u7801\u67e5\u8be2\u91cc\u67e5\u8be2\u662f\u8c01\u626b\u7684", Toast.LENGTH_LONG).show()
                }
            }
        })
    }

    /**
     * Checks each returned row against the rows already in the adapter by tiaoMa. Rows inside one
     * batch are not checked against each other.
     */
    private fun addTalvoViaItems(dataModels: List<TalvoVia>) {
        var addedItems = ArrayList<TalvoVia>(dataModels.size)
        for (dataModel in dataModels) {
            if (!adapter.containsTalvoVia(dataModel.tiaoMa)) {
                addedItems.add(dataModel)
            }
        }
        if (addedItems.size > 0) {
            adapter.appendItems(addedItems)
        }
        // The toast appears only when every returned row was already present; a partly duplicated
        // batch adds the new rows without any message.
        if (!dataModels.isEmpty() && addedItems.size == 0) {
            Toaster.show(this, "\u6570\u636e\u91cd\u590d", Toast.LENGTH_LONG)
        }
    }

    /**
     * autoSave changes only the failure toast and what is reset after success; both kinds of save
     * send every row the adapter currently holds.
     */
    private fun saveRecords(autoSave: Boolean) {
        if (adapter.getItems().size <= 0) {
            return
        }
        showLoadingDialog()
        // The rows sent now; rows scanned while the save runs are kept for the next save.
        val saving = ArrayList(adapter.getItems())
        TalvoViaQueries.saveZhaMas(saving, object : ResultCallback<Boolean> {
            override fun onComplete() {
                if (isAlive()) {
                    dismissLoadingDialog()
                }
            }

            override fun onError(error: Throwable) {
                if (autoSave) {
                    // Both toasts go through the application instance because this callback may
                    // arrive after the screen has closed.
                    Toaster.show(CustomApplication.getInstance(), "\u81ea\u52a8\u4fdd\u5b58\u5931\u8d25", Toast.LENGTH_LONG)
                } else {
                    Toaster.show(CustomApplication.getInstance(), "\u4fdd\u5b58\u5931\u8d25, \u8bf7\u91cd\u8bd5", Toast.LENGTH_LONG)
                }
                if (isAlive()) {
                    dismissLoadingDialog()
                }
            }

            override fun onSuccess(result: Boolean?) {
                // The success toast is shown even when the activity is no longer alive; only the
                // view updates are skipped.
                Toaster.show(CustomApplication.getInstance(), "\u4fdd\u5b58\u6210\u529f", Toast.LENGTH_LONG)
                if (!isAlive()) {
                    return
                }
                // Computed before any clearing. It matches rows against the snapshot using
                // TalvoVia equality. For example, 3 rows are sent and 2 more are scanned during
                // the save; the adapter then holds 5, and unsaved holds the 2 new ones.
                val unsaved = adapter.getItems().filter { it !in saving }
                // An auto-save keeps the worker. A manual save keeps the worker only when a fixed
                // worker setting exists. Otherwise it clears the worker and workerNo, so the
                // next code scan is refused until a worker is queried again.
                if (autoSave) {
                    // clearTalvoViaList empties the adapter and counts, but leaves the worker
                    // labels and summary as they are.
                    clearTalvoViaList()
                    findViewById<EditText>(R.id.edit_zha_ma).setText("")
                    findViewById<EditText>(R.id.edit_zha_ma).requestFocus()
                } else {
                    val yuanGongSetting = SettingsStore.getFixedYuanGongSetting(this@ZhengChuangXuanKuanGongXuJiJianActivity)
                    if (yuanGongSetting != null) {
                        clearTalvoViaList()
                        findViewById<EditText>(R.id.edit_zha_ma).setText("")
                        findViewById<EditText>(R.id.edit_zha_ma).requestFocus()
                    } else {
                        clearYuanGongInfo()
                        talvoViaSummary.workerNo = ""
                        findViewById<EditText>(R.id.edit_yuan_gong_hao).setText("")
                        findViewById<EditText>(R.id.edit_yuan_gong_hao).requestFocus()
                    }
                }
                if (unsaved.isNotEmpty()) {
                    // The rows that arrived during the save go back through the duplicate check
                    // against the now empty list, and the counts are recomputed from them alone.
                    addTalvoViaItems(unsaved)
                    findViewById<TextView>(R.id.tv_bi_shu).text = adapter.getItems().size.toString()
                    findViewById<TextView>(R.id.tv_zong_shu).text = adapter.getTotalQuantity().toString()
                }
            }

        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        // parseActivityResult returns null for results that are not from the scanner, and those go
        // to super.
        val scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent)
        if (scanningResult != null) {
            val scanContent = scanningResult.contents
            // Null contents, as from a cancelled scan, only produce a toast and change no state.
            if (scanContent == null) {
                var toastText = "\u626b\u7801\u5931\u8d25, \u8bf7\u91cd\u8bd5"
                Toast.makeText(this, toastText, Toast.LENGTH_LONG).show()
            } else {
                // The scan goes to whichever field has focus; if neither has focus, the scanned
                // text is dropped.
                if (findViewById<EditText>(R.id.edit_yuan_gong_hao).isFocused) {
                    clearYuanGongInfo()
                    queryYuanGong(scanContent)
                } else if (findViewById<EditText>(R.id.edit_zha_ma).isFocused) {
                    validateTalvoVia(scanContent)
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent)
        }
    }

    private fun scheduleAutoSave() {
        // Does nothing when auto-save is off, so rows wait for the menu save.
        if (SettingsStore.isAutoSave(this)) {
            val second = SettingsStore.getAutoSaveInterval(this)
            // Removes every pending post on this handler, so only the latest schedule stays
            // active. With an interval of 30, the save runs 30000 ms after the last successful
            // search.
            handler.removeCallbacksAndMessages(null)
            handler.postDelayed(object : Runnable {
                override fun run() {
                    // Runs on the handler's thread and goes through the same empty-list check as a
                    // manual save.
                    saveRecords(true)
                }
            }, (second * 1000).toLong())
        }
    }

    override fun hasBackNavigation(): Boolean {
        return true
    }

    companion object {
        @JvmStatic
        fun start(context: Context) {
            // Starts the screen with no extras; everything it needs comes from SettingsStore and
            // the preferences.
            val starter = Intent(context, ZhengChuangXuanKuanGongXuJiJianActivity::class.java)
            context.startActivity(starter)
        }
    }
}
