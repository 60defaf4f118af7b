/*
 * Drives the forgot-password screen: the user picks a dialing code from a searchable drop-down,
 * enters a phone number, requests a verification code and then moves on to the reset screen with
 * those three values. Dialing codes arrive through LoginViewModel into datas, which the popup's
 * shared adapter shows and filters. Requesting a code locks tv_verify and starts a one-second
 * RxJava countdown held in subscribe, which the reset click and onDestroy dispose.
 */
package com.lannotor.waves.ui.login

import android.annotation.SuppressLint
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lannotor.waves.R
import com.lannotor.waves.adapter.CodeAdapter
import com.lannotor.waves.base.BaseFragment
import com.lannotor.waves.entity.ZoneCodeEntity
import com.lannotor.waves.utils.DPUtil
import com.lannotor.waves.utils.ToastUtils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

class ForgetPassWordFragment : BaseFragment() {
    lateinit var loginViewModel: LoginViewModel
    /**
     * Empty until the zone-code response arrives; the popup loads whatever this holds when it
     * opens, so opening it earlier shows an empty list.
     */
    var datas: ArrayList<ZoneCodeEntity.Data> = arrayListOf()
    override fun getLayoutId(): Int {
        return R.layout.fragment_forget_pass_word
    }

    override fun initData() {
        loginViewModel = ViewModelProvider(this).get(LoginViewModel::class.java)
        loginViewModel.zoneCode().observe(this) {
            if (it != null) {
                // Only a response with code 0 replaces the list; a null response or any other code
                // leaves the previous list in place.
                if (it.code == 0) {
                    datas = it.data as ArrayList<ZoneCodeEntity.Data>
                }
            }
        }
    }

    override fun setListener() {
        super.setListener()
        view!!.findViewById<TextView>(R.id.tv_select_location).setOnClickListener {
            showPop()
        }
        view!!.findViewById<FrameLayout>(R.id.fl).setOnClickListener {

            NavHostFragment.findNavController(this).popBackStack()
        }
        view!!.findViewById<TextView>(R.id.tv_reset).setOnClickListener {

            // Both fields are only checked for emptiness; the first empty one shows a toast and
            // ends the click.
            if (TextUtils.isEmpty(view!!.findViewById<EditText>(R.id.et_phone).text.toString())) {
                ToastUtils.showShortToast("请输入手机号")
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(view!!.findViewById<EditText>(R.id.et_verify).text.toString())) {
                ToastUtils.showShortToast("请输入验证码")
                return@setOnClickListener
            }
            // Stop a running countdown before leaving this screen
            if (::subscribe.isInitialized) {

                subscribe.dispose()
            }
            // The reset screen receives these three keys; ext is the tv_select_location text, e.g.
            // "+44" after picking an entry whose tel is 44, or the layout's default text if
            // nothing was picked.
            val bundle = Bundle()
            bundle.putString(
                "ext",
                view!!.findViewById<TextView>(R.id.tv_select_location).text.toString()
            )
            bundle.putString("phone", view!!.findViewById<EditText>(R.id.et_phone).text.toString())
            bundle.putString("code", view!!.findViewById<EditText>(R.id.et_verify).text.toString())

            NavHostFragment.findNavController(this).navigate(
                R.id.action_forgetPassWordFragment_to_resetPassWordFragment,
                bundle
            )
        }

        view!!.findViewById<TextView>(R.id.tv_verify).setOnClickListener {

            if (TextUtils.isEmpty(view!!.findViewById<EditText>(R.id.et_phone).text.toString())) {
                ToastUtils.showShortToast("请输入手机号")
                return@setOnClickListener
            }
            // The button is disabled and greyed before the countdown starts, so repeated taps
            // cannot start a second interval; the countdown's last tick restores it.
            view!!.findViewById<TextView>(R.id.tv_verify).isClickable = false
            view!!.findViewById<TextView>(R.id.tv_verify).text = "60s"
            view!!.findViewById<TextView>(R.id.tv_verify).setBackgroundResource(R.drawable.verify_un_bg)
            view!!.findViewById<TextView>(R.id.tv_verify).setTextColor(resources.getColor(R.color.c_999999))
            timeCount()
            sendMessage()
        }
    }

