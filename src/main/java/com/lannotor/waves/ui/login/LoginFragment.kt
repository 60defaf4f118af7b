/*
 * Drives the login screen: it checks the phone and password fields, sends them with the chosen
 * zone code to LoginViewModel, and on response code 0 saves the user, posts 0 to
 * UserInfoManager.jumpInfo and finishes the activity. Zone codes fetched in initData fill datas,
 * which a pop-up list filters by name and uses to set ext. WeChat login swaps in a fresh
 * WaveViewModelManager.wx, attaches observer and sends an auth request; a non-empty value that
 * arrives later starts a login that doLogin resolves. loginViewModel must be assigned in initData
 * before any listener or observer runs.
 */
package com.lannotor.waves.ui.login

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.EditText
import android.widget.PopupWindow

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lannotor.waves.App
import com.lannotor.waves.R
import com.lannotor.waves.adapter.CodeAdapter
import com.lannotor.waves.base.BaseFragment
import com.lannotor.waves.entity.LoginEntity
import com.lannotor.waves.entity.ZoneCodeEntity
import com.lannotor.waves.manager.UserInfoManager
import com.lannotor.waves.manager.WaveViewModelManager
import com.lannotor.waves.net.BaseResponse
import com.lannotor.waves.utils.DPUtil
import com.lannotor.waves.utils.ToastUtils
import com.tencent.mm.opensdk.modelmsg.SendAuth
import kotlinx.android.synthetic.main.fragment_login.*

class LoginFragment : BaseFragment() {
    // Reading this before initData assigns it throws UninitializedPropertyAccessException.
    lateinit var loginViewModel: LoginViewModel

    // Zone code passed to every login call; it stays 86 until the user picks a row in the pop-up.
    var ext = 86
    override fun getLayoutId(): Int {
        return R.layout.fragment_login
    }

    // Stays empty until a zone-code response with code 0 arrives, so a pop-up opened earlier lists
    // nothing.
    var datas = arrayListOf<ZoneCodeEntity.Data>()
    override fun initData() {
        super.initData()
        // Built straight from NewInstanceFactory, so the instance is not kept in the fragment's
        // ViewModelStore and each initData call makes a new one.
        loginViewModel =
            ViewModelProvider.NewInstanceFactory().create(LoginViewModel::class.java)
        loginViewModel.zoneCode().observe(this, { response ->
            if (response != null && response.code == 0) {
                // The cast assumes the response data is an ArrayList.
                datas = response.data as ArrayList<ZoneCodeEntity.Data>
            }
        })

    }

    override fun setListener() {
        super.setListener()
        tv_forget.setOnClickListener {

            NavHostFragment.findNavController(this)
                .navigate(R.id.action_loginFragment_to_forgetPassWordFragment)
        }
        tv_register.setOnClickListener {

            NavHostFragment.findNavController(this)
                .navigate(R.id.action_loginFragment_to_registerFragment)
        }
        // Finishes every activity tracked in App.list, then clears the list so it holds no
        // finished activities, then finishes the host activity.
        fl.setOnClickListener {
            UserInfoManager.jumpInfo.postValue(0)
            for (openActivity in App.list) {
                openActivity.finish()
            }
            App.list.clear()
            activity?.finish()
        }
        tv_sms.setOnClickListener {
            NavHostFragment.findNavController(this).navigate(R.id.loginBySmsFragment)

        }
        tv_login.setOnClickListener {
            // The phone is checked before the password, so with both empty only the phone message
            // shows.
            if (TextUtils.isEmpty(et_phone.text.toString())) {
                ToastUtils.showShortToast("手机号不能为空")
                return@setOnClickListener
            }

            if (TextUtils.isEmpty(et_pass.text.toString())) {
                ToastUtils.showShortToast("密码不能为空")
                return@setOnClickListener
            }
            // The empty third argument means no open id, unlike the WeChat path.
            loginViewModel.login(
                et_phone.text.toString(),
                et_pass.text.toString(),
                "",
                ext
            ).observe(this, { response ->
                if (response != null && response.code == 0) {
                    val userInfo = response.data.userinfo
                    UserInfoManager.saveUser(userInfo)
                    UserInfoManager.jumpInfo.postValue(0)
                    activity?.finish()
                }
                // Shown for every response, success or not, with a null message when the response
                // is null.
                ToastUtils.showShortToast(response?.msg)
            })
        }

        tv_select_location.setOnClickListener {

            showPop()
        }
        iv_login_wechart.setOnClickListener {
            // Detaching from the old LiveData and observing a new one keeps repeated taps from
            // stacking observers or replaying an earlier value.
            WaveViewModelManager.wx.removeObserver(observer)
            WaveViewModelManager.wx = MutableLiveData()
            WaveViewModelManager.wx.observe(this, observer)
            val req = SendAuth.Req()
            req.scope = "snsapi_userinfo"
            req.state = "wechat_sdk_demo_test"
            App.api.sendReq(req)

        }
    }

