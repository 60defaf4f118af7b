/*
 * A one-to-one chat screen with the user whose id arrives as the "to_user_id" extra. Rows live in
 * datas, which ChartAdapter shows: history pages from ChartViewModel fill it, messages pushed
 * through WaveViewModelManager.messageReceiveLiveData are appended to it, and sendMessage adds a
 * local row for each outgoing message. Outgoing text, picture and voice messages go over
 * App.client as a JSON array of an event name and a ChartBean. Each local row keeps the send
 * timestamp as its id until messageSendResponse swaps in the server id, and only then can it be
 * deleted. onCreate must inflate the layout before init and setListener, because both touch the
 * synthetic view references.
 */
package com.lannotor.waves.ui.message

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson
import com.gyf.immersionbar.ImmersionBar
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.lannotor.waves.App
import com.lannotor.waves.R
import com.lannotor.waves.base.UpLoadPicViewModel
import com.lannotor.waves.base.WavesPicturePreviewActivity
import com.lannotor.waves.bean.WsUserBean
import com.lannotor.waves.bean.WsUserBean1
import com.lannotor.waves.entity.ChartHistoryEntity
import com.lannotor.waves.entity.RceiveMessageEntity
import com.lannotor.waves.entity.SendMessResponseEntity
import com.lannotor.waves.manager.WaveViewModelManager
import com.lannotor.waves.net.WavesConstant
import com.lannotor.waves.ui.personcenter.OtherPersonalCenterActivity
import com.lannotor.waves.ui.personcenter.SelfPersonalCenterActivity
import com.lannotor.waves.ui.setting.FeedbackActivity
import com.lannotor.waves.utils.AudioRecoderUtils
import com.lannotor.waves.utils.MediaHelper
import com.lannotor.waves.utils.PictureSelectUtils
import com.lannotor.waves.utils.PopUtils
import com.lannotor.waves.utils.SPUtils
import com.lannotor.waves.utils.TimeUtils
import com.lannotor.waves.utils.ToastUtils
import com.tencent.qcloud.tim.uikit.component.face.Emoji
import com.tencent.qcloud.tim.uikit.component.face.FaceFragment
import com.tencent.qcloud.tim.uikit.component.face.FaceManager
import java.io.File
import kotlinx.android.synthetic.main.activity_chart.*
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import retrofit2.await

class ChartActivity : AppCompatActivity() {
    lateinit var chartViewModel: ChartViewModel
    lateinit var upLoadPicViewModel: UpLoadPicViewModel
    val gson by lazy {
        Gson()
    }
    /**
     * Set from every history response and read by the pull-to-refresh listener to decide whether
     * another older page is requested.
     */
    var hasMore = false

    /**
     * Requested once at the end of init with request code 1; onRequestPermissionsResult asks for
     * this same array again.
     */
    var permissions = arrayOf(
        android.Manifest.permission.READ_EXTERNAL_STORAGE,
        android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
        android.Manifest.permission.CAMERA,
        android.Manifest.permission.RECORD_AUDIO,
        android.Manifest.permission.CALL_PHONE
    )
    /**
     * Also receives the CALL_PHONE request (code 2) from callOther, which has a single entry, so
     * it can never reach the re-request branch; a granted call permission places no call here, and
     * the next tap on the number goes through callOther again.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        val collect = grantResults.filter { it == PackageManager.PERMISSION_DENIED }
        // Re-requests the full permission set only when more than one permission came back denied,
        // so a single denial never triggers another prompt, and only while one of them can still be
        // asked (one denied for good comes back denied at once, and asking again would loop).
        if (collect.size > 1 && permissions.any { shouldShowRequestPermissionRationale(it) }) {
            // Qualified with this@ChartActivity because the permissions parameter shadows the
            // field of the same name.
            requestPermissions(this@ChartActivity.permissions, 1)
        }
    }
    var isVoice = false//是否是语音输入

    //录音工具类
    val mAudioRecoderUtils by lazy {
        AudioRecoderUtils()
    }

    /**
     * Compared as a string throughout; the value "1" switches the screen to a mode with a phone
     * menu icon, no voice switch, and a call dialog instead of the block/report popup.
     */
    var to_user_id = ""

    /**
     * Handed to ChartAdapter at construction; later code changes this list in place and calls
     * notifyDataSetChanged instead of giving the adapter a new list.
     */
    var datas: ArrayList<ChartEntity> = arrayListOf()

