/*
 * Shows one school's forum page. It reads school_id from the launching intent, loads the school's
 * name and image banner, then pages that school's posts into a RecyclerView with pull-to-refresh
 * and load-more. Each post is wrapped in a ForumPostEntity whose type picks its row layout. The
 * fields page, data and isHasMore are shared by the list request and the refresh callbacks. Clicks
 * lead to publishing (after login and a school check), post detail or web pages, user profiles,
 * like and unlike requests, or removing a row.
 */
package com.lannotor.waves.ui.forum

import android.Manifest
import android.content.Intent
import android.text.TextUtils
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.lannotor.waves.App
import com.lannotor.waves.R
import com.lannotor.waves.adapter.WavesBannerStringAdapter
import com.lannotor.waves.base.BaseActivity
import com.lannotor.waves.base.UpLoadPicViewModel
import com.lannotor.waves.manager.NoLinearLayoutManager
import com.lannotor.waves.manager.UserInfoManager
import com.lannotor.waves.net.WavesConstant
import com.lannotor.waves.ui.login.LoginActivity
import com.lannotor.waves.ui.mine.WebViewActivity
import com.lannotor.waves.ui.personcenter.OtherPersonalCenterActivity
import com.lannotor.waves.ui.personcenter.SelfPersonalCenterActivity
import com.lannotor.waves.ui.publish.PostDetailActivity
import com.lannotor.waves.ui.publish.PublishActivity
import com.lannotor.waves.utils.AdsUtils
import com.lannotor.waves.utils.PopUtils
import com.lannotor.waves.utils.SPUtils
import com.lannotor.waves.widget.EmptyView
import com.youth.banner.Banner
import com.youth.banner.indicator.RectangleIndicator
import kotlinx.android.synthetic.main.activity_school_forum.*

class SchoolForumActivity : BaseActivity() {

    lateinit var forumViewModel: ForumViewModel
    lateinit var upLoadPicViewModel: UpLoadPicViewModel
    var school_id: String = ""
    // Set after every successful page and read by the load-more listener to decide whether another
    // page is requested.
    var isHasMore = false

    // Created together with the activity from App.context; the location listener sets it to null
    // after the first usable fix, so later calls through it do nothing.
    var mLocationClient: AMapLocationClient? = AMapLocationClient(App.context)
    var mLocationOption: AMapLocationClientOption? = AMapLocationClientOption()
    var permissions = arrayOf(
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_WIFI_STATE,
        Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS
    )
    // Starts from App.cityId. getAreaId fills it only while it is empty, and it is sent with every
    // list request and publish intent.
    var city_id: String = App.cityId
    override fun setContentView(): Int {
        return R.layout.activity_school_forum
    }

    // Page numbers start at 1. Refresh resets this to 1, load-more increments it, and a failed
    // page above 1 rolls it back.
    var page = 1
    var data = arrayListOf<ForumPostEntity>()
    // The adapter is built over data, which the list callback clears or extends before calling
    // notifyDataSetChanged.
    var adapter = ForumSearchAdapter(data)
    // Both view models must be obtained before getSchoolInfo and getSchoolList run, because both
    // use forumViewModel.
    override fun init() {
        school_id = intent.getStringExtra("school_id").toString()
        upLoadPicViewModel = ViewModelProvider(this).get(UpLoadPicViewModel::class.java)
        forumViewModel = ViewModelProvider(this).get(ForumViewModel::class.java)
        rc_forum.layoutManager = NoLinearLayoutManager(this, RecyclerView.VERTICAL, false)
        rc_forum.adapter = adapter
        getSchoolInfo()
        getSchoolList()
    }

    private fun getSchoolInfo() {


        forumViewModel.schoolDetailInfo(school_id).observe(this, Observer {
            // A failed answer (no network, a server error) has no data and changes nothing.
            if (it.code != 0) return@Observer
            tv_name.text = it.data.school_info.name
            // images is one comma-separated string. "a.jpg,b.jpg" gives two slides and an
            // indicator; a single URL gives one slide with the indicator removed.
            var list = it.data.school_info.images.split(",").toList()
            // Slides advance every 3000 ms.
            banner.setLoopTime(3000)
            if (list.size > 1) {
                banner.setIndicator(RectangleIndicator(this))
            } else {
                banner.removeIndicator()
            }
            (banner as Banner<*, WavesBannerStringAdapter>).setAdapter(WavesBannerStringAdapter(list))
            banner.start()
        })


    }

