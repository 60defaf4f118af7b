/*
 * Lets the user write a post made of a title and a rich body of text, image and vote blocks, then
 * either create it or save changes to an existing one. init decides the mode: an "id" extra loads
 * that post through publishViewModel and rebuilds the editor from its JSON content and vote list,
 * while otherwise the category, school and city ids come from the intent. Submitting runs
 * publish(), which checks the form, uploads local images one by one in a coroutine and turns the
 * blocks into ImageAndTextBean items. It then hands them to subMitPublish on the UI thread, which
 * picks editPost or the publish overload by postId. The fields postId, type, the category ids,
 * school_id, city_id and coverDatas are shared by the checks, the preview and both submit paths,
 * and vote popups are held in PopUtils.popupWindow, which TouPiaoDismissListener also closes.
 */
package com.lannotor.waves.ui.publish

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.PopupWindow
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.gson.reflect.TypeToken
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.entity.LocalMedia
import com.lannotor.waves.App
import com.lannotor.waves.R
import com.lannotor.waves.base.BaseActivity
import com.lannotor.waves.base.UpLoadPicViewModel
import com.lannotor.waves.base.WavesPicturePreviewActivity
import com.lannotor.waves.bean.ImageAndTextBean
import com.lannotor.waves.bean.LookInfoBean
import com.lannotor.waves.bean.TouPiaoBean
import com.lannotor.waves.bean.TouPiaoDto
import com.lannotor.waves.entity.PostDetailContentEntity
import com.lannotor.waves.entity.PostDetailEntity
import com.lannotor.waves.manager.WaveViewModelManager
import com.lannotor.waves.net.BaseResponse
import com.lannotor.waves.utils.PictureSelectUtils
import com.lannotor.waves.utils.PopUtils
import com.lannotor.waves.utils.SoftKeyBoardListener
import com.lannotor.waves.utils.ToastUtils
import com.lannotor.waves.widget.SlideRecyclerView
import com.lannotor.waves.widget.xrichtext.RichTextEditor
import com.tencent.qcloud.tim.uikit.component.face.Emoji
import com.tencent.qcloud.tim.uikit.component.face.FaceFragment
import com.tencent.qcloud.tim.uikit.component.face.FaceManager

import kotlinx.android.synthetic.main.activity_publish.*
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import retrofit2.await

/**
 * The layout comes from setContentView, and the set-up logic runs in the init and setListener
 * overrides of BaseActivity.
 */
class PublishActivity : BaseActivity() {
    lateinit var upLoadPicViewModel: UpLoadPicViewModel
    lateinit var publishViewModel: PublishViewModel
    /**
     * Null or empty means a new post; a non-empty id makes init load the post and makes
     * subMitPublish call editPost instead of publish.
     */
    var postId: String? = ""
    /**
     * Picks which check applies before submit: 1 requires category_id_1 and 2 requires school_id.
     * Any other value skips both checks.
     */
    var type = 1
    var school_id = ""
    var category_id_1 = ""
    var category_id_2 = ""
    var city_id = ""
    /**
     * Asked for in init and asked again from onRequestPermissionsResult when more than one is
     * denied.
     */
    var permissions = arrayOf(
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )
    /**
     * URLs of image blocks marked isGallery, in body order; cleared at the start of each publish()
     * and joined with commas in subMitPublish.
     */
    var coverDatas = arrayListOf<String>()
    /**
     * Created on the first showFaceViewGroup call and reused afterwards, together with
     * mFragmentManager.
     */
    var mFaceFragment: FaceFragment? = null
    var mFragmentManager: FragmentManager? = null
    override fun setContentView(): Int {
        return R.layout.activity_publish
    }

    fun hideSoftInput() {
        val inputManager =
            getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    }

