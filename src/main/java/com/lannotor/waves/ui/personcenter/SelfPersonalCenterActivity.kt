/*
 * Shows and edits the signed-in user's profile. loadData fetches the user record and a country
 * list, then fills the header, the task grid and every row. Each row's click handler either opens
 * another screen or calls one PersonalViewModel update and then patches its own label. Results
 * come back in three ways: onActivityResult (name and intro editors, image picker), shared
 * MutableLiveData holders in WaveViewModelManager (picked school, WeChat openid), and the
 * needResume flag, which makes onResume reload once after the certification or avatar preview
 * screens. The phone-change dialog keeps its countdown in the timeCount field.
 */
package com.lannotor.waves.ui.personcenter

import android.content.Intent
import android.text.TextUtils
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.bumptech.glide.Glide
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.gyf.immersionbar.ImmersionBar
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.lannotor.waves.App
import com.lannotor.waves.R
import com.lannotor.waves.adapter.MineTaskListAdapter
import com.lannotor.waves.base.BaseActivity
import com.lannotor.waves.base.UpLoadPicViewModel
import com.lannotor.waves.base.WavesPicturePreviewActivity
import com.lannotor.waves.entity.LocationEntity
import com.lannotor.waves.manager.NoGridLayoutManager
import com.lannotor.waves.manager.WaveViewModelManager
import com.lannotor.waves.net.WavesConstant
import com.lannotor.waves.ui.mine.StudentCertificationActivity
import com.lannotor.waves.utils.DateSelectUtils
import com.lannotor.waves.utils.PictureSelectUtils
import com.lannotor.waves.utils.PopUtils
import com.lannotor.waves.utils.SPUtils
import com.lannotor.waves.utils.ToastUtils
import com.lannotor.waves.widget.CircleImageView
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.yalantis.ucrop.util.ScreenUtils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.activity_personal_center.*
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import retrofit2.await

class SelfPersonalCenterActivity : BaseActivity() {
    /**
     * Copied from change_nickname on every load; while it is 0, the name edit button shows a toast
     * instead of opening the editor.
     */
    var canChangeName = 0

    override fun initBar() {
        ImmersionBar.with(this).reset()
            .fullScreen(true)
            .autoStatusBarDarkModeEnable(true)
            .keyboardEnable(false)
            .init()
    }

    override fun onResume() {
        super.onResume()
        // init already loads once, so the first onResume after creation does nothing. Only a
        // return from a screen that set needResume triggers a reload.
        if (needResume) {
            loadData()
            needResume = false
        }
    }

    /**
     * Set just before startActivity for certification or avatar preview, and cleared after the
     * reload, so each such trip refreshes at most once.
     */
    var needResume = false
    private fun loadData() {
        // Stores the list in countryData only when the response is non-null and its code is 0.
        // Other responses leave the previous list untouched.
        val countryLiveData = viewModel.countryInfo(1)
        countryLiveData.observe(this, Observer {
            if (it != null) {
                if (it.code == 0) {
                    countryData = it.data.list as ArrayList<LocationEntity.Data>
                }
            }
        })

        // The user id comes from SPUtils, so this needs a stored id from an earlier sign-in.
        viewModel.userInfo(SPUtils.getInstance().getString(WavesConstant.USERID))
            .observe(this, Observer {
                val info = it.data.userinfo
                // Kept in the field so the head click can pass the current URL to the preview
                // screen.
                avatar = info.avatar
                Glide.with(this).load(info.avatar)
                    .error(R.mipmap.default_head)
                    .placeholder(R.mipmap.default_head)
                    .into(findViewById<CircleImageView>(R.id.iv_head))
                Glide.with(this).load(info.background)
                    .error(R.mipmap.default_mine_banner)
                    .placeholder(R.mipmap.default_mine_banner).into((findViewById<ImageView>(R.id.iv_gallery)))

                taskAdapter.setNewData(it.data.userinfo.task_list)

                val et_name = findViewById<EditText>(R.id.et_name)
                et_name.setText(info.nickname)
                // Keeps the nickname as it came from the server, separate from whatever the
                // EditText later shows.
                orignlName = info.nickname
                val tv_content = findViewById<EditText>(R.id.tv_content)
                tv_content.setText(info.intro ?: "这个人很懒，什么也没留下")

                val tv_attention = findViewById<TextView>(R.id.tv_attention)
                tv_attention.setText(info.concern_num.toString())

                val tv_funs = findViewById<TextView>(R.id.tv_funs)
                tv_funs.setText(info.fans_num.toString())

                val tv_mobile = findViewById<TextView>(R.id.tv_mobile)
                val mobile = info.mobile
                // Masks the middle digits: "13812345678" keeps indices 0 to 2 and 6 onward, giving
                // "138***45678".
                tv_mobile.setText(
                    mobile.substring(0, 3) + "***" +
                            mobile.substring(6, mobile.length)
                )

                val tv_wechart = findViewById<TextView>(R.id.tv_wechart)
                // The bound state is derived only from whether openid is empty, not from a
                // separate flag.
                tv_wechart.setText(
                    if (TextUtils.isEmpty(info.openid)) "未绑定" else "已绑定"
                )

                val tv_birthday = findViewById<TextView>(R.id.tv_birthday)
                tv_birthday.setText(info.birth)

                val tv_school = findViewById<TextView>(R.id.tv_school)
                tv_school.setText(info.school_name)

                val tv_country = findViewById<TextView>(R.id.tv_country)
                tv_country.setText(info.country_name)

                val tv_sex = findViewById<TextView>(R.id.tv_sex)
                val gender = info.gender
                // Gender 1 and 2 map to the two labels, and anything else gets the unset label.
                // The gender click handler compares against that same unset text.
                tv_sex.setText(
                    if (gender == 1) "男" else if (gender == 2) "女" else "未设置"
                )
                canChangeName = info.change_nickname
            })


    }

