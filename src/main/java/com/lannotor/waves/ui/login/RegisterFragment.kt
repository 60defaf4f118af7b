/*
 * Runs a phone sign-up step: it detects the user's country and city with the AMap location client,
 * lets the user pick a dial code from a searchable popup, sends an SMS code with a resend
 * countdown, and moves to the next screen once the code is verified, passing the collected values
 * in a bundle. Permissions are requested on the first resume of each view, and the result callback
 * starts location. The first fix that has a country fills the location label and
 * provinceName/cityName. initData loads the zone codes into datas, which showPop filters and from
 * which a click sets ext. The countdown's Disposable is shared between timeCount, the success path
 * of tv_next and onDestroy.
 */
package com.lannotor.waves.ui.login

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.EditText
import android.widget.PopupWindow
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.lannotor.waves.App
import com.lannotor.waves.R
import com.lannotor.waves.adapter.CodeAdapter
import com.lannotor.waves.base.BaseFragment
import com.lannotor.waves.entity.AreaDataEntity
import com.lannotor.waves.entity.ZoneCodeEntity
import com.lannotor.waves.ui.forum.SelectPotionLeftAdapter
import com.lannotor.waves.ui.forum.SelectPotionRightAdapter
import com.lannotor.waves.utils.DPUtil
import com.lannotor.waves.utils.PopUtils
import com.lannotor.waves.utils.ToastUtils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import java.util.concurrent.TimeUnit

class RegisterFragment : BaseFragment() {

    /**
     * Selected dial code; -1 means none was picked, and tv_next refuses to go on. Only a click in
     * the showPop list sets it, so the label filled by initData leaves it at -1.
     */
    var ext = -1

    /**
     * requestCode is not checked. Of the four permissions asked for, a single denial still starts
     * location. Two or more denials ask again only if a rationale may be shown for any permission
     * in the result.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permission: Array<out String>, grantResults: IntArray) {
        // Only denied results are counted. The permissions are asked for again only when more than
        // one is denied and they may still be asked for (not after "don't ask again"). Otherwise,
        // including when all are granted, location starts.
        val result = grantResults.filter { it == PackageManager.PERMISSION_DENIED }
        if (result.size > 1 && permission.any { shouldShowRequestPermissionRationale(it) }) {
            requestPermissions(
                permissions, 1
            )
        } else {
            startLocation()
        }

    }

    override fun onResume() {
        super.onResume()
        // Permissions are requested on the first resume of each view only: closing the permission
        // dialog resumes the fragment again. Location then starts from the result callback.
        if (asked) return
        asked = true
        requestPermissions(
            permissions, 1
        )
    }

    private fun startLocation() {
        // A non-empty App.province skips the client entirely. provinceName and cityName then stay
        // empty, and tv_next falls back to App.province and App.city.
        if (!TextUtils.isEmpty(App.province)) return
        // A client from an earlier result is released before its place is taken.
        mLocationClient?.onDestroy()
        mLocationClient = AMapLocationClient(App.context)
        mLocationOption = AMapLocationClientOption()
        // The interval is in milliseconds, so one minute between fixes, though the listener stops
        // the client after the first usable one.
        mLocationOption?.interval = 60000
        val mAMapLocationListener: AMapLocationListener = object : AMapLocationListener {
            override fun onLocationChanged(amapLocation: AMapLocation?) {
                amapLocation?.let {
                    // A fix without a country is ignored and location keeps running. provinceName
                    // receives the country value, and the label joins country and city with a
                    // space.
                    if (it.country != null && it.country.isNotEmpty()) {
                        requireView().findViewById<TextView>(R.id.tv_country).text = it.country + " " + amapLocation.city
                        provinceName = it.country
                        cityName = it.city
                        mLocationClient?.stopLocation()
                    }
                }
            }
        }

        // 设置定位监听
        mLocationClient?.setLocationListener(mAMapLocationListener)
        mLocationClient?.let {
            // 设置定位参数
            it.setLocationOption(mLocationOption)
            // 停止定位
            it.stopLocation()
            // 启动定位
            it.startLocation()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // A fix writes to this view, so the client goes with it; the next view asks and locates
        // again.
        mLocationClient?.onDestroy()
        asked = false
    }

    override fun onDestroy() {
        super.onDestroy()
        // Reading a lateinit property before it is assigned throws. The check covers a fragment
        // destroyed before any code was requested.
        if (::subscribe.isInitialized) {
            subscribe.dispose()
        }
    }

    lateinit var loginViewModel: LoginViewModel
    /**
     * Countdown ticker: it is assigned on each accepted tv_get_code press and disposed when the
     * count reaches 1, on a verified code and in onDestroy.
     */
    lateinit var subscribe: Disposable

