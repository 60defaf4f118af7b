/*
 * Runs a search screen that shows hot keywords and an optional ad banner until a query is
 * submitted, then shows category tabs, a second-category pager and a paged post list for that
 * query. LiveData from SearchViewModel, ForumViewModel and SchoolViewModel fills three adapters:
 * ForumSearchAdapter over the shared data list for forum posts, ForumCarAdapter for market posts
 * and SelectPotionSchoolAdapter for schools, with rc_bottom switched between the first two. The
 * fields page, category_id_1, category_id_2, tiaoSaoId, isHasMore and topadapter.currentPosition
 * decide what refresh and load-more request, so every new search or tab change sets page to 1
 * before loading. cityId starts as "-1" and is filled once from a location lookup started in
 * onResume, then sent with every list request.
 */
package com.lannotor.waves.ui.search

import android.Manifest
import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.PopupWindow
import android.widget.TextView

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
import com.lannotor.waves.ui.forum.BannerPageInfo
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
import com.youth.banner.listener.OnPageChangeListener

import kotlinx.android.synthetic.main.fragment_search.*

class SearchFragment : BaseFragment() {

    // Created in initData over the data list; setListener registers click handlers on it, so
    // initData must have run before setListener.
    lateinit var adapter: ForumSearchAdapter
    // Set from the first banner of a successful hot-search answer, at the same moment c_ad is made
    // visible; the banner click and close handlers read it.
    lateinit var bannerInfo: SearchHotEntity.Banner
    lateinit var forumViewModel: ForumViewModel
    // Recomputed after every forum or market page arrives; load-more reads it to decide between
    // requesting the next page and marking the list as finished.
    var isHasMore = false
    lateinit var schoolViewModel: SchoolViewModel
    // "-1" means no city is known yet; getAreaId only queries while it still holds "-1", and both
    // forumList and marketList send whatever value it has.
    var cityId = "-1"
    val searchHotAdapter by lazy { SearchHotAdapter() }
    val tiaoAdapter by lazy { ForumCarAdapter() }
    val schoolAdapter by lazy { SelectPotionSchoolAdapter() }
    val topadapter by lazy { ForumTopAdapter() }
    lateinit var searchViewModel: SearchViewModel
    // The market category last passed to getTiaoSaoList, so that refresh and load-more on the
    // market tab repeat the same category.
    var tiaoSaoId = ""

    override fun getLayoutId(): Int {
        return R.layout.fragment_search
    }

    override fun initImmersionBar() {
        ImmersionBar.with(this)
            .fullScreen(true)
            .navigationBarEnable(false)
            .autoStatusBarDarkModeEnable(true)
            .statusBarDarkFont(true)
            .keyboardEnable(false)
            .init()
    }