    override fun setContentView(): Int {
        return R.layout.activity_personal_center
    }

    lateinit var viewModel: PersonalViewModel
    lateinit var upLoadPicViewModel: UpLoadPicViewModel
    var orignlName = ""
    override fun init() {
        // NewInstanceFactory.create builds plain instances that are not stored in the activity's
        // ViewModelStore, so they are not kept across a configuration change.
        viewModel = ViewModelProvider.NewInstanceFactory()
            .create(PersonalViewModel::class.java)
        upLoadPicViewModel = ViewModelProvider.NewInstanceFactory()
            .create(UpLoadPicViewModel::class.java)

        // Task items are laid out four per row.
        rc_task_list.layoutManager = NoGridLayoutManager(this, 4)
        rc_task_list.adapter = taskAdapter

        loadData()
        // A new holder per opening: only a school picked from here is sent, once.
        WaveViewModelManager.schoolInfo = MutableLiveData()
        WaveViewModelManager.schoolInfo.observe(this, Observer {
            tv_school.setText(it.name)
            // Shows the chosen school name first, then sends its id. The toast reports the server
            // message whether or not the change succeeded.
            viewModel.changeSchoolName(it.id).observe(this, Observer {
                ToastUtils.showShortToast(it.msg)
            })
        })

        // Limits the intro text to the screen width minus 60dp.
        tv_content.setMaxWidth(
            ScreenUtils.getScreenWidth(this) - ScreenUtils.dip2px(
                this@SelfPersonalCenterActivity,
                60f
            )
        )
    }

