/*
 * Drives a search screen that starts on a grid of hot keywords plus an optional ad banner, and
 * switches to a result area once a keyword is tapped or a query is submitted. The result area has
 * a row of top tabs built from the category request: position 0 lists schools, position 1 lists
 * market posts through tiaoAdapter, later positions list forum posts for that category, and
 * currentPosition -1 means plain keyword results. The shared fields page, isHasMore, tiaoSaoId,
 * category_id_1, category_id_2 and searchName record what the list shows, so pull-to-refresh and
 * load-more can repeat the same request with another page. Subcategory picks arrive through
 * WaveViewModelManager.secondCategory, and a location lookup on resume fills cityId, which forum
 * and market requests send.
 */
package com.lannotor.waves.ui.search

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.PopupWindow
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.bumptech.glide.Glide
import com.gyf.immersionbar.ImmersionBar
import com.lannotor.waves.App
import com.lannotor.waves.R
import com.lannotor.waves.adapter.SearchHotAdapter
import com.lannotor.waves.base.BaseFragment
import com.lannotor.waves.entity.CategoryEntity
import com.lannotor.waves.entity.PostEntity
import com.lannotor.waves.entity.SearchHotEntity
import com.lannotor.waves.manager.CenterLayoutManager
import com.lannotor.waves.manager.NoGridLayoutManager
import com.lannotor.waves.manager.RecycleViewHelper
import com.lannotor.waves.manager.UserInfoManager
import com.lannotor.waves.manager.WaveViewModelManager
import com.lannotor.waves.net.WavesConstant
import com.lannotor.waves.ui.forum.ForumBannerAdapter
import com.lannotor.waves.ui.forum.ForumCarAdapter
import com.lannotor.waves.ui.forum.ForumPostEntity
import com.lannotor.waves.ui.forum.ForumSearchAdapter
import com.lannotor.waves.ui.forum.ForumTopAdapter
import com.lannotor.waves.ui.forum.ForumTopEditAdapter
import com.lannotor.waves.ui.forum.ForumViewModel
import com.lannotor.waves.ui.forum.SchoolForumActivity
import com.lannotor.waves.ui.forum.SelectPotionSchoolAdapter
import com.lannotor.waves.ui.login.LoginActivity
import com.lannotor.waves.ui.mine.WebViewActivity
import com.lannotor.waves.ui.personcenter.OtherPersonalCenterActivity
import com.lannotor.waves.ui.personcenter.SchoolViewModel
import com.lannotor.waves.ui.personcenter.SelfPersonalCenterActivity
import com.lannotor.waves.ui.publish.PostDetailActivity
import com.lannotor.waves.utils.AdsUtils
import com.lannotor.waves.utils.DPUtil
import com.lannotor.waves.utils.SPUtils
import com.lannotor.waves.utils.ToastUtils
import com.lannotor.waves.widget.EmptyView
import com.youth.banner.Banner
import com.youth.banner.indicator.CircleIndicator
import kotlinx.android.synthetic.main.fragment_search.*

class SearchFragment_ : BaseFragment() {
    lateinit var searchViewModel: SearchViewModel
    lateinit var schoolViewModel: SchoolViewModel
    lateinit var forumViewModel: ForumViewModel

    // Stays "-1" until getAreaId gets a city id from the location lookup; until then forum and
    // market requests go out with "-1", and getAreaId skips its request once this differs from
    // "-1".
    var cityId = "-1"
    // Set after each forum or market page arrives, by comparing the server total with the rows now
    // in the adapter; load-more reads it to choose between requesting the next page and ending
    // with the no-more-data state.
    var isHasMore = false
    // Assigned only when the search info response has at least one banner, from its first entry;
    // the ad click and close handlers read it.
    lateinit var bannerInfo: SearchHotEntity.Banner

    // Built in initData over data, so rows that setData adds to data appear after
    // notifyDataSetChanged.
    lateinit var adapter: ForumSearchAdapter
    val searchHotAdapter by lazy { SearchHotAdapter() }
    val tiaoAdapter by lazy { ForumCarAdapter() }
    val schoolAdapter by lazy { SelectPotionSchoolAdapter() }
    val topadapter by lazy { ForumTopAdapter() }


