package com.lannotor.waves.ui.home

import android.content.Intent
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayoutMediator
import com.lannotor.waves.App
import com.lannotor.waves.R
import com.lannotor.waves.adapter.PopPublishAdapter
import com.lannotor.waves.adapter.PopPublishTwoAdapter
import com.lannotor.waves.base.BaseFragment
import com.lannotor.waves.base.UpLoadPicViewModel
import com.lannotor.waves.base.VpPagerAdapter
import com.lannotor.waves.entity.CategoryEntity
import com.lannotor.waves.manager.UserInfoManager
import com.lannotor.waves.net.WavesConstant
import com.lannotor.waves.ui.forum.SelectPotionLeftAdapter
import com.lannotor.waves.ui.forum.SelectPotionRightAdapter
import com.lannotor.waves.ui.forum.TreeHoleActivity
import com.lannotor.waves.ui.login.LoginActivity
import com.lannotor.waves.utils.PopUtils
import com.lannotor.waves.utils.SPUtils
import kotlinx.android.synthetic.main.fragment_home.*
import kotlin.jvm.internal.Ref

/**
 * 首页：轮播图、热门帖子与热门视频两页、搜索框（跳到搜索标签）和发布入口
 */
class HomeFragment : BaseFragment() {

    // 发布弹窗的一级列表：学校社区在 0，其后是分类
    val categoryData = ArrayList<CategoryEntity.Category>()

    lateinit var homeViewModel: HomeViewModel

    // 发布弹窗里换了城市时为 true，CategoryInfoObserver 据此刷新已打开的弹窗而不是再开一个
    var isPopClick = false

    var cityId = App.cityId

    val fragments = arrayListOf<BaseFragment>(HomeHotPostFragment(), HomeHotVideoFragment())

    override fun getLayoutId(): Int = R.layout.fragment_home

    override fun initData() {
        homeViewModel = ViewModelProvider(this).get(HomeViewModel::class.java)
        vp.adapter = VpPagerAdapter(requireActivity(), fragments)
        TabLayoutMediator(tab, vp) { t, position -> t.text = if (position == 0) "热门" else "视频" }.attach()
        tv_location.text = App.city
        ViewModelProvider(this).get(UpLoadPicViewModel::class.java).bannerInfo(1, 1, 5).observe(this, BannerDataObserver(this))
        if (UserInfoManager.hasLogin()) {
            // Once a run the token is renewed, which checks it too; the answers of both go to the same observer.
            if (App.tokenRefresh) {
                App.tokenRefresh = false
                homeViewModel.refreshToken().observe(this, CheckTokenObserver)
            } else {
                homeViewModel.checkToken().observe(this, CheckTokenObserver)
            }
        }
        homeViewModel.aboutUs().observe(this, ConfigObserver)
    }

    override fun setListener() {
        tv_search.setOnClickListener(SearchClickListener)
        tv_tree_hole.setOnClickListener { startActivity(Intent(requireContext(), TreeHoleActivity::class.java)) }
        iv_publish.setOnClickListener {
            if (UserInfoManager.hasLogin()) {
                homeViewModel.schoolListInfo(cityId).observe(this, CategoryDataObserver(this))
            } else {
                startActivity(Intent(requireContext(), LoginActivity::class.java))
            }
        }
    }

    fun showPubLishPop() {
        // 与论坛发布相同：学校未认证（"0"）时先提示去认证
        if ("0" == SPUtils.getInstance().getString(WavesConstant.SCHOOLID)) {
            PopUtils.showVerify(ShowPubLishPopAction(this))
        } else {
            VerifySchoolObserver(ShowPubLishPopAction(this)).onChanged(null)
        }
    }

    private fun <T> ref(value: T) = Ref.ObjectRef<T>().apply { element = value }

    @Suppress("UNCHECKED_CAST")
    private fun any(cell: Ref.ObjectRef<*>) = cell as Ref.ObjectRef<Any?>