    override fun setListener() {

        //微信绑定
        t6.setOnClickListener {
            // A fresh holder per tap means a value from an earlier authorization cannot reach the
            // observer again. The WeChat reply is expected to be posted into this holder.
            WaveViewModelManager.wx = MutableLiveData()
            WaveViewModelManager.wx.observe(this, observer)
            val req = SendAuth.Req()
            req.scope = "snsapi_userinfo"
            req.state = "wechat_sdk_demo_test"
            App.api.sendReq(req)
        }

        super.setListener()
        fl_back.setOnClickListener {
            finish()
        }
        tv_mobile.setOnClickListener {
            showChangePhone()
        }
        tv_school.setOnClickListener {
            startActivity(Intent(this, SchoolListActivity::class.java))
        }
        t8.setOnClickListener {
            needResume = true
            startActivity(
                Intent(
                    this@SelfPersonalCenterActivity,
                    StudentCertificationActivity::class.java
                )
            )
        }
        iv_head.setOnClickListener {
            needResume = true
            // The list is posted before the preview starts, so that screen can read the current
            // avatar URL from the shared holder.
            WaveViewModelManager.pictures.postValue(arrayListOf(avatar))
            startActivity(Intent(this, WavesPicturePreviewActivity::class.java))
        }
        tv_gallery.setOnClickListener {
            // The chosen image comes back in onActivityResult under PictureConfig.CHOOSE_REQUEST.
            PictureSelectUtils.galleryActivity(this, 1);
        }
        iv_content.setOnClickListener {
            // Request code 2 with type 2 opens the intro editor. onActivityResult accepts its
            // answer only when the result code is also 2.
            startActivityForResult(
                Intent(
                    this@SelfPersonalCenterActivity,
                    EdittextUserInfoActivity::class.java
                ).putExtra("type", 2), 2
            )
        }
        iv_edit_name.setOnClickListener {
            if (canChangeName == 0) {
                ToastUtils.showShortToast("暂时不能修改昵称");
                return@setOnClickListener
            }
            // Request code 1 with type 1 opens the nickname editor, matched in onActivityResult by
            // result code 1.
            startActivityForResult(
                Intent(
                    this@SelfPersonalCenterActivity,
                    EdittextUserInfoActivity::class.java
                ).putExtra("type", 1)
                ,
                1
            )
        }

        iv5.setOnClickListener {
            // The guard reads the label text rather than server data, so gender can be chosen only
            // while the label still shows the unset text.
            if (tv_sex.text != "未设置") {
                ToastUtils.showShortToast("性别已设置,不可修改")
                return@setOnClickListener
            }
            val items = arrayListOf("男", "女")
            PopUtils.selectChartToMe(items) { index ->
                viewModel.changeGender((index + 1).toString()).observe(this, Observer {
                    if (it.code == 0) {
                        tv_sex.setText(items[index])
                    }
                    ToastUtils.showShortToast(it.msg)
                })
            }
        }

        t7.setOnClickListener {
            DateSelectUtils.selectDateWithNoHours(this) {
                // The label changes before the server answers, so it keeps the picked date even if
                // the update fails.
                tv_birthday.setText(it)
                viewModel.changeBirthday(it).observe(this, Observer {
                    ToastUtils.showShortToast(it.msg)
                })
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1 && resultCode == 1) {
            val et_name = findViewById<EditText>(R.id.et_name)
            // A missing extra returns from the whole method, which skips the checks below. They
            // cannot match anyway, because the request codes differ.
            val name = data?.getStringExtra("data") ?: return
            et_name.setText(name)
        }
        if (requestCode == 2 && resultCode == 2) {
            val tv_content = findViewById<EditText>(R.id.tv_content)
            val content = data?.getStringExtra("data") ?: return
            tv_content.setText(content)
        }
        // Only the first selected item's compressed file is uploaded.
        if (resultCode == RESULT_OK && requestCode == PictureConfig.CHOOSE_REQUEST) {
            val selectList = PictureSelector.obtainMultipleResult(data)
            if (selectList.size > 0) {
                // GlobalScope runs this off the main thread and outside the activity lifecycle, so
                // the UI updates below go through runOnUiThread. The upload must finish before its
                // URL can be sent to changeGallery. A failed upload or change says so.
                GlobalScope.launch(CoroutineExceptionHandler { _, _ -> runOnUiThread { ToastUtils.showShortToast("封面图更换失败") } }) {
                    val upLoadPic =
                        upLoadPicViewModel.upLoad(selectList[0].compressPath).await()

                    val avatar = viewModel.changeGallery(
                        upLoadPic.data.url
                    ).await()


                    // A non-zero code ends here with no toast and no image change. Only exceptions
                    // reach the failure handler.
                    if (avatar.code == 0) {
                        runOnUiThread {
                            Glide.with(this@SelfPersonalCenterActivity)
                                .load(upLoadPic.data.url)
                                .into(iv_gallery)
                            ToastUtils.showShortToast("封面图更换成功")
                        }
                    }
                }
            }
        }
    }

    /**
     * One observer instance is shared; each tap on the bind row registers it on a new wx holder,
     * so it gets only that tap's answer. refreshUi removes it only after the server confirms the bind.
     */
    var observer = Observer<String> { openId ->
        if (TextUtils.isEmpty(openId)) {
            ToastUtils.showShortToast("授权失败")
        } else {
            // Sends the openid to the server. Only a non-null result with code 0 marks the row as
            // bound, but the message is shown either way.
            viewModel.bindWeChart(openId).observe(this, Observer {
                if (it != null && it.code == 0) {
                    refreshUi(openId)
                }
                ToastUtils.showShortToast(it?.msg)
            })
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears this activity's observers from the shared school holder, which lives on beyond
        // this screen.
        WaveViewModelManager.schoolInfo.removeObservers(this)
    }

    var countryData = ArrayList<LocationEntity.Data>()
    var avatar = ""
    private fun refreshUi(str: String) {
        val tv_wechart = findViewById<TextView>(R.id.tv_wechart)
        tv_wechart.setText("已绑定")
        // Later values posted to the same holder are ignored. Another tap registers the observer
        // again on a new holder.
        WaveViewModelManager.wx.removeObserver(observer)
    }

    /**
     * Created on first use. init attaches it to the task list before loadData fills it.
     */
    val taskAdapter: MineTaskListAdapter by lazy { MineTaskListAdapter() }

    /**
     * Country code sent along with every SMS request from the phone dialog.
     */
    var ext = "86"
    fun showChangePhone() {
        // The layout is inflated with the application context. The dialog is shown only if
        // App.currentActivity is set, but the listeners below are attached either way.
        val inflate =
            LayoutInflater.from(App.context).inflate(R.layout.dialog_change_mobile, null, false)
        var dialog: AlertDialog? = null
        App.currentActivity?.let {
            dialog = MaterialAlertDialogBuilder(it)
                .setView(inflate)
                .show()
        }
        val et_change_phone = inflate.findViewById<EditText>(R.id.et_change_phone)
        val et_change_verify = inflate.findViewById<EditText>(R.id.et_change_verify)
        val tv_change_verify = inflate.findViewById<TextView>(R.id.tv_change_verify)
        val tv_change_save = inflate.findViewById<TextView>(R.id.tv_change_save)
        inflate.findViewById<ImageView>(R.id.iv_delete).setOnClickListener {
            et_change_phone.setText("")
        }

        // Holds the running countdown so that its own tick can dispose it.
        var disposable: Disposable? = null
        tv_change_verify.setOnClickListener {
            tv_change_verify.isClickable = false
            tv_change_verify.setText("60s")
            // The countdown starts no matter how the SMS request turns out, and its response is
            // not inspected.
            viewModel.sendSmsMessage(et_change_phone.text.toString(), ext).observe(this, Observer {
            })
            disposable = Observable.interval(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    timeCount -= 1
                    // timeCount starts at 60. The ticks show "59s" down to "2s", and the tick that
                    // reaches 1 stops the timer, restores the button and sets the count to 59, so
                    // the next round's first tick shows "58s".
                    if (timeCount == 1) {
                        disposable?.dispose()
                        tv_change_verify.setText("重新获取")
                        timeCount = 59
                        tv_change_verify.isClickable = true
                    } else {
                        tv_change_verify.setText("${timeCount}s")
                    }

                }
        }
        tv_change_save.setOnClickListener {
            if (TextUtils.isEmpty(et_change_phone.text.toString())) {
                ToastUtils.showShortToast("请输入手机号")
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(et_change_verify.text.toString())) {
                ToastUtils.showShortToast("请输入验证码")
                return@setOnClickListener
            }
            // Both fields must be non-empty locally; the server checks the code itself.
            viewModel.changeMobile(
                et_change_phone.text.toString(),
                et_change_verify.text.toString()
            ).observe(this, Observer {
                if (it.code == 0) {
                    val mobile = et_change_phone.text.toString()
                    val tv_mobile = findViewById<TextView>(R.id.tv_mobile)
                    // Applies the same masking as loadData to the new number.
                    tv_mobile.setText(
                        mobile.substring(0, 3) + "***" + mobile.substring(6, mobile.length)
                    )
                    // Also stores the new number under USERPHONE so other code reading SPUtils
                    // sees it.
                    SPUtils.getInstance().put(WavesConstant.USERPHONE, et_change_phone.text.toString())
                    // Dismissing happens only on success, so a failed change leaves the dialog
                    // open for another try.
                    dialog?.dismiss()
                    dialog = null
                }
            })
        }
    }

    /**
     * Shared by every opening of the phone dialog, so a new dialog continues from the value the
     * last countdown left.
     */
    var timeCount = 60
}
