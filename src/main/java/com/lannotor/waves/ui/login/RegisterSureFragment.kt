/*
 * Handles the last step of sign-up: the user picks an avatar, enters a nickname, an intro and the
 * password twice, then taps finish. initData copies the mobile number, location, prefix and openId
 * from the fragment arguments into fields. onActivityResult fills headPath from the gallery pick.
 * The finish click checks the form, uploads the avatar, and register then sends the returned URL
 * with the form through LoginViewModel. A successful registration pops the navigation stack back
 * to the login screen.
 */
package com.lannotor.waves.ui.login

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import com.bumptech.glide.Glide
import com.gyf.immersionbar.ImmersionBar
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.lannotor.waves.R
import com.lannotor.waves.base.BaseFragment
import com.lannotor.waves.base.UpLoadPicViewModel
import com.lannotor.waves.entity.RegisterEntity
import com.lannotor.waves.net.BaseResponse
import com.lannotor.waves.utils.PictureSelectUtils
import com.lannotor.waves.utils.ToastUtils
import com.lannotor.waves.widget.CircleImageView
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import retrofit2.await

class RegisterSureFragment : BaseFragment() {

    lateinit var loginViewModel: LoginViewModel
    lateinit var upLoadPicViewModel: UpLoadPicViewModel

    /**
     * Accepts 8 to 16 ASCII letters and digits, and the two lookaheads reject text made only of
     * digits or only of letters. For example, "abc12345" passes, "12345678" and "abcdefgh" fail,
     * and "abc1234!" fails because "!" is outside the allowed set.
     */
    var passwordRegex = "^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{8,16}$"
    var mobile = ""
    /**
     * Stays empty until a gallery pick succeeds, and the finish check refuses to continue while it
     * is empty.
     */
    var headPath = ""
    var country = ""
    var city = ""
    /**
     * Replaced in initData by the "ext" argument, so this default only holds until then.
     */
    var ext = "86"
    var openId=""

    override fun initImmersionBar() {
        ImmersionBar.with(this)
            .reset()
            .statusBarColor(R.color.c_3BB0FF)
            .fullScreen(true)//全屏，露出状态栏
            .autoStatusBarDarkModeEnable(true)
            .keyboardEnable(false)
            .init()//改状态栏颜色
    }


    override fun getLayoutId(): Int = R.layout.fragment_register_sure

    override fun initData() {
        super.initData()
        // Both view models are scoped to the activity, so other fragments of that activity get the
        // same instances from ViewModelProvider.
        loginViewModel = ViewModelProvider(requireActivity()).get(LoginViewModel::class.java)
        upLoadPicViewModel = ViewModelProvider(requireActivity()).get(UpLoadPicViewModel::class.java)
        // Calling toString() on a null value gives the text "null", so a missing mobile, province,
        // city or ext argument is kept as "null" and sent that way in register. Only openId falls
        // back to an empty string.
        mobile = arguments?.getString("mobile").toString()
        country = arguments?.getString("province").toString()
        city = arguments?.getString("city").toString()
        ext = arguments?.getString("ext").toString()
        openId = arguments?.getString("openId")?:""
        requireView().findViewById<TextView>(R.id.et_location).text = "$country - $city"

    }