    private var popupWindow: PopupWindow? = null
    private fun showPop() {

        // A new window and content view are built on every open, while codeAdapter is shared and
        // reloaded with the full list each time.
        popupWindow = PopupWindow()

        @SuppressLint("WrongConstant") val inflate =
            LayoutInflater.from(requireContext()).inflate(R.layout.pop_code, null)
        val rc = inflate.findViewById<RecyclerView>(R.id.rc_code)
        val et = inflate.findViewById<EditText>(R.id.et_search)
        rc.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)

        rc.adapter = codeAdapter
        codeAdapter.setNewData(datas)
        // position indexes the adapter's current data, which is the filtered list while a search
        // is active, so the tapped entry is read from codeAdapter rather than from datas.
        codeAdapter.setOnItemClickListener { _, _, position ->
            view!!.findViewById<TextView>(R.id.tv_select_location).text =
                "+" + codeAdapter.data[position].tel
            popupWindow?.dismiss()
            popupWindow = null
        }


        et.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                p0: CharSequence?,
                p1: Int,
                p2: Int,
                p3: Int
            ) {
            }

            override fun onTextChanged(
                p0: CharSequence?,
                p1: Int,
                p2: Int,
                p3: Int
            ) {
                // Filtering is a case-sensitive substring match on name against the whole datas
                // list; clearing the field restores the full list.
                if (TextUtils.isEmpty(et.text.toString())) {
                    codeAdapter.setNewData(datas)
                } else {
                    codeAdapter.setNewData(datas.filter { it.name.contains(et.text.toString()) })
                }
            }

            override fun afterTextChanged(p0: Editable?) {
            }
        })



        popupWindow?.apply {

            width = ViewGroup.LayoutParams.WRAP_CONTENT
            // Focusable lets the search field take keyboard input; the ColorDrawable gives the
            // window a transparent background.
            isFocusable = true
            setBackgroundDrawable(ColorDrawable())
            height = DPUtil.dp2px(requireContext(), 300f)
            contentView = inflate

        }?.showAsDropDown(view!!.findViewById(R.id.v1))

    }

    private fun sendMessage() {
        loginViewModel.sendSmsMessage(view!!.findViewById<EditText>(R.id.et_phone).text.toString())
            .observe(this) {
            }
    }

    lateinit var subscribe: Disposable
    /**
     * Seconds left in the countdown; it is decremented before display, so the tick that takes it
     * from 60 to 59 shows "59s".
     */
    var timeCount = 60
    @SuppressLint("CheckResult")
    override fun onDestroy() {
        super.onDestroy()

        // Stops the interval so no further ticks update tv_verify after the fragment is destroyed.
        if (::subscribe.isInitialized) {

            subscribe.dispose()
        }
    }

    @SuppressLint("CheckResult")
    private fun timeCount() {

        // Ticks run every second and are observed on the main thread; the first fires one second
        // after subscribing and replaces the "60s" set by the click handler.
        subscribe = (Observable.interval(1, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                timeCount--
                if (timeCount == 1) {
                    subscribe.dispose()
                    view!!.findViewById<TextView>(R.id.tv_verify).text = "重新获取"
                    timeCount = 59
                    view!!.findViewById<TextView>(R.id.tv_verify).isClickable = true
                    view!!.findViewById<TextView>(R.id.tv_verify)
                        .setBackgroundResource(R.drawable.verify_bg)
                    view!!.findViewById<TextView>(R.id.tv_verify)
                        .setTextColor(resources.getColor(R.color.c_6ABFF9))
                } else {
                    view!!.findViewById<TextView>(R.id.tv_verify).text = "${timeCount}s"
                }

            })


    }

    /**
     * Created on first use and kept for the fragment's lifetime, so every popup reuses the same
     * adapter.
     */
    val codeAdapter by lazy {
        CodeAdapter()
    }
}
