/*
 * Runs the forum screen. A horizontal tab strip of categories switches a three-page ViewPager2,
 * and the fragment also finds the user's city, loads that city's schools, and opens popups for
 * reordering categories, choosing a location and choosing where to publish. Location flows from
 * onResume through the permission request into startLocation. Its first usable fix calls
 * getAreaId, which stores the city id and calls getSchool, which posts the school list through
 * WaveViewModelManager. Province, city and city id are kept both in fields and in App, so values
 * resolved here outlive the fragment. initData must run before anything that reads forumViewModel.
 */
package com.lannotor.waves.ui.forum

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.gyf.immersionbar.ImmersionBar
import com.lannotor.waves.App
import com.lannotor.waves.R
import com.lannotor.waves.adapter.PopPublishAdapter
import com.lannotor.waves.adapter.PopPublishTwoAdapter
import com.lannotor.waves.base.BaseFragment
import com.lannotor.waves.base.VpPagerAdapter
import com.lannotor.waves.entity.AreaIdEntity
import com.lannotor.waves.entity.CategoryEntity
import com.lannotor.waves.manager.CenterLayoutManager
import com.lannotor.waves.manager.RecycleViewHelper
import com.lannotor.waves.manager.WaveViewModelManager
import com.lannotor.waves.net.BaseResponse
import com.lannotor.waves.utils.DPUtil
import com.lannotor.waves.utils.PopUtils
import kotlin.jvm.internal.Ref

/**
 * Tab clicks post the chosen category to WaveViewModelManager before changing page, and the popups
 * report the user's choice back through the callback each show method is given.
 */
class ForumFragment : BaseFragment() {
    /**
     * Scoped to the activity in initData, so it is shared with other fragments of that activity;
     * getSchool, getAreaId, getCategoryInfo and showSelectLocation all fail if called before
     * initData sets it.
     */
    lateinit var forumViewModel: ForumViewModel

    /**
     * Starts from App.cityId and is replaced, together with App.cityId, when getAreaId gets a
     * successful answer.
     */
    var cityId = App.cityId

    /**
     * Requested with code 1 on the first resume and again from onRequestPermissionsResult when the
     * repeat condition holds.
     */
    var permissions = arrayOf(
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_WIFI_STATE,
        Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS
    )

    /**
     * Built on first use; its currentPosition is the selected tab, which the click handler updates
     * and showPublish reads to choose its starting grid.
     */
    val topadapter by lazy {
        ForumTopAdapter()
    }
    /**
     * getSchool writes the school list into element 0 only when this list already has an element;
     * nothing in this class adds to it.
     */
    val categoryData = arrayListOf<CategoryEntity.Category>()

    /**
     * Falls back to an empty string when App has no value; the location callback later replaces it
     * with the fix's country, and showPublish shows it beside the city.
     */
    var province: String = App.province ?: ""
    var city = App.city ?: ""

    /**
     * Page order is fixed: tab 0 shows page 0, tab 1 shows page 1, and every tab from 2 on shares
     * page 2.
     */
    var fragments =
        arrayListOf<BaseFragment>(
            ForumSchoolFragment(), ForumTiaosaoFragment(),
            ForumForumFragment()
        )

    /**
     * Shared by reference with schoolInfo and with any observer that received it from getSchool,
     * so clearing it there changes all of them at once.
     */
    var son = arrayListOf<CategoryEntity.Category.SonCategory>()
    /**
     * Uses id -1 and the same name as the first tab inserted by getCategoryInfo.
     */
    var schoolInfo =
        CategoryEntity.Category(-1, "", "学校社区", son)

    /**
     * One window reused by every drag call and dismissed in onPause; the location popup uses
     * PopUtils' window instead.
     */
    var popupWindow = PopupWindow()

    /**
     * These three values are passed unchanged to forumViewModel.area, starting at 1, 0 and 0.
     */
    var level = 1
    var pid = 0
    var recommend = 0


    override fun getLayoutId(): Int {
        return R.layout.fragment_forum
    }

    /**
     * Resets earlier settings, then lays out full screen with a white status bar whose icons
     * switch for dark mode automatically.
     */
    override fun initImmersionBar() {
        ImmersionBar.with(this).reset()
            .fullScreen(true)
            .autoDarkModeEnable(true)
            .statusBarColor(R.color.white).keyboardEnable(false)
            .navigationBarEnable(false)
            .init()

    }

