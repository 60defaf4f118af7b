/*
 * Runs a one-to-one chat screen with the user named by the to_user_id extra. Paged history from
 * ChartViewModel fills datas, which ChartAdapter_ displays, and rows are also appended for
 * messages pushed over the socket and for messages the user sends. Outgoing messages go through
 * App.client as a JSON array of an event name and a bean; images and voice clips are first
 * uploaded through UpLoadPicViewModel, and a later send response swaps each row's provisional
 * timestamp id for the server id. onCreate must call initBar, setContentView, init and setListener
 * in that order, because init and setListener use the synthetic views of activity_chart. Text,
 * voice, emoji, picture, block and report controls all end in sendMessage or in changes to the
 * same datas list.
 */
package com.lannotor.waves.ui.message

import android.Manifest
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
import com.lannotor.waves.entity.CheckState
import com.lannotor.waves.entity.RceiveMessageEntity
import com.lannotor.waves.entity.SendMessResponseEntity
import com.lannotor.waves.manager.WaveViewModelManager
import com.lannotor.waves.net.BaseResponse
import com.lannotor.waves.net.WavesConstant
import com.lannotor.waves.ui.personcenter.OtherPersonalCenterActivity
import com.lannotor.waves.ui.personcenter.SelfPersonalCenterActivity
import com.lannotor.waves.ui.setting.FeedbackActivity
import com.lannotor.waves.utils.AudioRecoderUtils
import com.lannotor.waves.utils.AudioRecoderUtils.OnAudioStatusUpdateListener
import com.lannotor.waves.utils.MediaHelper
import com.lannotor.waves.utils.PictureSelectUtils
import com.lannotor.waves.utils.PopUtils
import com.lannotor.waves.utils.SPUtils
import com.lannotor.waves.utils.TimeUtils
import com.lannotor.waves.utils.ToastUtils
import com.tencent.qcloud.tim.uikit.component.face.Emoji
import com.tencent.qcloud.tim.uikit.component.face.FaceFragment
import com.tencent.qcloud.tim.uikit.component.face.FaceFragment.OnEmojiClickListener
import com.tencent.qcloud.tim.uikit.component.face.FaceManager

import kotlinx.android.synthetic.main.activity_chart.*

import java.io.File

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import retrofit2.await

class ChartActivity_ : AppCompatActivity() {
    lateinit var upLoadPicViewModel: UpLoadPicViewModel
    lateinit var chartViewModel: ChartViewModel
    /**
     * True while the hold-to-talk button replaces the text field. voice_input_switch flips it
     * after swapping the two views.
     */
    var isVoice = false
    /**
     * 0 or 1 as reported by checkSend. It picks refuse or unrefuse in the chat menu, is passed to
     * PopUtils.showChartPop, and becomes 1 or 0 only after the matching request returns code 0.
     */
    var isrefuse = 0
    /**
     * Created on first use in showFaceViewGroup and reused after that, as is mFragmentManager.
     */
    var mFaceFragment: FaceFragment? = null
    var mFragmentManager: FragmentManager? = null
    var layoutManager: LinearLayoutManager? = null
    /**
     * Requested with code 1 at the end of init, and again from onRequestPermissionsResult.
     */
    var permissions = arrayOf(
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
        Manifest.permission.RECORD_AUDIO, Manifest.permission.CALL_PHONE
    )
    val mAudioRecoderUtils: AudioRecoderUtils by lazy {
        AudioRecoderUtils()
    }
    /**
     * Stays a String because it is compared with ids as text. "1" selects the customer-service
     * layout: phone icon, no voice switch, and a menu that opens the call dialog. sendMessage
     * calls toInt on it, so it must hold digits.
     */
    var to_user_id = ""
    /**
     * The list handed to ChartAdapter_. History, pushed messages and sent messages are all added
     * to it in place.
     */
    var datas = arrayListOf<ChartEntity_>()
    val chartAdapter = ChartAdapter_(datas)

