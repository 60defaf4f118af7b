/*
 * Turns a tap on a home banner slide into navigation: the tapped position indexes the banner list
 * in the response, and the observer's fragment opens either a post detail screen or a web page.
 */
package com.lannotor.waves.ui.home

import android.content.Intent
import android.text.TextUtils
import com.lannotor.waves.entity.BannerListEntity
import com.lannotor.waves.net.BaseResponse
import com.lannotor.waves.ui.mine.WebViewActivity
import com.lannotor.waves.ui.publish.PostDetailActivity
import com.youth.banner.listener.OnBannerListener

class BannerClickListener(private val parent: BannerDataObserver, private val response: BaseResponse<BannerListEntity>) : OnBannerListener<Any> {
    override fun OnBannerClick(data: Any?, position: Int) = with(parent) {
        // A nonzero posts_id takes priority over url; when posts_id is 0 and url is empty, the tap
        // does nothing.
        if (response.data.banner_list[position].posts_id != 0) {
            fragment.startActivity(Intent(fragment.requireContext(), PostDetailActivity::class.java).putExtra("id", response.data.banner_list[position].posts_id.toString()))
        } else if (!TextUtils.isEmpty(response.data.banner_list[position].url)) {
            fragment.startActivity(Intent(fragment.requireContext(), WebViewActivity::class.java).putExtra("url", response.data.banner_list[position].url))
        }
    }
}
