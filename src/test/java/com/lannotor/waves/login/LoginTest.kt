/*
 * Drives LoginActivity's navigation flow end to end against TestServer: password login, WeChat
 * login with a new openid, two-step registration, SMS login, forgot password, and leaving the
 * screen. Each test opens a fresh activity with openLogin and reaches fragments through
 * screen(destination), which waits until that destination is current and its view exists; it then
 * types into and clicks on views and waits for a toast or for the activity to finish. Phones come
 * from freshPhone or registered, so runs do not share users, and SMS codes are read back from
 * TestServer. Success means the activity finishes and SPUtils holds the phone and a token.
 */
package com.lannotor.waves.login

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import android.view.View
import com.lannotor.waves.App
import com.lannotor.waves.R
import com.lannotor.waves.TestServer
import com.lannotor.waves.forum.ShanghaiGeocoder
import com.lannotor.waves.manager.UserInfoManager
import com.lannotor.waves.manager.WaveViewModelManager
import com.lannotor.waves.net.WavesConstant
import com.lannotor.waves.ui.login.ForgetPassWordFragment
import com.lannotor.waves.ui.login.LoginActivity
import com.lannotor.waves.ui.login.LoginFragment
import com.lannotor.waves.ui.login.RegisterFragment
import com.lannotor.waves.utils.SPUtils
import com.lannotor.waves.wxapi.WXEntryActivity
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import com.lannotor.waves.waitFor
import com.lannotor.waves.toast
import com.lannotor.waves.settle
import com.lannotor.waves.click
import com.lannotor.waves.networkDown