    override fun setListener() {
        super.setListener()
        // The location, publish and popup buttons get helper listeners that hold this fragment.
        requireView().findViewById<TextView>(R.id.tv_location).setOnClickListener(LocationClickListener(this))
        requireView().findViewById<TextView>(R.id.tv_permission).setOnClickListener {
            goToAppSetting()
        }

        requireView().findViewById<ImageView>(R.id.iv_publish).setOnClickListener(PublishButtonListener(this))

        requireView().findViewById<FrameLayout>(R.id.fl).setOnClickListener(PopupButtonListener(this))



        // Selecting a tab scrolls it into view and switches the page; categories from tab 1 on are
        // posted first so the page can load them.
        topadapter.setOnItemClickListener { _, _, position ->
            if (topadapter.currentPosition == position) return@setOnItemClickListener
            topadapter.currentPosition = position
            // CenterLayoutManager handles the scroll; a fresh RecyclerView.State is passed because
            // none is kept here.
            requireView().findViewById<RecyclerView>(R.id.rc_top).layoutManager?.smoothScrollToPosition(
                requireView().findViewById(R.id.rc_top),
                RecyclerView.State(),
                position
            )
            if (position == 0) {
                requireView().findViewById<ViewPager2>(R.id.vp).currentItem = 0
            } else if (position == 1) {
                // After getCategoryInfo, tab 1 is the inserted entry, so this posts ["-2", empty
                // list] before showing page 1.
                WaveViewModelManager.tiaosao.postValue(
                    arrayListOf(
                        topadapter.data[position].id.toString(),
                        topadapter.data[position].son_category

                    )
                )
                requireView().findViewById<ViewPager2>(R.id.vp).currentItem = 1
            } else {
                // Any tab from 2 on posts its server id and sub-categories; page 2 is reused, so
                // the post is what tells it which category to show.
                WaveViewModelManager.formalForum.postValue(
                    arrayListOf(
                        topadapter.data[position].id.toString(),
                        topadapter.data[position].son_category

                    )
                )
                requireView().findViewById<ViewPager2>(R.id.vp).currentItem = 2
            }

        }

    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permission: Array<out String>,
        grantResults: IntArray
    ) {
        // -1 is the platform's denied code. The request is repeated only when more than one
        // permission is denied and the system may still ask (not denied for good). Otherwise
        // location starts anyway.
        if (grantResults.filter { it == PackageManager.PERMISSION_DENIED }.size > 1 && permission.any { shouldShowRequestPermissionRationale(it) }) {
            // With four permissions asked, two denials give a count of 2 and ask again; one denial
            // goes straight to startLocation.
            requestPermissions(permissions, 1)
        } else {
            startLocation()
        }

    }


    /**
     * Opens this app's page in system settings so the user can grant location by hand; NEW_TASK
     * lets the intent start from any context.
     */
    private fun goToAppSetting() {

        val intent = Intent()

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

        // Every SDK level is either at least GINGERBREAD or at most FROYO, so exactly one branch
        // fills the intent before it starts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {

            intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"

            intent.data = Uri.fromParts("package", requireActivity().packageName, null)

        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {

            intent.action = Intent.ACTION_VIEW

            intent.setClassName("com.android.settings", "com.android.setting.InstalledAppDetails")

            intent.putExtra("com.android.settings.ApplicationPkgName", requireActivity().packageName)

        }

        requireContext().startActivity(intent)

    }


    /**
     * Loads the schools for App.cityId, which getAreaId sets just before calling this.
     */
    private fun getSchool() {
        // son is schoolInfo's list itself: it is emptied, then filled with the city's schools.
        forumViewModel.schoolListInfo(App.cityId).observe(this,
            Observer { t ->
                // A failed answer (no network, a server error) has no data and changes nothing.
                if (t.code != 0) return@Observer
                // Cleared only once a successful answer arrives, so a failed request keeps the
                // previous schools.
                son.clear()
                t.data.school_list.forEach {
                    son.add(
                        CategoryEntity.Category.SonCategory(
                            it.id,
                            it.image,
                            it.name
                        )
                    )
                }

                if (categoryData.size > 0){
                    categoryData[0].son_category = son
                }

                // Tells listeners to reload the forum and hands them the refreshed school list.
                WaveViewModelManager.refreshForum.postValue(true)
                WaveViewModelManager.publish.postValue(son)
            })
    }


