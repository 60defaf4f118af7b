/*
 * Shows one discussion comment with all of its replies and lets the user post a reply, mentioning
 * people or answering a single reply. init reads postId and discussId from the intent, builds the
 * view model, loads the data and subscribes to the shared person picker. Three fields carry the
 * state of a reply: refrensFriend, refrensFriendIds and re_comment_id. They are filled by mention
 * picks (obser and onActivityResult) and by taps on a reply. The text watcher clears them whenever
 * the input becomes empty, and the send action reads them. Sending and picking need a stored
 * school id other than "0"; otherwise a verification popup runs first.
 */
package com.lannotor.waves.ui.publish

import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.lannotor.waves.App
import com.lannotor.waves.R
import com.lannotor.waves.adapter.AllReplayAdapter
import com.lannotor.waves.base.BaseActivity
import com.lannotor.waves.entity.FansAndFollowEntity
import com.lannotor.waves.manager.UserInfoManager
import com.lannotor.waves.manager.WaveViewModelManager
import com.lannotor.waves.net.WavesConstant
import com.lannotor.waves.ui.login.LoginActivity
import com.lannotor.waves.ui.personcenter.OtherPersonalCenterActivity
import com.lannotor.waves.ui.personcenter.SelfPersonalCenterActivity
import com.lannotor.waves.utils.PopUtils
import com.lannotor.waves.utils.SPUtils
import com.lannotor.waves.utils.ShareUtils
import com.lannotor.waves.utils.ToastUtils
import com.lannotor.waves.widget.CircleImageView
import com.sunhapper.x.spedit.insertSpannableString
import com.sunhapper.x.spedit.view.SpXEditText

