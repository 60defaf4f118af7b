/*
 * Refills the home banner each time banner data arrives. The list goes to a new adapter. A line
 * indicator is tied to the banner's ViewPager2 only when there is more than one slide. The banner
 * is then started. Last, a click listener is installed that holds this same response, so taps
 * index the list just shown.
 */
package com.lannotor.waves.ui.home

import android.view.View
import androidx.lifecycle.Observer
import com.lannotor.waves.R
import com.lannotor.waves.adapter.WavesBannerAdapter
import com.lannotor.waves.entity.BannerListEntity
import com.lannotor.waves.net.BaseResponse
import com.lannotor.waves.widget.MyViewPagerIndicator
import com.youth.banner.Banner

class BannerDataObserver(val fragment: HomeFragment) : Observer<BaseResponse<BannerListEntity>> {
    override fun onChanged(response: BaseResponse<BannerListEntity>): Unit = with(fragment) {
        requireView().findViewById<Banner<*, WavesBannerAdapter>>(R.id.banner).setAdapter(WavesBannerAdapter(response.data.banner_list))
        if (response.data.banner_list.size > 1) {
            // The slide count is passed with the pager, so a list of 3 gives the indicator a count
            // of 3.
            requireView().findViewById<MyViewPagerIndicator>(R.id.indicator_line).setViewPager(requireView().findViewById<Banner<*, WavesBannerAdapter>>(R.id.banner).getViewPager2(), response.data.banner_list.size)
            requireView().findViewById<MyViewPagerIndicator>(R.id.indicator_line).visibility = View.VISIBLE
        } else {
            requireView().findViewById<MyViewPagerIndicator>(R.id.indicator_line).visibility = View.GONE
        }
        requireView().findViewById<Banner<*, WavesBannerAdapter>>(R.id.banner).start()
        // A new listener replaces the old one on each update.
        requireView().findViewById<Banner<Any, *>>(R.id.banner).setOnBannerListener(BannerClickListener(this@BannerDataObserver, response))
    }
}
