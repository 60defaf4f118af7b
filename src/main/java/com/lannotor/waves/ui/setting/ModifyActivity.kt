/*
 * Lets the user set a new password confirmed by an SMS code sent to the phone number stored under
 * WavesConstant.USERPHONE. Tapping tv_get_code starts a one-second countdown on that button and
 * asks LoginViewModel for a code. Tapping tv_sure checks et_new and et_verity on the device first,
 * then calls changePass. The countdown Disposable is shared between timeCount() and onDestroy.
 */
package com.lannotor.waves.ui.setting

import android.annotation.SuppressLint
import android.content.Intent
import android.text.TextUtils

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.lannotor.waves.R
import com.lannotor.waves.base.BaseActivity
import com.lannotor.waves.net.WavesConstant
import com.lannotor.waves.ui.login.LoginActivity
import com.lannotor.waves.ui.login.LoginViewModel
import com.lannotor.waves.utils.SPUtils
import com.lannotor.waves.utils.ToastUtils

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.activity_modify.*

import java.util.concurrent.TimeUnit

class ModifyActivity : BaseActivity() {
    /**
     * Set in init; both click handlers and sendMessage use it, so it must be set before any tap.
     */
    lateinit var loginViewModel: LoginViewModel
    /**
     * Assigned only once a code has been requested, which is why onDestroy checks isInitialized.
     */
    lateinit var subscribe: Disposable
    //定义密码格式
    var passwordRegex = "^(?![0-9]+\$)(?![a-zA-Z]+\$)[0-9A-Za-z]{8,16}\$"
    var ext:String = ""
    /**
     * Seconds left, decremented before each display.
     */
    var timeCount = 60
    override fun setListener() {
        super.setListener()
        toolbar.setNavigationOnClickListener { finish() }
        tv_get_code.setOnClickListener {
            if (TextUtils.isEmpty(et_new.text.toString())) {
                ToastUtils.showShortToast("请输入新密码")
                return@setOnClickListener
            }
            // Disabling the button prevents overlapping timers and repeated SMS requests until the
            // countdown re-enables it.
            tv_get_code.isClickable = false
            tv_get_code.text = "60s"
            timeCount()
            sendMessage()
        }
        tv_sure.setOnClickListener {
            if (TextUtils.isEmpty(et_new.text.toString())) {
                ToastUtils.showShortToast("请输入新密码")
                return@setOnClickListener
            }
            if (et_new.text.length < 8 || et_new.text.length > 20) {
                ToastUtils.showShortToast("密码为8-20位")
                return@setOnClickListener
            }
            if (!et_new.text.matches(passwordRegex.toRegex())){
                ToastUtils.showShortToast("8-20位，至少包含字母/数字/符号2种组合")
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(et_verity.text.toString())) {
                ToastUtils.showShortToast("请输入验证码")
                return@setOnClickListener
            }

            // Only code 0 acts: it opens the login screen and finishes this one. Other codes and
            // null results are ignored here.
            loginViewModel.changePass(et_new.text.toString(), et_verity.text.toString(),
                SPUtils.getInstance().getString(WavesConstant.USERPHONE).toString()
            ).observe(this,
                Observer { it ->
                    if (it != null) {
                        if (it.code == 0) {
                            startActivity(Intent(this, LoginActivity::class.java))
                            finish()
                        }} })
        }
    }

    override fun init() {
        loginViewModel = ViewModelProvider(this).get(LoginViewModel::class.java)
    }

    override fun setContentView(): Int {
        return R.layout.activity_modify
    }
    /**
     * 发送验证码
     */
    private fun sendMessage() {
         // Shows the server message whatever the outcome; the number comes from stored
         // preferences, not from this screen.
         loginViewModel.sendSmsMessage(SPUtils.getInstance().getString(WavesConstant.USERPHONE).toString()).observe(this,
             Observer {
                 ToastUtils.showShortToast(it.msg)
             }
         )
    }
    /**
     * 计时器
     */
    @SuppressLint("CheckResult")
    private fun timeCount() {
         subscribe = Observable.interval(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe {
                // Starting from 60, the ticks show 59s down to 2s, and the tick reaching 1 stops
                // the timer instead. Because the count is reset to 59, a later run's first tick
                // shows 58s.
                if (--timeCount == 1) {
                    subscribe.dispose()
                    tv_get_code.text = "重新获取(60s)"
                    timeCount = 59
                    tv_get_code.isClickable = true
                    return@subscribe
                }
                tv_get_code.text = "${timeCount}s"
            }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops ticks from writing to the views of a destroyed activity.
        if (::subscribe.isInitialized){
            subscribe.dispose()
        }
    }
}