    // Waits for the first fix that carries a non-empty country, passes country and city to
    // getAreaId, then stops and drops the client so no further fixes act. Fixes without a country
    // are ignored and location keeps running.
    private fun startLocation() {
        val locationListener = AMapLocationListener { amapLocation ->
            if (null != amapLocation) {
                if (amapLocation.getCountry() != null && amapLocation.getCountry().length > 0) {
                    amapLocation.getCountry()?.let { getAreaId(it,amapLocation.city) }
                    mLocationClient?.stopLocation()
                    mLocationClient = null
                }
            }
        }
        mLocationClient?.setLocationListener(locationListener)
        //开始定位
        mLocationClient?.startLocation()

    }

    private fun getAreaId(country: String,city:String) {
        // Returns early when a city is already known, so a preset or resolved city_id is never
        // overwritten.
        if (!TextUtils.isEmpty(city_id))return
        forumViewModel.getAreaId(country,city).observe(this,{
            if (it != null) {
                if (it.code == 0) {
                    city_id = it.data.city_id.toString()
                    // Reloads the list at the current page, now filtered by the resolved city.
                    getSchoolList()
                }
            }
        })
    }

    override fun onResume() {
        super.onResume()
    }
    private fun getSchoolList() {

        // Requests the current page for city_id and school_id. On success page 1 replaces all rows
        // and later pages append; a null answer changes nothing.
        forumViewModel.forumList("4", city_id, school_id = school_id, page = page).observe(this, Observer {
            if (it != null) {
                if (it.code == 0) {
                    if (page == 1) {
                        data.clear()
                    }
                    // A banner flag wins over cover count. Otherwise 3 or more covers gives
                    // THREE, 1 or 2 gives LEFTTEXTRIGHTPIC, and 0 gives ALLTEXT.
                    it.data.posts_list.data.forEach {
                        if (it.isbanner == 1) {
                            data.add(ForumPostEntity(ForumPostEntity.BANNER, it))
                        } else if (it.covers.size >= 3) {
                            data.add(ForumPostEntity(ForumPostEntity.THREE, it))
                        } else if (it.covers.size in 1..2) {
                            data.add(ForumPostEntity(ForumPostEntity.LEFTTEXTRIGHTPIC, it))
                        } else {
                            data.add(ForumPostEntity(ForumPostEntity.ALLTEXT, it))
                        }
                    }
                    // Compared once this page's rows are set, so adapter.data.size counts them.
                    isHasMore = it.data.posts_list.total > adapter.data.size
                    // The empty view is set only when no row exists after this page is handled.
                    if (data.size == 0) {
                        adapter.setEmptyView(EmptyView(this).apply { setEmptyText("暂无数据") })
                    }
                    adapter.notifyDataSetChanged()
                } else if (page > 1) {
                    // A failed page is asked for again by the next load-more.
                    page--
                }
            }
            // Both finish calls run for every answer, including failures and null, so neither the
            // header nor the footer stays spinning.
            refresh.finishLoadMore()
            refresh.finishRefresh()
        })
    }