    // Market category of the last market request, reused by refresh and load-more while tab 1 is
    // selected.
    var tiaoSaoId = ""
    // Category ids of the selected regular tab and its subcategory, reused by refresh and
    // load-more; category_id_2 is "" until a subcategory arrives, and the secondCategory observer
    // reloads only when the picked id differs from category_id_2.
    var category_id_1 = ""
    var category_id_2 = ""
    // 1-based page number; every new query sets it to 1 before requesting, and load-more
    // increments it only when isHasMore is true.
    var page: Int = 1
    // Rows of the forum result list; setData clears it on page 1 and appends one ForumPostEntity
    // per post.
    var data: ArrayList<ForumPostEntity> = ArrayList()


    var permissions = arrayOf(
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_WIFI_STATE,
        Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS
    )

    override fun getLayoutId(): Int = R.layout.fragment_search

    override fun initImmersionBar() {
        ImmersionBar.with(this)
            .fullScreen(true)
            .navigationBarEnable(false) //是否可以修改导航栏颜色
            .autoStatusBarDarkModeEnable(true) //自动状态栏字体和图标颜色，根据状态栏颜色判断
            .statusBarDarkFont(true) // 状态栏字体是深色
            .keyboardEnable(false)
            .init()
    }

    // Gets the three view models scoped to this fragment, sets up the hot keyword grid, the tab
    // row, the result list and the school grid, then starts observing subcategory picks and asks
    // for the hot keywords. rc_bottom gets no adapter here; the search, hot keyword and tab
    // handlers set it to adapter or tiaoAdapter.
    override fun initData() {
        searchViewModel =
            ViewModelProvider(this).get(SearchViewModel::class.java)
        schoolViewModel =
            ViewModelProvider(this).get(SchoolViewModel::class.java)
        forumViewModel =
            ViewModelProvider(this).get(ForumViewModel::class.java)

        rc_hot.layoutManager = NoGridLayoutManager(requireContext(), 2)
        rc_hot.adapter = searchHotAdapter

        adapter = ForumSearchAdapter(data)
        // Horizontal tab row with vertical scrolling turned off, so it only moves sideways.
        rc_top.layoutManager = object : CenterLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        rc_top.adapter = topadapter
        rc_bottom.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)

        rc_school.layoutManager = GridLayoutManager(App.context, 3)
        rc_school.adapter = schoolAdapter

