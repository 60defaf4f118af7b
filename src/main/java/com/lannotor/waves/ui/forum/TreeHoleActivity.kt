/*
 * Runs an anonymous forum screen with two post lists in a pager, a bottom bar for the user's forum
 * identity, a full-screen popup editor for publishing, and a popup listing the user's published
 * posts followed by their collected ones. init attaches observers to ForumViewModel for the
 * profile and header config, and setListener wires the clicks that open the popups or resend
 * identity edits through observeData and treeEditUser. Publishing uploads each editor image inside
 * a coroutine, pairs the image URLs with text blocks by index, then posts through PublishViewModel
 * with the area ids that startLocation resolves on each resume. The list popup shares createData,
 * the page counters and the two more-flags between getTreePublish, getTreeCollect and
 * holeCreateAdapter.
 */
package com.lannotor.waves.ui.forum

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager

import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.androidkun.xtablayout.XTabLayout
import com.bumptech.glide.Glide
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.lannotor.waves.App
import com.lannotor.waves.R
import com.lannotor.waves.adapter.HoleCreateAdapter
import com.lannotor.waves.base.BaseActivity
import com.lannotor.waves.base.UpLoadPicViewModel
import com.lannotor.waves.base.VpPagerAdapter
import com.lannotor.waves.bean.ImageAndTextBean
import com.lannotor.waves.entity.PostEntity
import com.lannotor.waves.manager.WaveViewModelManager
import com.lannotor.waves.ui.publish.PostDetailActivity
import com.lannotor.waves.ui.publish.PublishViewModel
import com.lannotor.waves.utils.PictureSelectUtils
import com.lannotor.waves.utils.PopUtils
import com.lannotor.waves.utils.ToastUtils
import com.lannotor.waves.widget.SlideRecyclerView
import com.lannotor.waves.widget.xrichtext.RichTextEditor
import com.tencent.qcloud.tim.uikit.utils.ScreenUtil

import kotlinx.android.synthetic.main.activity_tree_hole.*
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import retrofit2.await

/**
 * Overrides BaseActivity's init, setContentView and setListener hooks; the fields hold the forum
 * identity, the editor views and popup state that several handlers read and write.
 */
class TreeHoleActivity : BaseActivity() {
    /**
     * All three ViewModels are lateinit and assigned in init, so no handler that uses them may run
     * before init.
     */
    lateinit var upLoadPicViewModel: UpLoadPicViewModel
    lateinit var publishViewModel: PublishViewModel
    lateinit var forumViewModel: ForumViewModel
    /**
     * 1 is set by iv_male and 2 by iv_female, and the value is sent with every treeEditUser call.
     */
    var gender = 1
    /**
     * Indexed by tab position in onTabSelected, so its order has to match the fragment order given
     * to the pager.
     */
    val tabTitle = arrayListOf("沸腾", "身边")
    /**
     * Tracks which of the identity group g or the name label t_name the avatar tap shows next.
     */
    var isShow = false
    /**
     * Filled from the server profile or the user's picks; observeData submits only once this and
     * the name field are non-empty.
     */
    var avatar = ""
    var nickname = ""
    /**
     * Reassigned each time showTreePublis inflates its layout; subMitPublish reads the title and
     * onActivityResult inserts images into the editor.
     */
    var et_title: EditText? = null
    var et_new_content: RichTextEditor? = null
    /**
     * Holds only the publish popup; a tab change, back navigation, its close button and a
     * successful publish each dismiss and clear it.
     */
    var popupWindow: PopupWindow? = null
    var data: ArrayList<ForumPostEntity> = ArrayList()