    val gson: Gson by lazy {
        Gson()
    }
    var nick_name = ""
    /**
     * Scrolls to the last row on every layout pass of rc_chart. getHistoryData attaches it after
     * page 1 loads and removes it 1000 ms later, so the list keeps snapping to the bottom while
     * rows settle during that second.
     */
    var global = object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            rc_chart.smoothScrollToPosition(datas.size - 1)
        }

    }

    /**
     * Also receives results for request code 2 from callOther. They are handled the same way, and
     * a grant there does not place the call; the user has to tap the number again.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permission: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permission, grantResults)
        val noPermission = ArrayList<Int>()
        // noPermission stores the denied result values themselves, not indexes, so only its size
        // matters. Its size is the number of denied permissions.
        for (i in grantResults) {
            if (i == PackageManager.PERMISSION_DENIED) {
                noPermission.add(i)
            }
        }
        // Asks again only while one of them can still be asked: a permission denied for good comes
        // back denied at once, and asking for it again would loop.
        if (noPermission.size > 1 && permission.any { shouldShowRequestPermissionRationale(it) }) {
            requestPermissions(permissions, 1)
        }
    }

    /**
     * MediaHelper.release runs on every pause, which ties voice playback started from the list to
     * the screen being in front.
     */
    override fun onPause() {
        super.onPause()
        MediaHelper.release()
    }

    /**
     * Runs before setContentView so the status bar settings apply before the layout is first
     * drawn.
     */
    fun initBar() {
        ImmersionBar.with(this)
            .reset()
            .fullScreen(false)
            .autoStatusBarDarkModeEnable(true)
            .statusBarColor(R.color.white)
            .keyboardEnable(true)
            .init()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initBar()
        setContentView(R.layout.activity_chart)
        init()
        setListener()
    }

    fun init() {
        // Kotlin turns "" + null into the text "null", so a missing extra leaves "null" here
        // rather than an empty string. The same applies to to_user_id below.
        nick_name = "" + intent.getStringExtra("nick_name")
        tv_title.text = intent.getStringExtra("nick_name").toString()

        to_user_id = "" + intent.getStringExtra("to_user_id")

        if (to_user_id == "1") {
            iv_menu.setImageResource(R.mipmap.phone_chart)
            voice_input_switch.visibility = View.GONE

        }


        // Both view models are scoped to this activity through ViewModelProvider(this).
        chartViewModel = ViewModelProvider(this).get(ChartViewModel::class.java)
        upLoadPicViewModel = ViewModelProvider(this).get(UpLoadPicViewModel::class.java)
        toolbar.overflowIcon = ContextCompat.getDrawable(this, R.mipmap.more)
        layoutManager = LinearLayoutManager(this)
        layoutManager?.orientation = LinearLayoutManager.VERTICAL
        rc_chart.layoutManager = layoutManager
        rc_chart.adapter = chartAdapter
        // Both calls only start requests. Their results arrive later in observers, so isrefuse and
        // datas are still at their defaults when setListener runs.
        checkSend()
        getHistoryData()
        // Each push is a JSON string parsed into RceiveMessageEntity. Only messages whose
        // from_user_id equals to_user_id get a row, and always as an incoming NOME* type. A type
        // other than 1, 2 or 3 adds nothing.
        WaveViewModelManager.messageReceiveLiveData.observe(this, androidx.lifecycle.Observer {
            val rceiveMessageEntity = gson.fromJson(it, RceiveMessageEntity::class.java)
            val data = rceiveMessageEntity.data
            if (data.from_user_id.toString() == to_user_id) {
                //如果已经添加过消息就停止添加了
                run invoke@ {

                    // A duplicate is detected only against the last row's id. A repeated message
                    // that arrives after newer rows is added a second time.
                    if (chartAdapter.data.size != 0) {

                        //取出集合中最后一个
                        if (data.id == chartAdapter.data.last()?.data?.id) {

                            return@invoke
                        }
                    }

                    when (data.type) {

                        1 -> {
                            datas.add(ChartEntity_(ChartEntity_.NOMETEXT, data))
                        }
                        2 -> {
                            datas.add(ChartEntity_(ChartEntity_.NOMEIMAGE, data))
                        }
                        3 -> {
                            datas.add(ChartEntity_(ChartEntity_.NOMEVOICE, data))
                        }
                    }

                }

            }
            // These steps run for every push, including pushes from other senders. The list is
            // redrawn, scrolled to the bottom and a message_read frame is sent each time.
            chartAdapter.notifyDataSetChanged()
            val chatList = chartAdapter.data
            if (!chatList.isEmpty()) {

                rc_chart.smoothScrollToPosition(datas.size - 1)


            }
            // The frame is the array ["message_read", WsUserBean1(userId, to_user_id)] serialized
            // by Gson. If App.client is null, nothing is sent.
            val userId = SPUtils.getInstance().getString(WavesConstant.USERID).toString()
            App.client?.send(
                gson.toJson(
                    arrayOf(
                        "message_read",
                        WsUserBean1(userId, to_user_id)
                    )
                )
            )
        })
        //socket返回发送结果，更新一下消息 id
        WaveViewModelManager.messageSendResponse.observe(this, Observer {
            // tmp_id echoes the provisional id that sendMessage stored, currentTime.toString().
            // The first row with that id takes data.id, which lets sureDelete parse it. A 13-digit
            // millisecond value fails toIntOrNull, but a small server id such as "57" parses.
            val data = gson.fromJson(it, SendMessResponseEntity::class.java).data
            val chatList = chartAdapter.data
            val findWhere =
                chatList.filter { it?.data?.id == data.tmp_id }

            if (!findWhere.isEmpty()) {
                findWhere[0]?.data?.id = data.id
                chartAdapter.notifyDataSetChanged()
            }
        })



        // Runs on every onCreate, even when all permissions are already granted.
        requestPermissions(permissions, 1)
    }

    /**
     * A null response or a code other than 0 leaves isrefuse at its current value, which is 0 on a
     * fresh screen.
     */
    private fun checkSend() {
        chartViewModel.checkSend(to_user_id)
            .observe(this, Observer<BaseResponse<CheckState>> {
                if (it != null) {
                    if (it.code == 0) {

                        isrefuse = it.data.isrefuse
                    }
                }
            })

    }


    /**
     * page starts at 1 and only the refresh listener raises it. hasMore is set from each
     * successful history response.
     */
    var hasMore = false
    var page = 1
    /**
     * Each call observes what chartHistory returns for the current page. Page 1 rebuilds the list
     * and scrolls to the bottom; later pages are put in front of the existing rows.
     */
    private fun getHistoryData() {
        chartViewModel.chartHistory(to_user_id, page)
            .observe(this, Observer<BaseResponse<ChartHistoryEntity>> {
                if (it != null) {
                    if (it.code == 0) {
                        // More history is assumed while last_page is greater than the current page
                        // number.
                        hasMore = it.data.messge_list.last_page > page
                        // Page 1 replaces the rows (a message replayed on opening is in it too)
                        // in server order. Each message is "mine" when its from_user_id matches
                        // the stored user id, which picks the ME* or NOME* item type.
                        if (page == 1) {
                            datas.clear()
                            it.data.messge_list.data.forEach {
                                if (it.from_user_id.toString() == SPUtils.getInstance()
                                        .getString(WavesConstant.USERID).toString()
                                ) {
                                    when (it.type) {
                                        1 -> {
                                            datas.add(ChartEntity_(ChartEntity_.METEXT, it))
                                        }
                                        2 -> {
                                            datas.add(ChartEntity_(ChartEntity_.MEIMAGE, it))
                                        }
                                        3 -> {
                                            datas.add(ChartEntity_(ChartEntity_.MEVOICE, it))
                                        }
                                    }
                                } else {
                                    when (it.type) {
                                        1 -> {
                                            datas.add(ChartEntity_(ChartEntity_.NOMETEXT, it))
                                        }
                                        2 -> {
                                            datas.add(ChartEntity_(ChartEntity_.NOMEIMAGE, it))
                                        }
                                        3 -> {
                                            datas.add(ChartEntity_(ChartEntity_.NOMEVOICE, it))
                                        }
                                    }
                                }


                            }
                            chartAdapter.notifyDataSetChanged()
                            if (!datas.isEmpty()) {
                                // Added only when rows exist, because scrolling to index
                                // datas.size - 1 needs at least one row.
                                rc_chart.viewTreeObserver.addOnGlobalLayoutListener(global)
                                rc_chart.postDelayed(Runnable {
                                    rc_chart.viewTreeObserver.removeGlobalOnLayoutListener(global)
                                }, 1000)

                            }

                        } else {
                            // An empty older page closes the refresh header and returns before
                            // measure and the second finishRefresh.
                            if (it.data.messge_list.data.isEmpty()) {
                                refresh.finishRefresh()
                                return@Observer
                            }
                            // Reversing and then inserting each item at index 0 keeps the page's
                            // own order ahead of the current rows. For [A, B, C] the inserts run
                            // C, B, A and leave A, B, C before what was already shown. No scroll
                            // follows, so the view stays where the user pulled.
                            it.data.messge_list.data.reversed().forEach {
                                if (it.from_user_id.toString() == SPUtils.getInstance()
                                        .getString(WavesConstant.USERID).toString()
                                ) {
                                    when (it.type) {
                                        1 -> {
                                            datas.add(0, ChartEntity_(ChartEntity_.METEXT, it))
                                        }
                                        2 -> {
                                            datas.add(0, ChartEntity_(ChartEntity_.MEIMAGE, it))
                                        }
                                        3 -> {
                                            datas.add(0, ChartEntity_(ChartEntity_.MEVOICE, it))
                                        }
                                    }
                                } else {
                                    when (it.type) {
                                        1 -> {
                                            datas.add(0, ChartEntity_(ChartEntity_.NOMETEXT, it))
                                        }
                                        2 -> {
                                            datas.add(0, ChartEntity_(ChartEntity_.NOMEIMAGE, it))
                                        }
                                        3 -> {
                                            datas.add(0, ChartEntity_(ChartEntity_.NOMEVOICE, it))
                                        }
                                    }
                                }


                            }
                            chartAdapter.notifyDataSetChanged()

                        }

                        // Zero specs mean MeasureSpec.UNSPECIFIED with size 0, so the list is
                        // measured without limits before the refresh header closes.
                        rc_chart.measure(0, 0);

                        refresh.finishRefresh()

                    }
                }
            })
    }

    /**
     * Sends the same message_num frame as the toolbar's back arrow, then finishes without calling
     * super.
     */
    override fun onBackPressed() {
        val userId = SPUtils.getInstance().getString(WavesConstant.USERID).toString()
        App.client?.send(gson.toJson(arrayOf("message_num", WsUserBean(userId))))
        finish()
    }

    fun setListener() {

        // While hasMore is true, a pull loads the next page into the front of the list. Otherwise
        // the header is closed in its no-more-data state.
        refresh.setOnRefreshListener {
            if (hasMore) {
                page += 1
                getHistoryData()
            } else {
                refresh.finishRefreshWithNoMoreData()
            }
        }
        iv_menu.setOnClickListener {
            if (to_user_id == "1") {
                //客服
                showBottomDiaLog()
            } else {
                //聊天
                PopUtils.showChartPop(isrefuse,it, { menuItem ->
                    if (menuItem.itemId == R.id.chart_pingbi) {
                        // The request matches the current isrefuse value, and the flag flips only
                        // when the response has code 0, so a failed call leaves the menu as it
                        // was.
                        if (isrefuse == 0) {
                            chartViewModel.refuse(to_user_id)
                                .observe(this,
                                    Observer<BaseResponse<Any>> {
                                        if (it != null) {
                                            if (it.code == 0) {

                                                isrefuse = 1
                                            }
                                        }
                                    })
                        } else {
                            chartViewModel.unrefuse(to_user_id)
                                .observe(this,
                                    Observer<BaseResponse<Any>> {
                                        if (it != null) {
                                            if (it.code == 0) {
                                                isrefuse = 0
                                            }
                                        }
                                    })

                        }

                    } else if (menuItem.itemId == R.id.chart_jubao) {
                        startActivity(
                            Intent(
                                this,
                                FeedbackActivity::class.java
                            )
                        )
                    }
                })
            }

        }
        // Returning true consumes the long press, so no click follows it on that child view.
        chartAdapter.setOnItemChildLongClickListener { adapter, view, position ->
            sureDelete(position)
            true
        }
        chartAdapter.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                // Clears isPlay on every row before setting it on the tapped row, so at most one
                // row is marked as playing. The completion listener clears all of them again.
                R.id.tv_lunyinview_time, R.id.iv_lunyinview_playicon -> {
                    //播放语音
                    chartAdapter.data.forEachIndexed { index, entity ->
                        entity?.data?.isPlay = false
                    }
                    chartAdapter.data[position]?.data?.isPlay = true
                    chartAdapter.notifyDataSetChanged()
                    MediaHelper.playSound(chartAdapter.data[position]?.data?.content,
                        MediaPlayer.OnCompletionListener { mp: MediaPlayer? ->
                            chartAdapter.data.forEach { it -> it?.data?.isPlay = false }
                            chartAdapter.notifyDataSetChanged()
                        })
                }
                // ME* rows open the user's own profile. NOME* rows open the partner's profile with
                // to_user_id as the "id" extra, because every incoming row here comes from that
                // one partner.
                R.id.civ_image -> {
                    //头像
                    if (chartAdapter.data[position]?.itemType == ChartEntity_.MEVOICE ||
                        chartAdapter.data[position]?.itemType == ChartEntity_.METEXT
                    ) {
                        startActivity(
                            Intent(
                                this,
                                SelfPersonalCenterActivity::class.java
                            )
                        )
                    } else if (chartAdapter.data[position]?.itemType == ChartEntity_.MEIMAGE) {
                        startActivity(
                            Intent(
                                this,
                                SelfPersonalCenterActivity::class.java
                            )
                        )
                    } else if (chartAdapter.data[position]?.itemType == ChartEntity_.NOMEIMAGE) {
                        startActivity(
                            Intent(
                                this,
                                OtherPersonalCenterActivity::class.java
                            )
                                .putExtra("id", to_user_id)
                        )
                    } else if (chartAdapter.data[position]?.itemType == ChartEntity_.NOMETEXT) {
                        startActivity(
                            Intent(
                                this,
                                OtherPersonalCenterActivity::class.java
                            )
                                .putExtra("id", to_user_id)
                        )
                    } else if (chartAdapter.data[position]?.itemType == ChartEntity_.NOMEVOICE) {
                        startActivity(
                            Intent(
                                this,
                                OtherPersonalCenterActivity::class.java
                            )
                                .putExtra("id", to_user_id)
                        )
                    }
                }
                // postValue delivers the one-item list to the shared pictures LiveData on the main
                // thread. The preview activity reads it from there, starting at index 0.
                R.id.image -> {
                    //图片
                    WaveViewModelManager.pictures.postValue(arrayListOf(chartAdapter.data[position]?.data?.content.toString()))
                    startActivity(
                        Intent(
                            this,
                            WavesPicturePreviewActivity::class.java
                        ).putExtra("position", 0)
                    )
                }
            }
        }

        // Tapping the text field hides the emoji panel that showFaceViewGroup shows in
        // more_groups.
        chat_message_input.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                more_groups.visibility = View.GONE
            }
        });

        toolbar.setNavigationOnClickListener {

            val userId = SPUtils.getInstance().getString(WavesConstant.USERID).toString()
            App.client?.send(gson.toJson(arrayOf("message_num", WsUserBean(userId))))
            finish()

        }

        chat_message_input.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
                // Reads the field itself rather than s. Clearing the field in sendMessage
                // therefore hides send_btn again.
                if (!chat_message_input.text.isNullOrEmpty()) {
                    send_btn.visibility = View.VISIBLE
                } else {
                    send_btn.visibility = View.GONE
                }
            }

            override fun afterTextChanged(s: Editable?) {

            }

        })




        voice_input_switch.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                // Going back to the keyboard restores send_btn only if text is still waiting in
                // the field.
                if (isVoice) {//点击键盘
                    //恢复初始
                    chat_message_input.visibility = View.VISIBLE
                    chat_voice_input.visibility = View.GONE
                    send_btn.visibility = if (chat_message_input.text.isNullOrEmpty()) View.GONE else View.VISIBLE

                } else {//点击麦克
                    chat_message_input.visibility = View.GONE
                    chat_voice_input.visibility = View.VISIBLE
                    send_btn.visibility = View.GONE
                }

                isVoice = !isVoice
            }

        })

        // The recording lifecycle is: ACTION_DOWN sets the listener and starts recording,
        // ACTION_MOVE only updates the hint, and ACTION_UP stops or cancels. Returning true keeps
        // the following MOVE and UP events coming to this view.
        chat_voice_input.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent): Boolean {
                val x = event.x.toInt()
                val y = event.y.toInt()
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        ll_record.visibility = View.VISIBLE
                        chat_voice_input.text = "松开结束"
                        tv_recording_text.text = "手指上滑，取消发送"
                        mAudioRecoderUtils.setOnAudioStatusUpdateListener(object :
                            OnAudioStatusUpdateListener {
                            //录音中
                            override fun onUpdate(db: Double, time: Long) {
                                // Maps the level reading onto the drawable's 0–10000 level range.
                                // A db of 0 gives 3000, 50 gives 6000 and 100 gives 9000.
                                iv_recording_icon.drawable.level = (3000 + 6000 * db / 100).toInt()
                                tv_recording_time.text = TimeUtils.long2String(time)

                            }

                            //录音结束，filePath为保存路径
                            override fun onStop(time: Long, filePath: String) {
                                tv_recording_time.text = TimeUtils.long2String(0)
                                recordComplete(time, filePath)
                            }

                            override fun onError() {
                                ll_record.visibility = View.GONE
                            }
                        })
                        mAudioRecoderUtils.startRecord(this@ChartActivity_)

                    }
                    //手指移动的时候
                    MotionEvent.ACTION_MOVE -> {
                        // The position is relative to the button, so sliding above it by more than
                        // 50 px enters the cancel zone.
                        if (wantToCancle(x, y, chat_voice_input)) {
                            chat_voice_input.text = "松开结束"
                            tv_recording_text.text = "松开手指，取消发送"
                        } else {
                            tv_recording_text.text = "手指上滑，取消发送"
                        }

                    }
                    //手指抬起的时候
                    MotionEvent.ACTION_UP -> {
                        // Lifting the finger in the cancel zone drops the clip; elsewhere it stops
                        // the recorder, whose onStop then passes the duration to recordComplete.
                        ll_record.visibility = View.GONE
                        chat_voice_input.text = "按住说话"
                        if (wantToCancle(x, y, chat_voice_input)) mAudioRecoderUtils.cancelRecord() else mAudioRecoderUtils.stopRecord()
                    }
                }
                return true
            }
        })

        // The chosen picture comes back in onActivityResult under PictureConfig.CHOOSE_REQUEST.
        more_btn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                PictureSelectUtils.galleryActivity(this@ChartActivity_, 1)
            }
        })
        send_btn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                // Taps are blocked until sendMessage makes the button clickable again at its end.
                send_btn.isClickable = false

                sendMessage(chat_message_input.text.toString())
            }

        });
