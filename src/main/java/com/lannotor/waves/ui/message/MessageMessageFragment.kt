/*
 * Shows the signed-in user's conversation list in a swipeable recycler, filled over a websocket.
 * Each resume sends a "message_list" request through App.client. Replies arrive as JSON strings on
 * WaveViewModelManager.messageListLiveData, and observer parses them and replaces the adapter's
 * rows. Tapping parts of a row opens a profile, marks the chat read and opens it, or deletes the
 * room through ChartViewModel.
 */
package com.lannotor.waves.ui.message

import android.content.Intent
import android.util.Log
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.lannotor.waves.App
import com.lannotor.waves.R
import com.lannotor.waves.base.BaseFragment
import com.lannotor.waves.bean.WsUserBean
import com.lannotor.waves.bean.WsUserBean1
import com.lannotor.waves.entity.MessageListEntity
import com.lannotor.waves.manager.WaveViewModelManager
import com.lannotor.waves.net.BaseResponse
import com.lannotor.waves.net.WavesConstant
import com.lannotor.waves.ui.personcenter.OtherPersonalCenterActivity
import com.lannotor.waves.ui.personcenter.SelfPersonalCenterActivity
import com.lannotor.waves.utils.SPUtils
import com.lannotor.waves.widget.SlideRecyclerView

class MessageMessageFragment : BaseFragment() {
    lateinit var charViewModel: ChartViewModel
    val messageAdapter by lazy { MessageMessageAdapter() }
    override fun getLayoutId(): Int {
        return R.layout.fragment_message_message
    }
    /**
     * The list is asked for again on every resume, so returning from a chat or profile refreshes
     * it.
     */
    override fun onResume() {
        super.onResume()
        try {
            val userid = SPUtils.getInstance().getString(WavesConstant.USERID) + ""
            Log.i("用户id", userid)
            // The message is a two-element JSON array: the event name, then the payload. If
            // App.client is null nothing is sent. Any exception from building or sending it is
            // swallowed.
            App.client?.send(gson.toJson(arrayOf("message_list", WsUserBean(userid))))
        }catch (e:Exception){}
    }
    override fun initData() {
        super.initData()
        // The ViewModel is scoped to this fragment and is used only for room deletion.
        charViewModel = ViewModelProvider(this).get(ChartViewModel::class.java)
        // The fragment is the lifecycle owner, so list updates reach the adapter only while the
        // fragment is active.
        WaveViewModelManager.messageListLiveData.observe(this, observer)
        requireView().findViewById<SlideRecyclerView>(R.id.rc_message).layoutManager =
            LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
        requireView().findViewById<SlideRecyclerView>(R.id.rc_message).adapter = messageAdapter
        messageAdapter.setOnItemChildClickListener { adapter, view, position ->
            if (view.id == R.id.iv) {
                // Both sides are compared as strings. For example, a stored "42" and a row user_id
                // of 42 open the user's own profile. A null user_id becomes "null" and never
                // matches a real id.
                if (SPUtils.getInstance()
                        .getString(WavesConstant.USERID) == messageAdapter.data[position]?.user_id.toString()
                ) {
                    startActivity(Intent(requireContext(), SelfPersonalCenterActivity::class.java))
                } else {
                    startActivity(
                        Intent(
                            requireContext(),
                            OtherPersonalCenterActivity::class.java
                        ).putExtra(
                            "id", messageAdapter.data[position]?.user_id
                        )
                    )
                }
            } else if (view.id == R.id.rl) {
                val userid = SPUtils.getInstance().getString(WavesConstant.USERID) + ""
                // The read notice goes out before the chat opens and names the row's to_user_id.
                App.client?.send(
                    gson.toJson(
                        arrayOf(
                            "message_read",
                            WsUserBean1(userid, messageAdapter.data[position].to_user_id.toString())
                        )
                    )
                )
                startActivity(
                    Intent(
                        requireContext(),
                        ChartActivity_::class.java
                    ).putExtra(
                        "nick_name", messageAdapter.data[position].nickname
                    ).putExtra("to_user_id", messageAdapter.data[position].to_user_id.toString())
                )
            } else if (view.id == R.id.ll_delete) {
                // The row is removed locally only when the server answers with code 0. Any other
                // code leaves the list unchanged. The row is found again by its id: the list may
                // have been replaced or changed before the answer comes.
                val id = messageAdapter.data[position].id
                // Each delete tap observes a new LiveData, with the fragment as owner.
                charViewModel.deleteRoom(id.toString())
                    .observe(this,
                        androidx.lifecycle.Observer<BaseResponse<Any>> { it ->
                            if (it?.code == 0) {
                                // The swiped-open menu is closed before the row is removed, so it
                                // isn't left open.
                                requireView().findViewById<SlideRecyclerView>(R.id.rc_message)
                                    .closeMenu(); messageAdapter.data.removeAll { d -> d.id == id }; messageAdapter.notifyDataSetChanged()
                            }
                        })
            }
        }

    }

    /**
     * The observer is created with the fragment, so it exists before initData registers it.
     */
    var observer = object : androidx.lifecycle.Observer<String> {
        override fun onChanged(t: String?) {
            Log.i("JWebSocketClient", t)
            val messageListBean = gson.fromJson(t, MessageListEntity::class.java)
            // setNewData replaces the whole list, not only the changed rows.
            messageAdapter.setNewData(messageListBean.data)
        }
    }
}
