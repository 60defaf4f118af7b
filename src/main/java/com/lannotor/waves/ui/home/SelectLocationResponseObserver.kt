/*
 * Observes the response that fills the left column of the location picker, then loads the
 * right-hand lists for the first entry, just as SelectLocationLeftItemClickListener does for a
 * tapped one. With "推荐" first, areaRecommend fills rightAdapter and t1 and t2 are hidden.
 * Otherwise areaRecommendHot fills hotAdapter, area fills rightAdapter, and t1 and t2 are each
 * shown only when their list has items.
 */
package com.lannotor.waves.ui.home

import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import com.lannotor.waves.entity.AreaDataEntity
import com.lannotor.waves.net.BaseResponse
import com.lannotor.waves.ui.forum.SelectPotionLeftAdapter
import com.lannotor.waves.ui.forum.SelectPotionRightAdapter
import kotlin.jvm.internal.Ref

//全部位置
class SelectLocationResponseObserver<T>(
    private val leftAdapter: Ref.ObjectRef<SelectPotionLeftAdapter>,
    private val t1: Ref.ObjectRef<TextView>,
    private val t2: Ref.ObjectRef<TextView>,
    private val rightAdapter: Ref.ObjectRef<SelectPotionRightAdapter>,
    private val hotAdapter: Ref.ObjectRef<SelectPotionRightAdapter>,
    private val fragment: HomeFragment,
    private val function: (first: String, second: String) -> Unit
) : Observer<BaseResponse<AreaDataEntity>> {
    /**
     * A null response or a code other than 0 leaves the picker unchanged.
     */
    override fun onChanged(it: BaseResponse<AreaDataEntity>?) {
        if (it != null && it.code == 0) {
            leftAdapter.element.setNewData(it.data.list)
            // Only the first entry decides which branch runs, so the returned list must hold at
            // least one item.
            if (it.data.list[0].name == "推荐") {
                t1.element.visibility = View.GONE
                t2.element.visibility = View.GONE
                fragment.homeViewModel.areaRecommend(1)
                    .observe(fragment.requireActivity(), Observer {
                        if (it != null && it.code == 0) {
                            rightAdapter.element.setNewData(it.data.list)
                        }
                    })
            } else {
                // The id is read back from leftAdapter.data, which setNewData has just filled with
                // this list, so index 0 is the same entry checked above.
                fragment.homeViewModel.areaRecommendHot(leftAdapter.element.data[0].id, 1)
                    .observe(fragment.requireActivity(), Observer {
                        if (it != null && it.code == 0) {
                            hotAdapter.element.setNewData(it.data.list)
                            if (it.data.list.isEmpty()){
                                t1.element.visibility = View.GONE
                            }else{
                                t1.element.visibility = View.VISIBLE
                            }
                        }
                    })
                // Passes the same 2 and 0 arguments that SelectLocationLeftItemClickListener gives
                // to area, so the first load and later taps fill rightAdapter alike.
                fragment.homeViewModel.area(
                    2,
                    leftAdapter.element.data[0].id,
                    0
                )
                    .observe(fragment.requireActivity(), Observer {
                        if (it != null && it.code == 0) {
                            rightAdapter.element.setNewData(it.data.list)
                            if (it.data.list.isEmpty()){
                                t2.element.visibility = View.GONE
                            }else{
                                t2.element.visibility = View.VISIBLE
                            }
                        }
                    })
            }
        }
    }
}