//face
        face_btn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                showFaceViewGroup()
            }
        });

    }

    /**
     * The phone number comes from the stored ABOUT_TEL value. Tapping it goes to callOther and
     * closes the sheet; tv_cancel only closes it.
     */
    private fun showBottomDiaLog() {
        val dialog_view = LayoutInflater.from(this).inflate(R.layout.dialog_call, null);
        val bottomSheetDialog = BottomSheetDialog(this);
        bottomSheetDialog.setContentView(dialog_view);
        bottomSheetDialog.show();
        dialog_view.findViewById<TextView>(R.id.tv_cancel).setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(v: View?) {
                    bottomSheetDialog.dismiss();
                }
            });
        val tv_phone = dialog_view.findViewById<TextView>(R.id.tv_phone);
        tv_phone.text=SPUtils.getInstance().getString(WavesConstant.ABOUT_TEL)

        tv_phone.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                callOther()
                bottomSheetDialog.dismiss();
            }
        });
    }


    private fun callOther() {
        // Without CALL_PHONE the method asks with code 2 and returns. With the permission,
        // ACTION_CALL dials the stored number straight away instead of opening the dialer.
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.CALL_PHONE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            //判断是否已经赋予权限
            requestPermissions(
                arrayOf(Manifest.permission.CALL_PHONE),
                2
            );
        } else {
            //这种方式是直接拨打电话
            val intent = Intent();
            intent.setAction(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:" + SPUtils.getInstance().getString(WavesConstant.ABOUT_TEL)));
            startActivity(intent);
        }
    }


    private fun sureDelete(position: Int) {
        // The row is kept, not its position: rows may move or go before the answer comes. A row
        // still under its provisional id (a timestamp, beyond Int) has no server id to send yet.
        val item = chartAdapter.data[position]
        // item is captured before the popup opens. On code 0 the same object is removed, so the
        // position no longer matters.
        PopUtils.deleteChartItem() {
            chartViewModel
                .deleteCharItem(item?.data?.id?.toIntOrNull())
                .observe(this, Observer<BaseResponse<Any>> {
                    if (it != null) {
                        if (it.code == 0) {
                            chartAdapter.data.remove(item)
                            chartAdapter.notifyDataSetChanged()
                        }
                    }
                })
        }

    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful picker result is used, and only its first item. Its compressPath is
        // uploaded as a type 2 image.
        if (resultCode == RESULT_OK && requestCode == PictureConfig.CHOOSE_REQUEST) {
            // 图片选择结果回调
            val selectList = PictureSelector.obtainMultipleResult(data)
            if (selectList.size > 0) {
                val localMedia = selectList[0]
                //发送图片
                sendTypeMessage(localMedia.compressPath, 2)
            }
        }
    }

    /**
     * 判断手指移动的位置是否在范围之内
     */
    private fun wantToCancle(x: Int, y: Int, voiceText: TextView): Boolean {
        // The vertical test allows 50 px of slack, the horizontal test allows none. For a 300×100
        // button, y = -40 keeps recording, y = -60 cancels, and x = 301 cancels.
        return x < 0 || x > voiceText.getWidth() || y < -50 || y > voiceText.getHeight() + 50
    }

    private fun recordComplete(duration: Long, filePath: String) {
        // A duration of 0 means the recording failed. Anything under 1000 ms is rejected as too
        // short. Only longer clips are sent, with the formatted duration and the file size in
        // bytes, both as strings.
        if (duration == 0L) {
            ToastUtils.showShortToast("录音失败")
        } else if (duration < 1000) {
            ToastUtils.showShortToast("录音太短了")
        } else {
            val s = TimeUtils.formatTime(duration)

            sendTypeMessage(filePath, 3, s, File(filePath).length().toString())


        }
    }

    //点击上传
    fun sendTypeMessage(content: String, type: Int = 1, second: String = "", fileSize: String = "") {
        // Text skips the upload and is sent as is, using sendMessage's default second "0" and an
        // empty file size.
        if (type == 1) {


            sendMessage(content)

        } else {

            // Images and voice are uploaded first on a background coroutine. Only the returned URL
            // is sent, on the UI thread, because the views are touched there; a failed upload
            // sends nothing and says so.
            GlobalScope.launch {
                val await = try { upLoadPicViewModel.upLoad(content).await() } catch (e: Exception) { null }
                runOnUiThread {
                    if (await != null && await.code == 0) sendMessage(await.data.url, type, second, fileSize) else ToastUtils.showShortToast("发送失败")
                }
            }

        }
    }

    //点击发送
    fun sendMessage(content: String, type: Int = 1, second: String = "0", fileSize: String = "") {
        // currentTime is both the send time in the payload and the provisional row id that the
        // send response later replaces.
        val currentTime = System.currentTimeMillis()

        // The frame is the array ["message_send", ChartBean(...)] serialized by Gson. The sender's
        // nickname, avatar and id are read from SPUtils on each send.
        val to_json = gson.toJson(
            arrayOf(
                "message_send", ChartBean(
                    content,
                    type,
                    second,
                    fileSize, to_user_id, SPUtils.getInstance()
                        .getString(WavesConstant.NICKNAME).toString(), SPUtils.getInstance()
                        .getString(WavesConstant.AVATAR).toString(), currentTime,
                    SPUtils.getInstance()
                        .getString(WavesConstant.USERID).toString()
                )
            )
        )
        // If App.client is null, nothing is sent, but the row below is still added locally.
        App.client?.send(to_json)


        // An unknown type is shown as outgoing text.
        val eneityType = when (type) {
            1 -> {
                ChartEntity_.METEXT
            }
            2 -> {
                ChartEntity_.MEIMAGE
            }
            3 -> {
                ChartEntity_.MEVOICE
            }
            else -> {
                ChartEntity_.METEXT
            }
        }

        // The local row has createtime 0 and filesize 0 and uses the timestamp as its id.
        // to_user_id and the stored USERID must parse as Int, or toInt throws before the row is
        // added.
        datas.add(
            ChartEntity_(
                eneityType, ChartHistoryEntity.MessgeList.Data(
                    avatar = SPUtils.getInstance().getString(WavesConstant.AVATAR).toString(),
                    content = content,
                    createtime = 0, createtime_text = "", filesize = 0,
                    nickname = SPUtils.getInstance().getString(WavesConstant.NICKNAME).toString(),
                    second = second,
                    id = currentTime.toString(),
                    to_user_id = to_user_id.toInt(),
                    from_user_id = SPUtils.getInstance().getString(WavesConstant.USERID)!!.toInt(),
                    type = type
                )
            )
        )
        // The field is cleared for image and voice sends as well. The text watcher then hides
        // send_btn.
        chat_message_input.setText("")

        send_btn.isClickable = true
        // The scroll target includes the new row, while notifyDataSetChanged runs after it.
        rc_chart.smoothScrollToPosition(datas.size - 1)
        chartAdapter.notifyDataSetChanged()

    }

    /**
     * Clearing focus after hiding the keyboard means the dispatchTouchEvent check finds no focused
     * EditText until the user taps the field again.
     */
    fun hideSoftInput() {

        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(chat_message_input.windowToken, 0)
        chat_message_input.clearFocus()
    }

    /**
     * The listener is set again every time the panel opens. The keyboard is hidden first, and
     * focus returns to the field so emojis go in at its cursor.
     */
    private fun showFaceViewGroup() {
        if (mFragmentManager == null) {
            mFragmentManager = supportFragmentManager
        }
        if (mFaceFragment == null) {
            mFaceFragment = FaceFragment()
        }
        hideSoftInput()
        chat_message_input.requestFocus()

        mFaceFragment?.setListener(object : OnEmojiClickListener {
            override fun onEmojiClick(emoji: Emoji) {
                // Inserts the emoji's filter text at the cursor. FaceManager.handlerEmojiText then
                // re-renders the whole field.
                val index = chat_message_input.selectionStart
                val text = chat_message_input?.text ?: throw NullPointerException()
                text.insert(index, emoji.filter)
                FaceManager.handlerEmojiText(
                    chat_message_input,
                    text.toString(), true
                )
            }

            override fun onEmojiDelete() {
                val index = chat_message_input.selectionStart
                val text = chat_message_input?.text ?: throw NullPointerException()
                // Deletes one face code or one character before the cursor. For "hi[smile]" with
                // the cursor at 9, text[8] is ']' and the scan back finds '[' at 2. If
                // FaceManager.isFaceChar accepts "[smile]", characters 2–8 go; otherwise only ']'
                // is deleted. The scan stops at the first '[' either way.
                if (index > 0) {
                    var deleted = false
                    if (text[index - 1] == ']') {
                        var i = index - 2
                        while (i >= 0) {
                            if (text[i] == '[') {
                                val charSequence = text.subSequence(i, index)
                                if (FaceManager.isFaceChar(charSequence.toString())) {
                                    text.delete(i, index)
                                    deleted = true
                                }
                                break
                            }
                            i--
                        }
                    }
                    if (!deleted) {
                        text.delete(index - 1, index)
                    }
                }
            }

            override fun onCustomFaceClick(faceGroupIndex: Int, emoji: Emoji) {
            }
        })
        // commitAllowingStateLoss lets the panel open even after the activity state has been
        // saved. The fragment is then not restored with that state.
        more_groups.visibility = View.VISIBLE
        mFragmentManager?.beginTransaction()?.replace(
            R.id.more_groups,
            mFaceFragment!!
        )?.commitAllowingStateLoss()
    }

    /**
     * Only ACTION_DOWN is checked: a touch outside the focused EditText hides the keyboard, and
     * the event then goes through the normal dispatch.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // 获得当前得到焦点的View，一般情况下就是EditText（特殊情况就是轨迹求或者实体案件会移动焦点）
        if (ev.action == MotionEvent.ACTION_DOWN) {
            val v: View? = currentFocus
            if (isShouldHideInput(v, ev)) {
                val imm =
                    getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(
                    v?.windowToken,
                    0
                )
            }
            return super.dispatchTouchEvent(ev)
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (window.superDispatchTouchEvent(ev)) {
            return true
        }
        return onTouchEvent(ev)
    }

    /**
     * Compares the event position with the field's bounds from getLocationInWindow, with strict
     * comparisons so edges count as outside. For a 900×120 field at (20, 1500), a touch at (500,
     * 1550) keeps the keyboard and (500, 1000) hides it.
     */
    fun isShouldHideInput(v: View?, event: MotionEvent): Boolean {
        if (v != null && v is EditText) {
            val leftTop = intArrayOf(0, 0)
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop)
            val left: Int = leftTop[0]
            val top: Int = leftTop[1]
            val bottom: Int = top + v.getHeight()
            val right: Int = left + v.getWidth()
            return !(event.x > left && event.x < right
                    && event.y > top && event.y < bottom)
        }
        // 如果焦点不是EditText则忽略
        return false
    }
}