    /**
     * Property initializers run in declaration order, so datas must stay above this line to be
     * non-null when the adapter is built.
     */
    val chartAdapter = ChartAdapter(datas)

    var layoutManager: LinearLayoutManager? = null

    var nick_name = ""

    //    是否开启拒收
    var isrefuse = 0
    /**
     * Releasing the player here stops any voice clip that is still playing once the screen leaves
     * the foreground.
     */
    override fun onPause() {
        super.onPause()
        MediaHelper.release()
    }

    /**
     * Both are created on the first tap of the emoji button in showFaceViewGroup and reused after
     * that.
     */
    var mFragmentManager: FragmentManager? = null
    var mFaceFragment: FaceFragment? = null//表情操作

    fun initBar() {
        ImmersionBar.with(this).reset()
            .fullScreen(false)
            .autoStatusBarDarkModeEnable(true)
            .statusBarColor(R.color.white)
            .keyboardEnable(true)
            .init()
    }

    /**
     * initBar runs before setContentView, and init and setListener run after it because they read
     * views from the inflated layout.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initBar()
        setContentView(R.layout.activity_chart)
        init()
        setListener()
    }

    fun init() {
        nick_name = intent.getStringExtra("nick_name").toString()
        tv_title.text = intent.getStringExtra("nick_name").toString()
        to_user_id = intent.getStringExtra("to_user_id").toString()
        // Peer id "1" gets the phone icon, and the voice switch is hidden so only text input is
        // offered.
        if (to_user_id == "1") {
            iv_menu.setImageResource(R.mipmap.phone_chart)
            voice_input_switch.visibility = View.GONE
        }
        chartViewModel = ViewModelProvider(this).get(ChartViewModel::class.java)
        upLoadPicViewModel = ViewModelProvider(this).get(
           UpLoadPicViewModel::class.java)
        toolbar.overflowIcon = ContextCompat.getDrawable(this, R.mipmap.more)
        layoutManager = LinearLayoutManager(this)
        layoutManager?.orientation = LinearLayoutManager.VERTICAL
        rc_chart.layoutManager = layoutManager
        rc_chart.adapter = chartAdapter
        // The refuse state and the first history page are requested at the same time; each result
        // arrives later through its own observer.
        checkSend()
        getHistoryData()
        // Handles every pushed message. Only messages from the current peer become rows, and a
        // message whose id equals the last row's id is skipped, so a message delivered twice in a
        // row shows once. The refresh, the scroll and the read receipt below run for every
        // delivery.
        WaveViewModelManager.messageReceiveLiveData.observe(this, Observer {
            val fromJson = gson.fromJson(it, RceiveMessageEntity::class.java)
            if (fromJson.data.from_user_id.toString() == to_user_id) {
                if (chartAdapter.data.size == 0) {
                    datas.add(ChartEntity(ChartEntity.NOTME, fromJson.data))
                } else {
                    if (fromJson.data.id != chartAdapter.data.get(chartAdapter.data.size - 1)?.data?.id
                    ) {
                        datas.add(ChartEntity(ChartEntity.NOTME, fromJson.data))
                    }
                }
            }
            chartAdapter.notifyDataSetChanged()
            if (chartAdapter.data.isNotEmpty()) {
                rc_chart.smoothScrollToPosition(datas.size - 1)
            }
            // Sends ["message_read", WsUserBean1(own id, peer id)] so the peer's messages are
            // marked read while this screen is open.
            val userid =
                SPUtils.getInstance().getString(WavesConstant.USERID).toString()
            App.client?.send(
                gson.toJson(
                    arrayOf(
                        "message_read",
                        WsUserBean1(
                            userid,
                            to_user_id.toString(),
                        )
                    )
                )
            )
        })
        // The server answers each send with the provisional tmp_id and the real id. The row whose
        // id equals tmp_id takes the real id; for example a row sent with id "1234567890123"
        // becomes "512" once a response with that tmp_id and id 512 arrives.
        WaveViewModelManager.messageSendResponse.observe(this, Observer {
            val fromJson = gson.fromJson(it, SendMessResponseEntity::class.java)
            val mutableList = chartAdapter.data?.filter {
                it?.data?.id == fromJson.data.tmp_id
            }
            if (mutableList?.isNotEmpty() == true) {
                mutableList?.get(0)?.data?.id = fromJson.data.id
                chartAdapter.notifyDataSetChanged()
            }

        })
        // Request code 1 routes the answer to onRequestPermissionsResult, which may ask again.
        requestPermissions(permissions, 1)
    }

    private fun checkSend() {
        // The result is ignored unless the code is 0; otherwise isrefuse keeps its default of 0.
        chartViewModel.checkSend(to_user_id).observe(this, Observer {
            if (it != null && it.code == 0) {
                isrefuse = it.data.isrefuse
            }
        })
    }

    /**
     * Starts at 1 and is raised by the refresh listener just before an older page is loaded.
     */
    var page = 1

