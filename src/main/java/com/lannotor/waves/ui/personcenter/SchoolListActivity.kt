/*
 * Shows schools in a three-column grid, sorted by each item's first value, and hands the tapped
 * school to WaveViewModelManager.schoolInfo before closing. init() wires the list and its data,
 * and setListener() wires the toolbar back button and a letter side bar that scrolls to the first
 * school whose first value matches the touched letter.
 */
package com.lannotor.waves.ui.personcenter

import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lannotor.waves.App
import com.lannotor.waves.R
import com.lannotor.waves.base.BaseActivity
import com.lannotor.waves.manager.WaveViewModelManager
import com.lannotor.waves.ui.forum.SelectPotionSchoolAdapter
import com.lannotor.waves.utils.ToastUtils
import com.lannotor.waves.widget.SimpleSideBar

/**
 * 学校选择列表
 */
class SchoolListActivity : BaseActivity() {
    override fun setContentView(): Int {
        return R.layout.activity_school_list
    }

    lateinit var schoolViewModel: SchoolViewModel

    override fun init() {
        schoolViewModel = ViewModelProvider(this).get(SchoolViewModel::class.java)
        findViewById<RecyclerView>(R.id.rc_school).run {
            layoutManager = GridLayoutManager(App.context, 3)
            adapter = schoolAdapter
        }
        // All filter arguments take their empty-string defaults here.
        schoolViewModel.schoolListInfo().observe(this, Observer {
            // The inner it is a list item; sorting by first keeps equal values together, so the
            // side bar's indexOfFirst lands at the start of that group.
            val sortedWith = it.data.school_list.sortedWith(compareBy { it.first })
            schoolAdapter.setNewData(sortedWith)
        })
        schoolAdapter.setOnItemClickListener { adapter, view, position ->
            WaveViewModelManager.schoolInfo.postValue(schoolAdapter.data.get(position))
            finish()
        }
    }

    val schoolAdapter: SelectPotionSchoolAdapter by lazy {
        SelectPotionSchoolAdapter()
    }

    override fun setListener() {
        super.setListener()
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            finish()
        }
        findViewById<SimpleSideBar>(R.id.slide).setOnLetterTouchedChangeListener {
            val indexOfFirst = schoolAdapter.data.indexOfFirst { item ->
                item.first == it
            }
            ToastUtils.showShortToast(it)
            // A letter with no matching school only shows the toast, because -1 is not a valid
            // scroll target.
            if (indexOfFirst == -1) return@setOnLetterTouchedChangeListener
            findViewById<RecyclerView>(R.id.rc_school).smoothScrollToPosition(indexOfFirst)
        }
    }
}