    fun showPublish(datas: ArrayList<CategoryEntity.Category>, function: (String, String, String) -> Unit) {
        val inflate = LayoutInflater.from(requireContext()).inflate(R.layout.pop_publish, null)
        val popWindow = ref<PopupWindow?>(PopupWindow(inflate, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true))
        val schoolId = ref("")
        val categoryId1 = ref("")
        val categoryId2 = ref("")
        val rc = ref<RecyclerView>(inflate.findViewById(R.id.rc))
        val confirm = ref<TextView>(inflate.findViewById(R.id.tv_confirm))
        val tv1 = ref<TextView>(inflate.findViewById(R.id.tv_1))
        val tv2 = ref<TextView>(inflate.findViewById(R.id.tv_2))
        val tv3 = ref<TextView>(inflate.findViewById(R.id.tv_3))
        val tvLocation = inflate.findViewById<TextView>(R.id.tv_current_city)
        val oneAdapter = ref(PopPublishAdapter())
        val twoAdapter = ref(PopPublishTwoAdapter())
        tvLocation.text = "${App.province} - ${App.city}"
        rc.element.layoutManager = GridLayoutManager(requireContext(), 4)
        rc.element.adapter = oneAdapter.element
        oneAdapter.element.setNewData(datas)
        oneAdapter.element.setOnItemClickListener(CategoryItemClickListener(any(oneAdapter), any(tv1), any(confirm), any(rc), any(twoAdapter), this, datas, any(schoolId), any(categoryId1), any(categoryId2), any(popWindow), function))
        twoAdapter.element.setOnItemClickListener(PublishTwoItemClickListener(tv2, tv3, twoAdapter, confirm, this, datas, schoolId, categoryId1, categoryId2, popWindow, function))
        tv1.element.setOnClickListener(PublishResetClickListener(confirm, rc, oneAdapter, tv2, tv3, this, datas, schoolId, categoryId1, categoryId2, popWindow, function))
        inflate.findViewById<View>(R.id.iv_close).setOnClickListener(PublishDismissClickListener(this, datas, schoolId, categoryId1, categoryId2, popWindow, function))
        tvLocation.setOnClickListener(LocationClickListener(any(ref(tvLocation)), any(oneAdapter), any(twoAdapter), this, datas, any(schoolId), any(categoryId1), any(categoryId2), any(popWindow), function))
        confirm.element.setOnClickListener {
            function(categoryId1.element, categoryId2.element, schoolId.element)
            popWindow.element?.dismiss()
            popWindow.element = null
        }
        // 选好分类（或学校）之前不能发布
        confirm.element.isClickable = false
        popWindow.element?.showAtLocation(requireView(), Gravity.CENTER, 0, 0)
    }

    fun showSelectLocation(function: (province: String, city: String) -> Unit) {
        val inflate = LayoutInflater.from(requireContext()).inflate(R.layout.pop_select_location, null)
        val leftAdapter = ref(SelectPotionLeftAdapter())
        val hotAdapter = ref(SelectPotionRightAdapter())
        val rightAdapter = ref(SelectPotionRightAdapter())
        // t1 是热门地区的标题，t2 是地区列表的标题
        val t1 = ref<TextView>(inflate.findViewById(R.id.tv_2))
        val t2 = ref<TextView>(inflate.findViewById(R.id.tv_1))
        inflate.findViewById<RecyclerView>(R.id.rl_left).layoutManager = LinearLayoutManager(requireContext())
        inflate.findViewById<RecyclerView>(R.id.rl_left).adapter = leftAdapter.element
        inflate.findViewById<RecyclerView>(R.id.rl_hot).layoutManager = GridLayoutManager(requireContext(), 2)
        inflate.findViewById<RecyclerView>(R.id.rl_hot).adapter = hotAdapter.element
        inflate.findViewById<RecyclerView>(R.id.rl_right).layoutManager = GridLayoutManager(requireContext(), 2)
        inflate.findViewById<RecyclerView>(R.id.rl_right).adapter = rightAdapter.element
        homeViewModel.area(1, 0, 0).observe(requireActivity(), SelectLocationResponseObserver<Any>(leftAdapter, t1, t2, rightAdapter, hotAdapter, this, function))
        leftAdapter.element.setOnItemClickListener(SelectLocationLeftItemClickListener(leftAdapter, t1, t2, rightAdapter, hotAdapter, this, function))
        hotAdapter.element.setOnItemClickListener(SelectLocationHotItemClickListener(leftAdapter, hotAdapter, this, function))
        rightAdapter.element.setOnItemClickListener(SelectLocationRightItemClickListener(leftAdapter, rightAdapter, this, function))
        inflate.findViewById<View>(R.id.cl_main).setOnClickListener(PopupDismissClickListener)
        PopUtils.popupWindow.contentView = inflate
        PopUtils.popupWindow.width = ViewGroup.LayoutParams.MATCH_PARENT
        PopUtils.popupWindow.height = ViewGroup.LayoutParams.MATCH_PARENT
        PopUtils.popupWindow.showAtLocation(requireView(), Gravity.CENTER, 0, 0)
    }

    // 换城市后重新取这个城市的学校和分类，结果经 CategoryInfoObserver 刷新打开的发布弹窗
    fun getAreaId(country: String, city: String) {
        homeViewModel.getAreaId(country, city).observe(this, Observer {
            if (it != null && it.code == 0) {
                cityId = it.data.city_id.toString()
                homeViewModel.schoolListInfo(cityId).observe(this, CategoryDataObserver(this))
            }
        })
    }
}
