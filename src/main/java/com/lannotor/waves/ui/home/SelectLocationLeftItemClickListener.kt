/*
 * Reacts to a tap on the left column of the location picker by loading the right-hand lists for
 * that entry. The "推荐" entry fetches areaRecommend into rightAdapter and hides t1 and t2. Any
 * other entry fetches areaRecommendHot into hotAdapter and area into rightAdapter. The
 * currentPosition set here is what the hot and right click listeners read to build the reported
 * first name.
 */
package com.lannotor.waves.ui.home

import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lannotor.waves.ui.forum.SelectPotionLeftAdapter
import com.lannotor.waves.ui.forum.SelectPotionRightAdapter
import androidx.lifecycle.Observer
import kotlin.jvm.internal.Ref

class SelectLocationLeftItemClickListener(
    private val leftAdapter: Ref.ObjectRef<SelectPotionLeftAdapter>,
    private val t1: Ref.ObjectRef<TextView>,
    private val t2: Ref.ObjectRef<TextView>,
    private val rightAdapter: Ref.ObjectRef<SelectPotionRightAdapter>,
    private val hotAdapter: Ref.ObjectRef<SelectPotionRightAdapter>,
    private val fragment: HomeFragment,
    private val function: (first: String, second: String) -> Unit
) : BaseQuickAdapter.OnItemClickListener {
    override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>?, view: View?, position: Int) {
        // Tapping the entry that is already selected does nothing, so the lists are not fetched
        // again.
        if (leftAdapter.element.currentPosition == position) return
        // Stored before the requests go out, so a tap on the right lists reads the new entry even
        // while its data is still loading.
        leftAdapter.element.currentPosition = position
        if (leftAdapter.element.data[position].name == "推荐") {
            t1.element.visibility = View.GONE
            t2.element.visibility = View.GONE
            // Each observe call adds another observer bound to the activity's lifecycle. Only
            // responses with code 0 are applied.
            fragment.homeViewModel.areaRecommend(1)
                .observe(fragment.requireActivity(), Observer {
                    if (it != null && it.code == 0) {
                        rightAdapter.element.setNewData(it.data.list)
                    }
                })
        } else {
            fragment.homeViewModel.areaRecommendHot(leftAdapter.element.data[position].id, 1)
                .observe(fragment.requireActivity(), Observer {
                    if (it != null && it.code == 0) {
                        hotAdapter.element.setNewData(it.data.list)
                        // t1 follows the hot list and t2 follows the area list, so each one is
                        // hidden exactly when its own list comes back empty.
                        if(it.data.list.isNotEmpty()){
                            t1.element.visibility = View.VISIBLE
                        }else{
                            t1.element.visibility = View.GONE
                        }

                    }
                })
            fragment.homeViewModel.area(2, leftAdapter.element.data[position].id, 0)
                .observe(fragment.requireActivity(), Observer {
                    if (it != null && it.code == 0) {
                        rightAdapter.element.setNewData(it.data.list)
                        if(it.data.list.size==0){
                            t2.element.visibility = View.GONE
                        }else{
                            t2.element.visibility = View.VISIBLE
                        }

                    }
                })
        }
    }
}
