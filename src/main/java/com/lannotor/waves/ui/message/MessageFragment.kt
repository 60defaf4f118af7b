/*
 * Shows a two-page message screen: a notice page and a message page inside a ViewPager2, which is
 * switched by two text labels and mirrored by a TabLayout. An unread badge follows the shared
 * message count LiveData, whose JSON is parsed with gson. On every resume a background thread
 * sends two websocket requests, message_list and message_num, for the stored user id. If the
 * shared client is not connected, the thread builds a new client once, waits for it to connect and
 * sends both requests again.
 */
package com.lannotor.waves.ui.message

import android.view.View
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.lannotor.waves.App
import com.lannotor.waves.R
import com.lannotor.waves.base.BaseFragment
import com.lannotor.waves.base.VpPagerAdapter
import com.lannotor.waves.bean.WsUserBean
import com.lannotor.waves.entity.MessageCountEntity
import com.lannotor.waves.manager.WaveViewModelManager
import com.lannotor.waves.net.WavesConstant
import com.lannotor.waves.socket.JWebSocketClient
import com.lannotor.waves.utils.SPUtils
import java.net.URI
import org.java_websocket.exceptions.WebsocketNotConnectedException

class MessageFragment : BaseFragment() {
    /**
     * Titles are looked up by page position, so this order must match the page list given to the
     * adapter: zero is notice, one is message.
     */
    val tabTitle: ArrayList<Int> = arrayListOf(
        R.string.tab_message_notice,
        R.string.tab_message
    )

    override fun getLayoutId(): Int {
        return R.layout.fragment_message
    }

    override fun initData() {

        // Each value is a JSON string parsed into MessageCountEntity; a read_num of 3 shows the
        // badge with "3", and zero hides it.
        WaveViewModelManager.messageCountLiveData.observe(this) {
            val messageCountEntity = gson.fromJson(it, MessageCountEntity::class.java)
            if (messageCountEntity.data.read_num != 0) {
                requireView().findViewById<TextView>(R.id.tv_count).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_count).text =
                    messageCountEntity.data.read_num.toString()
            } else {
                requireView().findViewById<TextView>(R.id.tv_count).visibility = View.GONE
            }
        }



        super.initData()
        // Swiping is turned off, so the page changes only through the labels below or a tab click.
        requireView().findViewById<ViewPager2>(R.id.vp).isUserInputEnabled=false
        requireView().findViewById<ViewPager2>(R.id.vp).adapter = VpPagerAdapter(
            requireActivity(),
            listOf(
                MessageNoticeFragment(),
                MessageMessageFragment()
            ),
        )
        requireView().findViewById<TextView>(R.id.tv_notice).setOnClickListener {
            // Tapping the page that is already shown returns early; otherwise the pager moves to
            // page zero, the notice label turns highlighted, the message label goes grey, and the
            // v1 underline replaces v2.
            if (requireView().findViewById<ViewPager2>(R.id.vp).currentItem == 0) {
                return@setOnClickListener
            }
            requireView().findViewById<ViewPager2>(R.id.vp).setCurrentItem(
                0
            )
            requireView().findViewById<TextView>(R.id.tv_notice)
                .setTextColor(resources.getColor(R.color.c_3BB0FF))
            requireView().findViewById<TextView>(R.id.tv_message)
                .setTextColor(resources.getColor(R.color.c_666666))
            requireView().findViewById<View>(R.id.v1).visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.v2).visibility = View.GONE
        }
        requireView().findViewById<TextView>(R.id.tv_message).setOnClickListener {
            // This mirrors the notice handler for page one: message label highlighted, v2 shown,
            // v1 hidden.
            if (requireView().findViewById<ViewPager2>(R.id.vp).currentItem == 1) {
                return@setOnClickListener
            }
            requireView().findViewById<ViewPager2>(R.id.vp).setCurrentItem(
                1
            )
            requireView().findViewById<TextView>(R.id.tv_message)
                .setTextColor(resources.getColor(R.color.c_3BB0FF))
            requireView().findViewById<TextView>(R.id.tv_notice)
                .setTextColor(resources.getColor(R.color.c_666666))
            requireView().findViewById<View>(R.id.v2).visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.v1).visibility = View.GONE
        }
        // The mediator is attached after the adapter is set, because attach needs the pager to
        // already have an adapter.
        TabLayoutMediator(
            requireView().findViewById<TabLayout>(R.id.tablayout),
            requireView().findViewById<ViewPager2>(R.id.vp),
            TabLayoutMediator.TabConfigurationStrategy{
               tab: TabLayout.Tab, position: Int ->
                tab.setText(tabTitle[position])
            }
        ).attach()

    }

    override fun onResume() {
        super.onResume()
        // The work runs off the main thread because connectBlocking below waits for the websocket
        // handshake.
        Thread {
            // The user id is read again on every resume, so a changed login is picked up the next
            // time the screen is shown.
            val userId =
                SPUtils.getInstance().getString(WavesConstant.USERID).toString()
            try {
                // Each request is a JSON array holding the event name followed by the serialized
                // WsUserBean for the user.
                App.client?.send(
                    gson.toJson(
                        arrayOf(
                            "message_list",
                            WsUserBean(
                                userId
                            )
                        )
                    ))
                App.client?.send(
                    gson.toJson(
                        arrayOf(
                            "message_num",
                            WsUserBean(
                                userId
                            )
                        )
                    ))
            }
            catch (e: WebsocketNotConnectedException) {
                // reconnect and resend once
                App.client = null
                // The new client is stored in the shared App.client, so other code that uses
                // App.client also gets this connection.
                App.client = JWebSocketClient(URI.create(WavesConstant.WSBASEURL))
                // Still unreachable: nothing to send on (the socket keeps trying on its own).
                if (App.client?.connectBlocking() != true) return@Thread
                // Both requests are sent again in the same order, once, on the fresh connection.
                App.client?.send(
                    gson.toJson(
                        arrayOf(
                            "message_list", WsUserBean(
                                userId
                            )
                        )
                    ))
                App.client?.send(
                    gson.toJson(
                        arrayOf(
                            "message_num", WsUserBean(
                                userId
                            )
                        )
                    ))
            }
        }.start()
    }
}