    /**
     * Each call observes a new LiveData for the current page. A row counts as ME when its
     * from_user_id equals the stored USERID, and as NOTME otherwise.
     */
    private fun getHistoryData() {
        chartViewModel.chartHistory(to_user_id, page).observe(this, Observer {
            if (it != null && it.code == 0) {
                // For example, with total 3, loading page 1 leaves hasMore true, and loading page
                // 3 sets it false, after which refreshing only shows the no-more-data state.
                hasMore=it.data.messge_list.total>page
                // The first page is appended in the order the server sends it.
                if (page == 1) {
                    it.data.messge_list.data.forEach { data ->
                        if (data.from_user_id.toString() == SPUtils.getInstance()
                                .getString(WavesConstant.USERID).toString()
                        ) {
                            datas.add(
                                ChartEntity(
                                    ChartEntity.ME, data
                                )
                            )
                        } else {
                            datas.add(
                                ChartEntity(
                                    ChartEntity.NOTME,
                                    data
                                )
                            )
                        }
                    }
                    chartAdapter.notifyDataSetChanged()
                    if(datas.isNotEmpty()){
                        // For one second every layout pass scrolls to the last row, so rows that
                        // change size while they are first measured still leave the list at the
                        // bottom; the listener is then removed.
                        rc_chart.viewTreeObserver.addOnGlobalLayoutListener(global)
                        rc_chart.postDelayed({
                            rc_chart.viewTreeObserver.removeGlobalOnLayoutListener(global)
                        }, 1000)
                    }
                } else {
                    // An empty older page only ends the refresh spinner; hasMore is left as it
                    // was.
                    if(it.data.messge_list.data.isEmpty()){
                        refresh.finishRefresh()
                        return@Observer
                    }
                    // Reversing and then inserting each row at index 0 keeps the page's own order
                    // above the existing rows: page [a, b, c] goes in as c, b, a, giving [a, b, c,
                    // …].
                    it.data.messge_list.data.reversed().forEach { data ->
                        if (data.from_user_id.toString() == SPUtils.getInstance()
                                .getString(WavesConstant.USERID).toString()
                        ) {
                            datas.add(
                                0,ChartEntity(
                                    ChartEntity.ME, data
                                )
                            )
                        } else {
                            datas.add(
                                0,ChartEntity(
                                    ChartEntity.NOTME,
                                    data
                                )
                            )
                        }
                    }

                    chartAdapter.notifyDataSetChanged()

                }
                rc_chart.measure(0,0)
                refresh.finishRefresh()

            }
        })
    }

    /**
     * Like the toolbar back arrow, sends ["message_num", WsUserBean(own id)] before finishing,
     * without calling super.
     */
    override fun onBackPressed() {
        val userid =
            SPUtils.getInstance().getString(WavesConstant.USERID).toString()
        App.client?.send(
            gson.toJson(
                arrayOf(
                    "message_num",
                    WsUserBean(
                        userid,
                    )
                )
            )
        )
        finish();
    }

    /**
     * Scrolls to the last row each time it runs; it is attached only for the first second after
     * the first page loads.
     */
    var global = ViewTreeObserver.OnGlobalLayoutListener {
        rc_chart.smoothScrollToPosition(datas.size - 1)
    }

