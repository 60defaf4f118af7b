/*
 * Shows one flea-market post named by the "id" extra: its title, its HTML content in both the
 * rich-text view and a WebView, and its comment list with a count. The keyboard's send action
 * posts a comment together with any people picked through SelectDiscussPersonActivity. On success
 * the form is reset and the list is fetched again. The post id, reply target and mentions live in
 * fields shared by init and the listeners.
 */
package com.lannotor.waves.ui.forum

import android.content.Intent
import android.text.Html
import android.text.TextUtils
import android.view.inputmethod.EditorInfo
import android.webkit.WebSettings
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.lannotor.waves.R
import com.lannotor.waves.base.BaseActivity
import com.lannotor.waves.manager.NoLinearLayoutManager
import com.lannotor.waves.manager.WaveViewModelManager
import com.lannotor.waves.ui.publish.PostDiscussAdapter
import com.lannotor.waves.ui.publish.SelectDiscussPersonActivity
import com.lannotor.waves.utils.ToastUtils
import kotlinx.android.synthetic.main.activity_flea_market_detail.*

class FleaMarketDetailActivity : BaseActivity() {

    lateinit var forumViewModel: ForumViewModel
    override fun setContentView(): Int {
        return R.layout.activity_flea_market_detail
    }

    var postId: String = ""
    // The user_id of each picked person, in pick order. They are joined with commas for the
    // request, e.g. ["12","34"] becomes "12,34", and cleared after a successful send.
    var refrensFriend = arrayListOf<String>()
    val postdiscussicAdapter: PostDiscussAdapter by lazy { PostDiscussAdapter() }
    // Reply target sent with each comment; nothing in this class sets it to anything but empty.
    var re_comment_id = ""
    override fun init() {
        forumViewModel = ViewModelProvider(this).get(ForumViewModel::class.java)
        rc_discuss.layoutManager = NoLinearLayoutManager(this, RecyclerView.VERTICAL, false)
        rc_discuss.adapter = postdiscussicAdapter

        // A missing extra becomes the text "null", which is then used as the id for every request.
        postId = intent.getStringExtra("id").toString()

        forumViewModel.fleaDetail(postId).observe(this, Observer {
            // Only code 0 fills the views; any other response leaves them as laid out.
            if (it != null && it.code == 0) {
                val data = it.data.posts
                tv_post_title.text = data.name
                rich_text.addTextViewAtIndex(
                    rich_text.lastIndex,
                    Html.fromHtml(data.content)
                )

                val settings: WebSettings = webview.settings
                settings.useWideViewPort = true
                settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
                // The fixed 600px width is swapped for 100% (a case-sensitive match) so the HTML
                // fits the WebView's width.
                val content = data.content.replace("width: 600px", "width: 100%", false)
                webview.loadData(content, "text/html", "utf-8")

                
            }
        })
        getPostDiscussList()


    }

    private fun getPostDiscussList() {
        // postId is never null, so this always runs. It is called again after each successful
        // comment, and each call observes the LiveData returned for that request.
        postId?.let {
            forumViewModel.getPostDiscussList(it).observe(this,
                Observer {
                    if (it != null && it.code == 0) {
                        postdiscussicAdapter.setNewData(it.data.comment_list.data)
                        t_discuss_count.text = "评论${it.data.comment_count}"
                    }
                })
        }
    }

    override fun setListener() {
        super.setListener()
        toolbar.setNavigationOnClickListener { finish() }

        tv_discuss.setOnClickListener {
            // The chosen person arrives through shared LiveData. Every selection appends its
            // user_id, but the label shows only the latest nickname. The observer of an earlier
            // tap and the last person picked are dropped first, so each pick is added once.
            WaveViewModelManager.selectPerson.removeObservers(this)
            WaveViewModelManager.selectPerson.value = null
            WaveViewModelManager.selectPerson.observe(this, Observer {
                if (it != null) {
                    tv_discuss.text = "@${it.nickname}"
                    refrensFriend.add(it.user_id.toString())
                }
            })
            startActivity(Intent(this, SelectDiscussPersonActivity::class.java))
        }
        et_content.setOnEditorActionListener { view, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                // Empty input only shows a toast; nothing is sent.
                if (TextUtils.isEmpty(et_content.text.toString())) {
                    ToastUtils.showShortToast("请输入评论内容")
                } else {
                    forumViewModel.commentCreate(
                        postId,
                        re_comment_id,
                        et_content.text.toString(),
                        refrensFriend.joinToString(",")
                    ).observe(this, Observer {
                        if (it != null && it.code == 0) {
                            // Resets the label, hint, reply target and mentions so the next
                            // comment starts without the previous picks.
                            tv_discuss.text = "@"
                            et_content.hint = "爱评论的人一定很有趣~"
                            re_comment_id = ""
                            refrensFriend.clear()
                            et_content.setText("")
                            getPostDiscussList()
                        }
                    })
                }
            }
            // Returning false leaves the action unconsumed, so the editor's default handling still
            // runs.
            return@setOnEditorActionListener false
        }


    }
}