    override fun setListener() {
        super.setListener()
        refresh.setOnRefreshListener {
            page = 1
            getSchoolList()
        }
        // Without more data the footer switches to its no-more state and page stays unchanged.
        refresh.setOnLoadMoreListener {
            if (isHasMore) {
                page++
                getSchoolList()
            } else {
                refresh.finishLoadMoreWithNoMoreData()
            }
        }


        fab.setOnClickListener {
            // A stored school id other than "0" goes straight to publishing; "0" first shows the
            // verify popup.
            var ifExite = SPUtils.getInstance().getString(WavesConstant.SCHOOLID).toString()
            if (UserInfoManager.hasLogin()) {
                if (ifExite !="0") {
                    startActivity(
                        Intent(this, PublishActivity::class.java).putExtra("type", 2).putExtra("city_id", city_id).putExtra("school_id", school_id)
                    )
                } else {

                    PopUtils.showVerify {
                        UserInfoManager.verifySchool().observe(this, {
                            // Publishing opens when verifySchool reports null or any non-zero
                            // value; a 0 result leaves the user on this page.
                            if (it == null || it != 0) {
                                startActivity(
                                    Intent(
                                        this@SchoolForumActivity,
                                        PublishActivity::class.java
                                    ).putExtra("type", 2).putExtra("city_id", city_id).putExtra("school_id", school_id)
                                )
                            }

                        })
                    }
                }

            } else {
                startActivity(Intent(this, LoginActivity::class.java))
            }
        }

        toolbar.setNavigationOnClickListener { finish() }
        // A banner row with posts_id 0 opens its url in WebViewActivity, and does nothing if that
        // url is empty. Every other row opens PostDetailActivity.
        adapter.setOnItemClickListener { _, _, position ->
            if (adapter.data[position]?.type == ForumPostEntity.BANNER && adapter.data[position]?.datas?.posts_id==0) {
                if (!TextUtils.isEmpty(adapter.data[position]?.datas?.url)){
                    startActivity(
                        Intent(this, WebViewActivity::class.java)
                            .putExtra("url", adapter.data[position]?.datas?.url)
                    )
                }
            }else{
                // Adds this activity to the app-wide App.list before the detail page starts.
                App.list.add(this)
                // banner entries open the post they point to, ordinary entries open themselves
                startActivity(
                    Intent(this, PostDetailActivity::class.java)
                        .putExtra("id", (if (adapter.data[position]?.type == ForumPostEntity.BANNER) adapter.data[position]?.datas?.posts_id else adapter.data[position]?.datas?.id).toString())
                )
            }

        }
        adapter.setOnItemChildClickListener { _, view, position ->
            when (view.id) {
                R.id.c_personal_info -> {
                    var ifMyselfInfo =
                        SPUtils.getInstance().getString(WavesConstant.USERID)
                    // The stored user id is compared as a string with the post author's user_id. A
                    // match opens the user's own profile; otherwise the author's id is passed to
                    // the other-profile page.
                    if (ifMyselfInfo == adapter.data[position]?.datas?.user_id.toString()) {
                        startActivity(Intent(this, SelfPersonalCenterActivity::class.java))
                    } else {
                        startActivity(
                            Intent(this, OtherPersonalCenterActivity::class.java)
                                .putExtra("id", adapter.data[position]?.datas?.user_id.toString())
                        )
                    }

                }
                R.id.iv_dianzan -> {
                    val mPost = adapter.data[position]?.datas
                    if (mPost != null) {
                        // Only a successful response updates the row locally, with no list reload.
                        // For example, a like turns islike 0 into 1 and like_num 5 into 6, and
                        // unlike reverses it.
                        if (mPost.islike == 0) {
                            forumViewModel.like(mPost.id.toString())
                                .observe(this, androidx.lifecycle.Observer {
                                    if (it.code == 0) {
                                        mPost.islike = 1
                                        mPost.like_num = mPost.like_num + 1
                                        adapter.notifyDataSetChanged()
                                    }
                                })
                        } else {
                            forumViewModel.unlike(mPost.id.toString())
                                .observe(this, androidx.lifecycle.Observer {
                                    if (it.code == 0) {
                                        mPost.islike = 0
                                        mPost.like_num = mPost.like_num - 1
                                        adapter.notifyDataSetChanged()
                                    }
                                })
                        }
                    }
                }
                R.id.iv_close -> {
                    // The post id is handed to AdsUtils.update, and the row is then removed
                    // locally at the clicked position without reloading the page.
                    AdsUtils.update(adapter.data[position]?.datas?.id.toString())
                    adapter.data.removeAt(position)
                    adapter.notifyDataSetChanged()
                }
            }
        }
    }
}