    override fun init() {
        upLoadPicViewModel = ViewModelProvider(this).get(UpLoadPicViewModel::class.java)
        publishViewModel = ViewModelProvider(this).get(PublishViewModel::class.java)
        forumViewModel = ViewModelProvider(this).get(ForumViewModel::class.java)
        // A null userinfo means no forum identity exists yet, so the edit panel shows and the
        // bottom bar cl hides; otherwise the stored avatar, nickname and gender are reused by
        // later edits.
        forumViewModel.holeUserInfo().observe(this, Observer {
            if (it != null && it.code == 0) {
                val userinfo = it.data.userinfo
                if (userinfo == null) {
                    edit_user_info.visibility = View.VISIBLE
                    cl.visibility = View.GONE
                } else {
                    edit_user_info.visibility = View.GONE
                    cl.visibility = View.VISIBLE
                    avatar = userinfo.avatar
                    nickname = userinfo.nickname
                    gender = userinfo.gender
                    Glide.with(this).load(userinfo.avatar).into(iv_head_bottom)
                    t_name.text = userinfo.nickname
                }

            }
        })

        //是否有首页标题
        forumViewModel.aboutUs().observe(this, Observer {
            // The image takes precedence over the text: with both set only iv_head shows, with
            // text alone tv_head shows, and with neither the whole header c1 hides.
            if (it != null && it.code == 0) {
                val config_list = it.data.config_list
                if (!TextUtils.isEmpty(config_list.hole_image)) {
                    c1.visibility = View.VISIBLE
                    tv_head.visibility = View.GONE
                    iv_head.visibility = View.VISIBLE
                    Glide.with(this).load(config_list.hole_image).into(iv_head)
                } else {
                    if (!TextUtils.isEmpty(config_list.hole_text)) {
                        c1.visibility = View.VISIBLE
                        tv_head.visibility = View.VISIBLE
                        iv_head.visibility = View.GONE
                        tv_head.setText(config_list.hole_text)
                    } else {
                        c1.visibility = View.GONE
                    }
                }
            }
        })
        // With swiping off, the page changes only through onTabSelected; a limit of 2 keeps both
        // fragments created.
        vp.isUserInputEnabled = false
        vp.offscreenPageLimit = 2
        // Fragment order here defines pager indices 0 and 1, which the tab positions below map
        // onto.
        vp.adapter = VpPagerAdapter(this, listOf(HoleBoilingFragment(), HoleAroundFragment()))
        tablayout.addTab(tablayout.newTab().setText(tabTitle.get(0)))
        tablayout.addTab(tablayout.newTab().setText(tabTitle.get(1)))
    }

    override fun setContentView(): Int {
        return R.layout.activity_tree_hole
    }

    override fun setListener() {
        // Only hides the panel; nothing typed or picked there is sent.
        iv_close.setOnClickListener {
            edit_user_info.visibility = View.GONE
        }
        tablayout.addOnTabSelectedListener(object : XTabLayout.OnTabSelectedListener {
            override fun onTabReselected(p0: XTabLayout.Tab) {
            }

            override fun onTabUnselected(p0: XTabLayout.Tab) {
            }

            // The tab position doubles as the pager index, and any open publish popup is closed so
            // it does not stay over the other list.
            override fun onTabSelected(tab: XTabLayout.Tab) {
                if (tab != null) {
                    tab.setText(tabTitle.get(tab.position))
                }
                vp.currentItem = tab.position
                if (popupWindow != null) {
                    popupWindow?.dismiss()
                    popupWindow = null
                }
            }
        })
        // The publish popup is dismissed before finish so it does not outlive the activity window.
        toolbar.setNavigationOnClickListener {
            if (popupWindow != null) {
                popupWindow?.dismiss()
                popupWindow = null
            }
            finish()
        }

        //获取随机昵稱
        iv_random.setOnClickListener {
            // Each tap requests a new random name; the result replaces the name field and goes
            // through observeData, which submits only if an avatar is already chosen.
            forumViewModel.randomName().observe(this, Observer {
                if (it != null && it.code == 0) {
                    nickname = it.data.nickname
                    et_nick_name.setText(it.data.nickname)
                    observeData()
                }
            })
        }

        //选择头像
        iv_add.setOnClickListener {
            // The observer on the shared holeHead value is registered before
            // SelectHoleHeadActivity starts, so a head picked there updates avatar and iv_add on
            // return.
            WaveViewModelManager.holeHead.observe(this, Observer {
                if (it != null) {
                    avatar = it
                    Glide.with(this).load(it).into(iv_add)
                    observeData()
                }
            })
            startActivity(Intent(this, SelectHoleHeadActivity::class.java))
        }
        iv_male.setOnClickListener {
            // Picking a gender submits immediately when an avatar and a name are already present.
            gender = 1
            observeData()
        }
        iv_female.setOnClickListener {
            gender = 2
            observeData()
        }
        t_name.setOnClickListener {
            // The new nickname is stored before the request, and it goes out with the current
            // avatar and gender; the label changes only when the response has code 0.
            PopUtils.showEditTreeUserName {
                nickname = it
                forumViewModel.treeEditUser(nickname, avatar, gender)
                        .observe(this, Observer {
                            if (it != null && it.code == 0) {
                                t_name.text = nickname
                            }
                        })
            }
        }
        iv_head_bottom.setOnClickListener {
            // Switches between showing the identity group and showing the name label on each
            // avatar tap.
            if (isShow) {
                g.visibility = View.GONE
                t_name.visibility = View.VISIBLE
            } else {
                g.visibility = View.VISIBLE
                t_name.visibility = View.GONE
            }
            isShow = !isShow
        }

        iv_edit.setOnClickListener {
            showTreePublis()
        }

        iv_look.setOnClickListener {
            showTreeCreate()
        }
    }

