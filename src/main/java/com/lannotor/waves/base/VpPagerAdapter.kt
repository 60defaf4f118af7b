/*
 * Feeds a fixed list of fragments to a ViewPager2, one page per list entry.
 */
package com.lannotor.waves.base

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

class VpPagerAdapter(activity: FragmentActivity, var mFragments: List<BaseFragment>) : FragmentStateAdapter(activity) {
    override fun getItemCount(): Int = mFragments.size

    override fun createFragment(position: Int): Fragment {
        // Returns the existing instance held in mFragments and does not create a new one.
        return mFragments.get(position)
    }
}