    override fun getLayoutId(): Int {
        return R.layout.fragment_register
    }

    /**
     * Used both by the first request in onResume and by the retry in onRequestPermissionsResult.
     */
    var permissions = arrayOf(
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_WIFI_STATE,
        Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS,
    )

    var asked = false
    var mLocationClient: AMapLocationClient? = null
    var mLocationOption: AMapLocationClientOption? = null
    /**
     * Stays empty until a location fix arrives, and tv_next then sends the App values instead.
     */
    var provinceName = ""
    var cityName = ""
    /**
     * Read from the arguments in initData, empty when absent, and passed on unchanged to the next
     * screen.
     */
    var openId = ""

    override fun initData() {
        requireView().findViewById<TextView>(R.id.tv_country).text = App.province
        loginViewModel = ViewModelProvider(this).get(LoginViewModel::class.java)
        // The fragment, not its view, is the observer's owner. Each zone whose name equals
        // App.city writes its tel into the label without a "+", so with duplicates the last match
        // is shown.
        loginViewModel.zoneCode().observe(this, {
            if (it != null && it.code == 0) {
                // An "as" cast throws unless the response list is an ArrayList. The same list
                // object backs the popup's unfiltered view.
                datas = it.data as ArrayList<ZoneCodeEntity.Data>
                for (item in datas) {
                    if (item.name == App.city) {
                        requireView().findViewById<TextView>(R.id.tv_select_location).text = item.tel.toString()
                    }
                }
            }
        })
        val bundle = arguments
        openId = bundle?.getString("openId") ?: ""
    }

    var datas = arrayListOf<ZoneCodeEntity.Data>()

    /**
     * A single adapter is reused by every popup opened, so setNewData in showPop resets any filter
     * left from the last search.
     */
    val codeAdapter by lazy { CodeAdapter() }


    private fun showPop() {
        var popupWindow: PopupWindow? = PopupWindow()
        var popupView = LayoutInflater.from(requireContext()).inflate(R.layout.pop_code, null)
        var rc_code = popupView.findViewById<RecyclerView>(R.id.rc_code)
        var tv_search = popupView.findViewById<EditText>(R.id.et_search)

        rc_code.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        rc_code.adapter = codeAdapter
        codeAdapter.setNewData(datas)

        // position indexes the adapter's current data, which is the filtered list while a search
        // is active, so the entry read is the one shown rather than datas[position].
        codeAdapter.setOnItemClickListener { adapter, view, position ->
            requireView().findViewById<TextView>(R.id.tv_select_location).text = "+" + codeAdapter.data[position].tel
            ext = codeAdapter.data[position].tel
            popupWindow?.dismiss()
            popupWindow = null
        }

        tv_search.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Empty text restores the full list. Otherwise names are kept by case-sensitive
                // substring match, so "an" keeps "Japan" but "AN" does not.
                if (TextUtils.isEmpty(tv_search.text.toString())) {
                    codeAdapter.setNewData(datas)
                } else {
                    val list = arrayListOf<ZoneCodeEntity.Data>()
                    for (item in datas) {
                        if (item.name.contains(tv_search.text.toString())) {
                            list.add(item)
                        }
                    }
                    codeAdapter.setNewData(list)
                }
            }