    /**
     * Load-more drains the published list first while isHasMore holds, then the collected list
     * while isCollectMore holds.
     */
    var isHasMore = false
    var isCollectMore = true
    var rc_create: SlideRecyclerView? = null
    var refresh: SmartRefreshLayout? = null
    var createPage = 1
    var collectPage = 1
    /**
     * Both published and collected rows live in this one list; the adapter is built lazily over
     * it, so setData and setCollecttData change what it shows.
     */
    var createData: ArrayList<ForumPostEntity> = ArrayList()
    val holeCreateAdapter: HoleCreateAdapter by lazy { HoleCreateAdapter(createData) }

    /**
     * URLs of gallery images from the current publish; cleared on each publish tap and joined by
     * subMitPublish.
     */
    var coverDatas = ArrayList<String>() //封面

    //我发布的，我收藏的
    private fun showTreeCreate() {
        // The popup and its views are built anew on each call, while the adapter and createData
        // are reused, so earlier rows stay until the first page arrives and setData clears them.
        val view = LayoutInflater.from(App.currentActivity).inflate(R.layout.dialog_tree_create_collect, null)
        var popupWindow = PopupWindow()
        rc_create = view.findViewById<SlideRecyclerView>(R.id.rc_create)
        refresh = view.findViewById(R.id.refresh)

        rc_create?.layoutManager = LinearLayoutManager(App.currentActivity, LinearLayoutManager.VERTICAL, false)
        rc_create?.adapter = holeCreateAdapter
        // Each opening lists again from the first page of published posts, then of collected ones.
        createPage = 1
        collectPage = 1
        isCollectMore = true
        getTreePublish()

        refresh?.setOnRefreshListener {
            collectPage = 1
            createPage = 1
            isCollectMore = true
            getTreePublish()
        }
        // Published pages load first; once isHasMore is false, each load-more requests the current
        // collect page and then advances the counter, and with both flags false the footer shows
        // no more data.
        refresh?.setOnLoadMoreListener {
            if (isHasMore) {
                createPage++
                getTreePublish()
            } else {
                if (isCollectMore) {
                    getTreeCollect()
                    collectPage++
                } else {
                    //没有更多
                    refresh?.finishLoadMoreWithNoMoreData()
                }
            }
        }

        // Opens the tapped post's detail with its id passed as a string extra under "id"; a null
        // id becomes the text "null".
        holeCreateAdapter.setOnItemClickListener { adapter, view, position ->
            App.list.add(this)
            var intent = Intent(this, PostDetailActivity::class.java)
            var post = holeCreateAdapter.data.get(position)?.datas
            val integer = post?.id
            startActivity(intent.putExtra("id", integer.toString()))
        }

        // Only taps on the slide-out ll_delete child act, opening the delete confirmation for that
        // row.
        holeCreateAdapter.setOnItemChildClickListener { adapter, view, position ->
            if (view.id == R.id.ll_delete) {
                showDelete(position)
            }


        }


        popupWindow.contentView = view
        popupWindow.isOutsideTouchable = true
        // Sized to the screen less 70dp wide and 200dp tall, centred, and closed by a touch
        // outside.
        popupWindow.width = ScreenUtil.getScreenWidth(this) - ScreenUtil.dip2px(70f)
        popupWindow.height = ScreenUtil.getScreenHeight(this) - ScreenUtil.dip2px(200f)
        PopUtils.fitPopupWindowOverStatusBar(popupWindow, true)
        popupWindow?.showAtLocation(view, Gravity.CENTER, 0, 0)
    }