    // Top-level and second-level category filters for forum lists; an empty string sends no
    // filter, and refresh and load-more reuse both values.
    var category_id_1 = ""
    var category_id_2 = ""
    // One-based page number; page 1 means the loaders replace their list instead of appending to
    // it.
    var page = 1
    // Backing list handed to ForumSearchAdapter; setData clears and fills it in place and then
    // notifies the adapter.
    var data = ArrayList<ForumPostEntity>()
    var permissions = arrayOf(
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_WIFI_STATE,
        Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS
    )
    // Created with the application context when the fragment is constructed; startLocation sets it
    // to null after the first usable fix, after which every ?. call on it does nothing.
    var mLocationClient: AMapLocationClient? = AMapLocationClient(App.context)
    var mLocationOption: AMapLocationClientOption? = AMapLocationClientOption()
    // Gets all three ViewModels scoped to this fragment, binds the layout managers and adapters,
    // starts observing the shared second-category LiveData and then asks for the hot-search data.
    override fun initData() {
        searchViewModel = ViewModelProvider(this).get(SearchViewModel::class.java)
        schoolViewModel = ViewModelProvider(this).get(SchoolViewModel::class.java)
        forumViewModel = ViewModelProvider(this).get(ForumViewModel::class.java)
        rc_hot.layoutManager = NoGridLayoutManager(requireContext(), 2)
        rc_hot.adapter = searchHotAdapter
        adapter = ForumSearchAdapter(data)
        rc_top.layoutManager =
            object : CenterLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false) {
                override fun canScrollVertically(): Boolean {
                    return false
                }
            }
        rc_top.adapter = topadapter
        // rc_bottom gets no adapter here; a search attaches adapter, and choosing the market tab
        // attaches tiaoAdapter.
        rc_bottom.layoutManager =
            LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
        rc_school.layoutManager = GridLayoutManager(App.context, 3)
        rc_school.adapter = schoolAdapter
        // A second category published through WaveViewModelManager.secondCategory reloads the list
        // on the current tab, starting again from page 1.
        WaveViewModelManager.secondCategory
            .observe(this, Observer<CategoryEntity.Category.SonCategory> {
                if (it?.id.toString().isEmpty()) {
                    return@Observer
                }
                // A second category picked while the market tab (id -2) is selected loads market
                // posts; any other tab filters forum posts.
                if (topadapter.data.getOrNull(topadapter.currentPosition)?.id == -2) {
                    page = 1
                    getTiaoSaoList(it.id.toString())
                } else {
                    // On forum tabs, picking the second category that is already applied is
                    // ignored; the market branch above has no such check and always reloads.
                    if (category_id_2 == it.id.toString())
                        return@Observer
                    category_id_2 = it.id.toString()
                    page = 1
                    getForumListData(category_id_1, category_id_2)
                }
            })
        initSearchInfo()
    }

    // A successful answer replaces the hot keywords and either shows the first banner or hides
    // c_ad; a null or failed answer leaves the views as they are.
    private fun initSearchInfo() {
        searchViewModel.initSearchInfo().observe(this, Observer {
            if (null != it && it.code == 0) {
                searchHotAdapter.setNewData(it.data.keywords_list)
                if (it.data.banner.isNotEmpty()) {
                    c_ad.visibility = View.VISIBLE
                    bannerInfo = it.data.banner[0]
                    Glide.with(this).load(bannerInfo.image)
                        .into(banner_iv)
                } else {
                    c_ad.visibility = View.GONE
                }
            }
        })
    }

    // Uses et_search's window token, so the keyboard opened for the search field is the one
    // closed; called only before a typed search runs.
    fun hideSoftInput() {
        val imm = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(et_search.windowToken, 0)
        et_search.clearFocus()
    }

    // The last submitted query; getForumListData sends it as the keyword, so it is set before
    // every search request. The school search and market list read et_search's current text
    // instead.
    var searchName = ""
    override fun setListener() {
        super.setListener()
        // Runs the same steps as the keyboard search action below, except that the keyboard is not
        // hidden and the keyword is written into et_search; that text is not empty, so the
        // watcher's reset branch does not fire.
        searchHotAdapter.setOnItemClickListener { _, view, position ->
            searchName = searchHotAdapter.data[position].name
            c2.visibility = View.GONE
            container.visibility = View.VISIBLE
            getCategoryInfo(searchName)
            adapter.data.clear()
            adapter.notifyDataSetChanged()
            rc_bottom.adapter = adapter
            c_school.visibility = View.GONE
            // -1 marks "no tab selected"; refresh and load-more then repeat the keyword search
            // with key_type "5".
            topadapter.currentPosition = -1
            ll_common.visibility = View.VISIBLE
            et_search.setText(searchName)
            page = 1
            getForumListData("", "", "5")
        }
        // A banner with a post id opens that post for logged-in users and the login screen
        // otherwise; a banner whose post id is 0 opens its url in the web view, and does nothing
        // when the url is empty.
        banner_iv.setOnClickListener {
            if (bannerInfo.posts_id != 0) {
                if (UserInfoManager.hasLogin()) {
                    startActivity(
                        Intent(
                            requireContext(),
                            PostDetailActivity::class.java
                        ).putExtra("id", bannerInfo.posts_id.toString())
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
                        ).putExtra("url", bannerInfo.url)
                    )
                }
            }
        }
        // Passes the banner id to AdsUtils.update before hiding the ad; bannerInfo keeps its
        // value.
        tv_close_ad.setOnClickListener {
            AdsUtils.update(bannerInfo.id.toString())
            c_ad.visibility = View.GONE
        }
        // Clearing the field returns to the hot-keyword view: the tabs are emptied, the
        // second-category pager is hidden through an empty list and container is hidden.
        // searchName and the post list stay as they were.
        et_search.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (TextUtils.isEmpty(et_search.text.toString())) {
                    c2.visibility = View.VISIBLE
                    topadapter.data.clear()
                    topadapter.notifyDataSetChanged()
                    setSecondCategoryInfo(arrayListOf())
                    container.visibility = View.GONE

                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
        // Returns true for every action, so the field consumes all editor actions; only the search
        // action runs a query, and an empty field shows a toast and loads nothing.
        et_search.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (TextUtils.isEmpty(et_search.text.toString())) {
                        ToastUtils.showShortToast("请输入搜索内容")
                    } else {
                        hideSoftInput()
                        searchName = et_search.text.toString()
                        c2.visibility = View.GONE
                        container.visibility = View.VISIBLE
                        getCategoryInfo(searchName)
                        adapter.data.clear()
                        adapter.notifyDataSetChanged()
                        rc_bottom.adapter = adapter
                        c_school.visibility = View.GONE
                        topadapter.currentPosition = -1
                        ll_common.visibility = View.VISIBLE
                        page = 1
                        getForumListData("", "", "5")
                    }
                }
                return true
            }

        })
        // Reused on every popup opening: it is cleared and refilled from the current tabs each
        // time, and that same list goes to drag and comes back through its callback.
        val list1 = arrayListOf<CategoryEntity.Category>()
        fl.setOnClickListener {
            // A second click on fl while the popup is showing just closes it, without applying
            // anything.
            if (popupWindow.isShowing) {
                popupWindow.dismiss()
                return@setOnClickListener
            }
            list1.clear()
            list1.addAll(topadapter.data)
            // The callback replaces the tabs with the list it receives; topadapter.currentPosition
            // is left unchanged.
            drag(fl, list1) {
                topadapter.data.clear()
                topadapter.data.addAll(it)
                topadapter.notifyDataSetChanged()
            }
        }
        // Clicking the selected tab does nothing; any other tab resets page and branches on its
        // id: -1 lists schools, -2 switches to the market, and anything else filters forum posts
        // by that category.
        topadapter.setOnItemClickListener { _, _, position ->
            if (topadapter.currentPosition == position) {
                return@setOnItemClickListener
            } else {
                topadapter.currentPosition = position
                rc_top.layoutManager?.smoothScrollToPosition(rc_top, RecyclerView.State(), position)
                page = 1
                if (topadapter.data[position].id == -1) {
                    c_school.visibility = View.VISIBLE
                    ll_common.visibility = View.GONE
                    // The school search uses the text in et_search, and its results are sorted by
                    // their first field before display.
                    schoolViewModel.searchschoolListInfo(et_search.text.toString())
                        .observe(this, Observer {
                            // A failed answer (no network, a server error) has no data and changes nothing.
                            if (it.code != 0) return@Observer
                            val list = it.data.school_list.sortedBy { school ->
                                school.first
                            }
                            schoolAdapter.setNewData(list)
                        })
                } else if (topadapter.data[position].id == -2) {
                    c_school.visibility = View.GONE
                    ll_common.visibility = View.VISIBLE
                    // Swapping rc_bottom to tiaoAdapter keeps the forum rows in data, so switching
                    // back to a forum tab shows them until the new page arrives.
                    rc_bottom.adapter = tiaoAdapter
                    getTiaosaoSecond()
                } else {
                    c_school.visibility = View.GONE
                    ll_common.visibility = View.VISIBLE
                    rc_bottom.adapter = adapter
                    setSecondCategoryInfo(topadapter.data[position].son_category)
                    category_id_1 = topadapter.data[position].id.toString()
                    // Clears the old second-level pick so the new top category is loaded
                    // unfiltered; the second-category observer compares against this field.
                    category_id_2 = ""
                    getForumListData(topadapter.data[position].id.toString(), category_id_2)
                }
            }
        }
        // Opens the school's forum with the school id passed as a string extra.
        schoolAdapter.setOnItemClickListener { _, _, position ->
            startActivity(
                Intent(
                    requireContext(),
                    SchoolForumActivity::class.java
                ).putExtra("school_id", schoolAdapter.data[position].id.toString())
            )
        }
        // Mirrors the search and tab branches so a pull reloads page 1 of the list currently
        // shown; getOrNull keeps an out-of-range position from throwing.
        refresh.setOnRefreshListener {
            page = 1
            if (topadapter.currentPosition == -1) {
                getForumListData("", "", "5")
            } else if (topadapter.data.getOrNull(topadapter.currentPosition)?.id == -2) {
                getTiaoSaoList(tiaoSaoId)
            } else {
                getForumListData(category_id_1, category_id_2)
            }
        }
        // For example, with a server total of 25 and 20 rows held, isHasMore is true, page becomes
        // 2 and the same branch loads it; with 25 held, the footer is set to no more data instead.
        refresh.setOnLoadMoreListener {
            if (isHasMore) {
                page++
                if (topadapter.currentPosition == -1) {
                    getForumListData("", "", "5")
                } else if (topadapter.data.getOrNull(topadapter.currentPosition)?.id == -2) {
                    getTiaoSaoList(tiaoSaoId)
                } else {
                    getForumListData(category_id_1, category_id_2)
                }
            } else {
                refresh.finishLoadMoreWithNoMoreData()
            }
        }
        // Plain post rows open the post by its id for logged-in users; banner rows with post id 0
        // open their url (when there is one), and other banner rows open the post given by
        // posts_id, with the same login check.
        adapter.setOnItemClickListener { _, _, position ->
            if (adapter.data[position]?.type != ForumPostEntity.BANNER) {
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
            } else {
                if (adapter.data[position]?.datas?.posts_id == 0) {
                    if (!TextUtils.isEmpty(adapter.data[position]?.datas?.url)) {
                        startActivity(
                            Intent(
                                requireContext(),
                                WebViewActivity::class.java
                            ).putExtra("url", adapter.data[position]?.datas?.url)
                        )
                    }
                    return@setOnItemClickListener
                }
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
            }

        }

        // Handles taps inside a row by view id: the author area, the like icon and the ad close
        // icon.
        adapter.setOnItemChildClickListener { _, view, position ->
            when (view.id) {
                R.id.c_personal_info -> {
                    // Compares the stored user id with the post author's id as strings; a match
                    // opens the user's own center, any other id opens that person's page.
                    if (SPUtils.getInstance().getString(WavesConstant.USERID) != adapter.data[position]?.datas?.user_id.toString()) {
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
                        startActivity(
                            Intent(
                                requireContext(),
                                SelfPersonalCenterActivity::class.java
                            )
                        )
                    }
                }
                R.id.iv_dianzan -> {
                    adapter.data[position]?.datas?.let {
                        if (it.islike == 0) {
                            // The choice between like and unlike follows islike; the row's flag
                            // and count change only after a successful answer. These observers are
                            // tied to the activity, and each tap adds a new one.
                            forumViewModel.like(it.id.toString()).observe(requireActivity(),
                                Observer { response ->
                                    if (response.code == 0) {
                                        it.islike = 1
                                        it.like_num++
                                        adapter.notifyDataSetChanged()
                                    }
                                })
                        } else {
                            forumViewModel.unlike(it.id.toString()).observe(requireActivity(),
                                Observer { response ->
                                    if (response.code == 0) {
                                        it.islike = 0
                                        it.like_num--
                                        adapter.notifyDataSetChanged()
                                    }
                                })
                        }
                    }
                }
                R.id.iv_close -> {
                    // Passes the ad row's id to AdsUtils.update, then removes the row at that
                    // position from the adapter's list and redraws.
                    AdsUtils.update(adapter.data[position]?.datas?.id.toString())
                    adapter.data.removeAt(position)
                    adapter.notifyDataSetChanged()
                }
            }
        }
        // Market rows open the post detail with isTiaosao set; unlike forum rows, no login check
        // is made here.
        tiaoAdapter.setOnItemClickListener { adapter, view, position ->
            startActivity(
                Intent(
                    requireContext(),
                    PostDetailActivity::class.java
                ).putExtra("isTiaosao", true)
                    .putExtra("id", tiaoAdapter.data[position].id.toString())
            )
        }
    }

    // Loads the market categories, shows them in the second-category pager by mapping each to a
    // SonCategory of id, image and name, and loads posts of the first category. An empty category
    // list hides the pager and makes no post request; page was already reset by the tab click.
    fun getTiaosaoSecond() {
        forumViewModel.marketCategory().observe(this, Observer {
            // A failed answer (no network, a server error) has no data and changes nothing.
            if (it.code != 0) return@Observer
            if (it.data.category_list.isNotEmpty()) {
                getTiaoSaoList(it.data.category_list[0].id.toString())
            }
            setSecondCategoryInfo(it.data.category_list.map { category ->
                CategoryEntity.Category.SonCategory(category.id, category.image, category.name)
            }.toList())
        })
    }

    // Records the category in tiaoSaoId before requesting, so refresh and load-more repeat it; the
    // request also carries cityId, page and the text currently in et_search. Both finish calls run
    // even when the answer failed, so the refresh spinners always stop.
    private fun getTiaoSaoList(category_id: String) {
        tiaoSaoId = category_id
        forumViewModel.marketList(category_id, cityId, page, et_search.text.toString())
            .observe(this, Observer {
                if (null != it && it.code == 0) {
                    if (page == 1) {
                        tiaoAdapter.setNewData(it.data.posts_list.data)
                        refresh.setNoMoreData(false)
                    } else {
                        tiaoAdapter.addData(it.data.posts_list.data)
                    }
                    // isHasMore is computed from the server total against the rows tiaoAdapter
                    // holds once this page is set.
                    isHasMore = it.data.posts_list.total > tiaoAdapter.data.size
                }
                refresh.finishRefresh()
                refresh.finishLoadMore()
            })
    }

    // Replaces the tabs after a search and clears the tab selection. For example, with categories
    // [A, B], has_school 1 and has_market 1 gives [school, market, A, B]; has_school 0 and
    // has_market 1 gives [A, market, B].
    private fun getCategoryInfo(searchName: String) {
        forumViewModel.categoryInfo(searchName).observe(this, Observer {
            if (null != it && it.code == 0) {
                // The cast does not copy, so the inserts below also change category_list. The
                // school entry (id -1) goes in front, then the market entry (id -2) at index 1, or
                // at 0 in an empty list. The tab handler and the refresh branches rely on these ids.
                val list = it.data.category_list as ArrayList<CategoryEntity.Category>
                if (it.data.other.has_school == 1) {
                    list.add(0, CategoryEntity.Category(-1, "", "学校社区", ArrayList()))
                }
                if (it.data.other.has_market == 1) {
                    list.add(minOf(1, list.size), CategoryEntity.Category(-2, "", "跳骚市场", ArrayList()))
                }
                topadapter.currentPosition = -1
                topadapter.setNewData(list)
                // category_list is the same list as list, so when the school entry was inserted,
                // index 0 is that entry; its son list is empty, which hides the pager.
                if (it.data.category_list.isNotEmpty()) {
                    setSecondCategoryInfo(it.data.category_list[0].son_category)
                }

            }

        })
    }

    // Splits the given second categories into pages of four for banner_forum, each time with a new
    // ForumBannerAdapter; BannerPageInfo.currentPage is reset to 0 and then tracks the selected
    // page, and every inner adapter is notified when the page changes.
    private fun setSecondCategoryInfo(mutableList: List<CategoryEntity.Category.SonCategory>) {
        BannerPageInfo.currentPage = 0
        val data: MutableList<List<CategoryEntity.Category.SonCategory>> =
            ArrayList()
        var child = ArrayList<CategoryEntity.Category.SonCategory>()
        val adapter: ForumBannerAdapter = ForumBannerAdapter(data)
        (banner_forum as Banner<*, ForumBannerAdapter>).setAdapter(adapter)
        banner_forum.addOnPageChangeListener(object : OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            override fun onPageSelected(position: Int) {
                BannerPageInfo.currentPage = position
                adapter.adapters.forEach {
                    it.notifyDataSetChanged()
                }
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })
        // An empty list hides the card, after the new adapter has already been set with no pages.
        if (mutableList.isEmpty()) {
            card.visibility = View.GONE
        } else {
            // Split the categories into pages of four
            for (i in mutableList.indices) {
                // When the current page already holds four items, it is stored and a new page
                // starts with this item. For example, 10 items give pages of 4, 4 and 2, and 3
                // items give a single page.
                if (child.size == 4) {
                    data.add(child)
                    child = ArrayList()
                    child.add(mutableList[i])
                } else {
                    child.add(mutableList[i])
                }
            }
            // Stores the last page when it holds fewer than four items.
            if (child.size != 0) {
                data.add(child)
            }
            // The dot indicator is shown only when there is more than one page.
            if (data.size > 1) {
                banner_forum.setIndicator(CircleIndicator(requireContext()))
            } else {
                banner_forum.removeIndicator()
            }
            (banner_forum as Banner<List<CategoryEntity.Category.SonCategory>, ForumBannerAdapter>).setDatas(data)
            banner_forum.start()
            card.visibility = View.VISIBLE
        }
    }

    // Does nothing once App.province is set. Until the first fix that carries a country, each call
    // registers the listener and options again and restarts locating; that fix asks for the area
    // id and then stops and drops the client, so later calls have no effect.
    private fun startLocation() {
        if (!TextUtils.isEmpty(App.province)) {
            return
        }
        var mLocationListener =
            AMapLocationListener { amapLocation ->
                if (amapLocation?.country != null && amapLocation.country.length > 0) {
                    getAreaId(amapLocation.country, amapLocation.city)
                    mLocationClient?.stopLocation()
                    mLocationClient = null
                }
            }
        mLocationClient?.setLocationListener(mLocationListener)
        mLocationClient?.setLocationOption(mLocationOption)
        mLocationClient?.stopLocation()
        mLocationClient?.startLocation()
    }

    // Runs only while cityId is still "-1", and a failed answer leaves it there. The location
    // listener drops its client right after calling this, so a failed lookup is not repeated by
    // this fragment.
    private fun getAreaId(country: String, city: String) {
        if (cityId != "-1") {
            return
        }
        forumViewModel.getAreaId(country, city).observe(this, Observer {
            if (null != it && it.code == 0) {
                cityId = it.data.city_id.toString()
            }

        })
    }

    // Requests a page of forum posts for the given categories and the current searchName, cityId
    // and page. key_type defaults to "3", and keyword searches pass "5"; the parameter
    // category_id_2 shadows the field of the same name.
    private fun getForumListData(
        category_id: String,
        category_id_2: String,
        key_type: String = "3"
    ) {
        forumViewModel.forumList(
            key_type,
            cityId,
            category_id,
            category_id_2,
            "",
            searchName,
            page
        ).observe(this, Observer {
            // setData runs first, so adapter.data.size already includes the new page when
            // isHasMore is computed.
            if (null != it && it.code == 0) {
                setData(it.data.posts_list.data)
                // This compares the server total with the rows held once this page is set, as the
                // market list does.
                isHasMore = it.data.posts_list.total > adapter.data.size
            }
            refresh.finishLoadMore()
            refresh.finishRefresh()
        })
    }

    // Page 1 clears data and enables load-more again; later pages append. A null list still clears
    // on page 1, which leaves an empty list.
    private fun setData(mutableList: List<PostEntity.PostsList.DataX>?) {
        if (page == 1) {
            data.clear()
            refresh.setNoMoreData(false)
        }
        mutableList?.let {
            for (i in it.indices) {
                // Chooses the row type: rows flagged isbanner 1 become banner rows; otherwise
                // three or more covers give THREE, one or two give LEFTTEXTRIGHTPIC, and none
                // gives ALLTEXT. For example, a post with 2 covers becomes LEFTTEXTRIGHTPIC.
                if (it[i].isbanner == 1) {
                    data.add(ForumPostEntity(ForumPostEntity.BANNER, it[i]))
                } else {
                    if (it[i].covers.size >= 3) {
                        data.add(ForumPostEntity(ForumPostEntity.THREE, it[i]))
                    } else if (it[i].covers.size in 1..2) {
                        data.add(ForumPostEntity(ForumPostEntity.LEFTTEXTRIGHTPIC, it[i]))
                    } else {
                        data.add(ForumPostEntity(ForumPostEntity.ALLTEXT, it[i]))
                    }
                }
            }
        }
        adapter.notifyDataSetChanged()
        // The empty view is set only when no rows are held after this page, so an empty later page
        // leaves the earlier rows visible.
        if (data.size == 0) {
            val view = EmptyView(requireContext())
            view.setEmptyText("这里还没有内容")
            adapter.setEmptyView(view)
        }
        refresh.finishLoadMore()
        refresh.finishRefresh()
    }

    // A single popup reused on every call to drag; its content view is replaced each time it
    // opens.
    var popupWindow = PopupWindow()
    // Shows the tabs in a four-column grid inside a full-width drop-down popup under fl, with
    // RecycleViewHelper attached to that grid's adapter. The popup is anchored to fl, not to
    // downView.
    fun drag(
        downView: View,
        categoryData: ArrayList<CategoryEntity.Category>,
        function: (ArrayList<CategoryEntity.Category>) -> Unit
    ) {
        val inflate: View =
            LayoutInflater.from(App.currentActivity).inflate(R.layout.pop_edit_category, null)
        val rc = inflate.findViewById<RecyclerView>(R.id.rc_edit_category)
        val adapter =ForumTopEditAdapter()
        rc.layoutManager = GridLayoutManager(inflate.context, 4)
        rc.adapter =adapter
        adapter.setNewData(categoryData)
        val recycleViewHelper = RecycleViewHelper(adapter)
        recycleViewHelper.attacthRecycle(rc)
        // Only this click hands categoryData to the callback; closing the popup any other way (by
        // clicking fl or in onPause) leaves the tabs unchanged.
        inflate.findViewById<View>(R.id.vi).setOnClickListener {
            function(categoryData)
            popupWindow.dismiss()
        }
        /**弹出popup*/
        popupWindow.contentView = inflate
        popupWindow.isClippingEnabled = true
        popupWindow.width = DPUtil.screenWidth(App.context)
        popupWindow.height = ViewGroup.LayoutParams.WRAP_CONTENT
        popupWindow.showAsDropDown(fl, 0, 0, Gravity.CENTER)
    }

    override fun onResume() {
        super.onResume()
        // Starts locating on every resume until a city has been obtained.
        startLocation()
    }

    override fun onPause() {
        super.onPause()
        // Closes the popup when the fragment pauses, without applying any tab changes.
        popupWindow?.dismiss()
    }
}