class AllDiscussActivity : BaseActivity() {
    val allReplayAdapter by lazy { AllReplayAdapter() }
    var postId = ""
    var discussId = ""
    override fun init() {
        findViewById<SpXEditText>(R.id.et_content).setLayerType(View.LAYER_TYPE_SOFTWARE,null)
        findViewById<RecyclerView>(R.id.rc_all_replay).layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.rc_all_replay).adapter = allReplayAdapter
        // getStringExtra returns null when the extra is missing, and Kotlin's toString on null
        // gives the text "null". A missing id therefore arrives as "null", not as an empty string.
        postId = intent.getStringExtra("postId").toString()
        discussId = intent.getStringExtra("discussId").toString()
        // This must be assigned before getData runs, because getData reads the lateinit
        // publishViewModel and would throw if it were still unset.
        publishViewModel = ViewModelProvider(this).get(PublishViewModel::class.java)
        getData()
        // The observer is bound to this activity's lifecycle, so picks are delivered only while it
        // is started.
        WaveViewModelManager.selectPerson.observe(this, obser)
    }

    /**
     * Each call observes the LiveData that allReplay returns and fills both the reply list and the
     * header for the discussion comment.
     */
    fun getData() {
        publishViewModel.allReplay(discussId).observe(this, Observer {

            // Only a response with code 0 updates the screen. A null response or any other code
            // leaves the current contents unchanged.
            if (it?.code == 0) {
                allReplayAdapter.setNewData(it.data.re_comment_list.data)
                Glide.with(this).load(it.data.comment.avatar)
                    .into(findViewById<CircleImageView>(R.id.iv_head))
                findViewById<TextView>(R.id.tv_nickname).text = it.data.comment.nickname
                findViewById<TextView>(R.id.tv_date).text = it.data.comment.createtime_text
                findViewById<TextView>(R.id.tv_content).text = it.data.comment.content
                // Counts above 99 are capped in the label. For example, 150 shows "99+" and 99
                // shows "99".
                findViewById<TextView>(R.id.tv_comment).text = if(it.data.comment.comment_num>99){
                    "99+"
                }else{
                    it.data.comment.comment_num.toString()
                }
                findViewById<TextView>(R.id.tv_praise).text = if(it.data.comment.like_num>99){
                    "99+"
                }else{
                    it.data.comment.like_num.toString()
                }
                // Zero or negative counts hide the label entirely, so an empty count is never
                // displayed.
                if (it.data.comment.like_num <= 0) {
                    findViewById<TextView>(R.id.tv_praise).visibility = View.GONE
                } else {
                    findViewById<TextView>(R.id.tv_praise).visibility = View.VISIBLE
                }
                if (it.data.comment.comment_num <= 0) {
                    findViewById<TextView>(R.id.tv_comment).visibility = View.GONE
                } else {
                    findViewById<TextView>(R.id.tv_comment).visibility = View.VISIBLE
                }

            }
        })
    }

    override fun setContentView(): Int {
        return R.layout.activity_all_discuss
    }

    lateinit var publishViewModel: PublishViewModel

    /**
     * Posting null clears the shared picker value, so a later subscriber receives null, which
     * obser ignores, instead of the last person picked here.
     */
    override fun finish() {
        super.finish()
        WaveViewModelManager.selectPerson.postValue(null)
        overridePendingTransition(
            R.anim.pop_out,
            R.anim.pop_default
        )
    }

    // U+2005 separator used to find where the mentions in the content end
    var atEndFlag = '\u2005'
    /**
     * insertSpannableString works on the editable taken after the clear, so the mention span
     * becomes the only content. The !! throws if the field has no editable.
     */
    private fun  replace( charSequence: CharSequence){
        // Setting empty text fires the watcher in onTextChanged, which clears refrensFriend,
        // refrensFriendIds and re_comment_id. Callers must add the new person after this call, so
        // the list holds only the latest mention. Any text already typed is discarded.
        findViewById<SpXEditText>(R.id.et_content).setText("")
        val editable = findViewById<SpXEditText>(R.id.et_content).text
        insertSpannableString(editable!!, charSequence)
    }
    /**
     * Duplicates are detected by nickname, not by user id, so two users with the same nickname
     * count as one mention.
     */
    var obser = Observer<FansAndFollowEntity.Datas.Data> {
        if (it != null) {
            val filterr = refrensFriend.filter { itt ->
                (itt.nickname == it.nickname)
            }
            if(filterr.isNotEmpty()){
                return@Observer
            }

            replace(
               MentionUser(it.nickname).spannableString
             )
            // The person is added only after replace, because the clear inside replace would
            // otherwise remove the entry again.
            refrensFriend.add(it)
        }
    }
    override fun setListener() {
        // Without a login, the activity is added to App.list and the login screen opens instead of
        // the picker.
        findViewById<TextView>(R.id.tv_discuss).setOnClickListener {
            if (!UserInfoManager.hasLogin()) {
                App.list.add(this)
                startActivity(Intent(this, LoginActivity::class.java))
                return@setOnClickListener
            }
            // The picker opens directly for any stored value except "0". A missing value becomes
            // the text "null" and also passes this check.
            val school = SPUtils.instance.getString(WavesConstant.SCHOOLID).toString()
            if (school!="0") {
                startActivityForResult(
                    Intent(
                        this,
                        SelectDiscussPersonActivity::class.java
                    ), 1
                )
            }else{
                PopUtils.showVerify() {
                    UserInfoManager.verifySchool().observe(this, androidx.lifecycle.Observer {
                        // The picker opens only when verification returns null or a non-zero
                        // value; a result of 0 opens nothing.
                        if (it == null || it != 0) {
                            startActivityForResult(
                                Intent(
                                    this,
                                    SelectDiscussPersonActivity::class.java
                                ), 1
                            )
                        }
                    })
                }
            }

        }
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {

            finish()
        }
        findViewById<SpXEditText>(R.id.et_content).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {

            }


            override fun afterTextChanged(editable: Editable?) {

            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
                // Emptying the field forgets the mentioned people and the reply target, so the same
                // person can be mentioned again and a new comment goes to the discussion.
                if (TextUtils.isEmpty(findViewById<SpXEditText>(R.id.et_content).text.toString())) {
                    refrensFriend.clear()
                    refrensFriendIds.clear()
                    re_comment_id = ""
                }
            }
        })
        // The comment is sent only on the IME send action. Every path returns false, which reports
        // the action as not consumed.
        findViewById<SpXEditText>(R.id.et_content).setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                if (TextUtils.isEmpty(findViewById<SpXEditText>(R.id.et_content).text.toString())) {
                    ToastUtils.showShortToast("请输入评论内容")
                    return@setOnEditorActionListener false
                }

                val school = SPUtils.instance.getString(WavesConstant.SCHOOLID).toString()
                if (school!="0") {
                    var content = findViewById<SpXEditText>(R.id.et_content).text.toString()
                    var index = 0
                    // An id is kept only if its nickname still appears in the text, so a mention
                    // the user deleted by hand is not sent. Ids added by tapping a reply are
                    // already in the list.
                    refrensFriend.forEach {
                        if (content.contains(it.nickname)) {
                            refrensFriendIds.add(it.user_id.toString())
                        }
                    }
                    try {
                        index =
                            content.lastIndexOf(atEndFlag)
                        content = content.substring(index)
                    } catch (e: Exception) {

                    }
                    // With no reply tapped, the comment targets the discussion itself.
                    if (TextUtils.isEmpty(re_comment_id)) {
                        re_comment_id = discussId
                    }
                    // Ids are joined with commas. For example, ["12","34"] becomes "12,34", and an
                    // empty list becomes "".
                    publishViewModel.commentCreate(
                        postId,
                        re_comment_id,
                        content,
                        refrensFriendIds.joinToString(",")
                    )
                        .observe(this, Observer {
                            // On success, the replies are reloaded and the action label is reset
                            // to "@".
                            if(it?.code==0){
                                getData()
                                findViewById<TextView>(R.id.tv_discuss).text="@"
                                // The cleared field triggers the watcher, which also empties
                                // refrensFriend and re_comment_id, so a later send goes to the
                                // discussion unless a reply is tapped again.
                                findViewById<SpXEditText>(R.id.et_content).setText("")
                                refrensFriendIds.clear()
                                getData()
                            }
                        })
                } else {
                    // When the school id is "0", the same collect, trim and send steps run inside
                    // the verification callback, but only for a null or non-zero result.
                    PopUtils.showVerify() {
                        UserInfoManager.verifySchool().observe(this, androidx.lifecycle.Observer {
                            if (it == null || it != 0) {
                                var content = findViewById<SpXEditText>(R.id.et_content).text.toString()
                                var index = 0
                                refrensFriend.forEach {
                                    if (content.contains(it.nickname)) {
                                        refrensFriendIds.add(it.user_id.toString())
                                    }
                                }
                                try {
                                    index =
                                        content.lastIndexOf(atEndFlag)
                                    content = content.substring(index)
                                } catch (e: Exception) {

                                }
                                if (TextUtils.isEmpty(re_comment_id)) {
                                    re_comment_id = discussId
                                }
                                publishViewModel.commentCreate(
                                    postId,
                                    re_comment_id,
                                    content,
                                    refrensFriendIds.joinToString(",")
                                )
                                    .observe(this, Observer {
                                        if(it?.code==0){
                                            getData()
                                            findViewById<TextView>(R.id.tv_discuss).text="@"
                                            findViewById<SpXEditText>(R.id.et_content).setText("")
                                            refrensFriendIds.clear()
                                            getData()
                                        }
                                    })
                            }
                        })
                    }
                }


            }
            return@setOnEditorActionListener false
        }
        // The popup passes back an index from 0 to 3 that picks one of four share calls, each
        // using the displayed comment text. Any other index does nothing.
        findViewById<ImageView>(R.id.iv_zhuanfa).setOnClickListener {
            PopUtils.sharePop() {
                if (it == 0) { //wx

                    ShareUtils.shareWx(
                        findViewById<TextView>(R.id.tv_content).text.toString(),
                        "",
                        0, ""
                    )

                } else if (it == 1) { //pyq

                    ShareUtils.shareWx(
                        findViewById<TextView>(R.id.tv_content).text.toString(),
                        "",
                        1, ""
                    )

                } else if (it == 2) { //qq控件

                    // The Qzone call is given an empty list of urls, so only the text and the
                    // empty title are passed.
                    val url = java.util.ArrayList<String>()

                    ShareUtils.shareToQzone(findViewById<TextView>(R.id.tv_content).text.toString(), "", url)

                } else if (it == 3) { //qq 分享

                    ShareUtils.shareQQ(findViewById<TextView>(R.id.tv_content).text.toString(), "", "",)

                }
            }
        }
        // Reply rows handle two child views: the avatar opens a profile, and the content starts a
        // reply to that row.
        allReplayAdapter.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.detail_head -> { //点击名字

                    // The stored user id is compared as a string with the reply author's id. A
                    // match opens the user's own center; otherwise the other user's center opens
                    // with the author id as the "id" extra.
                    val id = SPUtils.instance.getString(WavesConstant.USERID)
                    if (id != allReplayAdapter.data[position]?.user_id.toString()) {
                        startActivity(
                            Intent(
                                this,
                                OtherPersonalCenterActivity::class.java
                            ).putExtra(
                                "id",
                                allReplayAdapter.data[position].user_id.toString()
                            )
                        )
                    } else {
                        startActivity(Intent(this, SelfPersonalCenterActivity::class.java))
                    }
                }
                R.id.detail_content -> { //点击回复
                    // A tap is ignored while the input already contains that reply author's
                    // nickname, which prevents a second reply span for the same person.
                    if (findViewById<SpXEditText>(R.id.et_content).text.toString().contains(allReplayAdapter.data[position].nickname)){
                        return@setOnItemChildClickListener
                    }
                    replace(
                        MentionUser(allReplayAdapter.data[position].nickname).replayspannableString
                    )
                    // replace empties the field first, which clears refrensFriendIds and
                    // re_comment_id, so only this reply's user and id are kept.
                    refrensFriendIds.add(allReplayAdapter.data[position].user_id.toString())
                    // Setting re_comment_id makes the next send go to this reply instead of the
                    // discussion.
                    re_comment_id = allReplayAdapter.data[position].id.toString()


                }
            }
        }
    }
    /**
     * An empty value means no reply was tapped; the send path then replaces it with discussId.
     */
    var re_comment_id = ""


    /**
     * People chosen through the picker, used to skip duplicate nicknames and to collect ids at
     * send time.
     */
    var refrensFriend: ArrayList<FansAndFollowEntity.Datas.Data> = ArrayList()
    /**
     * User ids sent with the comment. The list is rebuilt from the text at send time and cleared
     * after a successful send or when the input empties.
     */
    var refrensFriendIds: ArrayList<String> = ArrayList()

    /**
     * Only request code 1 with result code 1 is handled, which matches the picker started from the
     * discuss button.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1 && resultCode==1) {
            val string = data?.extras?.getString("data")
            // A missing "data" extra gives a null string, and Gson returns null for it, so the
            // null check below skips that case.
            val friend = gson.fromJson(string, FansAndFollowEntity.Datas.Data::class.java)
            if (friend != null) {
                val filterr = refrensFriend.filter { itt ->
                    itt.nickname==friend.nickname
                }
                // As in obser, a nickname already mentioned is ignored, so the same person is
                // never inserted twice.
                if (filterr.isNotEmpty()){
                    return
                }

                replace(
                    MentionUser(friend.nickname).spannableString
                )
                refrensFriend.add(friend)
            }
        }
    }
}