    /**
     * Turns a country and city name into the server's city id; each call adds a new observer tied
     * to this fragment's lifecycle.
     */
    internal fun getAreaId(country: String, city: String) {

        forumViewModel.getAreaId(country, city).observe(this,
            Observer<BaseResponse<AreaIdEntity>> { t ->
                t?.let {
                    if (it.code == 0) {
                        // Kept as text because getSchool and App both use the string form.
                        cityId = it.data.city_id.toString()
                        App.cityId = cityId
                        getSchool()
                    }

                }
            })

    }

    /**
     * Kept across resumes so startLocation and onDestroyView can release the previous client.
     */
    var mLocationClient: AMapLocationClient? = null
    var mLocationOption: AMapLocationClientOption? = null

    /**
     * Returns at once once App.province holds any value, so after the first successful fix later
     * resumes never start location again.
     */
    private fun startLocation() {
        if (!TextUtils.isEmpty(App.province)) {
            return
        }

        // A client left by an earlier resume is released before a new one starts.
        mLocationClient?.onDestroy()
        mLocationClient = AMapLocationClient(App.context)
        mLocationOption = AMapLocationClientOption()

        //设置定位参数AMapLocationClientOption
        mLocationOption?.interval = 60000L
        //设置定位监听
        mLocationClient?.setLocationListener(object : AMapLocationListener {
            override fun onLocationChanged(location: AMapLocation?) {
                // Fixes with no country are skipped and the client keeps running until one has it.
                if (location?.country?.isNotEmpty() == true) {
                    // The country of the fix is what is stored as province, both here and in App.
                    province = location.country
                    city = location.city
                    App.province = province
                    App.city = city
                    App.nowprovince = province
                    App.nowcity = city
                    // Runs on a fix that may arrive later, so it needs this fragment's view to
                    // still exist; onDestroyView destroys the client to keep that true.
                    requireView().findViewById<TextView>(R.id.tv_location).text = location.city
                    requireView().findViewById<TextView>(R.id.tv_permission).visibility = View.GONE
                    location.country?.let { getAreaId(it, location.city) }
                    // One usable fix is enough; stopping here ends the periodic updates.
                    mLocationClient?.stopLocation()
                }

            }
        })

        //启动定位
        mLocationClient?.let {
            //设置定位参数AMapLocationClientOption
            it.setLocationOption(mLocationOption)
            // Stopping first makes the start apply the option just set even if the client was
            // running.
            it.stopLocation()
            it.startLocation()
        }
    }


    /**
     * Set on the first resume so the permission request is made only once per fragment instance.
     */
    var isAsked = false
    override fun onResume() {
        super.onResume()
        // Permissions are requested on the first resume only: the request itself pauses and
        // resumes the fragment. Later resumes start location themselves.
        if (isAsked) {
            startLocation()
        } else {
            isAsked = true
            requestPermissions(permissions, 1)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The location callback writes to this view, so its client goes with it.
        mLocationClient?.onDestroy()
    }

    override fun initData() {
        super.initData()
        //获取到ViewPager2控件
        requireView().findViewById<ViewPager2>(R.id.vp).isUserInputEnabled = false
        requireView().findViewById<ViewPager2>(R.id.vp).animation = null

        //设置适配器
        requireView().findViewById<ViewPager2>(R.id.vp).adapter = VpPagerAdapter(
            requireActivity(), fragments
        )
        // The activity's provider hands back the same ForumViewModel for every fragment in that
        // activity.
        forumViewModel = ViewModelProvider(requireActivity()).get(ForumViewModel::class.java)

        // The fallback text appears only when App.city is null; an empty string is shown as empty.
        requireView().findViewById<TextView>(R.id.tv_location).text = App.city ?: "定位服务尚未开启"

        // The settings hint shows only for an empty string; a null city goes to the else branch
        // and hides it.
        if (App.city == "") {
            requireView().findViewById<TextView>(R.id.tv_permission).visibility = View.VISIBLE
        } else {
           requireView().findViewById<TextView>(R.id.tv_permission).visibility = View.GONE
        }

        // Horizontal strip that scrolls the chosen tab toward the center and never scrolls
        // vertically.
        requireView().findViewById<RecyclerView>(R.id.rc_top).layoutManager =
            object : CenterLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false) {
                override fun canScrollVertically(): Boolean {
                    return false
                }
            }
        requireView().findViewById<RecyclerView>(R.id.rc_top).adapter = topadapter

        // The tab strip is filled only after the adapter and layout manager above are set.
        getCategoryInfo()


    }