    /**
     * 显示表情控件
     */
    private fun showFaceViewGroup() {
        if (mFragmentManager == null) {
            mFragmentManager = supportFragmentManager
        }
        if (mFaceFragment == null) {
            mFaceFragment = FaceFragment()
        }
        hideSoftInput()
        // Emoji clicks write into the editor's lastFocusEdit, so they never reach the title field.
        et_new_content.requestFocus()
        mFaceFragment?.setListener(object : FaceFragment.OnEmojiClickListener {
            override fun onEmojiDelete() {}
            override fun onEmojiClick(emoji: Emoji) {
                val editText = et_new_content.lastFocusEdit
                // The emoji text is appended to the end of the whole block, not at the cursor, and
                // the cursor is then moved to the new end.
                val resultStr = editText?.text!!.toString() + emoji.filter
                FaceManager.handlerEmojiText(editText, resultStr, true)
                editText.setSelection(editText.getText().length)
            }

            override fun onCustomFaceClick(groupIndex: Int, emoji: Emoji) {}
        })
        // The panel is made visible before the fragment is put in it. replace keeps a single face
        // fragment in more_groups however often the button is tapped, and commitAllowingStateLoss
        // does not throw if the state was already saved.
        more_groups.visibility = View.VISIBLE
        mFragmentManager
            ?.beginTransaction()
            ?.replace(R.id.more_groups, mFaceFragment!!)
            ?.commitAllowingStateLoss()
    }

    override fun init() {
        upLoadPicViewModel = ViewModelProvider(this).get(UpLoadPicViewModel::class.java)
        publishViewModel = ViewModelProvider(this).get(PublishViewModel::class.java)
        // The result arrives in onRequestPermissionsResult, which does not check this request
        // code.
        requestPermissions(permissions, 1)
        postId = intent.getStringExtra("id")
        // A post id switches to edit mode; the other fields are then filled from the server reply
        // instead of the intent.
        if (postId != null && postId!!.isNotEmpty()) {
            getPostDetail()
        } else {
            // A missing extra becomes the literal text null here, because the value is wrapped in
            // a string template; the toString calls below give the same result.
            category_id_1 = "${intent.getStringExtra("category_id_1")}"
            type = intent.getIntExtra("type", 1)
            category_id_2 = "${intent.getStringExtra("category_id_2")}"
            school_id = intent.getStringExtra("school_id").toString()
            city_id = intent.getStringExtra("city_id").toString()
            // Starts the counter for a new post, for example "0/40" with an empty title.
            tv_count.text = "${et_title.text.length}/40"
        }
    }

    private fun getPostDetail() {
        postId?.let { id ->
            publishViewModel.postDetailInfo(id)
                .observe(this, Observer<BaseResponse<PostDetailEntity>?> {
                    // Only a reply with code 0 changes the screen; a null reply or any other code
                    // leaves the editor as it is, with no message.
                    if (it != null) {
                        if (it.getCode() == 0) {
                            val posts = it.data.posts
                            category_id_1 = posts.category_id_1.toString()
                            type = posts.type
                            city_id = posts.city_id.toString()
                            category_id_2 = posts.category_id_2.toString()
                            school_id = posts.school_id.toString()
                            et_title.setText(posts.name)
                            tv_count.text = "${posts.name.length}/40"
                            // If the content is not valid JSON, the error is swallowed and the
                            // body keeps whatever layout it had. The title and the ids are still
                            // set.
                            try {
                                val resultList: List<PostDetailContentEntity> =
                                    gson.fromJson(
                                        posts.content,
                                        object :
                                            TypeToken<List<PostDetailContentEntity>>() {}.type
                                    )
                                // The layout is cleared first so that the server blocks replace
                                // the blank editor instead of being added after it.
                                et_new_content.clearAllLayout()
                                resultList.forEach { postDetailContentEntity ->
                                    if (!TextUtils.isEmpty(postDetailContentEntity.image)) {
                                        // An image counts as a cover when the post's covers list
                                        // holds the same URL; that flag later decides whether it
                                        // goes into coverDatas.
                                        val isCover = posts.covers.contains(
                                            postDetailContentEntity.image
                                        )
                                        // Each block goes at lastIndex, so the order of the JSON
                                        // list is kept. An entry with both an image and a text
                                        // yields the image first, then the text.
                                        et_new_content.addImageViewAtIndexOne(
                                            et_new_content.lastIndex,
                                            postDetailContentEntity.image, isCover
                                        )
                                    }
                                    if (!TextUtils.isEmpty(postDetailContentEntity.text)) {
                                        et_new_content.addEditTextAtIndex(
                                            et_new_content.lastIndex,
                                            postDetailContentEntity.text
                                        )
                                        // Runs on the text block just added, so emoji codes in the
                                        // saved text show as emoji.
                                        FaceManager.handlerEmojiText(
                                            et_new_content.lastFocusEdit,
                                            postDetailContentEntity.text,
                                            true
                                        )
                                    }
                                }
                            } catch (e: Exception) {
                            }
                            // Votes are appended after all content blocks, and each option is
                            // reduced to its name only.
                            it.data.vote_list.forEach { voteEntity ->
                                val optionList = ArrayList<String>()
                                voteEntity.option.forEach { option ->
                                    optionList.add(option.name)
                                }
                                et_new_content.addVoteAtIndex(
                                    et_new_content.lastIndex, TouPiaoBean(
                                        voteEntity.name, voteEntity.type, optionList
                                    )
                                )
                            }
                        }
                    }
                })
        }
    }

