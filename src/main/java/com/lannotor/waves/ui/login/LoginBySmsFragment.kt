/*
 * Runs the SMS-code login screen: a zone-code popup sets the dialling prefix, the verify button
 * starts a 60-second countdown and requests a code, and the login button sends phone, code and
 * prefix to LoginViewModel. The countdown's Disposable is shared by the back, login and destroy
 * paths, which each dispose it so the timer stops once the screen is left. initData must run
 * before setListener's handlers fire, because they use loginViewModel and the zone list it fills.
 */
package com.lannotor.waves.ui.login

import android.graphics.drawable.ColorDrawable
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lannotor.waves.R
import com.lannotor.waves.adapter.CodeAdapter
import com.lannotor.waves.base.BaseFragment
import com.lannotor.waves.entity.ZoneCodeEntity
import com.lannotor.waves.manager.UserInfoManager
import com.lannotor.waves.net.WavesConstant
import com.lannotor.waves.utils.DPUtil
import com.lannotor.waves.utils.SPUtils
import com.lannotor.waves.utils.ToastUtils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

class LoginBySmsFragment : BaseFragment() {
    lateinit var loginViewModel: LoginViewModel

    lateinit var subscribe: Disposable

    /**
     * Dialling prefix sent with the login request; starts at 86 and becomes the tel value of the
     * last zone picked in the popup.
     */
    var ext: Int = 86

    /**
     * Empty until zoneCode() answers with code 0, so a popup opened earlier shows no zones.
     */
    var datas = arrayListOf<ZoneCodeEntity.Data>()

    val codeAdapter by lazy { CodeAdapter() }

    override fun initData() {
        loginViewModel = ViewModelProvider(this).get(LoginViewModel::class.java)
        // Observed with the fragment as lifecycle owner; other codes or a null result leave datas
        // unchanged.
        loginViewModel.zoneCode().observe(this, Observer {
            if (it != null && it.code == 0) {
                datas = it.data as ArrayList<ZoneCodeEntity.Data>
            }
        })
    }

    /**
     * Builds a new PopupWindow on every call but reuses the one adapter, so the click listener is
     * replaced each time and always dismisses the latest window.
     */
    private fun showPop() {
        var pop: PopupWindow? = PopupWindow()
        val popView = LayoutInflater.from(requireContext()).inflate(R.layout.pop_code, null)
        val rcCode = popView.findViewById<RecyclerView>(R.id.rc_code)
        val etName = popView.findViewById<EditText>(R.id.et_search)

        rcCode.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
        rcCode.adapter = codeAdapter
        codeAdapter.setNewData(datas)

        // Reads from codeAdapter.data rather than datas, so a tap in a filtered list still picks
        // the zone shown at that position.
        codeAdapter.setOnItemClickListener { adapter, view, position ->
            requireView().findViewById<TextView>(R.id.tv_select_location).text =
                "+" + codeAdapter.data[position].tel
            ext = codeAdapter.data[position].tel
            pop?.dismiss()
            pop = null
        }

        etName.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            // Filters on every edit with a case-sensitive substring match on the zone name;
            // clearing the field restores the full list.
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                if (TextUtils.isEmpty(etName.text.toString())) {
                    codeAdapter.setNewData(datas)
                } else {
                    val filter = datas.filter {
                        it.name.contains(
                            etName.text.toString()
                        )
                    }
                    codeAdapter.setNewData(filter)
                }
            }