    /**
     * Loads the server categories and builds the tab list from them.
     */
    private fun getCategoryInfo() {
        forumViewModel.categoryInfo().observe(this,
            Observer { t ->
                // A failed answer (no network, a server error) has no data and changes nothing.
                if (t.code != 0) return@Observer
                // Inserting the two local tabs shifts each server category up by two: with five
                // from the server, there are seven tabs and server item k sits at tab k + 2.
                val temp = t.data.category_list as ArrayList<CategoryEntity.Category>
                temp.add(
                    0, CategoryEntity.Category(
                        -1, "", "学校社区",
                        arrayListOf()
                    )
                )

                temp.add(
                    1, CategoryEntity.Category(
                        -2, "", "跳骚市场",
                        arrayListOf()
                    )
                )

                // Replaces every tab; currentPosition is not reset here, so the earlier selection
                // index stays.
                topadapter.setNewData(temp)
                // Always returns to the school page after a reload.
                requireView().findViewById<ViewPager2>(R.id.vp).currentItem = 0
            })
    }

    override fun onPause() {
        super.onPause()
        // Dismisses only this fragment's window; the PopUtils window used by showSelectLocation
        // stays open.
        popupWindow.dismiss()
    }

    /**
     * Shows the categories in a draggable four-column grid and passes the reordered list to
     * function whenever DragListener reports a move.
     */
    fun drag(
        downView: View,
        categoryData: ArrayList<CategoryEntity.Category>,
        function: (newData: ArrayList<CategoryEntity.Category>) -> Unit
    ) {

        // Inflated without a parent, using the current activity for the inflater.
        val inflate = LayoutInflater.from(App.currentActivity)
            .inflate(R.layout.pop_edit_category, null)

        val rc = inflate.findViewById<RecyclerView>(R.id.rc_edit_category)

        val adapter = ForumTopEditAdapter()
        rc.layoutManager = GridLayoutManager(inflate.context, 4)
        rc.adapter = adapter
        adapter.setNewData(categoryData)
        // RecycleViewHelper wires drag support to this adapter; attacthRecycle must run before the
        // listener can receive moves.
        val helper = RecycleViewHelper(adapter)
        helper.attacthRecycle(rc)
        helper.setmOnDragListener(DragListener(
            categoryData
        ) {
            function(it)
        })


        // Replaces the shared window's content, so a second call shows the new grid in the same
        // window.
        popupWindow.contentView = inflate
        popupWindow.isClippingEnabled = true
        // Full screen width, height wrapping the grid, shown below the fl frame.
        popupWindow.width = (DPUtil.screenWidth(App.context))
        popupWindow.height = (ViewGroup.LayoutParams.WRAP_CONTENT)
        popupWindow.showAsDropDown(requireView().findViewById<FrameLayout>(R.id.fl), 0, 0, Gravity.CENTER)
    }

