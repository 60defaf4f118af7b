/*
 * Shows one post's detail screen in one of three modes, chosen from intent extras on every resume:
 * a local preview of a draft, a flea-market item, or a normal forum post. Each mode renders its
 * content blocks into rich_text, fills pictures with image paths in display order and builds
 * shareContent from the joined text. getPostDiscussList and the load-more listener share page,
 * pageSize and isHasMore to page through the comment list via publishViewModel. Reply, mention,
 * like, collect, share and vote actions go to listener classes that receive this activity. In
 * preview mode, publish and then subMitPublish send the draft to the server.
 */
package com.lannotor.waves.ui.publish

import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.gson.reflect.TypeToken
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.lannotor.waves.App
import com.lannotor.waves.R
import com.lannotor.waves.adapter.PostDetailVoteAdapter
import com.lannotor.waves.base.BaseActivity
import com.lannotor.waves.base.UpLoadPicViewModel
import com.lannotor.waves.base.WavesPicturePreviewActivity
import com.lannotor.waves.bean.ImageAndTextBean
import com.lannotor.waves.bean.LookInfoBean
import com.lannotor.waves.bean.TouPiaoDto
import com.lannotor.waves.entity.CommentListEntity
import com.lannotor.waves.entity.FansAndFollowEntity
import com.lannotor.waves.entity.FleaMarketEntity
import com.lannotor.waves.entity.Option
import com.lannotor.waves.entity.PostDetailContentEntity
import com.lannotor.waves.entity.PostDetailEntity
import com.lannotor.waves.entity.VoteEntity
import com.lannotor.waves.manager.NoLinearLayoutManager
import com.lannotor.waves.manager.WaveViewModelManager
import com.lannotor.waves.net.BaseResponse
import com.lannotor.waves.net.WavesConstant
import com.lannotor.waves.ui.forum.ForumViewModel
import com.lannotor.waves.ui.personcenter.OtherPersonalCenterActivity
import com.lannotor.waves.ui.personcenter.SelfPersonalCenterActivity
import com.lannotor.waves.utils.SPUtils
import com.lannotor.waves.utils.ToastUtils
import com.lannotor.waves.widget.xrichtext.RichTextView
import com.sunhapper.x.spedit.insertSpannableString
import com.tencent.qcloud.tim.uikit.component.face.FaceManager
import kotlinx.android.synthetic.main.activity_post_detail.*
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PostDetailActivity : BaseActivity() {
    /**
     * Both view models are created in init, so nothing may touch them before init has run.
     */
    lateinit var forumViewModel: ForumViewModel;
    lateinit var publishViewModel: PublishViewModel;
    var shareContent = ""

    //是否是帖子浏览
    var isLook = false

    /**
     * Like and collect flags are 0 when unset and any other value when set. These flags and the
     * two counts are copied from each detail response and kept on the activity, which is handed to
     * the like and collect listener classes.
     */
    var postIsLike = 0;
    var postIsCollect = 0;
    var likeNum = 0;
    var comment_num = 0;

    /**
     * Creates both view models scoped to this activity and binds the comment and vote lists.
     * stackFromEnd makes the comment list fill from its bottom edge, so a short list sits next to
     * the input area.
     */
    override fun init() {
        forumViewModel = ViewModelProvider(this).get(ForumViewModel::class.java)
        publishViewModel = ViewModelProvider(this).get(PublishViewModel::class.java)

        val manager = NoLinearLayoutManager(this, RecyclerView.VERTICAL, false)
        manager.stackFromEnd = true;
        rc_discuss.layoutManager = manager
        rc_discuss.animation
        rc_discuss.adapter = postdiscussicAdapter
        rc_vote.layoutManager = NoLinearLayoutManager(this, RecyclerView.VERTICAL, false)
        rc_vote.adapter = voteAdapter
    }

    /**
     * Holds the post's vote items. The server's vote_list fills it for a real post, and lookInfo
     * builds the items for a preview.
     */
    val voteAdapter: PostDetailVoteAdapter by lazy {
        PostDetailVoteAdapter()
    }

    /**
     * @传输对象
     */
    lateinit var lookInfoBean: LookInfoBean
    /**
     * Server id of the shown post, read from the intent on each non-preview resume. It stays empty
     * in preview mode.
     */
    var postId = ""
    val postdiscussicAdapter: PostDiscussAdapter by lazy {
        PostDiscussAdapter()
    }

    /**
     * Handles a friend picked for a mention. The result comes back as JSON under the "data" extra,
     * and only request code 1 with result code 1 is accepted.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1 && resultCode == 1) {
            val friend = gson.fromJson(
                data?.extras?.getString("data"),
                FansAndFollowEntity.Datas.Data::class.java
            )
            friend?.let {
                val filter = refrensFriend?.filter {
                    it.nickname == friend.nickname
                }
                // Mentions are deduplicated by nickname, so picking the same friend twice adds
                // neither a second span nor a second id.
                if (filter?.isEmpty()!!) {
                    //  判断输入的是否在列表中
                    val mentionUser = MentionUser(friend.nickname)

                    replace(mentionUser.spannableString)
                    refrensFriend?.add(friend)
                }

            }

        }
    }


    /**
     * Clears the input before inserting, so any text already typed is replaced by the single
     * mention span rather than kept beside it.
     */
    fun replace(mString: CharSequence) {
        et_content.setText("")
        et_content.text!!.insertSpannableString(mString)
    }

    /**
     * Runs on every resume, so returning from another screen reloads the detail and resets the
     * comments to page 1.
     */
    override fun onResume() {
        super.onResume()
        isLook = intent.getBooleanExtra("isLook", false)
        if (isLook) {
            // The upload view model is only created on the preview path, so upLoadPicViewModel is
            // uninitialised in the other modes.
            upLoadPicViewModel = ViewModelProvider(this).get(UpLoadPicViewModel::class.java)
            tv_title.text = "预览"
            iv_look.visibility = View.GONE
            discuss.visibility = View.GONE
            t2.visibility = View.GONE
            t_discuss_count.visibility = View.GONE
            lookInfo()
        } else {
            iv_more.visibility = View.VISIBLE
            iv_look.visibility = View.VISIBLE
            tv_publish.visibility = View.GONE
            // The string template turns a missing extra into the text "null", so postId is never
            // Kotlin null.
            postId = "${intent.getStringExtra("id")}"
            // The isTiaosao extra selects the flea-market detail call and hides the author header,
            // which that response does not fill.
            if (intent.getBooleanExtra("isTiaosao", false)) {
                c_head.visibility = View.GONE
                tiaoSaoDetail()
            } else {
                postDetailInfo()
            }
            // page must be 1 before the call so the response replaces the adapter data instead of
            // appending to it.
            page = 1
            getPostDiscussList()

        }
    }

    /**
     * Loads a flea-market item and renders it like a post, but without author, time or vote
     * blocks. pictures is cleared first so image indexes match only this render.
     */
    private fun tiaoSaoDetail() {
        pictures.clear()
        publishViewModel.fleaDetail(postId)
            .observe(this, object : Observer<BaseResponse<FleaMarketEntity>> {
                override fun onChanged(it: BaseResponse<FleaMarketEntity>?) {
                    if (it != null && it.code == 0) {
                        val postsBean = it.data.posts
                        tv_name.text = postsBean.name
                        // The like flag drives the like icon, and iscollect later drives the
                        // collect icon on iv_look.
                        postIsLike = postsBean.islike
                        if (postsBean.islike == 0)
                            iv_dianzan.setImageResource(R.mipmap.dianzan)
                        else
                            iv_dianzan.setImageResource(R.mipmap.dianzan_has)
                        t_discuss_count.setText("评论" + it.data.posts.comment_num)

                        likeNum = postsBean.like_num
                        comment_num = postsBean.comment_num
                        // Counts above 99 show as "99+", and counts of zero or below hide the
                        // label. For example, 120 comments shows "99+", 5 shows "5", and 0 hides
                        // tv_comment.
                        tv_comment.text =
                            if (postsBean.comment_num > 99) "99+" else postsBean.comment_num.toString()
                        tv_praise.text =
                            if (postsBean.like_num > 99) "99+" else postsBean.like_num.toString()
                        if (postsBean.like_num <= 0)
                            tv_praise.visibility = View.GONE
                        else
                            tv_praise.visibility = View.VISIBLE
                        if (postsBean.comment_num <= 0)
                            tv_comment.visibility = View.GONE
                        else
                            tv_comment.visibility = View.VISIBLE
                        postIsCollect = postsBean.iscollect
                        if (postIsCollect == 0)
                            iv_look.setImageResource(R.mipmap.no_collect)
                        else
                            iv_look.setImageResource(R.mipmap.has_collect)
                        tv_post_title.text = postsBean.name
                        // Parsing and rendering share one try, so a malformed content string
                        // leaves the page without body text and without any error shown.
                        try {
                            val content = postsBean.content
                            val listContent =
                                gson.fromJson<List<PostDetailContentEntity>>(
                                    content,
                                    object : TypeToken<List<PostDetailContentEntity>>() {}.type
                                )
                            // The layout and shareContent are reset before the loop, so a repeated
                            // response does not duplicate blocks or share text.
                            rich_text.clearAllLayout()
                            shareContent = ""
                            for (c in listContent) {
                                if (!TextUtils.isEmpty(c.text)) {
                                    // Each text block goes through the emoji handler into the
                                    // shared offscreen textView, and its converted text is then
                                    // copied into rich_text.
                                    FaceManager.handlerEmojiText(textView, c.text, false)
                                    shareContent += c.text
                                    rich_text.addTextViewAtIndex(
                                        rich_text.lastIndex,
                                        textView.text
                                    )
                                }
                                if (!TextUtils.isEmpty(c.image)) {
                                    // Images are added to pictures in the same order as they
                                    // appear, which lets the image click listener map a tapped
                                    // path back to its index.
                                    pictures.add(c.image!!)
                                    rich_text.addImageViewAtIndex(
                                        rich_text.lastIndex,
                                        c.image!!
                                    )
                                }
                            }
                        } catch (e: Exception) {

                        }
                    }
                }


            })
    }

    /**
     * One offscreen TextView is reused for every text block. Its text is overwritten per block
     * before being copied, so only the copy in rich_text persists.
     */
    val textView: TextView by lazy {
        TextView(this)
    }
    /**
     * Author id of the post, used by the header click to choose between the user's own centre and
     * another person's centre.
     */
    var userId = ""
    /**
     * Image paths of the current render, in display order. The image preview receives them through
     * WaveViewModelManager.
     */
    var pictures = ArrayList<String>()
    lateinit var upLoadPicViewModel: UpLoadPicViewModel;

    /**
     * page is the next comment page to request, and pageSize is the row count per request.
     * isHasMore tells the load-more listener whether another page exists.
     */
    var page = 1
    var pageSize = 15
    /**
     * When this is 1, the next getPostDiscussList call makes a single first-page request with the
     * current pageSize. Afterwards it resets to -1, so later calls fall back to normal paging.
     */
    var discussLoadDataPage = -1
    var atEndFlag = '\u2005'
    var isHasMore = false
    var current = 0
    /**
     * Requests comments for postId and updates the adapter when the response code is 0. Both
     * refresh indicators are always finished, including on failure or a null response.
     */
    fun getPostDiscussList() {
        if (discussLoadDataPage == 1) {
            publishViewModel.getPostDiscussList(postId, discussLoadDataPage, pageSize)
                .observe(this, object : Observer<BaseResponse<CommentListEntity>> {
                    override fun onChanged(it: BaseResponse<CommentListEntity>?) {
                        if (it != null && it.code == 0) {
                            postdiscussicAdapter.setNewData(it.data.comment_list.data)
                        }
                        // Restores the default page size and leaves the one-shot mode. This branch
                        // does not update page or isHasMore.
                        pageSize = 15
                        discussLoadDataPage = -1
                        refresh.finishRefresh()
                        refresh.finishLoadMore()
                    }

                })

        } else {
            // Normal paging uses page as set by the caller. onResume and the load-more listener
            // both set it before calling.
            publishViewModel.getPostDiscussList(postId, page, pageSize)
                .observe(this, object : Observer<BaseResponse<CommentListEntity>> {
                    override fun onChanged(it: BaseResponse<CommentListEntity>?) {
                        if (it != null && it.code == 0) {
                            // Page 1 replaces the list and clears the no-more state, and later
                            // pages append to it. Callers must reset page to 1 before a fresh load.
                            if (page == 1) {
                                postdiscussicAdapter.setNewData(it.data.comment_list.data)
                                refresh.setNoMoreData(false)
                            } else
                                postdiscussicAdapter.addData(it.data.comment_list.data)
                            // The total is compared with the rows once this page is set. For
                            // example, with total 16, page 1 leaves 15 rows (true) and page 2
                            // leaves 16 (false).
                            isHasMore = it.data.comment_list.total > postdiscussicAdapter.data.size
                        }
                        refresh.finishRefresh()
                        refresh.finishLoadMore()
                    }
                })
        }
    }

    /**
     * Id of the comment being replied to. It is empty for a top-level comment and reset whenever
     * the input becomes empty.
     */
    var re_comment_id = ""

    /**
     * Friends mentioned in the current input. Their user ids are what a sent comment carries as
     * mentions.
     */
    var refrensFriend: ArrayList<FansAndFollowEntity.Datas.Data> = arrayListOf()
    /**
     * Topic ids collected while publishing. subMitPublish joins them into a comma list.
     */
    var coverDatas: ArrayList<String> = arrayListOf()

    /**
     * Loads a normal post with author, time, counts, votes and content blocks. Vote items are
     * inserted inline where a content block names their sort number.
     */
    fun postDetailInfo() {
        pictures.clear()
        publishViewModel.postDetailInfo(postId)
            .observe(
                this,
                object : Observer<BaseResponse<PostDetailEntity>> {
                    override fun onChanged(t: BaseResponse<PostDetailEntity>?) {
                        if (t != null && t.code == 0) {
                            val posts = t?.data?.posts
                            // Stored as a string so the header click can compare it with the
                            // logged-in user id saved in SPUtils.
                            userId = posts!!.user_id.toString()
                            postIsLike = posts!!.islike
                            if (postIsLike == 0)
                                iv_dianzan.setImageResource(R.mipmap.dianzan)
                            else
                                iv_dianzan.setImageResource(R.mipmap.dianzan_has)
                            postIsCollect = posts.iscollect
                            if (postIsCollect == 0)
                                iv_look.setImageResource(R.mipmap.no_collect)
                            else
                                iv_look.setImageResource(R.mipmap.has_collect)
                            likeNum = posts.like_num
                            comment_num = posts.comment_num
                            tv_comment.text =
                                if (posts.comment_num > 99) "99+" else posts.comment_num.toString()
                            tv_praise.text =
                                if (posts.like_num > 99) "99+" else posts.like_num.toString()
                            if (posts.like_num <= 0)
                                tv_praise.visibility = View.GONE
                            else
                                tv_praise.visibility = View.VISIBLE
                            if (posts.comment_num <= 0)
                                tv_comment.visibility = View.GONE
                            else
                                tv_comment.visibility = View.VISIBLE
                            tv_post_title.text = posts.name
                            tv_name.text = posts.nickname
                            t_discuss_count.text = "评论" + t.data.posts.comment_num
                            tv1.text = posts.createtime_text
                            Glide.with(this@PostDetailActivity).load(posts.avatar).into(iv)
                            // The vote list is set on voteAdapter and also matched against content
                            // blocks below.
                            voteAdapter.setNewData(t?.data?.vote_list)
                            val jsonArray = posts.content

                            val listContent = gson.fromJson<List<PostDetailContentEntity>>(
                                jsonArray,
                                object : TypeToken<List<PostDetailContentEntity>>() {}.type
                            );
                            // Clearing the layout and shareContent before the loop keeps a
                            // repeated response from appending the content twice.
                            rich_text.clearAllLayout()
                            shareContent = ""

                            try {
                                for (c in listContent) {
                                    if (!TextUtils.isEmpty(c.text)) {
                                        FaceManager.handlerEmojiText(textView, c.text, false);
                                        rich_text.addTextViewAtIndex(
                                            rich_text.lastIndex,
                                            textView.text
                                        )
                                        shareContent += c.text
                                    }
                                    if (!TextUtils.isEmpty(c.image)) {
                                        pictures.add(c.image!!)
                                        rich_text.addImageViewAtIndex(rich_text.lastIndex, c.image!!)
                                    }
                                    // For each block, every vote whose sort equals the block's
                                    // vote number is inserted after that block's text and image.
                                    // For example, a block with vote "2" gets the vote item whose
                                    // sort is 2.
                                    for (item_vote in t?.data?.vote_list!!) {
                                        if (c.vote != null && item_vote?.sort == c.vote?.toInt()) {
                                            try {
                                                rich_text.addVoteAtIndex(
                                                    rich_text.lastIndex,
                                                    item_vote
                                                )

                                            } catch (e: Exception) {
                                            }
                                        }
                                    }
                                }
                            } catch (e: Exception) {
                                // Rendering errors are only logged, so blocks added before the
                                // error stay visible.
                                Log.i("粗无", e.localizedMessage)
                            }
                        }
                    }

                })
    }

    /**
     * Builds a preview from the draft JSON in the "lookinfo" extra. Author avatar and nickname
     * come from the locally stored profile, because the draft has no author.
     */
    private fun lookInfo() {
        val jsonStr = "${intent.getStringExtra("lookinfo")}"
        lookInfoBean = gson.fromJson(jsonStr, LookInfoBean::class.java)
        tv_post_title.text = lookInfoBean.title
        Glide.with(this).load(SPUtils.instance.getString(WavesConstant.AVATAR)).into(iv)
        tv_name.text = SPUtils.instance.getString(WavesConstant.NICKNAME)
        pictures.clear()
        rich_text.clearAllLayout()
        shareContent = ""
        for (c in lookInfoBean.content) {
            if (!TextUtils.isEmpty(c.inputStr)) {
                rich_text.addTextViewAtIndex(
                    rich_text.lastIndex,
                    c.inputStr
                )
                shareContent += c.inputStr
                // A block with text skips the image check, so a block holding both text and an
                // image shows only its text.
                continue
            }


            if (!TextUtils.isEmpty(c.imagePath)) {
                rich_text.addImageViewAtIndex(rich_text.lastIndex, c.imagePath!!)
                pictures.add(c.imagePath)
            }
        }
        // Each draft vote becomes a VoteEntity with -1 ids and 0 in the final field, and each
        // option text becomes an Option with -1 ids and an empty string.
        val list = arrayListOf<VoteEntity>()
        for (vote in lookInfoBean.toupiao) {
            val arrayListOf = arrayListOf<Option>()
            for (op in vote.option) {
                arrayListOf.add(Option(-1, 0, op, "", -1))
            }
            list.add(VoteEntity(-1, -1, vote.name, arrayListOf, -1, vote.sort, vote.type, 0))
        }
        voteAdapter.setNewData(list)
    }

    override fun setContentView(): Int {
        return R.layout.activity_post_detail
    }

    override fun setListener() {
        super.setListener()

        /**
         * @vote  投票数据
         */
        rich_text.setOnVoteClickListener(PostDetailVoteListener(this))

        // Finds the tapped image in pictures and opens the preview at its index. The loop does not
        // break, so a path that appears twice resolves to its last index.
        rich_text.setOnRtImageClickListener(object : RichTextView.OnRtImageClickListener {
            override fun onRtImageClick(view: View, imagePath: String) {
                for (index in pictures.indices) {
                    if (pictures[index] == imagePath) {
                        // If the path is not found, current keeps the index from the previous tap.
                        current = index
                    }
                }
                // The list is published to the shared LiveData before the preview activity starts,
                // so that activity gets the images through WaveViewModelManager rather than
                // through the intent.
                WaveViewModelManager.pictures.postValue(pictures)

                startActivity(
                    Intent(this@PostDetailActivity, WavesPicturePreviewActivity::class.java)
                        .putExtra("position", current)
                )
            }

        })
        iv_pinglun.setOnClickListener(ScrollToCommentListener(this))
        /**
         * @自己的详情
         */
        c_head.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // In preview mode the author is always the logged-in user. Otherwise the stored
                // user id is compared with the post's userId.
                if (isLook) {
                    startActivity(Intent(this@PostDetailActivity, SelfPersonalCenterActivity::class.java))
                } else
                    if (SPUtils.instance.getString(WavesConstant.USERID) != userId) {
                        startActivity(
                            Intent(
                                this@PostDetailActivity,
                                OtherPersonalCenterActivity::class.java
                            ).putExtra("id", userId)
                        )
                    } else {
                        startActivity(Intent(this@PostDetailActivity, SelfPersonalCenterActivity::class.java))
                    }
            }

        })
        toolbar.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Clearing App.list drops the tracked publish-flow activities before this screen
                // finishes.
                et_content.setText("")
                App.list.clear()
                finish()
            }

        })
        tv_discuss.setOnClickListener(MentionClickListener(this))

        /**
         * @文字输入监听
         */
        et_content.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            // Emptying the input ends the pending reply and mention state, so the next comment is
            // sent as top-level with no mentions.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (TextUtils.isEmpty("${et_content.text}")) {
                    re_comment_id = ""
                    refrensFriend.clear()
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }

        })
        refresh.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // isHasMore comes from the last successful page. Without another page, the footer
                // switches to its no-more-data state instead of making a request.
                if (isHasMore) {
                    page += 1
                    getPostDiscussList()
                } else {
                    refresh.finishLoadMoreWithNoMoreData()
                }
            }

        })
        // Comments are sent by CommentClickListener (login and school checks, mention ids, prefix
        // stripped); this inline sender is kept but not attached.
        et_content.setOnEditorActionListener(CommentClickListener(this))
        val inlineSendListener = (object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    val inputMethodManager =
                        getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    if (!TextUtils.isEmpty("${et_content.text}")) {
                        // 点击发送执行的操作
                        publishViewModel.commentCreate(
                            postId,
                            re_comment_id,
                            "${et_content.text}",
                            if (refrensFriend.size > 0) {
                                refrensFriend.joinToString(",") { it.user_id.toString() }
                            } else ""
                        )
                            .observe(this@PostDetailActivity, object : Observer<BaseResponse<Any>> {
                                override fun onChanged(t: BaseResponse<Any>?) {
                                    ToastUtils.showShortToast(t?.msg)
                                    if (t?.code == 0) {
                                        et_content.setText("")
                                        re_comment_id = ""
                                        refrensFriend.clear()
                                        page = 1
                                        getPostDiscussList()
                                        inputMethodManager.toggleSoftInput(
                                            InputMethodManager.SHOW_FORCED, 0
                                        );
                                        scrollview.scrollTo(0, rich_text.measuredHeight)
                                    }
                                }

                            })

                    } else {
                        ToastUtils.showShortToast("请输入内容")
                    }
                }
                return false
            }

        })
        iv_zhuanfa.setOnClickListener(SharePopClickListener(this))
        postdiscussicAdapter.setOnItemChildClickListener(PostDetailCommentClickListener(this))
        voteAdapter.setOnItemChildClickListener(PostDetailVoteClickListener(this))

        tv_publish.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Publishing needs the draft, which only lookInfo loads, so the button does
                // nothing in the other modes.
                if (this@PostDetailActivity::lookInfoBean.isInitialized)
                    publish()
            }

        })
        iv_dianzan.setOnClickListener(PostDetailLikeClickListener(this))
        iv_look.setOnClickListener(PostDetailCollectClickListener(this))
        iv_more.setOnClickListener(MoreClickListener(this))


    }

    /**
     * @发布
     */
    private fun publish() {
        // Sorts the draft's text and image paths, with paths ending in "gif" going to a separate
        // list, and then hands the draft to buildPublishContent on the main thread.
        val content = lookInfoBean.content
        val text = ArrayList<Any>()
        val pics = ArrayList<Any>()

        val gifUrl = ArrayList<Any>()

        // Cleared before each attempt so topic ids from an earlier try do not reach subMitPublish.
        coverDatas.clear()
        // A failed upload ends the attempt with its toast, and the draft stays for another try.
        GlobalScope.launch(CoroutineExceptionHandler { _, _ ->
            runOnUiThread { ToastUtils.showShortToast("图片上传失败") }
        }) {
            for (c in content) {
                if (!TextUtils.isEmpty(c.inputStr)) {
                    text.add(c.inputStr!!)
                }
                if (!TextUtils.isEmpty(c.imagePath)) {
                    if (c.imagePath!!.endsWith("gif"))
                        gifUrl.add(c.imagePath!!)
                    else
                        pics.add(c.imagePath!!)
                }
            }
            // LiveData must be observed on the main thread
            withContext(Dispatchers.Main) {
                buildPublishContent(this@PostDetailActivity, content)
            }
        }
    }


    /**
     * Sends the draft with the given images. topicIds stays empty when no covers were collected.
     */
    fun subMitPublish(images: ArrayList<ImageAndTextBean>) {
        var topicIds = ""
        if (!TextUtils.isEmpty(coverDatas.joinToString(",")))
            topicIds = coverDatas.joinToString(",")
        var list = arrayListOf<TouPiaoDto>()
        // Each draft vote is reduced to its name, type and options for the request.
        for (c in lookInfoBean.toupiao)
            list.add(
                TouPiaoDto(
                    c.name,
                    c.type,
                    c.option

                )
            )
        // The vote flag is 1 when the draft has any vote and 0 otherwise. The vote list is passed
        // as an untyped list.
        publishViewModel.publish(
            lookInfoBean.title,
            images,
            topicIds,
            lookInfoBean.type,
            lookInfoBean.category_id_1,
            lookInfoBean.category_id_2,
            lookInfoBean.school_id,
            "1",
            "1",
            "1",
            if(list.size>0) 1 else 0,
            ArrayList<Any>(list)
        )
            .observe(this@PostDetailActivity, object : Observer<BaseResponse<Any>> {
                override fun onChanged(it: BaseResponse<Any>?) {
                    ToastUtils.showShortToast(it?.msg)
                    if (it != null && it.code == 0 ) {
                        // On success, every tracked activity in App.list is finished and the list
                        // cleared before this activity finishes too, so the whole publish flow
                        // closes at once.
                        for (c in App.list)
                            c.finish()
                        App.list.clear()
                        finish()
                    }
                }

            })
    }


}