    // Receives the WeChat open id and logs in with it
    var observer = Observer<String> { t ->
        if (TextUtils.isEmpty(t)) {
            ToastUtils.showShortToast("授权失败")
            return@Observer
        }
        loginViewModel.login(
            et_phone.text.toString(),
            et_pass.text.toString(),
            t,
            ext
        ).observe(this, { response ->
            doLogin(response, t)
        })
    }

    // Code 0 follows the same success steps as password login; code 2 opens registration carrying
    // openId; any other code only detaches. Detaching at the end stops later wx values from
    // starting another login.
    fun doLogin(response: BaseResponse<LoginEntity>, openId: String) {
        if (response?.code == 0) {
            val userInfo = response.data.userinfo
            UserInfoManager.saveUser(userInfo)
            UserInfoManager.jumpInfo.postValue(0)
            activity?.finish()
        } else if (response?.code == 2) {
            val bundle = Bundle()
            bundle.putString("openId", openId)
            NavHostFragment.findNavController(this)
                .navigate(R.id.action_loginFragment_to_registerFragment, bundle)
        }
        WaveViewModelManager.wx.removeObserver(observer)
    }

    val codeAdapter by lazy {
        CodeAdapter()
    }
    private fun showPop() {
        // Nullable var so the item click can dismiss the window and drop the reference.
        var popupWindow: PopupWindow? = PopupWindow()
        val view = LayoutInflater.from(requireContext()).inflate(R.layout.pop_code, null)
        val rc_code = view.findViewById<RecyclerView>(R.id.rc_code)
        val et_code = view.findViewById<EditText>(R.id.et_search)
        rc_code.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        rc_code.adapter = codeAdapter
        // Each opening starts from the full list, because the lazily built adapter is shared
        // across openings.
        codeAdapter.setNewData(datas)
        // Reads codeAdapter.data, the filtered list on screen; if a filter leaves two rows,
        // tapping position 1 takes the second filtered row, not datas[1].
        codeAdapter.setOnItemClickListener { adapter, view, position ->
            tv_select_location.text = "+" + codeAdapter.data[position].tel
            ext = codeAdapter.data[position].tel

            popupWindow?.dismiss()
            popupWindow = null
        }
        et_code.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                p0: CharSequence?,
                p1: Int,
                p2: Int,
                p3: Int
            ) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                // An empty query restores all codes; otherwise rows whose name contains the query
                // are kept, case-sensitively.
                if (TextUtils.isEmpty(et_code.text.toString())) {
                    codeAdapter.setNewData(datas)
                } else {
                    codeAdapter.setNewData(datas.filter {
                        it.name.contains(
                            et_code.text.toString()
                        )
                    })
                }
            }

            override fun afterTextChanged(p0: Editable?) {

            }


        })
        popupWindow?.width = ViewGroup.LayoutParams.WRAP_CONTENT
        // Focusable so the search EditText inside the window can take keyboard input.
        popupWindow?.isFocusable = true
        popupWindow?.setBackgroundDrawable(ColorDrawable())
        // 300dp turned into pixels; the width wraps its content.
        popupWindow?.height = DPUtil.dp2px(requireContext(), 300f)
        popupWindow?.contentView = view
        // Shown below the v1 view.
        popupWindow?.showAsDropDown(v1)

    }
}