/** Login, register and forgot password, through LoginActivity's navigation flow against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
class LoginTest {
    /**
     * A getter, so each use asks SPUtils.getInstance() again instead of keeping one instance
     * across tests.
     */
    private val sp get() = SPUtils.getInstance()

    @Before
    fun setUp() {
        TestServer.ensure()
        // Blank token and user id make every test start logged out; the later check that the token
        // is non-empty would prove nothing if an earlier test's token were still stored.
        sp.put(WavesConstant.TOKEN, "")
        sp.put(WavesConstant.USERID, "")
    }

    /**
     * Only fills the form and taps login; it does not wait for the answer, so callers wait for a
     * toast or for a.isFinishing themselves.
     */
    private fun passwordLogin(a: LoginActivity, phone: String, pass: String) {
        val v = a.screen(R.id.loginFragment).requireView()
        v.type(R.id.et_phone, phone)
        v.type(R.id.et_pass, pass)
        v.click(R.id.tv_login)
    }

    /** Fills both register steps; ends back on the login screen. */
    private fun register(a: LoginActivity, phone: String, pass: String) {
        val reg = a.screen(R.id.registerFragment) as RegisterFragment
        val v = reg.requireView()
        // A code typed with no zone chosen: tapping next must give the pick-a-country-code toast
        // at once, read with no wait.
        v.type(R.id.t3, "1")
        v.click(R.id.tv_next)
        assertEquals("选择国家码", toast())
        // pickZone first waits until the fragment's datas list holds the zone codes, because the
        // popup can only be searched once they are loaded.
        pickZone(v, "中国") { reg.datas.isNotEmpty() }
        v.askCode(phone, R.id.t2, R.id.tv_get_code, R.id.t3)
        waitFor { toast() == "发送成功" }     // the send's own toast, so that it does not come after the check's
        // The right code is kept from the field askCode filled, so that a wrong one can be refused
        // first and the right one typed back afterwards.
        val code = a.text(R.id.t3)
        v.type(R.id.t3, "x")
        v.click(R.id.tv_next)
        waitFor { toast() == "验证码错误" }
        v.type(R.id.t3, code)
        v.click(R.id.tv_next)
        val sure = a.screen(R.id.registerSureFragment).requireView()
        // Finish with no avatar chosen is refused at once with the set-an-avatar toast, before any
        // form field is checked.
        sure.click(R.id.tv_finish)
        assertEquals("请设置头像", toast())
        sure.click(R.id.iv_head)
        // Answers the activity the avatar tap started for a result with RESULT_OK and
        // pictureResult's file URI, as if a picture had been picked.
        shadowOf(a).receiveResult(shadowOf(a).nextStartedActivityForResult.intent, Activity.RESULT_OK, pictureResult())
        sure.type(R.id.et_nick_name, "n$phone")
        sure.type(R.id.et_content, "你好")
        sure.type(R.id.et_pass, pass)
        sure.type(R.id.et_re_pass, pass)
        sure.click(R.id.tv_finish)
        // Registration counts as done only when the flow is back on loginFragment; screen waits
        // for that.
        a.screen(R.id.loginFragment)
    }

    @Test
    fun passwordLoginWithDiallingCode_emptyAndWrongRefused() {
        val phone = registered("p")
        val a = openLogin()
        val login = a.screen(R.id.loginFragment) as LoginFragment
        val v = login.requireView()
        // An empty form is refused for the phone first, then, once the phone is typed, for the
        // password; both toasts are read straight after the click.
        v.click(R.id.tv_login)
        assertEquals("手机号不能为空", toast())
        v.type(R.id.et_phone, phone)
        v.click(R.id.tv_login)
        assertEquals("密码不能为空", toast())
        pickZone(v, "日本") { login.datas.isNotEmpty() }
        // Choosing Japan shows "+81" as text and sets the fragment's ext to the number 81.
        assertEquals("+81", a.text(R.id.tv_select_location))
        assertEquals(81, login.ext)
        passwordLogin(a, phone, "abc99999")
        waitFor { toast() == "密码错误" }
        // After a wrong password the activity must still be open.
        assertFalse(a.isFinishing)
        passwordLogin(a, phone, "abc12345")
        waitFor { a.isFinishing }
        assertEquals(phone, sp.getString(WavesConstant.USERPHONE))
        assertTrue(sp.getString(WavesConstant.TOKEN).isNotEmpty())
    }

    @Test
    fun weChatLoginOfANewUserRegistersWithTheOpenid() {
        val phone = freshPhone()
        val openid = "openid_$phone"
        val a = openLogin()
        a.screen(R.id.loginFragment).requireView().click(R.id.iv_login_wechart)
        // Setting WaveViewModelManager.wx plays the openid arriving after the WeChat tap; an
        // openid the server does not know moves the flow to registerFragment, which keeps it as
        // openId.
        WaveViewModelManager.wx.value = openid
        assertEquals(openid, (a.screen(R.id.registerFragment) as RegisterFragment).openId)
        register(a, phone, "abc12345")
        a.screen(R.id.loginFragment).requireView().click(R.id.iv_login_wechart)
        // The same openid, now registered, logs straight in and finishes the activity.
        WaveViewModelManager.wx.value = openid
        waitFor { a.isFinishing }
        assertEquals(phone, sp.getString(WavesConstant.USERPHONE))
        // logged out, the next tap waits for its own answer from WeChat
        sp.put(WavesConstant.TOKEN, "")
        val b = openLogin()
        b.screen(R.id.loginFragment).requireView().click(R.id.iv_login_wechart)
        // settle lets pending work run; b must not finish, even though wx still holds the openid
        // set by the earlier tap.
        settle()
        assertFalse(b.isFinishing)
        // cancelled in WeChat: its answer holds no code, so no openid comes of it
        val app = RuntimeEnvironment.getApplication()
        // Builds the bundle a WeChat SDK response carries: a SendAuth.Resp with ERR_USER_CANCEL,
        // so it holds no code, plus the SDK's token key.
        val answer = Bundle().apply {
            SendAuth.Resp().apply { errCode = BaseResp.ErrCode.ERR_USER_CANCEL }.toBundle(this)
            putString("wx_token_key", "com.tencent.mm.openapi.token")
        }
        // MMessageActV2.send starts WXEntryActivity with the bundle; Robolectric only records that
        // start, so the next line builds the activity from the recorded intent to make it handle
        // the response.
        MMessageActV2.send(app, MMessageActV2.Args().apply { targetPkgName = app.packageName; targetClassName = WXEntryActivity::class.java.name; bundle = answer })
        Robolectric.buildActivity(WXEntryActivity::class.java, shadowOf(app).nextStartedActivity).create()
        waitFor { toast() == "授权失败" }
        assertFalse(b.isFinishing)
    }

    @Test
    @Config(shadows = [ShanghaiGeocoder::class])
    fun registerThenLogIn() {
        App.province = ""; App.city = ""   // located on this screen, not on the forum tab
        val app = RuntimeEnvironment.getApplication()
        // Location is granted and GPS has a recent last-known fix; the final assertion expects the
        // registered user's country and city to come from it through the ShanghaiGeocoder shadow.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).run {
            setProviderEnabled(LocationManager.GPS_PROVIDER, true)
            setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply { time = System.currentTimeMillis() })
        }
        val phone = freshPhone()
        val a = openLogin()
        a.screen(R.id.loginFragment).requireView().click(R.id.tv_register)
        val reg = a.screen(R.id.registerFragment) as RegisterFragment
        // a phone refuses unasked what the manifest does not declare
        assertTrue(app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions!!.toList().containsAll(reg.permissions.toList()))
        // Calls the permission result directly with request code 1 and all-zero results; zero is
        // PackageManager.PERMISSION_GRANTED, so the fragment sees every permission granted.
        reg.run { onRequestPermissionsResult(1, permissions, IntArray(permissions.size)) }
        register(a, phone, "abc12345")
        passwordLogin(a, phone, "abc12345")
        waitFor { a.isFinishing }
        // Reads the new user's info from TestServer with the stored token, to see which place
        // registration sent.
        val me = TestServer.call("api/user/info", token = sp.getString(WavesConstant.TOKEN)).getAsJsonObject("userinfo")
        assertEquals("中国 上海", me.get("country_name").asString + " " + me.get("city_name").asString)
    }

    @Test
    @Config(shadows = [ShanghaiGeocoder::class])
    fun aPlaceFoundAfterTheRegisterScreenIsLeftIsDropped() {
        App.province = ""; App.city = ""
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        // GPS is on but has no last-known fix, so a place can only arrive later, through
        // simulateLocation.
        val places = shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).apply { setProviderEnabled(LocationManager.GPS_PROVIDER, true) }
        val a = openLogin()
        a.screen(R.id.loginFragment).requireView().click(R.id.tv_register)
        val reg = a.screen(R.id.registerFragment) as RegisterFragment
        reg.run { onRequestPermissionsResult(1, permissions, IntArray(permissions.size)) }
        a.onBackPressed()
        a.screen(R.id.loginFragment)
        // The fix arrives only after back has left the register screen; the test asserts nothing,
        // so it passes as long as handling this late fix during settle() throws nothing.
        places.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { time = System.currentTimeMillis() })
        settle()
    }

    @Test
    fun withoutANetworkRegisterSaysSo() {
        val a = openLogin()
        // Navigates straight to the second register step with a "mobile" argument, skipping the
        // first step.
        a.nav.navController.navigate(R.id.registerSureFragment, Bundle().apply { putString("mobile", freshPhone()) })
        val sure = a.screen(R.id.registerSureFragment).requireView()
        sure.click(R.id.iv_head)
        shadowOf(a).receiveResult(shadowOf(a).nextStartedActivityForResult.intent, Activity.RESULT_OK, pictureResult())
        listOf(R.id.et_nick_name, R.id.et_content, R.id.et_pass, R.id.et_re_pass).zip(listOf("n", "你好", "abc12345", "abc12345")).forEach { (id, t) -> sure.type(id, t) }
        // The network goes down only after the form is full, so the first request finish makes,
        // the avatar upload, fails and the screen stays.
        networkDown()
        sure.click(R.id.tv_finish)
        waitFor { toast() == "头像上传失败" }
        a.screen(R.id.registerSureFragment)
    }

    @Test
    fun smsLogin_wrongCodeRefused_unknownPhoneGoesOnToRegister() {
        val phone = registered("s")
        val a = openLogin()
        a.screen(R.id.loginFragment).requireView().click(R.id.tv_sms)
        val v = a.screen(R.id.loginBySmsFragment).requireView()
        v.click(R.id.tv_verify)
        // Tapping verify with no phone is refused at once.
        assertEquals("请输入手机号", toast())
        v.askCode(phone, R.id.et_phone, R.id.tv_verify, R.id.et_verify)
        val code = a.text(R.id.et_verify)
        v.type(R.id.et_verify, "x")
        v.click(R.id.tv_login)
        // A wrong code gives no toast to wait for, so settle() runs pending work before checking
        // that the activity has not finished.
        settle()
        assertFalse(a.isFinishing)
        v.type(R.id.et_verify, code)
        v.click(R.id.tv_login)
        waitFor { a.isFinishing }
        assertTrue(sp.getString(WavesConstant.TOKEN).isNotEmpty())

        // A phone never registered: its right SMS code leads to registerFragment instead of
        // finishing the activity.
        val stranger = freshPhone()
        val b = openLogin()
        b.screen(R.id.loginFragment).requireView().click(R.id.tv_sms)
        val w = b.screen(R.id.loginBySmsFragment).requireView()
        w.askCode(stranger, R.id.et_phone, R.id.tv_verify, R.id.et_verify)
        w.click(R.id.tv_login)
        b.screen(R.id.registerFragment)
    }

    @Test
    fun leavingLoginFinishesTheScreensThatSentTheGuest() {
        // The two ways to leave, tapping view fl on the login screen and pressing back; each pass
        // sets everything up again.
        for (leave in listOf<(LoginActivity) -> Unit>({ it.screen(R.id.loginFragment).requireView().click(R.id.fl) }, { it.onBackPressed() })) {
            // A plain activity put into App.list plays the screen that sent the guest to login.
            val guest = Robolectric.buildActivity(Activity::class.java).setup().get()
            App.list.add(guest)
            // A new MutableLiveData each pass, so the value the first pass leaves cannot satisfy
            // the second pass's check.
            UserInfoManager.jumpInfo = androidx.lifecycle.MutableLiveData()
            val a = openLogin()
            leave(a)
            shadowOf(android.os.Looper.getMainLooper()).idle()
            // Leaving must finish the login activity and the guest, empty App.list and set
            // jumpInfo to 0.
            assertTrue(a.isFinishing && guest.isFinishing && App.list.isEmpty())
            assertEquals(0, UserInfoManager.jumpInfo.value)
        }
    }

    @Test
    fun forgotPasswordSetsANewOne() {
        val phone = registered("f")
        val a = openLogin()
        a.screen(R.id.loginFragment).requireView().click(R.id.tv_forget)
        val forget = a.screen(R.id.forgetPassWordFragment) as ForgetPassWordFragment
        val v = forget.requireView()
        pickZone(v, "中国") { forget.datas.isNotEmpty() }
        v.click(R.id.tv_reset)
        assertEquals("请输入手机号", toast())
        v.askCode(phone, R.id.et_phone, R.id.tv_verify, R.id.et_verify)
        v.click(R.id.tv_reset)
        val r = a.screen(R.id.resetPassWordFragment).requireView()
        // Two different passwords show t_tap as soon as they are typed, and the reset tap is
        // refused with the mismatch toast.
        r.type(R.id.et_pass, "new12345")
        r.type(R.id.et_re_pass, "new12346")
        assertEquals(View.VISIBLE, r.findViewById<View>(R.id.t_tap).visibility)
        r.click(R.id.tv_reset)
        assertEquals("两次密码输入不一致,请重新输入", toast())
        r.type(R.id.et_re_pass, "new12345")
        r.click(R.id.tv_reset)
        // A matching pair returns to loginFragment, where only the new password is then used to
        // log in.
        a.screen(R.id.loginFragment)
        passwordLogin(a, phone, "new12345")
        waitFor { a.isFinishing }
    }
}