    /**
     * The row position is captured when the confirmation opens; the post id comes from that row
     * when the user confirms.
     */
    private fun showDelete(position: Int) {
        val view = LayoutInflater.from(App.currentActivity).inflate(R.layout.dialog_sure_delete, null)
        var aadailog: AlertDialog? = MaterialAlertDialogBuilder(this).setView(view).show()

        view.findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            aadailog?.dismiss()
            aadailog = null
        }

        view.findViewById<TextView>(R.id.tv_sure).setOnClickListener {
            val post = holeCreateAdapter.data.get(position)
            val integer = post?.datas?.id
            forumViewModel.deletePost(integer).observe(this, Observer {
                if (it != null && it.code == 0) {
                    // The row leaves the list only after the server returns code 0; on other codes
                    // the dialog stays open.
                    holeCreateAdapter.data.removeAt(position)
                    holeCreateAdapter.notifyDataSetChanged()
                    rc_create?.closeMenu()
                    aadailog?.dismiss()
                    aadailog = null
                }

            })
        }
    }

    /**
     * The server's published total, which getTreeCollect subtracts from the adapter size to count
     * collected rows.
     */
    var totalPublish = 0
    private fun getTreePublish() {
        // Every response replaces totalPublish; on success setData appends or replaces rows and
        // isHasMore is recomputed.
        forumViewModel.treeCreate(createPage).observe(this, Observer {
            if (it != null && it.code == 0) {
                totalPublish = it.data.posts_list.total
                setData(it.data.posts_list.data)
                // The adapter size is read once setData has set this page, so the comparison
                // counts the rows of this response.
                isHasMore = it.data.posts_list.total > holeCreateAdapter.data.size
            } else {
                // A failed page is asked for again by the next load-more, and the spinners stop.
                if (createPage > 1) createPage--
                refresh?.finishLoadMore()
                refresh?.finishRefresh()
            }
        })
    }

    private fun getTreeCollect() {
        forumViewModel.treeCollect(collectPage).observe(this, Observer {
            if (it != null && it.code == 0) {
                setCollecttData(it.data.posts_list.data)
                // Collected items sit after the published ones in the same list, so subtracting
                // totalPublish leaves the collected count, this page's rows included. With 20
                // published, 25 rows and a collect total of 12, 12 > 5 keeps paging.
                isCollectMore = it.data.posts_list.total > holeCreateAdapter.data.size - totalPublish
            } else {
                // collectPage was raised once this request went out: the next load-more asks for
                // the failed page again, and the spinner stops.
                collectPage--
                refresh?.finishLoadMore()
            }
        })
    }

    /**
     * Page 1 clears the list first; each post then maps to a row type, checking the banner flag
     * before the cover count. A non-banner post with 2 covers becomes LEFTTEXTRIGHTPIC, 5 covers
     * THREE, and 0 covers ALLTEXT.
     */
    private fun setData(postsList: List<PostEntity.PostsList.DataX>) {
        if (createPage == 1) {
            createData.clear()
        }
        for (x in postsList) {
            if (x.isbanner == 1) {
                createData.add(ForumPostEntity(ForumPostEntity.BANNER, x))
            } else {
                if (x.covers.size >= 3) {
                    createData.add(ForumPostEntity(ForumPostEntity.THREE, x))
                } else {
                    if (x.covers.size in 1..2) {
                        createData.add(ForumPostEntity(ForumPostEntity.LEFTTEXTRIGHTPIC, x))
                    } else {
                        createData.add(ForumPostEntity(ForumPostEntity.ALLTEXT, x))
                    }
                }
            }
        }
        // Stops both spinners after the rows change, whichever gesture started the request.
        holeCreateAdapter.notifyDataSetChanged()
        refresh?.finishLoadMore()
        refresh?.finishRefresh()
    }

    /**
     * Uses the same row-type mapping as setData but never clears, so collected rows are appended
     * after the published ones.
     */
    private fun setCollecttData(postsList: List<PostEntity.PostsList.DataX>) {
        for (x in postsList) {
            if (x.isbanner == 1) {
                createData.add(ForumPostEntity(ForumPostEntity.BANNER, x))
            } else {
                if (x.covers.size >= 3) {
                    createData.add(ForumPostEntity(ForumPostEntity.THREE, x))
                } else {
                    if (x.covers.size in 1..2) {
                        createData.add(ForumPostEntity(ForumPostEntity.LEFTTEXTRIGHTPIC, x))
                    } else {
                        createData.add(ForumPostEntity(ForumPostEntity.ALLTEXT, x))
                    }
                }
            }
        }
        holeCreateAdapter.notifyDataSetChanged()
        refresh?.finishLoadMore()
        refresh?.finishRefresh()
    }


    //提交树洞昵称、头像和性别
    fun observeData() {
        // The name comes from the input field rather than the nickname field, and a successful
        // save hides the edit panel.
        if (!TextUtils.isEmpty(avatar) && !TextUtils.isEmpty(et_nick_name.text)) {
            forumViewModel.treeEditUser(et_nick_name.text.toString(), avatar, gender)
                    .observe(this, Observer {
                        if (it != null && it.code == 0) {
                            edit_user_info.visibility = View.GONE
                        }
                    })
        }
    }

    /**
     * The popup fills the screen; the transparent background drawable lets the popup layout draw
     * its own backdrop.
     */
    fun showTreePublis() {
        val view = LayoutInflater.from(App.currentActivity).inflate(R.layout.dialog_tree_publish, null)
        popupWindow = PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        popupWindow?.contentView = view
        popupWindow?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        et_title = view.findViewById(R.id.et_title)
        var iv_picture = view.findViewById<ImageView>(R.id.iv_picture)
        var tv_publish = view.findViewById<TextView>(R.id.tv_publish)
        var iv_close = view.findViewById<ImageView>(R.id.iv_close)
        et_new_content = view.findViewById<RichTextEditor>(R.id.et_new_content)


        iv_close.setOnClickListener {
            popupWindow?.dismiss()
            popupWindow = null
        }

        iv_picture.setOnClickListener {
            // Opens the gallery with 9 passed in; the picks come back through onActivityResult
            // under PictureConfig.CHOOSE_REQUEST.
            PictureSelectUtils.galleryActivity(this, 9)
        }
        tv_publish.setOnClickListener {
            // The title is checked before the body; a non-null but empty block list stops with a
            // toast.
            var data = et_new_content?.buildEditData()
            if (TextUtils.isEmpty(et_title?.text.toString())) {
                ToastUtils.showShortToast("请输入标题")
                return@setOnClickListener
            }
            if (data != null && data.size == 0) {
                ToastUtils.showShortToast("请输入正文")
                return@setOnClickListener
            }

            var images = ArrayList<String>()
            var texts = ArrayList<String>()
            var content = ArrayList<ImageAndTextBean>()
            // Covers are reset before the coroutine starts; because each await suspends until its
            // upload finishes, images upload one after another in editor order.
            coverDatas.clear()
            GlobalScope.launch {
                if (data != null) {
                    for (item in data) {
                        if (!TextUtils.isEmpty(item.imagePath)) {
                            var picturePath = item.imagePath
                            var upPicResponse = try {
                                upLoadPicViewModel.upLoad(picturePath).await()
                            } catch (e: Exception) {
                                null
                            }
                            // A failed upload (no network, a server error) ends this publish.
                            if (upPicResponse?.data == null) {
                                runOnUiThread { ToastUtils.showShortToast(upPicResponse?.msg ?: "图片上传失败") }
                                return@launch
                            }
                            images.add(upPicResponse.data.url)
                            // Only images marked as gallery picks also become cover URLs.
                            if (item.isGallery) {
                                coverDatas.add(upPicResponse.data.url)
                            }
                        } else if (!TextUtils.isEmpty(item.inputStr)) {
                            texts.add(item.inputStr)
                        }
                    }
                }
                // Pairs texts and images by their index in each list, not by their place in the
                // editor. With images [a,b,c] and texts [x], the pairs are (x,a), ("",b), ("",c);
                // with texts [x,y] and image [a], (x,a), (y,""). Equal counts take the else branch
                // and pair one to one.
                if (images.size > texts.size) {
                    for (index in images.indices) {
                        if (index < texts.size) {
                            content.add(ImageAndTextBean(texts.get(index), images.get(index)))
                        } else {
                            content.add(ImageAndTextBean("", images.get(index)))
                        }
                    }
                } else {
                    for (index in texts.indices) {
                        if (index < images.size) {
                            content.add(ImageAndTextBean(texts.get(index), images.get(index)))
                        } else {
                            content.add(ImageAndTextBean(texts.get(index), ""))
                        }
                    }
                }
                // The submission goes back to the main thread because it reads the title view and
                // registers a LiveData observer.
                runOnUiThread {
                    subMitPublish(content)
                }
            }
        }
        // Anchored on the activity's ll view and centred.
        popupWindow?.showAtLocation(ll, Gravity.CENTER, 0, 0)
    }


    override fun onResume() {
        super.onResume()
        // Runs on each resume; once a location is stored, it only looks up the area id again.
        startLocation()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the location client created by startLocation, if one exists.
        mLocationClient?.onDestroy()
    }

    /**
     * The full set requested again, with request code 1, when the permission result has too many
     * denials.
     */
    var permissions = arrayOf(
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS
    )
    override fun onRequestPermissionsResult(requestCode: Int, permission: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permission, grantResults)
        val deniedPermissions = mutableListOf<Int>()
        // Collects one entry per denied result, whatever the request code; with two or more
        // denials all four permissions are requested again, otherwise location starts. Two denials
        // ask again; one denial starts location.
        grantResults.forEach { grantResult ->
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                deniedPermissions.add(grantResult)
            }
        }
        if (deniedPermissions.size > 1) {
            requestPermissions(permissions, 1)
        } else {
            startLocation()
        }
    }

    var mLocationClient: AMapLocationClient? = null
    //声明mLocationOption对象
    var mLocationOption: AMapLocationClientOption? = null

    /**
     * Both start at "1" and are replaced by getAreaId on success; subMitPublish sends them with
     * each post.
     */
    var cityId = "1"
    var country_id = "1"
    private fun getAreaId(country: String, city: String) {
        forumViewModel.getAreaId(country, city).observe(this, Observer {
            if (it != null && it.code == 0) {
                // The city id is also copied to App.cityId.
                cityId = it.data.city_id.toString()
                country_id = it.data.country_id.toString()
                App.cityId = cityId
            }
        })
    }

    private fun startLocation() {
        // Runs at most until a location has been stored. App.province is set from the fix below
        // (or by the forum tab), so later onResume calls look up its area id and return here.
        if (!TextUtils.isEmpty(App.province)) {
            getAreaId(App.province, App.city)
            return
        }
        // A client left by an earlier resume is released before a new one starts.
        mLocationClient?.onDestroy()
        //初始化定位
        mLocationClient = AMapLocationClient(App.context)
        //初始化定位参数
        mLocationOption = AMapLocationClientOption()
        //设置定位间隔,单位毫秒
        mLocationOption?.interval = (60 * 1000).toLong()

        //设置定位监听
        mLocationClient?.setLocationListener(
                AMapLocationListener { location ->
                    //成功回调
                    if (location?.country != null && location.country.length > 0) {
                        // The country and city go into App's province, city, nowprovince and
                        // nowcity fields, so the next startLocation takes the early return;
                        // stopLocation ends updates after the first fix with a non-empty country.
                        getAreaId(location.country, location.city)
                        App.province = location.country
                        App.city = location.city
                        App.nowprovince = location.country
                        App.nowcity = location.city
                        mLocationClient?.stopLocation()
                    }
                }
        )
        //设置定位参数
        mLocationClient?.setLocationOption(mLocationOption)
        // 启动定位
        mLocationClient?.stopLocation()
        // Stopping first means the start applies the option set above to a fresh run.
        mLocationClient?.startLocation()
    }

    /**
     * Sends the title, the paired blocks, the comma-joined covers and the area ids, with the
     * remaining arguments fixed literals. A non-null response's message is toasted, and the popup
     * closes only on code 0.
     */
    internal fun subMitPublish(images: ArrayList<ImageAndTextBean>) {
        publishViewModel
                .publish(
                        et_title?.text.toString(),
                        images, //富文本图片和文字
                        coverDatas.joinToString(","),  //封面
                        3,
                        "",
                        "",
                        "",
                        "1",
                        country_id,
                        cityId,
                        0,
                        ArrayList()
                ).observe(this, Observer {
                    ToastUtils.showShortToast(it?.msg)
                    if (it != null && it.code == 0) {
                        popupWindow?.dismiss()
                        popupWindow = null
                    }
                })
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Each selected image is inserted at its compressed path; before showTreePublis first runs
        // the editor is null and nothing is inserted.
        if (resultCode == Activity.RESULT_OK && requestCode == PictureConfig.CHOOSE_REQUEST) {
            var selectList = PictureSelector.obtainMultipleResult(data)
            for (item in selectList) {
                et_new_content?.insertImage(item.compressPath)
            }
        }
    }

}