            override fun afterTextChanged(s: Editable?) {

            }

        })
        popupWindow?.width = ViewGroup.LayoutParams.WRAP_CONTENT
        // Focusable lets the search field inside the window take keyboard input.
        popupWindow?.isFocusable = true

        popupWindow?.setBackgroundDrawable(ColorDrawable())
        // A fixed height of 300dp is converted to pixels, the width wraps the list, and the window
        // drops below the v1 anchor.
        popupWindow?.height = DPUtil.dp2px(requireContext(), 300f)
        popupWindow?.contentView = popupView
        popupWindow?.showAsDropDown(requireView().findViewById(R.id.v1))
    }

    override fun setListener() {
        super.setListener()
        requireView().findViewById<TextView>(R.id.tv_select_location).setOnClickListener {
            showPop()
        }
        requireView().findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            findNavController().popBackStack()
        }

        requireView().findViewById<TextView>(R.id.tv_next).setOnClickListener {
            // The checks run in order, code text first and then dial code. The phone field is not
            // checked here, and checkCode receives the phone and code as typed.
            if (TextUtils.isEmpty(requireView().findViewById<EditText>(R.id.t3).text.toString())) {
                ToastUtils.showShortToast("请输入验证码")
                return@setOnClickListener
            }

            if (ext == -1){
                ToastUtils.showShortToast("选择国家码")
                return@setOnClickListener
            }

            loginViewModel.checkCode(
                requireView().findViewById<EditText>(R.id.t2).text.toString(),
                requireView().findViewById<EditText>(R.id.t3).text.toString()
            ).observe(this, {
                if (it != null && it.code == 0) {
                    // The countdown is stopped before navigating, so its ticks no longer write to
                    // this view.
                    if (::subscribe.isInitialized) {
                        subscribe.dispose()
                    }
                    val bundle = Bundle()
                    bundle.putString("mobile", requireView().findViewById<EditText>(R.id.t2).text.toString())
                    bundle.putString("province", provinceName.ifEmpty { App.province })
                    bundle.putString("city", cityName.ifEmpty { App.city })
                    bundle.putString("openId", openId)
                    // ext is sent as decimal text, so 44 becomes "44".
                    bundle.putString("ext", ext.toString())
                    findNavController().navigate(R.id.action_registerFragment_to_registerSureFragment, bundle)
                } else {
                    // The safe call passes null to the toast when the response itself is null.
                    ToastUtils.showShortToast(it?.msg)
                }
            })

        }

        requireView().findViewById<TextView>(R.id.tv_get_code).setOnClickListener {
            if (TextUtils.isEmpty(requireView().findViewById<EditText>(R.id.t2).text.toString())) {
                ToastUtils.showShortToast("请输入手机号")
                return@setOnClickListener
            }
            // The button is locked and the countdown started before the SMS request, so the lock
            // applies whether or not sending succeeds.
            requireView().findViewById<TextView>(R.id.tv_get_code).isClickable = false
            requireView().findViewById<TextView>(R.id.tv_get_code).text = "重新获取(60)"
            requireView().findViewById<TextView>(R.id.tv_get_code).setBackgroundResource(R.drawable.verify_unaa_bg)
            requireView().findViewById<TextView>(R.id.tv_get_code).setTextColor(resources.getColor(R.color.c_999999))
            timeCount()
            sendMessage()
        }
    }

    private fun sendMessage() {
        // The message of the reply is toasted, whether the send succeeded or failed.
        loginViewModel.sendSmsMessage(requireView().findViewById<EditText>(R.id.t2).text.toString()).observe(this, {
            ToastUtils.showShortToast(it.msg)
        })
    }

    /**
     * Pre-decremented by each tick. Starting from 60, the labels run 59 down to 2 over 58 ticks,
     * and the 59th tick, which reaches 1, unlocks the button.
     */
    var timeCount = 60
    var level = 1
    private fun timeCount() {
        // Ticks arrive on the main thread, the first one a second after subscribing. By then
        // subscribe holds this disposable, so accept can dispose it.
        subscribe = Observable.interval(1, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                object : Consumer<Long?> {
                    override fun accept(aLong: Long?) {
                        if (--timeCount == 1) {
                            subscribe.dispose()
                            requireView().findViewById<TextView>(R.id.tv_get_code).text = "重新获取"
                            // After the reset to 59, the next run shows 58 down to 2 and unlocks
                            // after 58 ticks, although its first label still reads 60.
                            timeCount = 59
                            requireView().findViewById<TextView>(R.id.tv_get_code).isClickable = true
                            requireView().findViewById<TextView>(R.id.tv_get_code).setBackgroundResource(R.drawable.verify_bg)
                            requireView().findViewById<TextView>(R.id.tv_get_code).setTextColor(
                                resources.getColor(
                                    R.color.c_6ABFF9
                                )
                            )

                        } else {
                            requireView().findViewById<TextView>(R.id.tv_get_code).text = "重新获取($timeCount)"
                        }
                    }
                })
    }


    var pid = 0
    /**
     * pid is the parent id for both initial area queries. recommend is the flag for the
     * first-level query.
     */
    var recommend = 0

    /**
     * Shows a region picker with a list of first-level areas on the left and a two-column grid of
     * second-level areas on the right. function receives the names of the selected left entry and
     * of the tapped right entry.
     */
    fun showSelectLocation(function: (String, String) -> Unit) {
        val view = LayoutInflater.from(App.currentActivity).inflate(R.layout.pop_select_location, null)
        view.findViewById<TextView>(R.id.tv_location).text = requireView().findViewById<TextView>(R.id.tv_country).text

        val rl_left = view.findViewById<RecyclerView>(R.id.rl_left)
        val rl_right = view.findViewById<RecyclerView>(R.id.rl_right)
        rl_left.layoutManager = LinearLayoutManager(App.context, RecyclerView.VERTICAL, false)
        val left = SelectPotionLeftAdapter()
        rl_left.adapter = left

        rl_right.layoutManager = GridLayoutManager(App.context, 2)
        val right = SelectPotionRightAdapter()
        rl_right.adapter = right

        // The activity is the observer's owner, so replies can still arrive after this view is
        // gone. A synthetic "推荐" entry with id -1 is placed at index 0, so server entries start at
        // index 1.
        loginViewModel.area(level, pid, recommend).observe(requireActivity()) {
            if (it != null && it.code == 0) {
                it.data.list.add(0, AreaDataEntity.Area("", -1, 1, "推荐", 0, 0))
                left.setNewData(it.data.list)
            }
        }

        // The grid starts with level-2 areas under pid with recommend 1, the same query the
        // synthetic entry at index 0 repeats.
        loginViewModel.area(2, pid, 1).observe(requireActivity()) {
            if (it != null && it.code == 0) {
                right.setNewData(it.data.list)
            }
        }

        // A repeat click on the selected entry does nothing. Entry 0 reloads the recommended list,
        // and any other entry loads the level-2 children of its id with recommend 0.
        left.setOnItemClickListener { _, _, position ->
            if (left.currentPosition == position) return@setOnItemClickListener
            left.currentPosition = position
            if (position == 0) {
                loginViewModel.area(2, pid, 1).observe(requireActivity()) {
                    if (it != null && it.code == 0) {
                        right.setNewData(it.data.list)
                    }
                }
            } else {
                loginViewModel.area(2, left.data[position].id, 0).observe(
                    requireActivity()
                ) {
                    if (it != null && it.code == 0) {
                        right.setNewData(it.data.list)
                    }
                }
            }
        }

        right.setOnItemClickListener { _, _, position ->
            function(
                left.data[left.currentPosition].name,
                right.data[position].name
            )
            // The shared PopUtils window is closed right after the callback, so a chosen pair is
            // delivered once per tap.
            PopUtils.popupWindow.dismiss()
        }

        PopUtils.popupWindow.contentView = view
        PopUtils.popupWindow.width = DPUtil.screenWidth(App.context)
        // The height is the screen width minus 200dp. For example, a screen 1080px wide at density
        // 3 gives 1080 - 600 = 480px.
        PopUtils.popupWindow.height = DPUtil.screenWidth(App.context) - DPUtil.dp2px(requireContext(), 200f)
        PopUtils.popupWindow.showAtLocation(
            view,
            Gravity.CENTER, 0, 0
        )
    }
}