    fun setListener() {
        // Pulling down loads the next older page while hasMore is true.
        refresh.setOnRefreshListener {
            if(hasMore){
                page++

                getHistoryData()
            }else{
                refresh.finishRefreshWithNoMoreData()
            }

        }
        iv_menu.setOnClickListener {
            if (to_user_id == "1") {
                showBottomDiaLog()
            } else {
                // The popup gets isrefuse so it can show the current state; the block item calls
                // refuse or unrefuse depending on that state and flips isrefuse only when the
                // server answers with code 0.
                PopUtils.showChartPop(isrefuse, iv_menu, {
                    if (it.itemId == R.id.chart_pingbi) {
                        if (isrefuse == 0) {
                            chartViewModel.refuse(to_user_id)
                                .observe(this@ChartActivity, Observer { td ->
                                    if (td != null && td.code == 0) {
                                        isrefuse = 1
                                    }
                                })
                        } else {
                            chartViewModel.unrefuse(to_user_id)
                                .observe(this@ChartActivity, Observer { td ->
                                    if (td != null && td.code == 0) {
                                        isrefuse = 0
                                    }
                                })
                        }
                    } else if (it.itemId == R.id.chart_jubao) {
                        startActivity(
                            Intent(
                                this@ChartActivity,
                                FeedbackActivity::class.java
                            )
                        )
                    }
                })
            }

        }
        // Returning true consumes the long press so it is not also handled as a click.
        chartAdapter.setOnItemLongClickListener { _, view, position ->
            sureDelete(position)
            true
        }
        chartAdapter.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.image -> {
                    // The preview screen reads its images from the shared pictures LiveData, so
                    // the single URL is posted before the screen starts at position 0.
                    WaveViewModelManager.pictures.postValue(arrayListOf(chartAdapter.data?.get(position)?.data?.content.toString()))
                    startActivity(
                        Intent(
                            this@ChartActivity,
                            WavesPicturePreviewActivity::class.java
                        )
                            .putExtra("position", 0),
                    )
                }
                R.id.image_avatar -> {
                    // The fallback "" matches neither branch, so a missing row opens nothing.
                    when (chartAdapter.data?.get(position)?.itemType ?: "") {
                        ChartEntity.ME -> {
                            startActivity(
                                Intent(
                                    this@ChartActivity,
                                    SelfPersonalCenterActivity::class.java
                                )
                            )
                        }
                        ChartEntity.NOTME -> {
                            startActivity(
                                Intent(
                                    this@ChartActivity,
                                    OtherPersonalCenterActivity::class.java
                                ).putExtra("id", to_user_id)
                            )
                        }
                    }
                }
                // Only the tapped voice row is marked playing; the completion callback clears the
                // flag on every row when the clip ends.
                R.id.ll_lunyinview_luyin -> {
                    chartAdapter.data?.forEach {
                        it?.data?.isPlay = false
                    }
                    chartAdapter.data[position]?.data?.isPlay = true
                    chartAdapter.notifyDataSetChanged()
                    MediaHelper.playSound(
                        chartAdapter.data[position]?.data?.content,
                        MediaPlayer.OnCompletionListener {
                            chartAdapter.data?.forEach {
                                it?.data?.isPlay=false
                            }
                            chartAdapter.notifyDataSetChanged()
                        })
                }
            }
        }

        // Tapping the input hides the emoji panel that showFaceViewGroup opened.
        chat_message_input.setOnClickListener { more_groups.visibility = View.GONE }

        toolbar.setNavigationOnClickListener {
            val userid =
                SPUtils.getInstance().getString(WavesConstant.USERID).toString()
            App.client?.send(
                gson.toJson(
                    arrayOf(
                        "message_num",
                        WsUserBean(
                            userid,
                        )
                    )
                )
            )
            finish()
        }
        chat_message_input.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            // The send button shows only while the input holds at least one character.
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                if (chat_message_input.text != null && chat_message_input.text!!.isNotEmpty()) {
                    send_btn.visibility = View.VISIBLE
                } else {
                    send_btn.visibility = View.GONE
                }
            }

            override fun afterTextChanged(p0: Editable?) {
            }

        })
        // Switches between the text input and the hold-to-talk button; the flag is flipped after
        // the views change, so isVoice tells which mode was just left.
        voice_input_switch.setOnClickListener {
            if (isVoice) {
                chat_message_input.visibility = View.VISIBLE
                chat_voice_input.visibility = View.GONE
                send_btn.visibility = View.VISIBLE
            } else {
                chat_message_input.visibility = View.GONE
                chat_voice_input.visibility = View.VISIBLE
                send_btn.visibility = View.GONE
            }
            isVoice = !isVoice
        }
        chat_voice_input.setOnTouchListener { v, event ->
            val x = event.x.toInt()
            val y = event.y.toInt()
            when (event.action) {
                MotionEvent.ACTION_DOWN ->{
                    ll_record.visibility = View.VISIBLE//显示正在录音书页面
                    // The recording overlay shows while the button is held; UP hides it and stops
                    // the recorder, whose onStop hands the clip to recordComplete (in the cancel
                    // zone the clip is dropped instead).
                    chat_voice_input.text = "松开结束"
                    tv_recording_text.text = "手指上滑，取消发送"
                    mAudioRecoderUtils.setOnAudioStatusUpdateListener(object :
                        AudioRecoderUtils.OnAudioStatusUpdateListener {
                        override fun onUpdate(db: Double, time: Long) {
                            // Maps the level reading onto the icon's drawable level: db 0 gives
                            // 3000, db 50 gives 6000 and db 100 gives 9000.
                            iv_recording_icon.drawable.level = (3000 + 6000 * db / 100).toInt()
                            tv_recording_time.text = TimeUtils.long2String(time)
                        }

                        override fun onStop(time: Long, filePath: String) {
                            tv_recording_time.text = TimeUtils.long2String(0)

                            recordComplete(time, filePath)
                        }

                        override fun onError() {
                            ll_record.visibility = View.GONE//隐藏正在录音页面

                        }
                    })
                    mAudioRecoderUtils.startRecord(this)
                }
                MotionEvent.ACTION_MOVE -> {
                    //判断手指是否已经移动到按键外面，返回true则表示已经移动到按键外面了
                    if (wantToCancle(x, y, chat_voice_input)) {
                        chat_voice_input.text = "松开结束"
                        tv_recording_text.text = "松开手指，取消发送"
                    } else {
                        tv_recording_text.text = "手指上滑，取消发送"
                    }

                }
                MotionEvent.ACTION_UP -> {
                    chat_voice_input.text = "按住说话"
                    ll_record.visibility = View.GONE//隐藏正在录音页面
                    // cancelRecord drops the clip, while stopRecord ends it and hands it on
                    // through the listener's onStop.
                    if (wantToCancle(x, y, chat_voice_input)) mAudioRecoderUtils.cancelRecord() else mAudioRecoderUtils.stopRecord()
                }
            }
            // Consuming every event keeps MOVE and UP coming to this button after DOWN.
            true
        }
        more_btn.setOnClickListener{
            // The picked image comes back through onActivityResult under
            // PictureConfig.CHOOSE_REQUEST.
            PictureSelectUtils.galleryActivity(this, 1)
        }
        send_btn.setOnClickListener {
            // Disabled until sendMessage finishes and turns it back on, so a second tap during a
            // send does nothing.
            send_btn.isClickable = false
            sendMessage(chat_message_input.text.toString())

        }
        face_btn.setOnClickListener {
            showFaceViewGroup()
        }

    }

    //展示拨打电话dialog界面
    internal fun showBottomDiaLog() {
        // The dialog shows the stored ABOUT_TEL number; tapping it goes to callOther and then
        // closes the dialog.
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_call, null)
        //底部弹出框使用
        val bottomSheetDialog = BottomSheetDialog(this)
        //设置内容视图
        bottomSheetDialog.setContentView(view)
        bottomSheetDialog.show()

        view.run {
            findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
                bottomSheetDialog.dismiss()
            }

            findViewById<TextView>(R.id.tv_phone).run {
                val tel = SPUtils.getInstance().getString(WavesConstant.ABOUT_TEL)
                text = tel

                setOnClickListener {
                    callOther()
                    bottomSheetDialog.dismiss()
                }
            }
        }
    }

    //拨打电话
    private fun callOther() {
        //判断是否申请权限
        if (ContextCompat.checkSelfPermission(
                this,
                android.Manifest.permission.CALL_PHONE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            //申请CALL_PHONE权限
            requestPermissions(arrayOf(android.Manifest.permission.CALL_PHONE), 2)
        } else {
            // ACTION_CALL dials without a confirmation screen, which is why this branch runs only
            // once CALL_PHONE is granted.
            val intent = Intent()
            intent.action = Intent.ACTION_CALL
            intent.data = Uri.parse("tel:" + SPUtils.getInstance().getString(WavesConstant.ABOUT_TEL))
            startActivity(intent)
        }
    }

    /**
     * 删除item
     */
    private fun sureDelete(position: Int) {
        // A row still under its provisional id (a timestamp, beyond Int) has no server id yet.
        val item = chartAdapter.data[position]
        // The server delete runs only after the user confirms in the popup, and the row is removed
        // only when the answer has code 0.
        PopUtils.deleteChartItem {
            chartViewModel.deleteCharItem(item?.data?.id?.toIntOrNull())
                .observe(this@ChartActivity, Observer {
                    if (it != null && it.code == 0) {
                        // Removes the captured row from the shared list, wherever it is now.
                        chartAdapter.data.remove(item)
                        chartAdapter.notifyDataSetChanged()
                    }
                })
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the first selected item is sent, as a type 2 message that uses its compressed file
        // path.
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                PictureConfig.CHOOSE_REQUEST -> {
                    var allList = PictureSelector.obtainMultipleResult(data)
                    if (allList.size > 0) {
                        val localMedia = allList[0]
                        val compressPath = localMedia.compressPath
                        sendTypeMessage(compressPath, 2)

                    }
                }
            }
        }
    }

    //    判断是否取消录音
    internal fun wantToCancle(x: Int, y: Int, voiceText: TextView): Boolean {
        // The cancel zone is anything left or right of the button, or more than 50 px above or
        // below it: with a button height of 100, y = -60 or y = 151 cancels, while y = -30 does
        // not.
        return x < 0 || x > voiceText.width || y < -50 || y > voiceText.height + 50
    }

    /**
     * 录音结束后触发 如果小于1秒不发送
     */
    internal fun recordComplete(duration: Long, filePath: String) {
        // A duration of 0 counts as a failed recording and anything under 1000 ms as too short;
        // for example 2500 ms is sent as type 3 with the formatted length and the file size in
        // bytes as a string.
        when {
            duration == 0L -> ToastUtils.showShortToast("录音失败")
            duration < 1000 -> ToastUtils.showShortToast("录音太短了")
            else -> {
                val timestamp = TimeUtils.formatTime(duration)
                sendTypeMessage(filePath, 3, timestamp, File(filePath).length().toString())
            }
        }
    }

    /**
     * Type 1 is sent as-is. Other types are uploaded first and the returned url is sent on the UI
     * thread. The upload runs in GlobalScope, so it is not tied to this activity's lifetime. A
     * failed upload sends nothing and says so.
     */
    fun sendTypeMessage(content: String, type: Int = 1, second: String = "", fileSize: String = "") {
        if (type == 1) {
            sendMessage(content)
        } else {
            GlobalScope.launch {
                // A thrown exception is turned into null, so a failed request and a non-zero code
                // both end in the same failure toast.
                val await = try { upLoadPicViewModel.upLoad(content).await() } catch (e: Exception) { null }
                runOnUiThread {
                    if (await == null || await.code != 0) ToastUtils.showShortToast("发送失败") else sendMessage(
                        await.data.url,
                        type,
                        second,
                        fileSize
                    )
                }
            }
        }

    }

    /**
     * The local row copies the sender's id, avatar and nickname from SPUtils and takes
     * currentTimeMillis as its provisional id, which is the tmp_id that messageSendResponse later
     * matches.
     */
    fun sendMessage(content: String, type: Int = 1, second: String = "0", fileSize: String = "") {
        val currentTimeMillis = System.currentTimeMillis()
        val chartBean = ChartBean(
            content,
            type,
            second,
            fileSize,
            to_user_id,
            SPUtils.getInstance().getString(WavesConstant.NICKNAME).toString(),
            SPUtils.getInstance().getString(WavesConstant.AVATAR).toString(),
            currentTimeMillis,
            SPUtils.getInstance().getString(WavesConstant.USERID).toString()
        )
        // Frames sent over App.client are JSON arrays with the event name first and the payload
        // second, the same shape used for message_read and message_num.
        val json = gson.toJson(
            arrayOf(
                "message_send",
                chartBean
            )
        )
        App.client?.send(json)
        var chartEntity = ChartEntity(
            ChartEntity.ME,
            ChartHistoryEntity.MessgeList.Data(
                false,
                SPUtils.getInstance().getString(WavesConstant.AVATAR).toString(),
                content, 0, "", 0,
                SPUtils.getInstance().getString(WavesConstant.USERID)!!.toInt(),
                currentTimeMillis.toString(),
                SPUtils.getInstance().getString(WavesConstant.NICKNAME).toString(),
                second,
                to_user_id.toInt(),
                type
            )
        )
        datas.add(chartEntity)
        // Clearing the input fires the TextWatcher, which hides the send button again.
        chat_message_input.setText("")
        send_btn.isClickable = true
        rc_chart.smoothScrollToPosition(datas.size - 1)

        chartAdapter.notifyDataSetChanged()
    }

    //隐藏输入法
    fun hideSoftInput() {
        // Closes the keyboard for the input's window and removes focus, so the emoji panel can
        // take the keyboard's place.
        val mInputMethodManager =
            getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        mInputMethodManager.hideSoftInputFromWindow(
            chat_message_input.getWindowToken(),
            0
        )
        chat_message_input.clearFocus()
    }

    /**
     * 显示表情view
     */
    private fun showFaceViewGroup() {
        if (mFragmentManager == null) {
            mFragmentManager = supportFragmentManager
        }
        if (mFaceFragment == null) {
            mFaceFragment = FaceFragment()
        }
        hideSoftInput()
        // Focus goes back to the input after the keyboard closes, so the cursor position used for
        // emoji insert and delete stays valid.
        chat_message_input.requestFocus()
        mFaceFragment?.setListener(object : FaceFragment.OnEmojiClickListener {
            // Deleting just after ']' searches back to the nearest '['; if that bracketed text is
            // a face code known to FaceManager, the whole token such as "[xx]" is removed,
            // otherwise only the last character.
            override fun onEmojiDelete() {
                val index: Int = chat_message_input.getSelectionStart()
                val editable: Editable = chat_message_input.getText()
                // A cursor at the start has nothing before it to delete.
                if (index <= 0) {
                    return
                }
                if (editable[index - 1] != ']') {
                    editable.delete(index - 1, index)
                    return
                }
                var i = index - 2
                while (i >= 0) {
                    if (editable[i] == '[') {
                        val removeText: String =
                            editable.subSequence(i, index).toString()
                        if (FaceManager.isFaceChar(removeText)) {
                            editable.delete(i, index)
                        } else {
                            editable.delete(index - 1, index)
                        }
                        return
                    }
                    i--
                }
                // With no '[' anywhere before the cursor, only the single ']' is removed.
                editable.delete(index - 1, index)
            }

            override fun onEmojiClick(emoji: Emoji) {
                val index: Int = chat_message_input.getSelectionStart()
                val editable: Editable = chat_message_input.getText()
                // The emoji's filter text goes in at the cursor, and then the whole input text is
                // passed to FaceManager.handlerEmojiText along with the input view.
                editable.insert(index, emoji.getFilter())
                FaceManager.handlerEmojiText(
                    chat_message_input,
                    editable.toString(),
                    true
                )
            }

            override fun onCustomFaceClick(groupIndex: Int, emoji: Emoji) {}
        })
        more_groups.visibility = View.VISIBLE
        val transaction = mFragmentManager?.beginTransaction()
        // commitAllowingStateLoss does not throw when the activity's state has already been saved;
        // each call replaces whatever is in more_groups with the same fragment.
        transaction?.replace(R.id.more_groups, mFaceFragment!!)?.commitAllowingStateLoss()
    }

    //点击屏幕空白区域隐藏软键盘
    //获取触摸事件
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Only ACTION_DOWN checks whether to close the keyboard, before normal dispatch; other
        // actions go straight to the window and fall back to onTouchEvent when the window does not
        // handle them.
        if (ev.action == MotionEvent.ACTION_DOWN) {
            //获取当前获得焦点的View
            val v = currentFocus
            // 如果不是落在EditText区域，则需要关闭输入法
            if (isShouldHideInput(v, ev)) {
                val mInputMethodManager =
                    getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                mInputMethodManager.hideSoftInputFromWindow(v?.windowToken, 0)
            }
            return super.dispatchTouchEvent(ev)
        }
        return if (window.superDispatchTouchEvent(ev)) {
            true
        } else onTouchEvent(ev)
    }

    //判断触摸点是否落在获得焦点的输入框之外
    fun isShouldHideInput(v: View?, event: MotionEvent): Boolean {
        // Both the input's location and the event coordinates are window coordinates. For example,
        // an input at left 0 and top 1500 measuring 800 by 120 makes a touch at y 1400 count as
        // outside. Touches exactly on an edge count as outside, and a focused view that is not an
        // EditText never closes the keyboard.
        if (v != null && v is EditText) {
            val leftTop = intArrayOf(0, 0)
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop)
            val left = leftTop[0]
            val top = leftTop[1]
            val bottom = top + v.getHeight()
            val right = left + v.getWidth()
            return !(event.x > left
                    && event.x < right
                    && event.y > top
                    && event.y < bottom)
        }
        return false
    }


}