        // Reacts to a subcategory pick. With tab 1 selected it loads the market list for that id
        // from page 1; otherwise it reloads forum posts only when the id differs from
        // category_id_2, so a repeat of the same id keeps the list as it is. In keyword mode
        // (currentPosition -1) this second branch also runs, using category_id_1 as last set by a
        // tab.
        WaveViewModelManager.secondCategory.observe(this, Observer {
            if (it?.id.toString().isEmpty()) {
                return@Observer
            }
            if (topadapter.currentPosition == 1) {
                page = 1
                getTiaoSaoList(
                    it!!.id.toString()
                )
            } else {
                if (category_id_2 != it!!.id.toString()) {
                    category_id_2 = it!!.id.toString()
                    page = 1
                    getForumListData(category_id_1, category_id_2)
                }
            }
        })
        initSearchInfo()
    }

    // Closes the keyboard for et_search and drops its focus; the search action calls it before
    // running a query.
    fun hideSoftInput() {
        val imm: InputMethodManager =
            requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager;
        imm.hideSoftInputFromWindow(et_search.windowToken, 0);
        et_search.clearFocus();
    }

    override fun setListener() {
        super.setListener()
        // Tapping a hot keyword runs the same steps as submitting a search: show the result area,
        // reload the tabs, empty the forum list, select no tab, put the keyword in the box and
        // request page 1 with type "5".
        searchHotAdapter.setOnItemClickListener { adapter, view, position ->
            c2.visibility = View.GONE
            container.visibility = View.VISIBLE
            getCategoryInfo()
            // Old result rows are removed before the page-1 request, so they do not stay visible
            // while it runs.
            this@SearchFragment_.adapter.data.clear()
            this@SearchFragment_.adapter.notifyDataSetChanged()
            rc_bottom.adapter = this@SearchFragment_.adapter
            c_school.visibility = View.GONE
            // -1 marks keyword mode, which refresh and load-more check to repeat the keyword
            // request.
            topadapter.currentPosition = -1
            ll_common.visibility = View.VISIBLE
            // searchName is what getForumListData sends, so it is set before the request; setText
            // also fires afterTextChanged, which only acts on empty text.
            searchName = searchHotAdapter.data[position].name
            et_search.setText(searchName)
            page = 1

            getForumListData(
                "",
                "",
                "5"
            )

        }

        // A banner pointing at a post (posts_id not 0) opens that post, or the login screen when
        // no one is logged in; otherwise it opens url in the web view when url is non-empty and
        // does nothing when it is empty.
        banner_iv.setOnClickListener {
            if (bannerInfo.posts_id != 0) {
                if (UserInfoManager.hasLogin()) {
                    startActivity(
                        Intent(
                            requireContext(),
                            PostDetailActivity::class.java
                        ).putExtra(
                            "id",
                            bannerInfo.posts_id.toString()
                        )
                    )
                } else {
                    startActivity(Intent(requireContext(), LoginActivity::class.java))
                }
            } else {
                if (!TextUtils.isEmpty(bannerInfo.url)) {
                    startActivity(
                        Intent(
                            requireContext(),
                            WebViewActivity::class.java
                        ).putExtra(
                            "url",
                            bannerInfo.url
                        )
                    )
                }
            }
        }

        // Reports the banner id to AdsUtils and hides the ad area.
        tv_close_ad.setOnClickListener {
            AdsUtils.update(
                bannerInfo.id.toString()
            )
            c_ad.visibility = View.GONE
        }

        et_search.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {


            }

            // Clearing the box returns to the hot keyword view and hides the results; typing text
            // on its own starts no search.
            override fun afterTextChanged(s: Editable?) {
                if (TextUtils.isEmpty(et_search.text.toString())) {
                    c2.visibility = View.VISIBLE
                    container.visibility = View.GONE
                }
            }
        })


        // Returns true for every editor action, so all of them are consumed, but only the search
        // action runs a query. Empty text shows a toast; otherwise the steps match a hot keyword
        // tap, with searchName taken from the box.
        et_search.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                if (TextUtils.isEmpty(
                        et_search.text.toString()
                    )
                ) {
                    ToastUtils.showShortToast("请输入搜索内容")
                } else {
                    hideSoftInput()
                    searchName = et_search.text.toString()
                    c2.visibility = View.GONE
                    container.visibility = View.VISIBLE
                    getCategoryInfo()
                    this@SearchFragment_.adapter.data.clear()
                    this@SearchFragment_.adapter.notifyDataSetChanged()
                    rc_bottom.adapter = this@SearchFragment_.adapter
                    c_school.visibility = View.GONE
                    topadapter.currentPosition = -1
                    ll_common.visibility = View.VISIBLE
                    page = 1
                    getForumListData(
                        "",
                        "",
                        "5"
                    )
                }

            }
            true
        }


        // Buffer shared by every opening of the edit popup: each opening refills it from the
        // current tabs, and the popup's confirm callback writes it back into topadapter.
        val categoryData = arrayListOf<CategoryEntity.Category>()
        // Toggles the popup: a second tap on fl while it shows closes it without applying changes.
        fl.setOnClickListener {
            if (popupWindow.isShowing) {
                popupWindow.dismiss()
            } else {
                categoryData.clear()
                categoryData.addAll(topadapter.data)
                drag(
                    fl,
                    categoryData
                ) {
                    this@SearchFragment_.topadapter.data.clear()
                    this@SearchFragment_.topadapter.data.addAll(it)
                    this@SearchFragment_.topadapter.notifyDataSetChanged()
                }
            }
        }
        // Re-tapping the selected tab does nothing. Any other tab becomes current, is scrolled to,
        // and restarts at page 1: position 0 shows the school grid, position 1 the market list,
        // and later positions the forum list for that category with its subcategories.
        topadapter.setOnItemClickListener { adapter, view, position ->
            if (topadapter.currentPosition == position) {
                return@setOnItemClickListener
            }
            topadapter.currentPosition = position
            rc_top.layoutManager?.smoothScrollToPosition(rc_top, RecyclerView.State(), position)
            page = 1
            if (position == 0) {
                c_school.visibility = View.VISIBLE
                ll_common.visibility = View.GONE
                // Schools are requested with App.cityId and the current box text, not with cityId
                // or searchName, and are shown sorted by their first field.
                schoolViewModel.schoolListInfo(
                    App.cityId,
                    et_search.text.toString()
                ).observe(this@SearchFragment_, {
                    // A failed answer (no network, a server error) has no data and changes nothing.
                    if (it.code != 0) return@observe
                    val list = it.data.school_list.sortedBy { it.first }
                    schoolAdapter.setNewData(list)
                })
            } else if (position == 1) {
                c_school.visibility = View.GONE
                ll_common.visibility = View.VISIBLE
                rc_bottom.adapter = tiaoAdapter
                // Loads market categories, which in turn requests the first category's list.
                getTiaosaoSecond()
            } else {
                c_school.visibility = View.GONE
                ll_common.visibility = View.VISIBLE
                rc_bottom.adapter = this@SearchFragment_.adapter
                // The subcategory pager is filled before the request; category_id_2 is cleared so
                // the first subcategory pick after this counts as new.
                setSecondCategoryInfo(topadapter.data[position].son_category)
                category_id_1 = topadapter.data[position].id.toString()
                category_id_2 = ""
                getForumListData(
                    topadapter.data[position].id.toString(),
                    ""
                )
            }
        }

        schoolAdapter.setOnItemClickListener { adapter1, view, position ->
            startActivity(
                Intent(
                    requireContext(),
                    SchoolForumActivity::class.java
                ).putExtra(
                    "school_id",
                    schoolAdapter.data[position].id.toString()
                )
            )
        }

        // Refresh repeats the current mode from page 1: -1 is keyword search with type "5", 1 is
        // the market list for tiaoSaoId, anything else is the forum list for the stored category
        // ids.
        refresh.setOnRefreshListener {
            page = 1
            if (topadapter.currentPosition == -1) {
                getForumListData(
                    "",
                    "",
                    "5"
                )

            } else if (topadapter.currentPosition == 1) {
                getTiaoSaoList(tiaoSaoId)
            } else {
                getForumListData(
                    category_id_1,
                    category_id_2
                )
            }
        }
        // Load-more uses the same three modes with the next page, and only when isHasMore is true;
        // otherwise it ends in the no-more-data state, which a later page-1 result clears with
        // setNoMoreData(false).
        refresh.setOnLoadMoreListener {
            if (isHasMore) {
                page++
                if (topadapter.currentPosition == -1) {
                    getForumListData(
                        "",
                        "",
                        "5"
                    )
                } else if (topadapter.currentPosition == 1) {
                    getTiaoSaoList(tiaoSaoId)
                } else {
                    getForumListData(
                        category_id_1,
                        category_id_2
                    )
                }
            } else {
                refresh.finishLoadMoreWithNoMoreData()
            }
        }

        // Banner rows follow the same rule as banner_iv, using posts_id and url from the row's
        // post; other rows open the post by its id and need a login.
        adapter.setOnItemClickListener { adapter1, view, position ->
            if (adapter.data[position]?.type == ForumPostEntity.BANNER) {
                if (adapter.data[position]?.datas?.posts_id != 0) {
                    if (UserInfoManager.hasLogin()) {
                        startActivity(
                            Intent(
                                requireContext(),
                                PostDetailActivity::class.java
                            ).putExtra(
                                "id",
                                adapter.data[position]?.datas?.posts_id.toString()
                            )
                        )
                    } else {
                        startActivity(Intent(requireContext(), LoginActivity::class.java))
                    }
                } else {
                    if (!TextUtils.isEmpty(adapter.data[position]?.datas?.url)) {
                        startActivity(
                            Intent(
                                requireContext(),
                                WebViewActivity::class.java
                            ).putExtra(
                                "url", adapter.data[position]?.datas?.url
                            )
                        )
                    }

                }

            } else {
                if (UserInfoManager.hasLogin()) {
                    startActivity(
                        Intent(
                            requireContext(),
                            PostDetailActivity::class.java
                        ).putExtra(
                            "id",
                            adapter.data[position]?.datas?.id.toString()
                        )
                    )
                } else {
                    startActivity(Intent(requireContext(), LoginActivity::class.java))
                }
            }
        }
        // Child views in a forum row: the close button reports the post id to AdsUtils and removes
        // only that row locally, the author area opens the own center when the stored user id
        // string equals the row's user_id and the other person's center otherwise, and the like
        // button toggles the like.
        adapter.setOnItemChildClickListener { adapter1, view, position ->
            when (view.id) {
                R.id.iv_close -> {
                    AdsUtils.update(
                        adapter.data[position]?.datas?.id.toString()
                    )
                    this@SearchFragment_.adapter.data.removeAt(position)
                    this@SearchFragment_.adapter.notifyDataSetChanged()
                }
                R.id.c_personal_info -> {
                    if (SPUtils.instance.getString(WavesConstant.USERID) != adapter.data[position]?.datas?.user_id.toString()) {
                        startActivity(
                            Intent(
                                requireContext(),
                                OtherPersonalCenterActivity::class.java
                            ).putExtra(
                                "id",
                                adapter.data[position]?.datas?.user_id.toString()
                            )
                        )
                    } else {
                        startActivity(Intent(requireContext(), SelfPersonalCenterActivity::class.java))
                    }
                }
                R.id.iv_dianzan -> {
                    // The row's post is changed in place only after the server answers with code
                    // 0, for example like_num 7 becomes 8 on like, or 6 on unlike, and then the
                    // list redraws. These observers use the activity as lifecycle owner.
                    val x = adapter.data[position]?.datas ?: return@setOnItemChildClickListener
                    if (x.islike == 0) {
                        forumViewModel.like(x.id.toString()).observe(requireActivity(), {
                            if (it.code == 0) {
                                x.islike = 1
                                x.like_num = x.like_num + 1
                                this@SearchFragment_.adapter.notifyDataSetChanged()
                            }
                        })
                    } else {
                        forumViewModel.unlike(x.id.toString()).observe(requireActivity(), {
                            if (it.code == 0) {
                                x.islike = 0
                                x.like_num = x.like_num - 1
                                this@SearchFragment_.adapter.notifyDataSetChanged()
                            }
                        })
                    }

                }
            }
        }

        // Market rows open the post detail with isTiaosao set to true; no login check is made
        // here.
        tiaoAdapter.setOnItemClickListener { adapter1, view, position ->
            startActivity(
                Intent(
                    requireContext(),
                    PostDetailActivity::class.java
                ).putExtra("isTiaosao", true).putExtra(
                    "id",
                    tiaoAdapter.data[position].id.toString()
                )
            )
        }
    }

    // Requests hot keywords and the banner; a null or non-zero answer leaves the keyword grid and
    // ad area as they are.
    private fun initSearchInfo() {
        searchViewModel.initSearchInfo().observe(this, Observer {
            if (it == null) {
                return@Observer
            }
            if (it.code == 0) {
                searchHotAdapter.setNewData(it.data.keywords_list)
                if (it.data.banner.isNotEmpty()) {
                    c_ad.visibility = View.VISIBLE
                    bannerInfo = it.data.banner[0]
                    Glide.with(this@SearchFragment_).load(bannerInfo.image)
                        .into(banner_iv)
                } else {
                    c_ad.visibility = View.GONE
                }
            }
        })
    }

    // Market categories are turned into SonCategory items so they can fill the same subcategory
    // pager the forum tabs use. The first category's list is requested right away; an empty
    // category list requests nothing and hides the pager card.
    fun getTiaosaoSecond() {
        forumViewModel.marketCategory().observe(this, {
            // A failed answer (no network, a server error) has no data and changes nothing.
            if (it.code != 0) return@observe
            if (it.data.category_list.isNotEmpty()) {
                getTiaoSaoList(it.data.category_list[0].id.toString())

            }
            val list = it.data.category_list.map {
                CategoryEntity.Category.SonCategory(it.id, it.image, it.name)
            }.toList()

            setSecondCategoryInfo(list)
        })
    }

    // Sends the current box text as the query, unlike getForumListData, which sends searchName, so
    // text edited after a search reaches market requests. Page 1 replaces the list and re-arms
    // load-more; later pages append.
    private fun getTiaoSaoList(category_id: String) {
        tiaoSaoId = category_id
        forumViewModel.marketList(
            category_id,
            cityId,
            page,
            et_search.text.toString()
        ).observe(this, Observer {
            if (it != null) {
                if (it.code == 0) {
                    if (page == 1) {
                        tiaoAdapter.setNewData(it.data.posts_list.data)
                        refresh.setNoMoreData(false)
                    } else {
                        tiaoAdapter.addData(it.data.posts_list.data)
                    }
                    // The count is taken once this page is set. For example, with a total of 25
                    // and 20 rows shown, there is more to load.
                    isHasMore = it?.data!!.posts_list.total > tiaoAdapter.data.size
                }
            }
            // Both spinners stop even on a null or failed answer, so the list does not stay in its
            // loading state.
            refresh.finishRefresh()
            refresh.finishLoadMore()
        })
    }

    // Rebuilds the tab row: the server categories get two fixed tabs in front, so server category
    // n ends up at position n + 2, which is why tab clicks at 2 and above can index
    // topadapter.data directly. No tab is selected afterwards.
    private fun getCategoryInfo() {
        forumViewModel.categoryInfo().observe(this, Observer {
            // A failed answer (no network, a server error) has no data and changes nothing.
            if (it.code != 0) return@Observer
            // the two fixed tabs are inserted into the response list itself
            val list = it.data.category_list as ArrayList<CategoryEntity.Category>
            list.add(
                0,
                CategoryEntity.Category(
                    -1,
                    "",
                    "学校社区",
                    arrayListOf()
                )
            )
            list.add(
                1,
                CategoryEntity.Category(
                    -2,
                    "",
                    "跳骚市场",
                    arrayListOf()
                )
            )
            topadapter.currentPosition = -1
            topadapter.setNewData(list)
            // Because list is a cast of category_list and so the same object, category_list[0] is
            // now the inserted -1 entry with an empty son list, so this call hides the subcategory
            // card.
            if (it.data.category_list.isNotEmpty()) {
                setSecondCategoryInfo(it.data.category_list[0].son_category)
            }
        })
    }


    // Splits subcategories into pages of 4 for banner_forum. For example 9 items give pages of 4,
    // 4 and 1, and with more than one page the circle indicator is shown; 4 items give one page
    // and no indicator. An empty list only hides the card and leaves the old pager content in
    // place.
    fun setSecondCategoryInfo(sonCategory: List<CategoryEntity.Category.SonCategory>) {
        val list = arrayListOf<ArrayList<CategoryEntity.Category.SonCategory>>()
        var list1 = arrayListOf<CategoryEntity.Category.SonCategory>()
        if (sonCategory.isEmpty()) {
            card.visibility = View.GONE
        } else {
            sonCategory.forEach {
                // A full page is closed only when a further item arrives, so no page is ever added
                // empty; the last partial page is added after the loop.
                if (list1.size == 4) {
                    list.add(list1)
                    list1 = arrayListOf()
                    list1.add(it)
                } else {
                    list1.add(it)
                }
            }
            if (list1.size != 0) {
                list.add(list1)
            }

            if (list.size > 1) {
                banner_forum.setIndicator(CircleIndicator(requireContext()))
            } else {
                banner_forum.removeIndicator()
            }
            (banner_forum as Banner<*, ForumBannerAdapter>).setAdapter(ForumBannerAdapter(list))
            banner_forum.start()
            card.visibility = View.VISIBLE

        }
    }


    // Created with the fragment; set to null once a location with a country arrives, after which
    // startLocation no longer starts it.
    var mLocationClient: AMapLocationClient? = AMapLocationClient(App.context)
    var mLocationOption: AMapLocationClientOption? = AMapLocationClientOption()


    // Called on every resume. It skips the lookup when App.province is already non-empty;
    // otherwise it restarts the location client, and the first fix with a non-empty country passes
    // country and city to getAreaId and stops the client.
    private fun startLocation() {
        if (!TextUtils.isEmpty(App.province)) {
            return
        }
        val listener = AMapLocationListener { amap ->
            if (amap?.country != null && amap.country.length > 0) {
                amap?.country?.let {
                    getAreaId(it, amap.city)
                }
                mLocationClient?.stopLocation()
                mLocationClient = null
            }
        }

        mLocationClient?.setLocationListener(listener)
        if (mLocationClient != null) {
            mLocationClient?.setLocationOption(mLocationOption)
            mLocationClient?.stopLocation()
            mLocationClient?.startLocation()
        }
    }

    // Asks for a city id only while cityId is still "-1"; a null or failed answer leaves it at
    // "-1".
    private fun getAreaId(country: String, city: String) {
        if (cityId != "-1") {
            return
        }
        forumViewModel.getAreaId(country, city).observe(this, {
            if (it == null) {
                return@observe
            }
            if (it.code == 0) {
                cityId = it?.data!!.city_id.toString()
            }
        })
    }

    // The query sent with forum requests; set only on hot keyword tap or search submit, so it
    // keeps the last submitted text even after the box changes.
    var searchName = ""
    // type defaults to "3" for tab and subcategory loads, while keyword mode passes "5" with empty
    // category ids. The answer goes through setData, which reads the shared page to replace or
    // append rows.
    private fun getForumListData(
        category_id_1: String,
        category_id_2: String,
        type: String = "3"
    ) {
        forumViewModel.forumList(
            type,
            cityId,
            category_id_1,
            category_id_2,
            "",
            searchName,
            page
        ).observe(this, Observer {
            if (it != null && it.code == 0) {
                setData(it.data.posts_list.data)
                // This is compared against the rows shown once setData has added this page: more
                // while the total is greater.
                isHasMore = it.data.posts_list.total > adapter.data.size
            }
            refresh.finishLoadMore()
            refresh.finishRefresh()
        })
    }

    // On page 1 it empties data and re-arms load-more; the new posts are then appended as typed
    // rows and the list redraws.
    private fun setData(it: List<PostEntity.PostsList.DataX>?) {
        if (page == 1) {
            data.clear()
            refresh.setNoMoreData(false)
        }
        // Rows with isbanner == 1 become banners. Otherwise, 3 or more covers use THREE, 1 or 2
        // use LEFTTEXTRIGHTPIC, and 0 uses ALLTEXT.
        it?.forEach {
            if (it.isbanner == 1) {
                data.add(ForumPostEntity(ForumPostEntity.BANNER, it))
            } else {
                if (it.covers.size >= 3) {
                    data.add(ForumPostEntity(ForumPostEntity.THREE, it))
                } else {
                    if (it.covers.size !in 1..2) {
                        data.add(ForumPostEntity(ForumPostEntity.ALLTEXT, it))
                    } else {
                        data.add(ForumPostEntity(ForumPostEntity.LEFTTEXTRIGHTPIC, it))
                    }
                }
            }
        }
        adapter.notifyDataSetChanged()
        // The empty view is set only when no rows remain after this page.
        if (data.size == 0) {
            adapter.setEmptyView(EmptyView(requireContext()).apply {
                setEmptyText("这里还没有内容")
            })
        }

        refresh.finishLoadMore()
        refresh.finishRefresh()
    }


    // One popup instance is used for every opening of the category editor; onPause closes it.
    var popupWindow = PopupWindow()

    // Shows an editable 4-column grid of categoryData as a drop-down under fl at full screen
    // width, with RecycleViewHelper attached to the grid. Tapping the view with id vi hands
    // categoryData to function and closes the popup; closing it any other way applies nothing.
    @SuppressLint("RestrictedApi")
    fun drag(
        downView: View,
        categoryData: ArrayList<CategoryEntity.Category>,
        function: (ArrayList<CategoryEntity.Category>) -> Unit
    ) {
        val view =
            LayoutInflater.from(App.currentActivity).inflate(R.layout.pop_edit_category, null)
        val rc_edit_category = view.findViewById<RecyclerView>(R.id.rc_edit_category)
        val editAdapter = ForumTopEditAdapter()
        rc_edit_category.layoutManager = GridLayoutManager(view.context, 4)
        rc_edit_category.adapter = editAdapter
        editAdapter.setNewData(categoryData)
        RecycleViewHelper(editAdapter).attacthRecycle(rc_edit_category)
        view.findViewById<View>(R.id.vi).setOnClickListener {
            function(
                categoryData
            )
            popupWindow.dismiss()
        }

        popupWindow.contentView = view
        popupWindow.isClippingEnabled = true
        popupWindow.width = DPUtil.screenWidth(App.context)
        popupWindow.height = ViewGroup.LayoutParams.WRAP_CONTENT
        popupWindow.showAsDropDown(fl, 0, 0, Gravity.CENTER)
    }


    // Each resume may start the location lookup; startLocation decides whether it runs.
    override fun onResume() {
        super.onResume()
        startLocation()
    }

    // Closes the category popup when the fragment pauses, without applying any edits.
    override fun onPause() {
        super.onPause()
        popupWindow.dismiss()
    }
}
