/*
 * Lets a user set a new password for the phone and code passed in as arguments. initData reads the
 * ext, phone and code arguments and gets the LoginViewModel. It must run before the reset button
 * is tapped, or reading the lateinit loginViewModel throws. Two text watchers keep the t_tap
 * hint's visibility in step with whether the two entries differ. The reset handler checks the
 * fields for emptiness, then against the pattern, then the hint, and only then calls changePass; a
 * result with code 0 pops back to the login screen.
 */
package com.lannotor.waves.ui.login

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.Observer
import androidx.navigation.fragment.NavHostFragment

import com.lannotor.waves.R
import com.lannotor.waves.base.BaseFragment
import com.lannotor.waves.utils.ToastUtils

class ResetPassWordFragment:BaseFragment() {

    // 8-16 letters or digits, not only digits and not only letters
    var passwordPattern = "^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{8,16}$"


    override fun getLayoutId(): Int {
        return R.layout.fragment_reset_pass_word
    }


    lateinit var loginViewModel:LoginViewModel
    /**
     * Each defaults to an empty string when its argument is missing.
     */
    var ext=""
    var phone=""
    var code=""

    override fun setListener() {
        super.setListener()

        requireView().findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener{
            NavHostFragment.findNavController(this).popBackStack()
        }

        requireView().findViewById<EditText>(R.id.et_re_pass).addTextChangedListener(object :TextWatcher{
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            // Runs on every edit of the confirmation field, including clearing it, so an empty
            // confirmation next to a non-empty first entry shows the hint.
            override fun afterTextChanged(p0: Editable?) {
                if(requireView().findViewById<EditText>(R.id.et_pass).text.toString()!=requireView().findViewById<EditText>(R.id.et_re_pass).text.toString()){
                    requireView().findViewById<TextView>(R.id.t_tap).visibility=View.VISIBLE
                }else{
                    requireView().findViewById<TextView>(R.id.t_tap).visibility=View.GONE
                }

            }
        })

        requireView().findViewById<EditText>(R.id.et_pass).addTextChangedListener(object :TextWatcher{
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun afterTextChanged(p0: Editable?) {
                // Returns early while the confirmation is empty, so typing the first password
                // alone never shows the hint; otherwise it uses the same comparison as the
                // confirmation watcher.
                if(TextUtils.isEmpty(requireView().findViewById<EditText>(R.id.et_re_pass).text.toString())){
                    return
                }
                if(requireView().findViewById<EditText>(R.id.et_pass).text.toString()!=requireView().findViewById<EditText>(R.id.et_re_pass).text.toString()){
                    requireView().findViewById<TextView>(R.id.t_tap).visibility=View.VISIBLE
                }else{
                    requireView().findViewById<TextView>(R.id.t_tap).visibility=View.GONE
                }
            }

        })

        requireView().findViewById<TextView>(R.id.tv_reset).setOnClickListener{
            if(TextUtils.isEmpty(requireView().findViewById<EditText>(R.id.et_pass).text.toString())){
                ToastUtils.showShortToast("请输入密码")
                return@setOnClickListener
            }

            if(TextUtils.isEmpty(requireView().findViewById<EditText>(R.id.et_re_pass).text.toString())){
                ToastUtils.showShortToast("请再次输入密码")
                return@setOnClickListener
            }

            // The first entry and the confirmation are each checked against the pattern on their
            // own.
            if(!passwordPattern.toRegex().matches(requireView().findViewById<EditText>(R.id.et_pass).text.toString())){
                ToastUtils.showShortToast("8-20位，至少包含字母/数字/符号2种组合")
                return@setOnClickListener
            }

            if(!passwordPattern.toRegex().matches(requireView().findViewById<EditText>(R.id.et_re_pass).text.toString())){
                ToastUtils.showShortToast("8-20位，至少包含字母/数字/符号2种组合")
                return@setOnClickListener
            }


            // the mismatch hint is visible while both entries differ
            if(requireView().findViewById<TextView>(R.id.t_tap).visibility==View.VISIBLE){
                ToastUtils.showShortToast("两次密码输入不一致,请重新输入")
               return@setOnClickListener
            }

            // Sends the confirmation text, which equals et_pass once the hint is gone. Every tap
            // registers a new observer owned by this fragment.
            loginViewModel.changePass(requireView().findViewById<EditText>(R.id.et_re_pass).text.toString(),code,phone).observe(this, Observer {
                if(it!=null) {
                    if (it.code == 0) {
                        // Because inclusive is false, loginFragment stays and becomes the top
                        // destination.
                        NavHostFragment.findNavController(this).popBackStack(R.id.loginFragment,false)
                    }
                }
                // Toasts the message for every emission, whether it succeeded or not; a null
                // result passes null.
                ToastUtils.showShortToast(it?.msg)
            })

        }




    }

    override fun initData() {
        ext = arguments?.getString("ext")?:""
        phone = arguments?.getString("phone")?:""
        code = arguments?.getString("code")?:""
        // The ViewModel is scoped to this fragment, so it is shared with no other screen.
        loginViewModel = ViewModelProvider(this).get(LoginViewModel::class.java)
    }
}