    /**
     * Shows a full-screen picker with a list on the left and two-column grids for the chosen area
     * and hot areas; any pick is sent to function as province and city.
     */
    fun showSelectLocation(function: (p: String, c: String) -> Unit) {
        val inflate = LayoutInflater.from(App.currentActivity)
            .inflate(R.layout.pop_select_location, null)
        val currentCity = inflate.findViewById<TextView>(R.id.tv_current_city)
        // The top row shows the last located city; tapping it returns App.nowprovince and
        // App.nowcity and closes the popup.
        currentCity.text = App.nowcity
        val left = inflate.findViewById<RecyclerView>(R.id.rl_left)
        val hot = inflate.findViewById<RecyclerView>(R.id.rl_hot)
        val right = inflate.findViewById<RecyclerView>(R.id.rl_right)
        val tv_hot = inflate.findViewById<TextView>(R.id.tv_2)
        val tv_province = inflate.findViewById<TextView>(R.id.tv_1)
        left.layoutManager = LinearLayoutManager(App.context, LinearLayoutManager.VERTICAL, false)
        val leftAdapter = SelectPotionLeftAdapter()
        left.adapter = leftAdapter

        right.layoutManager = GridLayoutManager(App.context, 2)
        val rightAdapter = SelectPotionRightAdapter()
        right.adapter = rightAdapter

        hot.layoutManager = GridLayoutManager(App.context, 2)
        val hotAdapter = SelectPotionRightAdapter()
        hot.adapter = hotAdapter

        // Observed with the activity's lifecycle, so each call adds an observer that stays
        // registered while the activity lives, not just while this view does.
        forumViewModel.area(level, pid, recommend).observe(requireActivity(),
            SelectLocationObserver(ref(leftAdapter), ref(tv_province), ref(tv_hot), ref(rightAdapter), ref(hotAdapter), this, function)
           )

        // Each listener gets its own Ref holders around the same adapters and views, so they all
        // act on the same widgets.
        leftAdapter.setOnItemClickListener(
            SelectLocationItemClickListener(ref(leftAdapter), ref(tv_province), ref(tv_hot), ref(rightAdapter), ref(hotAdapter), this, function))
        currentCity.setOnClickListener {
            function(App.nowprovince,App.nowcity)
            PopUtils.popupWindow.dismiss()
        }
        hotAdapter.setOnItemClickListener(LocationHotItemClickListener(ref(leftAdapter), ref(hotAdapter), this, function))


        rightAdapter.setOnItemClickListener(LocationRightItemClickListener(ref(leftAdapter), ref(rightAdapter), this, function))



        inflate.findViewById<ConstraintLayout>(R.id.cl_main).setOnClickListener(ForumFragmentLocationDismissClickListener)
        // Uses the shared PopUtils window, which the listeners close through PopUtils.popupWindow
        // too.
        PopUtils.popupWindow.contentView = inflate
        PopUtils.popupWindow.animationStyle = R.style.anim_menu_bottombar
        PopUtils.popupWindow.width = (DPUtil.screenWidth(App.context))
        // Covers the whole screen and slides in with the bottom bar animation.
        PopUtils.popupWindow.height = (DPUtil.screenHeight(App.context))
        //传入参考View 和偏移量
        PopUtils.popupWindow.showAtLocation(inflate, Gravity.CENTER, 0, 0)


    }


    /**
     * Wraps a value in a fresh Ref.ObjectRef; the object inside is shared, but each call makes a
     * separate holder.
     */
    private fun <T> ref(element: T) = Ref.ObjectRef<T>().also { it.element = element }

