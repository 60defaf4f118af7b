/*
 * Lets the user pick a hole avatar from a three-column grid. init fetches the aboutUs config and
 * fills the adapter with its hole_avatar list; tapping a cell posts that entry to
 * WaveViewModelManager.holeHead and closes the screen.
 */
package com.lannotor.waves.ui.forum

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import com.lannotor.waves.R
import com.lannotor.waves.adapter.SelectHeadAdapter
import com.lannotor.waves.base.BaseActivity
import com.lannotor.waves.manager.WaveViewModelManager
import kotlinx.android.synthetic.main.activity_select_hole_head.*

class SelectHoleHeadActivity : BaseActivity() {
    override fun init() {
        forumViewModel = ViewModelProvider(this).get(ForumViewModel::class.java)
        rc_head.layoutManager = GridLayoutManager(this, 3)
        rc_head.adapter = selectHeadAdapter
        // A null response or a nonzero code leaves the grid empty, because only code 0 supplies
        // data.
        forumViewModel.aboutUs().observe(this, Observer {
            if (it != null) {
                if (it.code == 0) {
                    selectHeadAdapter.setNewData(it.data.config_list.hole_avatar)
                }
            }
        })

        selectHeadAdapter.setOnItemClickListener { adapter, view, position ->
            WaveViewModelManager.holeHead.postValue(selectHeadAdapter.data[position])
            finish()
        }
    }

    lateinit var forumViewModel: ForumViewModel
    val selectHeadAdapter: SelectHeadAdapter by lazy { SelectHeadAdapter() }

    override fun setContentView(): Int = R.layout.activity_select_hole_head

    override fun setListener() {
        toolbar.setNavigationOnClickListener {
            finish()
        }
        tv_sure.setOnClickListener {

        }
    }
}
