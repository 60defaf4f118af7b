/*
 * Hosts three list fragments in a ViewPager2 with one XTabLayout tab per page, and passes text
 * typed into the search field to whichever fragment is current. init sets the pager adapter, adds
 * the tabs and opens the page named by the "selectTab" extra. setListener then keeps the pager and
 * the tabs in step in both directions and closes the screen from the toolbar.
 */
package com.lannotor.waves.ui.mine.follow

import android.text.Editable
import android.text.TextWatcher

import androidx.viewpager2.widget.ViewPager2

import com.androidkun.xtablayout.XTabLayout
import com.lannotor.waves.R
import com.lannotor.waves.base.BaseActivity
import com.lannotor.waves.base.BaseFragment
import com.lannotor.waves.base.VpPagerAdapter
import kotlinx.android.synthetic.main.activity_follow_and_fun.*

class FollowAndFunActivity : BaseActivity() {

    // Title order must match the order in fragments, because a tab's index is used directly as the
    // page index.
    val tabTitle = arrayListOf(R.string.follow_tuijian,R.string.follow_follow,R.string.follow_fun)

    var fragments = listOf<BaseFragment>(
        FollowTuijianFragment(),FollowFollowFragment(),FollowFunFragment()
    )

    override fun init() {
        vp.adapter = VpPagerAdapter(this,fragments)
        tabTitle.forEach {
            tablayout.addTab(tablayout.newTab().setText(it))
        }
        // Without a "selectTab" extra, both the tab and the page default to index 0, the first
        // entry.
        tablayout.getTabAt(intent.getIntExtra("selectTab",0))?.select()
        vp.currentItem = intent.getIntExtra("selectTab",0)
    }

    override fun setListener() {
        super.setListener()
        vp.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback(){
            override fun onPageSelected(position: Int) {
                tablayout.getTabAt(position)?.select()
            }
        })
        tablayout.addOnTabSelectedListener(object : XTabLayout.OnTabSelectedListener{
            override fun onTabSelected(tab: XTabLayout.Tab?) {
                // The `!!` throws if the tab library ever passes a null tab.
                vp.currentItem = tab!!.position
            }

            override fun onTabUnselected(tab: XTabLayout.Tab?) {

            }

            override fun onTabReselected(tab: XTabLayout.Tab?) {

            }
        })
        toolbar.setNavigationOnClickListener {
            finish()
        }

        et_search.addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            // Runs on every keystroke and sends the whole field text only to the fragment on
            // screen. Fragments on other tabs keep whatever query they last received.
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                fragments[vp.currentItem].search(et_search.text.toString())
            }

            override fun afterTextChanged(p0: Editable?) {

            }

        })

    }

    override fun setContentView(): Int {
        return R.layout.activity_follow_and_fun
    }
}