    override fun onBackPressed() {
        showSureDialog()
    }

    /**
     * Set for 500 ms after an image tap so a second tap in that window does not open a second
     * preview.
     */
    var fast = false
    override fun setListener() {
        super.setListener()
        SoftKeyBoardListener(this)
            .setListener(object : SoftKeyBoardListener.OnSoftKeyBoardChangeListener {
                override fun keyBoardShow(height: Int) {
                    // Showing the keyboard hides the emoji panel so the two never take space at
                    // the same time.
                    more_groups.visibility = View.GONE
                }

                override fun keyBoardHide(height: Int) {
                }
            })
        iv_biaoqing.setOnClickListener {
            showFaceViewGroup()
        }
        et_new_content.setOnRtImageClickListener(object : RichTextEditor.OnRtImageClickListener {
            override fun onRtImageClick(view: View?, imagePath: String?) {
                more_groups.visibility = View.GONE
                if (fast) {
                    return
                }
                fast = true
                et_new_content.postDelayed({
                    fast = false
                }, 500)
                // The image paths are gathered in body order, and position becomes the index of
                // the tapped one. If the same path appears twice, the last match wins; if none
                // matches, it stays 0. The list reaches the preview through the shared
                // WaveViewModelManager.pictures, and only the position goes in the intent.
                val editList = et_new_content.buildEditData()
                val imgUrl = ArrayList<String>()
                for (itemData in editList) {
                    if (!TextUtils.isEmpty(itemData?.imagePath)) {
                        imgUrl.add(itemData.imagePath)
                    }
                }
                var position = 0
                imgUrl.forEachIndexed { index, s ->
                    if (s == imagePath) {
                        position = index
                    }
                }
                WaveViewModelManager.pictures.postValue(imgUrl)
                startActivity(
                    Intent(
                        this@PublishActivity,
                        WavesPicturePreviewActivity::class.java
                    ).putExtra("position", position)
                )
            }
        })
        toolbar.setNavigationOnClickListener {
            more_groups.visibility = View.GONE
            showSureDialog()
        }
        et_title.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Redrawn on every edit, for example "12/40" after twelve characters.
                tv_count.text = "${s?.length}/40"
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
        iv_pic.setOnClickListener {
            more_groups.visibility = View.GONE
            // Allows up to 9 pictures per pick; the chosen files come back in onActivityResult.
            PictureSelectUtils.galleryActivity(this, 9)
        }
        iv_toupiao.setOnClickListener {
            more_groups.visibility = View.GONE
            // Ten votes at most in one post.
            if (et_new_content.votes.size >= 10) {
                ToastUtils.showShortToast("最多可发布十个投票")
                return@setOnClickListener
            }
            // A null bean opens the dialog empty; the finished vote is inserted into the body.
            showTouPiao(null) {
                et_new_content.insertVote(it)
            }
        }
        // Opens a read-only preview with the same checks as publish(), but nothing is uploaded, so
        // local image paths go into the preview as they are.
        iv_look.setOnClickListener {
            val editList = et_new_content.buildEditData()
            val title = et_title.text.toString()
            val listTou = ArrayList<TouPiaoDto>()
            et_new_content.votes.forEach { (_, touPiaoBean) ->
                listTou.add(
                    TouPiaoDto(
                        touPiaoBean.vote_name,
                        touPiaoBean.vote_type,
                        touPiaoBean.vote_option
                    )
                )
            }
            // Same checks and order as publish(), so the preview and submitting refuse the same
            // forms.
            if (type == 1 && category_id_1.isEmpty()) {
                ToastUtils.showShortToast("一级分类不能为空")
                return@setOnClickListener
            }

            if (type == 2 && school_id.isEmpty()) {
                ToastUtils.showShortToast("学校不能为空")
                return@setOnClickListener
            }

            if (TextUtils.isEmpty(et_title.text.toString())) {
                ToastUtils.showShortToast("请输入标题")
                return@setOnClickListener
            }

            if (editList.isEmpty()) {
                ToastUtils.showShortToast("请输入正文")
                return@setOnClickListener
            }
            // The preview gets all of its data as one JSON string under "lookinfo", with isLook
            // set to true.
            App.list.add(this)
            startActivity(
                Intent(this@PublishActivity, PostDetailActivity::class.java)
                    .putExtra("isLook", true)
                    .putExtra(
                        "lookinfo",
                        gson.toJson(
                            LookInfoBean(
                                editList,
                                title,
                                listTou,
                                type,
                                category_id_1,
                                category_id_2,
                                school_id
                            )
                        )
                    )
            )
        }
        tv_publish.setOnClickListener {
            publish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Each chosen item is inserted by its compressed path, in selection order.
        if (resultCode == RESULT_OK && requestCode == PictureConfig.CHOOSE_REQUEST) {
            // 图片选择结果回调
            val selectList = PictureSelector.obtainMultipleResult(data)
            for (media: LocalMedia in selectList) {
                et_new_content.insertImage(media.compressPath)
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permission: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permission, grantResults)
        val list = ArrayList<Int>()
        // The request is repeated only when more than one permission was denied.
        for (i in grantResults) {
            if (i == PackageManager.PERMISSION_DENIED) {
                list.add(i)
            }
        }
        if (list.size > 1) {
            requestPermissions(permissions, 1)
        }
    }

    /**
     * Both back and the toolbar arrow come here, so leaving always goes through the confirm popup,
     * and the activity finishes only on confirm.
     */
    private fun showSureDialog() {
        PopUtils.showPublishBackSure {
            this@PublishActivity.finish()
        }
    }

    private fun publish() {
        // The body is read before the checks; an editor with no blocks at all fails the last
        // check.
        val editList = et_new_content.buildEditData()
        if (type == 1 && category_id_1.isEmpty()) {
            ToastUtils.showShortToast("一级分类不能为空")
            return
        }
        if (type == 2 && school_id.isEmpty()) {
            ToastUtils.showShortToast("学校不能为空")
            return
        }
        if (TextUtils.isEmpty(et_title.text.toString())) {
            ToastUtils.showShortToast("请输入标题")
            return
        }
        if (editList.size == 0) {
            ToastUtils.showShortToast("请输入正文")
            return
        }
        val mTextList = ArrayList<String>()
        val mImageList = ArrayList<String>()
        val contentList: ArrayList<ImageAndTextBean> = arrayListOf()
        coverDatas.clear()
        // The button stays hidden until the server answers, which blocks a second submit. It comes
        // back only when an upload or the request fails.
        pb.visibility = View.VISIBLE
        tv_publish.visibility = View.GONE
        // Holds one entry per body block: a String for an image URL or a text, or true for a block
        // with neither.
        val allDatas = ArrayList<Any>()
        // Uploads are awaited one at a time inside the loop, so allDatas keeps the exact order of
        // the body blocks. A failed upload ends the attempt: its toast shows and the button comes
        // back.
        GlobalScope.launch(CoroutineExceptionHandler { _, _ ->
            runOnUiThread {
                ToastUtils.showShortToast("图片上传失败")
                pb.visibility = View.GONE
                tv_publish.visibility = View.VISIBLE
            }
        }) {
            for (itemData in editList) {
                // A path that already starts with "http" is a URL from the server (edit mode) and
                // is reused without uploading again.
                if (!TextUtils.isEmpty(itemData.imagePath)) {
                    when {
                        itemData.imagePath.startsWith("http") -> {
                            mImageList.add(itemData.imagePath)
                            allDatas.add(itemData.imagePath)
                            if (itemData.isGallery) {
                                coverDatas.add(itemData.imagePath)
                            }
                        }
                        else -> {
                            // await suspends until this single upload ends; an error here leaves
                            // the coroutine and is handled by the CoroutineExceptionHandler above.
                            val data =
                                upLoadPicViewModel.upLoad(itemData.imagePath).await()
                            mImageList.add(data.getData().url)
                            allDatas.add(data.getData().url)
                            if (itemData.isGallery) {
                                coverDatas.add(data.getData().url)
                            }
                        }
                    }

                } else if (!TextUtils.isEmpty(itemData.inputStr)) {
                    mTextList.add(itemData.inputStr)
                    allDatas.add(itemData.inputStr)
                } else {
                    // A block with neither an image nor a text gets a true placeholder, which
                    // becomes a numbered empty item below.
                    allDatas.add(true)
                }
            }
            var index = 0
            allDatas.forEach {
                when (it) {
                    is String -> {
                        // Strings starting with "http:" go in the second slot of ImageAndTextBean,
                        // and all other strings go in the first.
                        if (it.startsWith("http:")) {
                            contentList.add(
                                ImageAndTextBean("", it)
                            )
                        } else {
                            contentList.add(
                                ImageAndTextBean(it, "")
                            )
                        }
                    }
                    is Boolean -> {
                        contentList.add(
                            ImageAndTextBean("", "", index)
                        )
                        index++
                    }
                }
            }
            // Submitting touches views and calls LiveData.observe, which must run on the main
            // thread, so control goes back there.
            runOnUiThread {
                subMitPublish(contentList)
            }
        }
    }

    private fun subMitPublish(contentList: ArrayList<ImageAndTextBean>) {
        // For example, covers "u1" and "u2" give "u1,u2"; with no covers the result is an empty
        // string.
        val cropstr = coverDatas.joinToString(",")
        val touPiaoMap = et_new_content.votes
        // Each vote gets its position among the editor's votes values as its index.
        val touPiaoList = touPiaoMap.values.mapIndexed { index, voteBean ->
            TouPiaoDto(
                voteBean.vote_name,
                voteBean.vote_type,
                voteBean.vote_option,
                index
            )
        }
        // Sent as 1 when the editor holds at least one vote, and 0 otherwise.
        val hasVote = if (touPiaoMap.isNotEmpty()) 1 else 0
        if (postId !== null && postId!!.isNotEmpty()) {
            editPost(contentList, cropstr, touPiaoList, hasVote)
        } else {
            publish(contentList, cropstr, touPiaoList, hasVote)
        }
    }

    /**
     * Saves the post under postId. A code 0 reply finishes the activity; any other code, or a null
     * reply, shows the message and brings the submit button back.
     */
    private fun editPost(data: ArrayList<ImageAndTextBean>, cropstr: String, touPiaoList: List<TouPiaoDto>, hasVote: Int) {
        publishViewModel.edit(
            postId!!,
            et_title.text.toString(),
            data,
            cropstr,
            type,
            category_id_1,
            category_id_2,
            school_id,
            "1",
            "1",
            city_id,
            hasVote,
            ArrayList<Any>(touPiaoList)
        ).observe(this@PublishActivity,
            Observer<BaseResponse<Any>?> {
                ToastUtils.showShortToast(it?.msg)
                if (it?.getCode() == 0) {
                    this@PublishActivity.finish()
                } else {
                    pb.visibility = View.GONE
                    tv_publish.visibility = View.VISIBLE
                }
            })
    }

    /**
     * Creates a new post with the same fields as editPost except the id, and handles the reply the
     * same way.
     */
    private fun publish(data: ArrayList<ImageAndTextBean>, cropstr: String, touPiaoList: List<TouPiaoDto>, hasVote: Int) {
        publishViewModel.publish(
            et_title.text.toString(),
            data,
            cropstr,
            type,
            category_id_1,
            category_id_2,
            school_id,
            "1",
            "1",
            city_id,
            hasVote,
            ArrayList<Any>(touPiaoList)
        ).observe(this@PublishActivity,
            Observer<BaseResponse<Any>?> {
                ToastUtils.showShortToast(it?.msg)
                if (it?.getCode() == 0) {
                    this@PublishActivity.finish()
                } else {
                    pb.visibility = View.GONE
                    tv_publish.visibility = View.VISIBLE
                }
            })
    }

    /**
     * Opens the vote editor popup. With null it builds a new TouPiaoBean; with a bean, it changes
     * that same instance in place and passes it back. The callback runs only once a title and at
     * least one non-empty option are given.
     */
    fun showTouPiao(data: TouPiaoBean?, function: (TouPiaoBean) -> Unit) {
        val view = LayoutInflater.from(App.context)
            .inflate(R.layout.dialog_publish_toupiao, null, false)
        // Each call replaces the shared popup, so the cancel and confirm buttons and
        // TouPiaoDismissListener always close the newest one.
        PopUtils.popupWindow = PopupWindow(
            ConstraintLayout.LayoutParams.MATCH_PARENT,
            ConstraintLayout.LayoutParams.WRAP_CONTENT
        )
        PopUtils.popupWindow.let {
            it.contentView = view
            it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            val rcTags = view.findViewById<SlideRecyclerView>(R.id.rc_tags)
            val tvTitle = view.findViewById<TextView>(R.id.tv_title)
            val editText = view.findViewById<EditText>(R.id.et_vote_name)
            val tvAdd = view.findViewById<TextView>(R.id.tv_add)
            val tvCancel = view.findViewById<TextView>(R.id.tv_cancel)
            val tvSure = view.findViewById<TextView>(R.id.tv_sure)
            val rg = view.findViewById<RadioGroup>(R.id.rg)
            val single = view.findViewById<RadioButton>(R.id.single)
            val multiply = view.findViewById<RadioButton>(R.id.multiply)
            var voteType = 1
            editText.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {

                }

                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // The header mirrors the vote title as it is typed.
                    tvTitle.text = editText.text.toString()
                }
            })
            rg.setOnCheckedChangeListener { group, checkedId ->
                voteType = if (checkedId == R.id.single) {
                    1
                } else {
                    2
                }
            }
            // Scrolling is turned off in both directions, so the options list never scrolls inside
            // the popup.
            rcTags.layoutManager = object : LinearLayoutManager(App.context, LinearLayoutManager.VERTICAL, false) {
                override fun canScrollHorizontally(): Boolean {
                    return false
                }

                override fun canScrollVertically(): Boolean {
                    return false
                }
            }
            // A new vote starts with two empty options. When editing, the adapter works on
            // data.vote_option itself, so deletes and changes touch that list before confirm is
            // pressed.
            var list = arrayListOf("", "")
            if (data != null) {
                voteType = data.vote_type
                list = data.vote_option
                tvTitle.text = data.vote_name
                editText.setText(data.vote_name)
                if (voteType == 1) {
                    single.isChecked = true
                } else {
                    multiply.isChecked = true
                }
            }
            val touAdapter = PublishAddTouAdapter()
            rcTags.adapter = touAdapter
            touAdapter.setNewData(list)
            touAdapter.setOnItemChildClickListener { adapter, view, position ->
                if (view.id == R.id.ll_delete) {
                    // Deletes the row and closes its open swipe menu.
                    touAdapter.data.removeAt(position)
                    touAdapter.notifyDataSetChanged()
                    rcTags.closeMenu()
                }
            }
            touAdapter.setOnItemClickListener { _, _, position ->
                showAddTitlePop {
                    if (!TextUtils.isEmpty(it)) {
                        touAdapter.data[position] = it
                        touAdapter.notifyDataSetChanged()
                    }
                }
            }
            tvAdd.setOnClickListener {
                if (touAdapter.data.size > 999) {
                    ToastUtils.showShortToast("最多只能添加999个")
                }
                // A new option is appended at the end once the dialog returns text.
                showAddTitlePop {
                    if (!TextUtils.isEmpty(it)) {
                        touAdapter.data.add(it)
                        touAdapter.notifyDataSetChanged()
                    }
                }
            }
            tvCancel.setOnClickListener(TouPiaoDismissListener)
            tvSure.setOnClickListener {
                if (TextUtils.isEmpty(editText.text.toString())) {
                    ToastUtils.showShortToast("请填写投票标题")
                    return@setOnClickListener
                }
                // Empty options are dropped. For example, "", "A", "", "B" becomes "A", "B".
                val voteList = ArrayList<String>()
                touAdapter.data.forEach { s ->
                    if (s != null && s.isNotEmpty()) {
                        voteList.add(s)
                    }
                }
                if (voteList.isEmpty()) {
                    ToastUtils.showShortToast("请填写投票选项")
                    return@setOnClickListener
                }
                if (data == null) {
                    function(
                        TouPiaoBean(
                            editText.text.toString(),
                            voteType,
                            voteList
                        )
                    )
                } else {
                    data.vote_name = editText.text.toString()
                    data.vote_type = voteType
                    data.vote_option = voteList
                    function(data)
                }
                // Closed only after the callback has run, so the vote is already inserted or
                // updated.
                PopUtils.popupWindow.dismiss()
            }
            // Focusable, so the title field can take typing; the popup is pinned to the top of cc.
            it.isFocusable = true
            it.showAtLocation(cc, Gravity.TOP, 0, 0)

        }
    }

    /**
     * Asks for one line of text in a dialog shown on App.currentActivity. If there is no current
     * activity, the dialog is null and is never shown. Confirm with empty text keeps the dialog
     * open with a toast. Otherwise it passes the text on, then dismisses the dialog and drops it.
     */
    @SuppressLint("InflateParams")
    private fun showAddTitlePop(function: (String) -> Unit) {
        var dialog: AlertDialog?
        val inflate = LayoutInflater.from(App.currentActivity).inflate(R.layout.add_title, null)
        dialog = App.currentActivity?.let {
            MaterialAlertDialogBuilder(it)
                .setView(inflate)
                .show()
        }
        val editText = inflate.findViewById<EditText>(R.id.tv_title)
        inflate.findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            dialog?.dismiss()
            dialog = null
        }
        inflate.findViewById<TextView>(R.id.tv_sure).setOnClickListener {
            if (TextUtils.isEmpty(editText.text.toString())) {
                ToastUtils.showShortToast("请输入标题")
            } else {
                function(editText.text.toString())
                dialog?.dismiss()
                dialog = null
            }
        }
    }
}
