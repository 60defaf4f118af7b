/*
 * Supplies ViewPager2 pages from mFragments, returning the stored fragment instance at each
 * position.
 */
package com.lannotor.waves.ui.personcenter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

import com.lannotor.waves.base.BaseFragment

class OtherVpPagerAdapter (activity: FragmentActivity) : FragmentStateAdapter(activity) {
    var mFragments = ArrayList<BaseFragment>()
        set(value) {
            // Only replacing the whole list triggers notifyDataSetChanged; adding to it in place
            // does not notify the pager.
            field = value
            notifyDataSetChanged()
        }

    override fun createFragment(position: Int): Fragment = mFragments[position]


    override fun getItemCount(): Int = mFragments.size
}
