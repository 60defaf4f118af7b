/*
 * Shows the current city's schools in a three-column grid, sorted by initial letter, with a letter
 * side bar that scrolls to the first school under the touched letter. initData sets up the view
 * model and the list, loads the schools, and loads them again whenever
 * WaveViewModelManager.refreshForum emits. Tapping a school opens SchoolForumActivity with that
 * school's id passed as a string extra.
 */
package com.lannotor.waves.ui.forum

import android.content.Intent
import android.util.Log
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.gyf.immersionbar.ImmersionBar
import com.lannotor.waves.App
import com.lannotor.waves.R
import com.lannotor.waves.base.BaseFragment
import com.lannotor.waves.manager.WaveViewModelManager
import com.lannotor.waves.ui.personcenter.SchoolViewModel
import com.lannotor.waves.widget.SimpleSideBar

class ForumSchoolFragment : BaseFragment() {

  lateinit var schoolViewModel: SchoolViewModel
  val schoolAdapter: SelectPotionSchoolAdapter by lazy { SelectPotionSchoolAdapter() }
  override fun initData() {
    super.initData()
    schoolViewModel = ViewModelProvider(this)[SchoolViewModel::class.java]
    requireView().findViewById<RecyclerView>(R.id.rc_school).layoutManager =
      GridLayoutManager(requireContext(), 3)
    requireView().findViewById<RecyclerView>(R.id.rc_school).adapter = schoolAdapter
    // Each refresh reads App.cityId again inside getSchool, so a changed city id is picked up.
    WaveViewModelManager.refreshForum.observe(this, {
      getSchool()
    })
    getSchool()

  }

  override fun initImmersionBar() {
    ImmersionBar.with(this).reset().fullScreen(true).autoDarkModeEnable(true).statusBarColor(
      R.color.white
    ).keyboardEnable(false).navigationBarEnable(false).init()
  }

  private fun getSchool() {
    // Schools of the current city, ordered by their initial letter
    schoolViewModel.schoolListInfo(App.cityId).observe(this) {
      // setNewData replaces the whole list. The sort is stable, so schools that share an initial
      // keep their server order.
      schoolAdapter.setNewData(it.data.school_list.sortedBy { it1 -> it1.first })
    }
  }

  override fun setListener() {
    super.setListener()
    // Scroll to the first school whose initial matches the touched letter
    requireView().findViewById<SimpleSideBar>(R.id.slider).setOnLetterTouchedChangeListener { selectL ->
      val selectPosition = schoolAdapter.data.indexOfFirst { it.first == selectL }
      // -1 means no school starts with that letter, and the touch is then ignored.
      if (selectPosition != -1) {
        Log.i("selectPosition", selectPosition.toString())
        // The scroll is posted to the view's queue, so it runs after work already pending on the
        // main thread.
        requireView().findViewById<RecyclerView>(R.id.rc_school).post {
          requireView().findViewById<RecyclerView>(R.id.rc_school).smoothScrollToPosition(selectPosition)
        }
      }

    }
    schoolAdapter.setOnItemClickListener { adapter, view, position ->
        startActivity(Intent(requireContext(),SchoolForumActivity::class.java).putExtra("school_id",schoolAdapter.data[position].id.toString()))
    }
  }

  override fun getLayoutId(): Int = R.layout.fragment_forun_school

}