    //适配全面屏
    fun fitPopupWindowOverStatusBar(mPopupWindow: PopupWindow?, needFullScreen: Boolean) {
        // On Lollipop and later, sets PopupWindow's private mLayoutInScreen field by reflection so
        // the popup is laid out over the full screen; if the field is missing or cannot be
        // written, the error is printed and the window keeps its default layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                val mLayoutInScreen = PopupWindow::class.java.getDeclaredField("mLayoutInScreen")
                mLayoutInScreen.setAccessible(needFullScreen)
                mLayoutInScreen.set(mPopupWindow, java.lang.Boolean.valueOf(needFullScreen))
            } catch (e1: NoSuchFieldException) {
                e1.printStackTrace()
            } catch (e1: IllegalAccessException) {
                e1.printStackTrace()
            }

        }
    }

    /**
     * Shows the publish popup where the user picks a top category, a sub-category and a school;
     * confirm returns them to function in the order category, sub-category, school.
     */
    fun showPublish(
        datas: ArrayList<CategoryEntity.Category>,
        function: (s: String, s2: String, s3: String) -> Unit
    ) {


        //弹窗与选择结果由下方各监听器共享修改
        val popWindow = Ref.ObjectRef<PopupWindow>()
        popWindow.element = PopupWindow()

        // All three start empty, so confirming before choosing anything passes three empty
        // strings.
        val categoryId1 = Ref.ObjectRef<String>()
        categoryId1.element = ""
        val categoryId2 = Ref.ObjectRef<String>()
        categoryId2.element = ""
        val schoolId = Ref.ObjectRef<String>()
        schoolId.element = ""

        //利用layoutInflater获得View
        val inflate = LayoutInflater.from(App.currentActivity)
            .inflate(R.layout.pop_publish, null)
        val rc = inflate.findViewById<RecyclerView>(R.id.rc)
        val confirm = inflate.findViewById<TextView>(R.id.tv_confirm)

        val tvLocation = inflate.findViewById<TextView>(R.id.tv_current_city)
        // Shows the values the location callback stored, or empty strings around the dash before
        // any fix.
        tvLocation.text = "$province - $city"

        val adapter = PopPublishAdapter()
        adapter.setNewData(datas)
        val adapterLeft = PopPublishTwoAdapter()

        tvLocation.setOnClickListener(PublishLocationClickListener(
            ref(tvLocation),
            ref(adapterLeft),
            this,
            datas,
            categoryId1,
            schoolId,
            categoryId2,
            popWindow,
            function
        ))


        val tvOpenPermission = inflate.findViewById<TextView>(R.id.tv_open_permission)
        if (tvLocation.text.contains("-")) {
            tvOpenPermission.visibility = View.GONE
        } else {
            tvOpenPermission.visibility = View.VISIBLE
        }
        tvOpenPermission.setOnClickListener {
            goToAppSetting()
        }


        val tv1 = inflate.findViewById<TextView>(R.id.tv_1)
        val tv2 = inflate.findViewById<TextView>(R.id.tv_2)
        val tv3 = inflate.findViewById<TextView>(R.id.tv_3)
        val iv = inflate.findViewById<ImageView>(R.id.iv_close)

        // Four columns, shared by the top-level grid and the sub-category grid, which swap
        // adapters on this one view.
        rc.layoutManager = GridLayoutManager(App.currentActivity, 4)
        // Positions 0 and 1 (school, market) show the top-level grid. From position 2 on, datas
        // (the school entry, then the forum categories) is indexed one below the tab.
        if (topadapter.currentPosition >= 2) {
            rc.adapter = adapterLeft
            // With tab 3 selected this reads datas[2], preselects its id as the first category and
            // opens straight on its sub-categories.
            categoryId1.element = datas[topadapter.currentPosition - 1].id.toString()
            tv1.text = datas[topadapter.currentPosition - 1].name
            adapterLeft.setNewData(datas[topadapter.currentPosition - 1].son_category)
        } else {
            // Tabs 0 and 1 start on the full category grid, labeled with the first tab's name.
            tv1.text = topadapter.data[0].name
            rc.adapter = adapter
            adapter.setNewData(datas)
        }


        // All publish listeners receive the same three id holders and window holder, so a choice
        // made in one is seen by the others and by confirm.
        adapter.setOnItemClickListener(
            PublishCategoryClickListener(
                ref(adapter), ref(tv1), ref(confirm),
                ref(rc), ref(adapterLeft), this, datas, categoryId1, schoolId, categoryId2, popWindow, function
            )
        )

        adapterLeft.setOnItemClickListener(
            PublishSonCategoryClickListener(
                ref(tv2),
                ref(tv3),
                ref(adapterLeft),
                ref(confirm),
                this,
                datas,
                categoryId1,
                schoolId,
                categoryId2,
                popWindow,
                function
            )
        )



        tv1.setOnClickListener(PublishResetClickListener(ref(confirm),
            ref(rc),
            ref(adapter),
            ref(tv2),
            ref(tv3),
            this,
            datas,
            categoryId1,
            schoolId,
            categoryId2,
            popWindow,
            function))

        iv.setOnClickListener(PublishDismissClickListener(
            this,
            datas,
            categoryId1,
            schoolId,
            categoryId2,
            popWindow,
            function)
        )

        confirm.setOnClickListener {
            // Sends whatever the listeners have stored so far, then drops the window so the other
            // listeners find none.
            function(categoryId1.element, categoryId2.element, schoolId.element)
            popWindow.element?.dismiss()
            popWindow.element = null
        }

        // Holder was filled just above, so the popup is always configured and shown here.
        popWindow.element?.let {
            it.contentView = inflate
            it.isOutsideTouchable = true
            it.animationStyle = R.style.anim_menu_bottombar
            it.width = (ViewGroup.LayoutParams.MATCH_PARENT)
            it.height = (ViewGroup.LayoutParams.MATCH_PARENT)
            // Must run before showAtLocation so the full-screen layout applies when the window
            // opens.
            fitPopupWindowOverStatusBar(it, true)
            it.showAtLocation(inflate, Gravity.CENTER, 0, 0)

        }


    }

}