    override fun setListener() {
        super.setListener()
        requireView().findViewById<FrameLayout>(R.id.fl).setOnClickListener {
            NavHostFragment.findNavController(this).popBackStack()
        }

        requireView().findViewById<TextView>(R.id.tv_finish).setOnClickListener {
            NavHostFragment.findNavController(this).popBackStack(R.id.loginFragment, false)
        }

        requireView().findViewById<CircleImageView>(R.id.iv_head).setOnClickListener {
            PictureSelectUtils.gallery(this, 1)
        }
        // Tapping the t1 text counts as a tap on the avatar, so both open the gallery.
        requireView().findViewById<TextView>(R.id.t1).setOnClickListener {
            requireView().findViewById<CircleImageView>(R.id.iv_head).performClick()
        }
        // The checks run in this order: avatar, nickname, intro, both password fields filled, each
        // password matching passwordRegex, then the two being equal. The first check that fails
        // shows its toast and ends the tap, so at most one message appears.
        requireView().findViewById<TextView>(R.id.tv_finish).setOnClickListener {
            if (TextUtils.isEmpty(headPath)){
                ToastUtils.showShortToast("请设置头像")
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(requireView().findViewById<EditText>(R.id.et_nick_name).text.toString())){
                ToastUtils.showShortToast("请设置昵称")
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(requireView().findViewById<EditText>(R.id.et_content).text.toString())){
                ToastUtils.showShortToast("请设置简介")
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(requireView().findViewById<EditText>(R.id.et_pass).text.toString())){
                ToastUtils.showShortToast("请输入密码")
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(requireView().findViewById<EditText>(R.id.et_re_pass).text.toString())){
                ToastUtils.showShortToast("请再次输入密码")
                return@setOnClickListener
            }
            if (!requireView().findViewById<EditText>(R.id.et_pass).text.toString()
                    .matches(Regex(passwordRegex))
            ) {
                ToastUtils.showShortToast("8-20位，至少包含字母/数字/符号2种组合")
                return@setOnClickListener
            }
            if (!requireView().findViewById<EditText>(R.id.et_re_pass).text.toString()
                    .matches(Regex(passwordRegex))
            ) {
                ToastUtils.showShortToast("8-20位，至少包含字母/数字/符号2种组合")
                return@setOnClickListener
            }
            if (requireView().findViewById<EditText>(R.id.et_re_pass).text.toString() != requireView().findViewById<EditText>(R.id.et_pass).text.toString()) {
                ToastUtils.showShortToast("两次输入密码不一致,请重新输入")
                return@setOnClickListener
            }

            // The avatar is uploaded first, and registration uses the URL it returns. A failed
            // upload, or a response without data, says so and registers nothing.
            GlobalScope.launch(CoroutineExceptionHandler { _, _ -> activity?.runOnUiThread { ToastUtils.showShortToast("头像上传失败") } }) {
                // await suspends this coroutine on the background dispatcher until the upload
                // answers. It and the !! below are where the throws caught by the handler come
                // from.
                val headInfo = upLoadPicViewModel.upLoad(headPath).await()
                val url = headInfo.data!!.url

                // register reads views and calls LiveData.observe, which must run on the main
                // thread, so the call is posted back to it. If the fragment has been detached,
                // activity is null and nothing is registered.
                activity?.runOnUiThread {
                    register(url)
                }

            }

        }
    }

    /**
     * Reads nickname, intro and password from the fields when the upload finishes, not when finish
     * was tapped. Location, openId and prefix come from the fields set in initData.
     */
    private fun register(url: String) {
        loginViewModel.register(
            url,
            mobile, requireView().findViewById<EditText>(R.id.et_nick_name).text.toString(),
            requireView().findViewById<EditText>(R.id.et_content).text.toString(),
            requireView().findViewById<EditText>(R.id.et_pass).text.toString(),
            country = country,
            city = city,
            openid = openId,
            mobile_prefix = ext
        ).observe(this, Observer<BaseResponse<RegisterEntity>> {
            // Only code 0 counts as success. It returns to loginFragment and keeps that screen on
            // the stack. The server message is shown either way.
            if (it != null && it.code == 0) {
                NavHostFragment.findNavController(this).popBackStack(R.id.loginFragment, false)
            }
            ToastUtils.showShortToast(it?.msg)

        })
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A cancelled or failed pick leaves headPath and the avatar as they were.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        when (requestCode) {
            PictureConfig.CHOOSE_REQUEST -> {
                //相册选择结果
                val selectList = PictureSelector.obtainMultipleResult(data)
                // Only the first selected item is used. Its compressPath becomes headPath, which
                // the upload sends, and Glide shows the same file in the avatar view.
                if (selectList.size > 0) {
                    headPath = selectList[0].compressPath
                    Glide.with(requireContext()).load(selectList[0].compressPath)
                        .into(requireView().findViewById<CircleImageView>(R.id.iv_head))

                }
            }
        }
    }

}