            override fun afterTextChanged(p0: Editable?) {
            }

        })

        pop?.width = ViewGroup.LayoutParams.WRAP_CONTENT
        pop?.isFocusable = true
        // A ColorDrawable with no colour gives the focusable popup a transparent background.
        pop?.setBackgroundDrawable(ColorDrawable())
        // Fixed height of 300 dp converted to pixels; width follows the list content.
        pop?.height = DPUtil.dp2px(requireContext(), 300f)
        pop?.contentView = popView
        pop?.showAsDropDown(requireView().findViewById(R.id.v1))
    }

    override fun setListener() {
        super.setListener()
        requireView().findViewById<TextView>(R.id.tv_select_location).setOnClickListener {
            showPop()
        }

        requireView().findViewById<FrameLayout>(R.id.fl).setOnClickListener {
            // The timer only exists after the verify button has been pressed once, so each dispose
            // is guarded by isInitialized.
            if (::subscribe.isInitialized) {
                subscribe.dispose()
            }
            NavHostFragment.findNavController(this@LoginBySmsFragment).popBackStack()
        }

        requireView().findViewById<TextView>(R.id.tv_verify).setOnClickListener {
            if (TextUtils.isEmpty(requireView().findViewById<EditText>(R.id.et_phone).text.toString())) {
                ToastUtils.showShortToast("请输入手机号")
                return@setOnClickListener
            }
            // Disabled until the countdown reaches its end, which stops repeated code requests
            // within the window.
            requireView().findViewById<TextView>(R.id.tv_verify).isClickable = false
            requireView().findViewById<TextView>(R.id.tv_verify).text = "60s"
            timeCount()
            sendMessage()
        }

        requireView().findViewById<TextView>(R.id.tv_login).setOnClickListener {
            if (TextUtils.isEmpty(requireView().findViewById<EditText>(R.id.et_phone).text.toString())) {
                ToastUtils.showShortToast("请输入手机号")
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(requireView().findViewById<EditText>(R.id.et_verify).text.toString())) {
                ToastUtils.showShortToast("请输入验证码")
                return@setOnClickListener
            }
            // Code 0 means logged in: the phone is saved, the user stored and the host activity
            // closed. Code 2 sends the user to registration. Any other code leaves the screen as
            // it is.
            loginViewModel.mobileLogin(
                requireView().findViewById<EditText>(R.id.et_phone).text.toString(),
                requireView().findViewById<EditText>(R.id.et_verify).text.toString(),
                ext
            ).observe(this, Observer {
                if (it != null && it.code == 0) {
                    if (::subscribe.isInitialized) {
                        subscribe.dispose()
                    }
                    val userinfo = it.data.userinfo
                    SPUtils.getInstance().put(WavesConstant.USERPHONE, userinfo.mobile)
                    UserInfoManager.saveUser(userinfo)
                    activity?.finish()
                } else if (it != null && it.code == 2) {
                    if (::subscribe.isInitialized) {
                        subscribe.dispose()
                    }
                    NavHostFragment.findNavController(this@LoginBySmsFragment).navigate(
                        R.id.action_loginFragment_to_registerFragment
                    )
                }
            })
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (::subscribe.isInitialized) {
            subscribe.dispose()
        }
    }

    /**
     * The response is observed but not handled, so a failed send gives no feedback here.
     */
    private fun sendMessage() {
        loginViewModel.sendSmsMessage(requireView().findViewById<EditText>(R.id.et_phone).text.toString())
            .observe(this, Observer {
            })
    }

    /**
     * Shared counter for the countdown; it is decremented before display, so the first tick shows
     * 59s.
     */
    var timeCount = 60

    /**
     * Ticks once per second on the main thread. Trace: 60 drops to 59, 58, … and shows each value;
     * when it hits 1 the timer is disposed, the button text changes, clicks are re-enabled and the
     * counter is set back to 59 for the next run.
     */
    private fun timeCount() {
        subscribe = Observable.interval(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                timeCount--
                if (timeCount == 1) {
                    subscribe.dispose()
                    requireView().findViewById<TextView>(R.id.tv_verify).text = "重新获取"
                    timeCount = 59
                    requireView().findViewById<TextView>(R.id.tv_verify).isClickable = true
                } else {
                    requireView().findViewById<TextView>(R.id.tv_verify).text = "${timeCount}s"
                }
            }

    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_login_by_sms
    }

}
